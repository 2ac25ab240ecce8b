/*
 * Renders an iframe whose source, size and scrolling come from widget properties. In the designer
 * it instead renders a grey box of the same size that shows the widget label. All three render
 * entry points go through one private renderer that branches on a flag. Only renderForDesigner
 * passes true, so preview and JSP both produce the real iframe. No code inserters are added, and
 * the widget reports itself as static.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRadioTextProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;

/**
 * Widget to display HTML content from either a local URL or an external URL. 
 * 
 * On Page Rendering the widget displays the requested frame.
 * On Designer Rendering the widget is displayed as a simple rectangle with label.
 */
public class IframeContentWidget extends WbdWidgetController
{
	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/iframeContent.png";
	
	private static final String DEF_HEIGHT = "500";
	private static final String DEF_WIDTH = "750";
	private static final String DEF_SCROLL = "no";

	/**
	 * @param asDesigner true to render a placeholder for the designer instead of the iframe.
	 */
	private void renderWidget(WbdGenerator generator, WbdWidget instance, WbdRenderHelper buf, boolean asDesigner) throws WbdException
	{
		try {
		
			// Height and width are read once for both branches, with DEF_HEIGHT ("500") and
			// DEF_WIDTH ("750") given as fallbacks, and passed through getPxFormat. This way the
			// placeholder and the iframe share one size.
			String height = WidgetHtmlHelper.getPxFormat(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "height"), DEF_HEIGHT));
			String width = WidgetHtmlHelper.getPxFormat(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "width"), DEF_WIDTH));				
			if (asDesigner) {
				
				// The placeholder sets the size as CSS style entries, while the iframe branch sets
				// the same values as HTML attributes.
				String htmlStyle = WidgetHtmlHelper.createHtmlStyleFormat("height",height) +
						WidgetHtmlHelper.createHtmlStyleFormat("width",width)+
						WidgetHtmlHelper.createHtmlStyleFormat("background-color", "#ece9d8");
				WidgetHtmlHelper.addDiv(buf, htmlStyle, getLabel(instance),"","wt12 wcGray2");
			}
			else {
				
				// An unset source becomes an empty string before finalUrlForAsset resolves it.
				String frameSrc = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "frameSrc"), "");					
				// Scrolling is on for any value other than exactly "no". For example, "yes" gives
				// scrolling="yes", while "no", or an empty value replaced by DEF_SCROLL, gives
				// scrolling="no".
				boolean allowScroll = !WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "allowScroll"), DEF_SCROLL).equals("no");				
				
				String htmlAttrib = WidgetHtmlHelper.createHtmlAtrbFormat("height",height) + " " +
						WidgetHtmlHelper.createHtmlAtrbFormat("width",width) + " " +
						WidgetHtmlHelper.createHtmlAtrbFormat("scrolling",allowScroll?"yes":"no");
				
				// The resolved URL, computed with the widget instance and true, replaces the raw
				// property value as the iframe src.
				frameSrc = generator.finalUrlForAsset(frameSrc, instance, true);
				WidgetHtmlHelper.addIFrame(buf, frameSrc, "", "", htmlAttrib, "");
			}	
		} catch (Exception ex) {
			// Every failure in either branch reaches the caller as a WbdException holding only the
			// original exception's toString text.
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}
	
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Iframe Widget";
	}
	
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return WbdSizeInfo.unknownSizeInfo();
	}

	protected void init(WbdWidget instance) throws WbdException
	{
		instance.defineProperty(new WbdStringProperty("frameSrc", null, "FrameSrc", ""));
		// Offers yes and no with no as the default. The renderer only tests whether the chosen
		// value equals "no".
		instance.defineProperty(new WbdRadioTextProperty("allowScroll", null, "AllowScroll", "yes:yes,no:no", "no"));				
		instance.defineProperty(new WbdStringProperty("height", null, "Height", DEF_HEIGHT));
		instance.defineProperty(new WbdStringProperty("width", null, "Width", DEF_WIDTH));
	}

	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		this.renderWidget(generator, instance, buf, true);
	}

	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		this.renderWidget(generator, instance, buf, false);		
	}

	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException
	{
		this.renderWidget(generator, instance, buf, false);
	}
	
	/**
	 * Adds no inserters, so no stylesheet or script is registered for this widget.
	 */
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException
	{
	}
	
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return ICON_IMAGE;
	}

	/**
	 * Returns true for every instance, whatever ud holds.
	 */
	public boolean widgetIsStatic(WbdWidget instance, UimData ud)
	{
		return true;
	}
}
