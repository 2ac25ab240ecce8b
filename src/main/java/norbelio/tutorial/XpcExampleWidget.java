/*
 * Lists user codes and full names fetched through an XPC call each time the widget renders. The
 * designer and JSP paths both delegate to the preview path, so every path makes the live call. The
 * JSP path passes its UimHelper in as the UimData argument. A DinaaException from the call is
 * rethrown as a WbdException that carries its message.
 */
package norbelio.tutorial;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

public class XpcExampleWidget extends WbdWidgetController
{
	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Xpc example";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// Not implemented yet -- the page will just ignore this widget
		return WbdSizeInfo.unknownSizeInfo();
	}


	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		// This widget has no properties.
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		renderForPreview(generator, instance, ud, buf);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)  throws WbdException
	{
		try {
			Xpc xpc = ud.getXpc();
			// start names the target and the operation before run executes the call. The header is
			// appended only after run returns, so a failed call leaves no partial output.
			xpc.start("phinza.V.userMaster", "select");
			XData output = xpc.run();
			buf.append("<u>Call XPC</u><br>");
			// Each sysUserMaster node found yields one line; if none are found, only the header
			// appears.
			XNodes list = output.getNodes("sysUserMaster");
			while(list.next()) {
				String userCode = list.getText("userCode");
				String name = list.getText("fullname");
				// Both values are HTML-escaped before they are added. The arrow is written already
				// escaped as "-&gt;".
				buf.append(" -&gt; " + XData.htmlString(userCode) + "=" + XData.htmlString(name) + "<br>");
			}

		} catch (DinaaException e) {
			// Only DinaaException is caught, and the original exception is kept only as text in
			// the new message.
			throw new WbdException("Error in xpc: "+e);
		}
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)
	throws WbdException
	{
		renderForDesigner(generator, instance, ud, buf);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		// This widget does not use javascript or stylesheets.
	}
}
