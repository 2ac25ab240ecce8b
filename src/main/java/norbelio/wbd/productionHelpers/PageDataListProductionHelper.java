/*
 * Supplies rows for a data list widget by running an Xpc "select" on page data, limited to the
 * configured navpoint, section and requested fields. Each product element in the reply becomes one
 * map from child tag name to trimmed text, and the maps are returned in reply order.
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

public class PageDataListProductionHelper extends DataListProductionHelper {

	public PageDataListProductionHelper(Properties params) {
		super(params);
	}

	/**
	 * Gets the list field contents
	 * 
	 * @param ud
	 * @param snippetFields
	 * @return
	 * @throws WbdException
	 */
	@Override
	public ArrayList<HashMap<String, String>> getListContent(UimData ud, String snippetFields) throws WbdException {
		
		try {
		
			ArrayList<HashMap<String, String>> arrListContent = new ArrayList<HashMap<String,String>>();
					
			String navPointId = WidgetHelper.getDefaultIfEmpty(getParameter("navPointId"), "");
			String pageDataSection  = WidgetHelper.getDefaultIfEmpty(getParameter("pageDataSection"), "");				
			
			// With no requested fields the query is skipped and an empty list is returned.
			if(snippetFields.length() > 0) {
				Xpc xpc = new Xpc(ud.getCredentials());
				xpc.start("list.PageDataListXpc", "select");
				xpc.attrib("pageDataNavPoint", navPointId);
				xpc.attrib("pageDataSection", pageDataSection);
				xpc.attrib("requiredFields", snippetFields);				
				XData productData = xpc.run();
				
				// Only product elements under the data root become rows; a tag repeated inside one
				// product keeps its last value.
				XNodes productNodes = productData.getNodes("/data/product");
				while (productNodes.next()) {
										
					HashMap<String, String> hmListFields = new HashMap<String, String>();
					XNodes fieldNodes = productNodes.getNodes("./*");
					while(fieldNodes.next()) {
						hmListFields.put(fieldNodes.getCurrentTagName(), fieldNodes.getText(".").trim());						
					}
					arrListContent.add(hmListFields);
				}
			}
			return arrListContent;
			
		} catch(Exception ex) {
			// Any failure is rethrown as WbdException carrying only the cause's text.
			throw new WbdException("Error encountered on getting list content: (" + ex.toString() + ")");
		}							
	}
}
