package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * Display a Twitter element.
 * 
 */
public class TwitterWidget extends WbdWidgetController
{
	static final private String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/twitter.png";

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		// The one-argument init defines username with a blank default. The two-argument form lets
		// a caller supply another default.
		init(instance, "");
	}
		protected void init(WbdWidget instance, String embed) throws WbdException
	{
		instance.defineProperty(new WbdStringProperty("username", null, "User name", embed));
	}

	/**
	 * Shared by preview and published output. The update list is written empty, and the username
	 * is appended to the Twitter base URL in the follow link.
	 */
	public void render(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		
		String username = instance.getFinalProperty(generator, "username");
		rh.append("<div id=\"twitter_div\">\n");
		rh.append("<h2 class=\"sidebar-title\">Twitter Updates</h2>\n");

		rh.append("<ul id=\"twitter_update_list\"></ul>\n");
		rh.append("<a href=\"http://twitter.com/" + username + "\" id=\"twitter-link\" style=\"display:block;text-align:right;\">follow me on Twitter</a>\n");
		rh.append("</div>\n");
	}
	
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException
	{

		// Any failure while building the placeholder icon is rethrown as a WbdException carrying
		// the original exception's text.
		try {
	  		WidgetHtmlHelper.addDivStart(rh);
			WidgetHtmlHelper.addImage(rh, ICON_IMAGE);
	  		WidgetHtmlHelper.addDivEnd(rh);
		} catch (Exception ex) {
			throw new WbdException("Error encountered on rendering widget: ("
					+ ex.toString() + ")");
		}
		return;
	}

	/*
	 * Render for preview
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		render(generator, instance, ud, rh);
	}

	/*
	 * Render to the Published form
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws WbdException {
		render(generator, instance, ud, rh);
	}


	/*
	 * Return the image shown inside the toolbox, to select the
	 * widget as it will be added.
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		String imgFile = ICON_IMAGE;
		return(imgFile);
	}
	
	/**
	 * Return the size of the widget, for drawing a box around it in the designer.
	 * 
	 * @param generator
	 * @param instance
	 * @return
	 * @throws WbdException 
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		// The defaults of 425 by 344 apply when width or height is blank or not a number, and the
		// size is reported as unreliable.
		int width = 425;
		try {
			width = Integer.parseInt(instance.getFinalProperty(generator, "width"));
		} catch(NumberFormatException e) {
		}
		int height = 344;
		try {
			height = Integer.parseInt(instance.getFinalProperty(generator, "height"));
		} catch(NumberFormatException e) {
		}
		return WbdSizeInfo.unreliableSizeInfo(width, height);
	}

	/*
	 * Return the label shown on the toolbox button.
	 */
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Twitter";
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {

		String username = instance.getFinalProperty(generator, "username");
		// The inserter is added in every generation mode, with the current username.
		codeInserterList.add(new TwitterCodeInserter(username));
	}

	/*
	 * Allow the published page to be cached.
	 */
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}
}
