/*
 * Lists items taken from a navpoint's page data section, extending DataListWidget.
 * getProductionHelperParams and getDataListProductionHelper both pass a navpoint id and a section
 * to PageDataListProductionHelper. In production the navpoint id always comes from the current
 * session. In design and preview, getDataListProductionHelper uses the previewNavPoint property
 * instead.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;

import java.util.ArrayList;
import java.util.Properties;

import norbelio.wbd.SnippetParam;
import norbelio.wbd.UsesPageData;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdSession;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.productionHelpers.DataListProductionHelper;
import norbelio.wbd.productionHelpers.PageDataListProductionHelper;

public class PageDataListWidget extends DataListWidget implements UsesPageData {

    private static final String ICON_IMAGE = WbdCache.getWebappPrefix()
    + "/norbelio/wbd/toolbox_icons/pagedataProductList_icon.png";

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Page Data List";
	}
	
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}

	@Override
	public boolean getWidgetProperties(WbdWidget instance) throws WbdException {
		// previewNavPoint supplies data outside production, and pageDataSection selects which
		// section of the navpoint's page data is listed.
		instance.defineProperty(new WbdNavPointProperty("previewNavPoint", null, "PreviewNavPoint", ""));
        instance.defineProperty(new WbdStringProperty("pageDataSection", null, "PageDataSection", ""));
        return true;
	}

	@Override
	public ArrayList<SnippetParam> getProductionHelperParams(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException {
		ArrayList<SnippetParam> arrProdParams = new ArrayList<SnippetParam>();

		// Always uses the session's current navpoint, with no render mode check, and falls back to
		// an empty id.
		String navPoint = WidgetHelper.getDefaultIfEmpty(WbdSession.getNavpointId(ud.getCredentials()), "");
		String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), "");

		arrProdParams.add(new SnippetParam("navPointId", navPoint));
        arrProdParams.add(new SnippetParam("pageDataSection", pageDataSection));

		return arrProdParams;
	}

	@Override
	public DataListProductionHelper getDataListProductionHelper(WbdGenerator generator, WbdWidget instance, UimData ud, String snippetFields, WbdWidgetController.RenderMode renderMode) throws WbdException {
		String navPoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "previewNavPoint"), "");
		// Production replaces the preview navpoint with the session's current one, so
		// previewNavPoint matters only in design and preview.
		if (renderMode == WbdWidgetController.RenderMode.PRODUCTION) {
			// In production, use the current navpoint's id.
			navPoint = WidgetHelper.getDefaultIfEmpty(WbdSession.getNavpointId(ud.getCredentials()), "");
		}
		
		Properties params = new Properties();
		
		// snippetFields must not be null, because Properties rejects null values with a
		// NullPointerException.
		params.setProperty("snippetFields", snippetFields);
		params.setProperty("navPointId", navPoint);
		params.setProperty("pageDataSection", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), ""));

		return new PageDataListProductionHelper(params);
	}

	@Override
	public String getProductionHelperClassName() {
		return PageDataListProductionHelper.class.getName();
	}

}
