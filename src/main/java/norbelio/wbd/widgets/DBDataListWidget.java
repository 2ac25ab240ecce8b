/*
 * Data list widget whose rows come from a database source chosen by the dbSelector property. The
 * selector names an xpc entry in dbSelector.xml under the data list path. That entry's entity,
 * method and path, together with the session's current navpoint and category filter, become
 * parameters for DBDataListProductionHelper. They are built as a SnippetParam list for generated
 * code, or as Properties when the helper is created directly. The XML text is loaded once into a
 * static field shared by all instances, and it is parsed again on every lookup.
 */
package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;

import java.util.ArrayList;
import java.util.Properties;

import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdSession;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.productionHelpers.DBDataListProductionHelper;
import norbelio.wbd.productionHelpers.DataListProductionHelper;

public class DBDataListWidget extends DataListWidget{

	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/dbDataList.png";
	
	/**
	 * Holds the raw text of dbSelector.xml. It is loaded on the first lookup with a non-empty
	 * selector and is shared by this class and its subclasses. Nothing here reloads it, so later
	 * edits to the file are not picked up.
	 */
	private static String dbSelectorConf = null;

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "DB Data List";
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}

	@Override
	public boolean getWidgetProperties(WbdWidget instance) throws WbdException {
		// Add the extra property to the widget
		instance.defineProperty(new WbdStringProperty("dbSelector", null, "DBSelector", ""));
		// Defines only dbSelector; DBGroupDataListWidget calls this after adding its group
		// properties.
		return true;
	}
	
	
	@Override
	public ArrayList<SnippetParam> getProductionHelperParams(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException	{
		ArrayList<SnippetParam>	arrProdParams = new ArrayList<SnippetParam>();
		
		String dbSelector = instance.getFinalProperty(generator, "dbSelector");
		// When getXPData returns null, because the selector is empty or has no matching entry, the
		// three xpc parameters are left out.
		XNodes xpcList = getXPData(generator, instance, WidgetHelper.getDefaultIfEmpty(dbSelector, ""));
		if (xpcList != null) {
			arrProdParams.add(new SnippetParam("xpcEntity", xpcList.getText("entity")));
			arrProdParams.add(new SnippetParam("xpcMethod", xpcList.getText("method")));
			arrProdParams.add(new SnippetParam("xpcPath", xpcList.getText("path")));
		}
		// The navpoint and category filter are read from the session for the request's
		// credentials.
		arrProdParams.add(new SnippetParam("pageNavPoint", WidgetHelper.getDefaultIfEmpty(WbdSession.getNavpointId(ud.getCredentials()), "")));
		arrProdParams.add(new SnippetParam("categoryCodes", WidgetHelper.getDefaultIfEmpty(WbdSession.getCategoryFilter(ud.getCredentials()), "")));
		
		return arrProdParams;		
	}
	
	@Override
	public DataListProductionHelper getDataListProductionHelper(WbdGenerator generator, WbdWidget instance, UimData ud, String snippetFields, WbdWidgetController.RenderMode renderMode) throws WbdException {
		return new DBDataListProductionHelper(getHelperParams(generator, instance, ud, snippetFields));
	}

	@Override
	public String getProductionHelperClassName() {
		return DBDataListProductionHelper.class.getName();
	}
	
	/**
	 * Builds the same values as getProductionHelperParams, plus snippetFields, but as Properties
	 * for a helper created at render time. When adding a parameter, keep both methods in step.
	 */
	protected Properties getHelperParams(WbdGenerator generator, WbdWidget instance, UimData ud, String snippetFields) throws WbdException {
		Properties params = new Properties();
		
		// Where is the data?
		String dbSelector = instance.getFinalProperty(generator, "dbSelector");
		XNodes xpcList = getXPData(generator, instance, WidgetHelper.getDefaultIfEmpty(dbSelector, ""));
		if (xpcList != null) {
			params.setProperty("xpcEntity", xpcList.getText("entity"));
			params.setProperty("xpcMethod", xpcList.getText("method"));
			params.setProperty("xpcPath", xpcList.getText("path"));
		}
		
		// Which navpoint has the current page
		params.setProperty("pageNavPoint", WidgetHelper.getDefaultIfEmpty(WbdSession.getNavpointId(ud.getCredentials()), ""));
		params.setProperty("categoryCodes", WidgetHelper.getDefaultIfEmpty(WbdSession.getCategoryFilter(ud.getCredentials()), ""));
		
		// What fields to display in the list
		params.setProperty("snippetFields", snippetFields);
		return params;
	}
	
	private XNodes getXPData(WbdGenerator generator, WbdWidget instance, String dbSelector) throws WbdException {
		try	{
			// An empty selector skips the file entirely and returns null.
			if (dbSelector.length()>0) {
				if (dbSelectorConf == null) {
					dbSelectorConf = WidgetHelper.loadFileContent(getDataListPath(generator)+"dbSelector.xml");
				}
				XData xpcConfData = new XData(dbSelectorConf);
					xpcConfData.checkParsed();
	
				// Scans the xpc elements under the root in order. It returns the node list
				// positioned on the first entry whose selector text equals dbSelector, so callers
				// can read entity, method and path from that entry; any later duplicate is
				// ignored.
				XNodes xpcList = xpcConfData.getNodes("/*/xpc");
				while (xpcList.next()) {
					if (xpcList.getText("selector").equals(dbSelector))
						return xpcList;
				}
			}
			return null;
		} catch (Exception ex) {
			// Any failure, such as a missing file or malformed XML, is rethrown as a WbdException
			// that keeps only the original's toString text.
			throw new WbdException("Error encountered on getting list content: ("+ex.toString()+")");
		}
	}
}
