/*
 * A widget controller with no output of its own: each sizing, code-inserter and rendering call
 * finds the linked widget through the generator and passes the call to that widget's controller,
 * with the linked widget in place of this instance. Only the label is answered here.
 */
package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

public class ReferenceWidget extends WbdWidgetController
{
	/*
	 * ===============================================================
	 * 		WidgetController overrides
	 * ===============================================================
	 */
	
	
	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
	}
	
	@Override
	public String getLabel(WbdWidget instance)
		throws WbdException
	{
		return "Zone reference";
	}
	
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
		throws WbdException
	{
		WbdWidget linkedWidget = instance.findLinkedWidget(generator);
		// The reference takes up exactly the space the linked widget reports.
		return linkedWidget.getController().getSizeInfo(generator, linkedWidget);
	}
	
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
		throws WbdException
	{
		WbdWidget linkedWidget = instance.findLinkedWidget(generator);
		linkedWidget.getController().getCodeInserters(generator, linkedWidget, ud, codeInserterList);
	}
	
	/*
	 * ---------------------------------------------------------------
	 * render variants..
	 * ---------------------------------------------------------------
	 */	
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
		throws WbdException
	{
		WbdWidget linkedWidget = instance.findLinkedWidget(generator);
		// The designer view draws the linked widget with its preview rendering, not its own
		// designer rendering.
		linkedWidget.getController().renderForPreview(generator, linkedWidget, ud, buf);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
		throws WbdException
	{
		WbdWidget linkedWidget = instance.findLinkedWidget(generator);
		linkedWidget.getController().renderForPreview(generator, linkedWidget, ud, buf);
	}


	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)
			throws Exception
	{
		WbdWidget linkedWidget = instance.findLinkedWidget(generator);
		// Production output is just the linked widget's JSP output, with no wrapper added here.
		linkedWidget.getController().renderForJSP(generator, linkedWidget, ud, buf);
	}
}
