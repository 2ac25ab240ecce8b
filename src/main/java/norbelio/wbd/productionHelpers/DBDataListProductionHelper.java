/*
 * Fetches list rows through an Xpc call and turns them into field maps for the grid rendering in
 * the parent class. The entity, method, result path and two filter attributes come from the
 * helper's parameters, with defaults, and the comma-separated snippet fields are sent as
 * requiredFields. Each node matched by the result path becomes one row.
 */
package norbelio.wbd.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.Xpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import norbelio.wbd.WbdException;
import norbelio.wbd.WidgetHelper;

public class DBDataListProductionHelper extends DataListProductionHelper {

	
	public DBDataListProductionHelper(Properties params) {
		super(params);
	}

	@Override
	public ArrayList<HashMap<String, String>> getListContent(UimData ud, String snippetFields) throws WbdException {
		try {
			ArrayList<HashMap<String, String>> arrListContent = new ArrayList<HashMap<String, String>>();
			String xpcEntity = WidgetHelper.getDefaultIfEmpty(getParameter("xpcEntity"),"");
			String xpcMethod = WidgetHelper.getDefaultIfEmpty(getParameter("xpcMethod"),"select");
			String xpcPath = WidgetHelper.getDefaultIfEmpty(getParameter("xpcPath"),"/*/product");
			String pageNavPoint = WidgetHelper.getDefaultIfEmpty(getParameter("pageNavPoint"),"");
			String categoryCodes = WidgetHelper.getDefaultIfEmpty(getParameter("categoryCodes"),"");

			// Without snippet fields or an entity no call is made and an empty list comes back,
			// which preFetch records as no content.
			if(snippetFields.length() > 0 && xpcEntity.length() > 0) {
				Xpc xpc = new Xpc(ud.getCredentials());
				xpc.start(xpcEntity, xpcMethod);
				xpc.attrib("pageNavPoint", pageNavPoint);
				xpc.attrib("categoryCodes", categoryCodes);
				xpc.attrib("requiredFields", snippetFields);
				XData productData = xpc.run();
				
				XNodes productNodes = productData.getNodes(xpcPath);
				while(productNodes.next()) {
					HashMap<String, String> hmListFields = new HashMap<String, String>();

					XNodes fieldNodes = productNodes.getNodes("./*");
					while(fieldNodes.next()) {
						// Each child element maps its tag name to its trimmed text, so a repeated
						// tag keeps only its last value.
						hmListFields.put(fieldNodes.getCurrentTagName(), fieldNodes.getText(".").trim());
					}

					arrListContent.add(hmListFields);
				}

			}

			return arrListContent;
		} catch(Exception ex) {
			// Any failure, including one from the Xpc call or the XML queries, is rethrown as a
			// WbdException that carries only the original exception's toString text.
			throw new WbdException("Error encountered on getting list content: (" + ex.toString() + ")");
		}
	}
}
