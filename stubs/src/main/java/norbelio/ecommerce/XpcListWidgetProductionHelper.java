// Stand-in for the e-commerce module's list production helper (outside this project): runs the
// list widget's XPC and hands its answer to the list.
package norbelio.ecommerce;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.Xpc;

import java.util.Properties;

import norbelio.wbd.WbdProductionHelper;

/**
 * Data source of a dynamic ListWidget: calls the XPC named by the parameter "xpcName" (method
 * "xpcMethod", default "select"), with every other parameter as an attribute of the request, and
 * returns its answer, which the list reads with its listXPath.
 */
public class XpcListWidgetProductionHelper extends WbdProductionHelper {

	public XpcListWidgetProductionHelper(Properties params) {
		super(params);
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		String method = getParameter("xpcMethod");
		Xpc xpc = new Xpc(ud.getCredentials());
		xpc.start(getParameter("xpcName"), method == null || method.equals("") ? "select" : method);
		for (String name : getParameterNames()) {
			if (!name.equals("xpcName") && !name.equals("xpcMethod"))
				xpc.attrib(name, getParameter(name));
		}
		return xpc.run();
	}
}
