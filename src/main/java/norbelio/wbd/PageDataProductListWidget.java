package norbelio.wbd;

import com.dinaa.data.XData;

import norbelio.ecommerce.XpcListWidgetProductionHelper;

/**
 * This widget lists the products in a PageData section.
 */
public class PageDataProductListWidget extends ListWidget implements UsesPageData {
	
	/**
	 * Computed once, when the class loads, from the webapp prefix in effect at that time.
	 */
	private static final String TOOLBOX_ICON = WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/pagedataProductList_icon.png";
	
	@Override
	public void defineExtraProperties(WbdWidget instance) throws WbdException {
		
		// ----------
		// Explicits
		// ----------
		//
		// Use the "xpcName" and "xpcMethod" properties (from the parent ListWidget class).
		instance.defineProperty(new WbdStringProperty("xpcName", null, "Xpc", "mall.list.pagedataProductList"));
		// Defaults for the xpc call made through the parent ListWidget.
		instance.defineProperty(new WbdStringProperty("xpcMethod", null, "XpcMethod", "select"));
		// The "pageDataSection" property identifies which section of the page data is listed
		instance.defineProperty(new WbdStringProperty("pageDataSection", null, "Pagedata section", ""));
        // Choices are written as label:value pairs; the stored value defaults to Y.
        instance.defineProperty(new WbdRadioTextProperty("expandEdp", null, "List of Edp?", "Yes:Y,No:N", "Y"));
        instance.defineProperty(new WbdStringProperty("requiredFields", null, "Fields", ""));
		instance.defineProperty(new WbdNavPointProperty("testNavpoint", null, "Preview NavPoint", ""));
		// Optional; left empty by default.
		instance.defineProperty(new WbdNavPointProperty("pageDataNavPoint", null, "PageData NavPoint(optional)", ""));
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Product list";
    }

	@Override
    public String getProductionHelperClassName() {
        // In production, listing is done by XpcListWidgetProductionHelper.
        return XpcListWidgetProductionHelper.class.getName();
    }

	@Override
	public XData getInitialPageData(WbdWidget instance) {
		// By default, add a list with two rows.
		StringBuffer xml = new StringBuffer();
		// A new widget starts with two items, each with an empty dpno, so two placeholder rows
		// show.
		xml.append("<pageData>");
		xml.append("  <item><dpno></dpno></item>");
		xml.append("  <item><dpno></dpno></item>");
		xml.append("</pageData>");
		return new XData(xml);
	}
    
	/**
	 * Return the name of the icon to be displayed on the toolbox.
	 *
	 * @param generator
	 * @param instance
	 * @return
	 * @throws WbdException
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return TOOLBOX_ICON;
	}
	
}
