/*
 * Lists page data drawn from another navigation point, relying on DataListWidget for rendering.
 * Two properties are defined: a reference nav point and a page-data section name. Both are read in
 * two places and mapped to the same names, navPointId and pageDataSection. One place is the
 * snippet parameters for the production helper; the other is the Properties passed straight into a
 * new PageDataListProductionHelper. Renaming a key therefore means changing it in both places.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;

import java.util.ArrayList;
import java.util.Properties;

import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.productionHelpers.DataListProductionHelper;
import norbelio.wbd.productionHelpers.PageDataListProductionHelper;

public class PageDataReferenceListWidget extends DataListWidget {


	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Page Data Reference List";
	}

	/**
	 * Built once at class load from the webapp prefix held by WbdCache.
	 */
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/pageDataReferenceList_icon.png";

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}

	@Override
	public boolean getWidgetProperties(WbdWidget instance) throws WbdException {
		
		// Both properties start empty. The getters below substitute an empty string for an empty
		// final value, so an unset reference reaches the helper as an empty navPointId or
		// pageDataSection.
		instance.defineProperty(new WbdNavPointProperty("referenceNavPoint", null, "ReferenceNavPoint", ""));
		instance.defineProperty(new WbdStringProperty("referencePageDataSection", null, "ReferencePageDataSection", ""));

		return true;
	}
	
	@Override
	public ArrayList<SnippetParam> getProductionHelperParams(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException {
		ArrayList<SnippetParam> arrProdParams = new ArrayList<SnippetParam>();
		// The final property value is read through the generator, so what reaches the helper is
		// the resolved value rather than the raw stored one.
		arrProdParams.add(new SnippetParam("navPointId", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "referenceNavPoint"), "")));
		arrProdParams.add(new SnippetParam("pageDataSection", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "referencePageDataSection"), "")));
		return arrProdParams;
	}
	
	@Override
	public DataListProductionHelper getDataListProductionHelper(WbdGenerator generator, WbdWidget instance, UimData ud, String snippetFields, WbdWidgetController.RenderMode renderMode) throws WbdException{
		Properties params = new Properties();
		// snippetFields comes from the caller and is passed on unchanged next to the two reference
		// settings; renderMode is not consulted here.
		params.setProperty("snippetFields", snippetFields);
		params.setProperty("navPointId", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "referenceNavPoint"), ""));
		params.setProperty("pageDataSection", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "referencePageDataSection"), ""));
		return new PageDataListProductionHelper(params);
	}
	
	@Override
	public String getProductionHelperClassName(){
		// Names the same helper class that getDataListProductionHelper constructs.
		return PageDataListProductionHelper.class.getName();
	}
}
