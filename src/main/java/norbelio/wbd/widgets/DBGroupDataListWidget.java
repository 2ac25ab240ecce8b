/*
 * Extends the database-backed data list so that its rows are rendered in groups. Every
 * group-specific step is delegated to a GroupDataListUtilWidget held by this controller. The
 * helper-building overrides first let DBDataListWidget build its parameters, then have that helper
 * add the grouping ones, and they switch to DBGroupDataListProductionHelper. The production JSP,
 * misc snippet data and code inserters also come from the helper, which receives the data list
 * path where it needs it.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;

import java.util.ArrayList;
import java.util.Properties;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.SnippetParamList;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.productionHelpers.DBGroupDataListProductionHelper;
import norbelio.wbd.productionHelpers.DataListProductionHelper;

/**
 * This is a DB Data List widget whose rows are rendered in groups.
 */
public class DBGroupDataListWidget extends DBDataListWidget {
	
	/**
	 * Computed once when the class loads, from the webapp prefix at that moment.
	 */
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/dbGroupDataList.png";

	private GroupDataListUtilWidget groupDataListUtil= new GroupDataListUtilWidget();

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "DB Group Data List";
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}

	@Override
	public boolean getWidgetProperties(WbdWidget instance) throws WbdException {
		// Add the extra property to the widget
		groupDataListUtil.setGroupWidgetProperties(instance);
		// Pass the function call to the super, which will fill the rest of the available properties.
		super.getWidgetProperties(instance);
		// The group properties are defined before the inherited dbSelector property.
		return true;
	}


	@Override
	public DataListProductionHelper getDataListProductionHelper(WbdGenerator generator, WbdWidget instance, UimData ud, String snippetFields, WbdWidgetController.RenderMode renderMode) throws WbdException {
		// Starts from the DB list's Properties (xpc settings, navpoint, categories and snippet
		// fields), and the group helper adds its own entries before the production helper is
		// built.
		Properties params = super.getHelperParams(generator, instance, ud, snippetFields);
		groupDataListUtil.setGroupDataListProdHelperParam(generator, params, instance, ud, renderMode, getDataListPath(generator));
		return new DBGroupDataListProductionHelper(params);
	}

	@Override
	public ArrayList<SnippetParam> getProductionHelperParams(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException {
		ArrayList<SnippetParam>	arrProdParams = super.getProductionHelperParams(generator, instance, ud);
		// The SnippetParam list gets the same two-stage build: the DB parameters first, then the
		// group helper's additions.
		groupDataListUtil.setGroupDataListProdHelperParam(generator, arrProdParams, instance, ud);
		return arrProdParams;
	}

	@Override
	public String getProductionHelperClassName() {
		return DBGroupDataListProductionHelper.class.getName();
	}
	
	@Override
	protected String getProductionJSP() {
		return groupDataListUtil.getProductionJSP();
	}
	
	@Override
	protected void processMiscSnippetData(WbdGenerator generator, WbdWidget instance, UimData ud, SnippetParamList snippetParamList, WbdWidgetController.RenderMode renderMode) throws WbdException {
		// The production helper is named to the group helper as a plain class-name string,
		// alongside the data list path.
		groupDataListUtil.setGroupDataListSnippetData(generator, instance, ud, snippetParamList, renderMode, "DBGroupDataListProductionHelper", getDataListPath(generator));
	}

	@Override
	protected void processMiscCodeInserter(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		groupDataListUtil.setGroupDataListCodeInserters(generator, instance, ud, codeInserterList, getDataListPath(generator));
	}
}
