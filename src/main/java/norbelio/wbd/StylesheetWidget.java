package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * A stylesheet: the snippet &lt;ShortName&gt;.css in the widget's version directory, added to the
 * header of every page that uses the widget. It shows nothing on the page itself.
 */
public class StylesheetWidget extends WbdWidgetController {

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		// The stylesheet is a snippet, edited in the designer.
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Stylesheet";
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/css_icon.png";
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		rh.append("<span class='wbdStylesheet'>Stylesheet " + instance.findPrimitiveWidget(generator).fullPath() + "</span>");
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		// Nothing is shown; the CSS goes into the header.
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws Exception {
		// Nothing is shown; the CSS goes into the header.
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		PageWidget.addPageSnippets(generator, instance.findPrimitiveWidget(generator), codeInserterList);
	}

	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}
}
