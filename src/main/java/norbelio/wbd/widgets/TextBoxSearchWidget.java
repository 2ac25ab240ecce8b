/*
 * Renders a search text box from the HTML snippet "textBoxSearch.html", and adds its stylesheet
 * and script as code inserters. The stylesheet gets a cropped background image URL, and the script
 * gets the default search text, which comes from the defaultSearchText property or from
 * DEF_SEARCHTEXT when that property is empty.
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

public class TextBoxSearchWidget extends WbdWidgetController {
	
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/textBoxSearch_icon.png";
	private static final String WIDGET_FILE = "textBoxSearch";
	/**
	 * Used both as the property's default in init and as the fallback in getCodeInserters, so an
	 * empty property still gives the script this text.
	 */
	private static final String DEF_SEARCHTEXT = "Search Example Store";
	
	private void renderWidget(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, boolean isProduction) throws WbdException {
		try {
			SnippetParam[] cssparams = new SnippetParam[] {
				new SnippetParam("DEFAULT_IMAGEPATH", "")
			};

			// The snippet gets one parameter, DEFAULT_IMAGEPATH, with an empty value.
			buf.renderSnippet(generator, instance, "textBoxSearch.html", cssparams);		
		} catch(Exception ex) {
			// Any failure is reduced to its message text inside a WbdException, and its stack
			// trace is not kept.
			throw new WbdException("Error encountered on rendering widget: ("+ex.toString()+")");
		}
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForDesigner(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, ud, buf, false);
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForPreview(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, ud, buf, false);
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForJSP(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimHelper, norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, ud, buf, true);
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#init(norbelio.wbd.WbdWidget)
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("defaultSearchText", null, "DefaultSearchText", DEF_SEARCHTEXT));
	}
	
	
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getLabel(norbelio.wbd.WbdWidget)
	 */
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "TextBox Search";
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getSizeInfo(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget)
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}	
	
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		SnippetParam[] cssParams = new SnippetParam[] {
			new SnippetParam("textBoxSearchBg", WidgetHelper.getCropImageUrl(generator, "skins.textBoxSearchBg") , true),
		};			
		codeInserterList.add(new StylesheetCodeInserter(generator, instance, WidgetHelper.getCSSFormatFileName(WIDGET_FILE), cssParams));
		
		SnippetParam[] jsParams = new SnippetParam[] {
			new SnippetParam("defaultSearchText", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "defaultSearchText"), DEF_SEARCHTEXT)),
		};	
			
		codeInserterList.add(new JavascriptCodeInserter(generator, instance, WidgetHelper.getJavaScriptFormatFileName(WIDGET_FILE), jsParams));
	}
}
