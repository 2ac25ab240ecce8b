/*
 * Renders a bookmark widget from an HTML snippet, plus its JavaScript and stylesheet. init defines
 * four string properties with defaults. renderWidget reads each property back, passes it through
 * getDefaultIfEmpty with the matching default, and hands the four values plus a mode flag to the
 * snippet renderer. The designer and preview paths pass mode "design"; only the JSP path passes
 * "live". getCodeInserters adds the script and stylesheet files, whose names come from the same
 * base name as the snippet.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;

public class BookmarkWidget extends WbdWidgetController
{
	/**
	 * Path returned unchanged by toolboxIcon; it does not depend on the generator or the instance.
	 */
	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/bookmark.png";
	/**
	 * Base name for the HTML snippet, the JavaScript file and the CSS file alike, so renaming it
	 * changes all three lookups together.
	 */
	private static final String WIDGET_FILE = "bookmark";
	private static final String DEF_CAPTN = "Bookmark To:";
	/**
	 * Read from WbdCache once, when the class is initialized, so this default stays fixed for the
	 * life of the loaded class.
	 */
	private static final String DEF_STORE = WbdCache.getStoreName();
	private static final String DEF_DESC = "Example Store: ";
	private static final String DEF_SOURCE = "MWB";


	private void renderWidget(WbdGenerator generator,
			WbdWidget instance, WbdRenderHelper buf, boolean isProd)
			throws WbdException {
		try {
			// The array size must match the five entries filled below: four property values and
			// the mode flag.
			SnippetParam[] params = new SnippetParam[5];
			// The parameter names given here must match the property keys defined in init and the
			// names the snippet reads.
			params[0] = new SnippetParam("caption", WidgetHelper
					.getDefaultIfEmpty(instance.getFinalProperty(generator, "caption"), DEF_CAPTN));
			params[1] = new SnippetParam("storename", WidgetHelper
			.getDefaultIfEmpty(instance.getFinalProperty(generator, "storename"), DEF_STORE));
		
			params[2] = new SnippetParam("description", WidgetHelper
					.getDefaultIfEmpty(instance.getFinalProperty(generator, "description"), DEF_DESC));
			params[3] = new SnippetParam("sourceCode", WidgetHelper
					.getDefaultIfEmpty(instance.getFinalProperty(generator, "sourceCode"), DEF_SOURCE));
			// isProd is true only when called from renderForJSP, which yields "live"; the designer
			// and preview paths both yield "design".
			params[4] = new SnippetParam("mode", isProd  ? "live" : "design");
			
        	buf.renderSnippet(generator, instance, WidgetHelper.getHTMLFormatFileName(WIDGET_FILE),
    				params);
		} catch (Exception ex) {
			// Every failure, including one from a property lookup, is rethrown as WbdException
			// carrying only the cause's toString text.
			throw new WbdException("Error encountered on rendering widget: ("
					+ ex.toString() + ")");
		}
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Bookmark";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
			throws WbdException {
		// Reports no fixed size, leaving the widget's dimensions undetermined here.
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		// Each key defined here is read back by renderWidget, and the last argument supplies the
		// same default used there.
		instance.defineProperty(new WbdStringProperty("caption", null,
				"Caption",DEF_CAPTN));
		instance.defineProperty(new WbdStringProperty("storename", null,
				"Store Name",DEF_STORE));
		instance.defineProperty(new WbdStringProperty("description", null,
				"Description",DEF_DESC));
		instance.defineProperty(new WbdStringProperty("sourceCode", null,
				"SourceCode",DEF_SOURCE));		
		
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance,buf, false);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper buf) throws WbdException {
		// Preview renders exactly like the designer, in "design" mode.
		renderWidget(generator, instance,buf, false);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance,
			UimHelper ud, WbdRenderHelper buf) throws WbdException {
		 renderWidget(generator, instance, buf, true);

	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance,
			UimData ud, CodeInserterList codeInserterList) throws WbdException {
		// The JavaScript inserter is added before the stylesheet; both use file names built from
		// WIDGET_FILE.
		codeInserterList.add(new JavascriptCodeInserter(
				 generator, instance, WidgetHelper.getJavaScriptFormatFileName(WIDGET_FILE) ) );
		codeInserterList.add(new StylesheetCodeInserter(
				 generator, instance, WidgetHelper.getCSSFormatFileName(WIDGET_FILE) ) );
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance)
			throws WbdException {
		return ICON_IMAGE;	}
}
