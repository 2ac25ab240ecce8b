/*
 * Emits, into the page header, a script that queues the account id and a page view in the global
 * _gaq array and then loads ga.js asynchronously, picking the ssl or www host from the page's
 * protocol.
 */
package norbelio.wbd;

import org.apache.commons.lang3.StringEscapeUtils;

import com.dinaa.ui.UimData;

/**
 * Inserts the Google Analytics tracking code for an account (UA-...) once per page. Nothing
 * is inserted when no account is set.
 * 
 * @see GoogleAnalyticsWidget
 */
public class GoogleAnalyticsCodeInserter extends CodeInserter {

	private String account;

	public GoogleAnalyticsCodeInserter(String account)
	{
		super(CodeInsertionPosition.HEADER, "googleAnalytics");
		this.account = account;
	}

	public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
	{
		// A null, empty or blank account writes nothing at all, not even an empty script tag.
		if (account == null || account.trim().equals("")) {
			return;
		}
		// The trimmed account is escaped for a JavaScript string, so a quote or backslash in it
		// cannot end the '...' literal of _setAccount early.
		rh.append("<script type=\"text/javascript\">\n"
				+ "var _gaq = _gaq || [];\n"
				+ "_gaq.push(['_setAccount', '" + StringEscapeUtils.escapeEcmaScript(account.trim()) + "']);\n"
				+ "_gaq.push(['_trackPageview']);\n"
				+ "(function() {\n"
				+ "  var ga = document.createElement('script'); ga.type = 'text/javascript'; ga.async = true;\n"
				+ "  ga.src = ('https:' == document.location.protocol ? 'https://ssl' : 'http://www') + '.google-analytics.com/ga.js';\n"
				+ "  var s = document.getElementsByTagName('script')[0]; s.parentNode.insertBefore(ga, s);\n"
				+ "})();\n"
				+ "</script>\n");
	}
}
