package norbelio.wbd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.dinaa.ui.UimData;

/**
 * Inserts the scripts that fill the twitter_update_list of a TwitterWidget with the user's
 * latest updates. They go at the bottom of the page, after the list exists.
 * 
 * @see TwitterWidget
 */
public class TwitterCodeInserter extends CodeInserter {

	private String username;

	public TwitterCodeInserter(String username)
	{
		super(CodeInsertionPosition.BOTTOM, "twitter/" + username);
		this.username = username;
	}

	public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
	throws WbdException
	{
		String user;
		try {
			user = URLEncoder.encode(username == null ? "" : username, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new WbdException("Cannot encode twitter user name: " + e);
		}
		rh.append("<script type=\"text/javascript\" src=\"http://twitter.com/javascripts/blogger.js\"></script>\n");
		rh.append("<script type=\"text/javascript\" src=\"http://twitter.com/statuses/user_timeline/" + user
				+ ".json?callback=twitterCallback2&amp;count=5\"></script>\n");
	}
}
