/*
 * Widget controller used for a widget that can no longer be used: it has no initialisation, no
 * code inserters and an unknown size. In the designer and in preview it shows a heading that says
 * the widget was moved or deleted, or that it is obsolete, depending on the instance status. JSP
 * rendering always throws WbdException.
 */
package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

public class WbdObsoleteWidget extends WbdWidgetController
{

	@Override
	protected void init(WbdWidget instance)		throws WbdException
	{
	}

	@Override	
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Obsolete Widget";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException
	{
		// Nothing to do
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException
	{
		// Display a message indicating what has happened
		WbdWidgetStatus status = instance.getStatus();
		// Only MOVED and DELETED get specific text with the widget's full path. Any other status,
		// including null, gets the generic heading.
		if (status == WbdWidgetStatus.MOVED) {
			rh.append("<div class=\"wbdSectionHeading\">Widget " + instance.fullPath() + " was moved.</div>");
		}
		else if (status == WbdWidgetStatus.DELETED) {
			rh.append("<div class=\"wbdSectionHeading\">Widget " + instance.fullPath() + " was deleted.</div>");
		}
		else {
			rh.append("<div class=\"wbdSectionHeading\">Obsolete Widget</div>");
		}
	}

	@Override
	public void renderForPreview(WbdGenerator generator,	WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException
	{
		// Render the same way we do for the designer
		renderForDesigner(generator, instance, ud, rh);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws Exception
	{
		// JSP generation fails outright, so no JSP output can be produced for an instance of this
		// widget.
		throw new WbdException("Obsolete Widget: ");
	}
}
