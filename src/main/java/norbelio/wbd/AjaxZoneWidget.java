package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;
import java.io.PrintWriter;

import norbelio.ecommerce.AutomaticUrlParametersMode;
import norbelio.ecommerce.RoutingUIM;

/**
 * Container widget holding at most one child, at index "0". On its own AJAX_ZONE navpoint it
 * renders that child as a full production page; on any other page it renders only the script that
 * loads it into a div.
 */
public class AjaxZoneWidget extends WbdWidgetController {
	
	private static final String TOOLBOX_ICON = "/ttsvr/norbelio/wbd/toolboxV8/ajaxZone.png";
	
	/**
	 * There will only be a single child in an ajaxZone, so this is always treated as a constant.
	 */
	public static final WbdChildIndex CHILD_INDEX = new WbdChildIndex("0");

	private static final String SNIPPET_CODEINPAGE_JQUERY = "ajaxZone_pageCode_jquery.jsp";
	private static final String SNIPPET_CODEINPAGE_PROTOTYPEJS = "ajaxZone_pageCode_prototypejs.jsp";
	private static final String SNIPPET_CODEINPAGE_OPTION_JQUERY = "ajaxZone_pageCode_option_jquery.jsp";

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(
				new WbdStringProperty("id", null, "Id",""));
		instance.defineProperty(new WbdStringProperty("width", null, "Width", ""));
		instance.defineProperty(new WbdStringProperty("height", null, "Height", ""));
		instance.defineProperty(new WbdRadioTextProperty("initialState", null, "Initial state",
				"Loaded:loaded,Empty:empty,Hidden:hidden", "loaded"));
		instance.defineProperty(new WbdRadioTextProperty("overflow", null, "Overflow",
				"Visible:visible,Hidden:hidden,Scroll:scroll,Auto:auto",  "auto"));
		instance.defineProperty(new WbdRadioTextProperty("framework", null, "JS-Framework",
				"Default:default,Prototype:prototype,JQuery:jquery",  "default"));
		instance.defineProperty(new WbdStringProperty("styleClass", null, "Style class", ""));
		instance.defineProperty(new WbdStringProperty("params", null, "Parameters", ""));
	}

	
	@Override
	public String getLabel(WbdWidget w) throws WbdException {
		return "Ajax Zone";
	}

	
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}
	

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh)
			throws WbdException {
		
		// Render the child widget inside this widget.
		WbdWidget child = instance.findChildByIndex(CHILD_INDEX);
		if (child != null)
			child.getController().renderForDesigner(generator, child, ud, rh);
	}


	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh)
			throws WbdException {
		
		// Unless we are generating the ajaxZone itself, or are in designer mode,
		// the zone is shown as an empty div.
		WbdWidget pageBeingGenerated = generator.getWidgetBeingGenerated();
		WbdWidgetController pageBeingGeneratedController = pageBeingGenerated.getController();
		boolean justShowTheDiv;
		// The child is rendered only when the zone itself is being generated or in designer mode.
		// Any other preview shows just the sized, grey placeholder div.
		if (pageBeingGeneratedController instanceof AjaxZoneWidget)
			justShowTheDiv = false;
		else if (WbdSession.getPageGenerationMode(ud.getCredentials()) == WbdSession.PageGenerationMode.DESIGNER)
			justShowTheDiv = false;
		else
			justShowTheDiv = true;
		
		if (justShowTheDiv) {
			// Just show the ajax zone, so we know where it is.
			String attributes = getStyleAttributes(instance, true);
			rh.append("<div "+attributes+"></div>");
		} else {
			// Render the child widget inside this widget.
			WbdWidget child = instance.findChildByIndex(CHILD_INDEX);
			if (child != null)
				child.getController().renderForPreview(generator, child, ud, rh);
		}
	}

	
	/**
	 * Builds the style attribute and an optional class attribute. With width "250", empty height,
	 * overflow "auto", no class and previewMode true, this gives
	 * style="width:250px;height:200px;overflow:auto;background-color:#e0e0e0;".
	 */
	private String getStyleAttributes(WbdWidget instance, boolean previewMode)
			throws WbdException {
		String styleClass = instance.getProperty("styleClass", null);
		if (styleClass == null)
			styleClass = "";
		
		String style = "";
		// Get the width.
		try {
			String str = instance.getProperty("width", null);
			if (str != null && !str.equals("")) {
				// Values such as "250px" or " 250" fail to parse, so no width is written at all,
				// not even the preview default. A negative number is written as it is.
				int width = Integer.parseInt(str);
				style = style + "width:" + width + "px;";
			} else if (previewMode && styleClass.equals("")) {
				style = style + "width:300px;";
			}
		} catch (NumberFormatException e) {
			;
		}

		// Get the height.
		try {
			String str = instance.getProperty("height", null);
			if (str != null && !str.equals("")) {
				int height = Integer.parseInt(str);
				style = style + "height:" + height + "px;";
			} else if (previewMode && styleClass.equals("")) {
				style = style + "height:200px;";
			}
		} catch (NumberFormatException e) {
			;
		}

		// Get the initial state
		String initialState = instance.getProperty("initialState", null);
		// "hidden" hides the div. "empty" and "loaded" look the same here and differ only in
		// loadImmediately.
		if (initialState.equals("hidden"))
			style = style + "display:none;";

		// Get the overflow.
		String overflow = instance.getProperty("overflow", null);
		// An empty overflow leaves overflow out of the style.
		if (!overflow.equals("")) {
			style = style + "overflow:" + overflow + ";";
		}

		// Styles to make it visible.
		if (previewMode && styleClass.equals("")) {
			style = style + "background-color:#e0e0e0;";
		}

		// The style attribute is always written, even when it is empty.
		String styleAttributes = "style=\"" + style + "\"";
		if (!styleClass.equals(""))
			styleAttributes += " class=\"" + styleClass.trim() + "\"";
		return styleAttributes;
	}
	

	@Override
	public boolean isContainer()
	{
		return true;
	}


	@Override
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget widget, XNodes node)
			throws WbdException
	{
		super.loadPropertiesFromXml(generator, widget, node);
		
		XNodes cells;
		try {
			// Every cell maps to child index "0", and only the first widget in each cell is
			// loaded. A cell with no widget adds no child.
			cells = node.getNodes("./cell");
		} catch (XDataException e) {
			throw new WbdException("Error getting cells");
		}
		while (cells.next()) {
			WbdChildIndex index = new WbdChildIndex("0");
			try
			{
				XNodes widgetNode = cells.getNodes("./widget");
				if (widgetNode.next()) {
					WbdWidget child = WbdWidget.loadBasicPropertiesFromXml(generator, widgetNode);
					child.setParent(widget, index);
				}
			}
			catch (XDataException e)
			{
				throw new WbdException("Error finding cell widget: " + e);
			}
		}
	}


	
	@Override
	protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter p, int indent) throws WbdException
	{
		// Output the properties.
		WbdProperties props = instance.getProperties();
		props.writeProperties(p, indent, null);
		
		// Output the children.
		WbdChildIndex index = new WbdChildIndex("0");
		// A cell element is written even when there is no child. On reload an empty cell adds no
		// child.
		p.println(indentStr(indent) + "<cell>");
		WbdWidget child = instance.findChildByIndex(index);
		if (child != null)
			child.saveToFile(generator, p, indent+1);
		p.println(indentStr(indent) + "</cell>");
	}
	

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget w) throws WbdException {
		return TOOLBOX_ICON;
	}
	
	

	
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws Exception
	{
		Navpoint navpoint = generator.getNavpointBeingGenerated();
		// The zone's own navpoint produces the page that answers the ajax request. Every other
		// page gets only the loader.
		if (navpoint.getType() == NavpointType.AJAX_ZONE) {
			
			// This is the production code for the ajax zone page.
			// (The contents of this ajaxZone will be inserted as an ajax response later.)
			
			// Do the child widget, as if it is a WebDirector page.
			WbdWidget child = instance.findChildByIndex(CHILD_INDEX);
			if (child != null) {
				XpcSecurity credentials = uh.getCredentials();
				
				// Get the code inserters to use in the decorator.
				// Remember that ajaxZone pages get decorators, the same as all other pages.
				CodeInserterList inserters = Navpoint.getCodeInserters(generator, instance, uh);
				String importCode = inserters.getInsertedCode(generator, CodeInsertionPosition.IMPORT, uh);
				String preFetchCode = inserters.getInsertedCode(generator, CodeInsertionPosition.PRE_FETCH, uh);
				String headerCode = inserters.getInsertedCode(generator, CodeInsertionPosition.HEADER, uh);
				String topCode = inserters.getInsertedCode(generator, CodeInsertionPosition.TOP, uh);
				String bottomCode = inserters.getInsertedCode(generator, CodeInsertionPosition.BOTTOM, uh);

				// Add the static parameters.
				// Get parameters, and set each to an empty string if not present.
				String staticQuery = WbdSession.getQuery(credentials);
				staticQuery = (staticQuery == null)? "" : XData.quotedString(staticQuery);
				String staticNavpointId = WbdSession.getNavpointId(credentials);
				staticNavpointId = (staticNavpointId == null)? "" : XData.quotedString(staticNavpointId);
				String staticCategoryFilter = WbdSession.getCategoryFilter(credentials);
				staticCategoryFilter = (staticCategoryFilter == null)? "" : XData.quotedString(staticCategoryFilter);
				String staticCategoryNameFilter = WbdSession.getCategoryNameFilter(credentials);
				staticCategoryNameFilter = (staticCategoryNameFilter == null)? "" : XData.quotedString(staticCategoryNameFilter);
				String staticManufacturerFilter = WbdSession.getManufacturerFilter(credentials);
				staticManufacturerFilter = (staticManufacturerFilter == null)? "" : XData.quotedString(staticManufacturerFilter);
				String staticSearchFilterQuery = WbdSession.getTemporaryValue(credentials, "searchFilterQuery");
				staticSearchFilterQuery = (staticSearchFilterQuery == null)? "" : XData.quotedString(staticSearchFilterQuery);
				String staticDynamicFilterQuery = WbdSession.getTemporaryValue(credentials, "dynamicFacetFilterQuery");
				staticDynamicFilterQuery = (staticDynamicFilterQuery == null)? "" : XData.quotedString(staticDynamicFilterQuery);
				String staticPriceFilter = WbdSession.getPriceFilter(credentials);
				staticPriceFilter = (staticPriceFilter == null)? "" : XData.quotedString(staticPriceFilter);
				String staticPlatformFilterQuery = WbdSession.getTemporaryValue(credentials, "platformQuery");
				staticPlatformFilterQuery = (staticPlatformFilterQuery == null)? "" : XData.quotedString(staticPlatformFilterQuery);
				String staticSortByQuery = WbdSession.getTemporaryValue(credentials, "sortByQuery");
				staticSortByQuery = (staticSortByQuery == null)? "" : XData.quotedString(staticSortByQuery);
				
				// The page title may need replacements done.
				String pageTitleStr = navpoint.getPageTitleWithVariablesReplaced(credentials);
				// Double quotes are backslash-escaped, so She said "hi" becomes She said \"hi\".
				pageTitleStr = pageTitleStr.replace("\"", "\\\"");

				String descriptionMetatagStr = navpoint.getDescriptionMetatagWithVariablesReplaced(credentials);
				descriptionMetatagStr = descriptionMetatagStr.replace("\"", "\\\"");
				String keywordMetatagStr = navpoint.getKeywordMetatagWithVariablesReplaced(credentials);
				keywordMetatagStr = keywordMetatagStr.replace("\"", "\\\"");

				// Add these to the list of parameters
				SnippetParam[] params = {
						new SnippetParam("pageTitle", pageTitleStr, true),
						new SnippetParam("descriptionMetatag", descriptionMetatagStr, true),
						new SnippetParam("keywordMetatag", keywordMetatagStr, true),
						new SnippetParam("importCode", importCode, true),
						new SnippetParam("preFetchCode", preFetchCode, true),
						new SnippetParam("headerCode", headerCode, true),
						new SnippetParam("topCode", topCode, true),
						new SnippetParam("bottomCode", bottomCode, true),
						new SnippetParam("staticQuery", staticQuery, true),
						new SnippetParam("staticNavpointId", staticNavpointId, true),
						new SnippetParam("staticCategoryFilter", staticCategoryFilter, true),
						new SnippetParam("staticCategoryNameFilter", staticCategoryNameFilter, true),
						new SnippetParam("staticManufacturerFilter", staticManufacturerFilter, true),
						new SnippetParam("staticSearchFilterQuery", staticSearchFilterQuery, true),
						new SnippetParam("staticPriceFilter", staticPriceFilter, true),
						new SnippetParam("staticDynamicFilterQuery", staticDynamicFilterQuery, true),
						new SnippetParam("staticPlatformFilterQuery", staticPlatformFilterQuery, true),
						new SnippetParam("staticSortByQuery", staticSortByQuery, true),
				};
				// Header and footer get the same parameter array, so both see identical values.
				rh.renderSnippet(generator, instance, "productionHeader.jsp", params);
				
				// Now the actual body content of the Ajax page.
				child.getController().renderForJSP(generator, child, uh, rh);
				
				rh.renderSnippet(generator, instance, "productionFooter.jsp", params);
			}
			
		} else {
			// Just render the request to load this ajax zone.
			
			// Get the linked widget, so we can access the snippets.
			WbdWidget linkedWidget = instance.findLinkedWidget(generator);
			// The snippets are looked up through the linked widget, so it must exist.
			if (linkedWidget == null)
				throw new WbdException("ajaxZoneWidget does not define <linkedWidget> to point to toolbox.ajaxZone - cannot access snippets");
			
			String divId = instance.getProperty("id", null);
			// Every zone left without an id gets this same div id.
			if (divId == null || divId.equals(""))
				divId = "myAjaxZone";
			String initialState = instance.getProperty("initialState", null);
			String overflow = instance.getProperty("overflow", null);
			
			String parameters = instance.getProperty("params", null);
			if (parameters == null)
				parameters = "";
			// Only "loaded" fetches on page load. "empty" and "hidden" leave the div unfilled.
			String loadImmediately = (initialState.equals("loaded"))? "1" : "0";
			
			// Get the style attributes.
			String attributes = getStyleAttributes(instance, false);
			
			// Create an url parameter for this navigation point.
			String navpointId = instance.automaticNavpointId();
			
			// Parameters for the snippets.
			SnippetParam[] params = {
					new SnippetParam("divId", divId),
					new SnippetParam("initialState", initialState),
					new SnippetParam("overflow", overflow),
					new SnippetParam("navpointId", navpointId),
					new SnippetParam("loadImmediately", loadImmediately),
					new SnippetParam("parameters", parameters, true),
					new SnippetParam("styleAttributes", attributes, true),
			};

			// See if using jQuery or prototype JS.
			// Default is the default framework.
			String framework = instance.getProperty("framework", null);
			// "default" takes the page's framework and falls through to the snippet choice below.
			// An explicit "jquery" uses a simpler snippet built from a finished URL and returns
			// before the production-code bracket. A page framework of jquery therefore goes
			// through the full jQuery snippet, not the simplified one.
			if (framework.equals("default")) {
				// Use the framework specified on the current page, if possible.
				framework = PageWidget.frameWorkInUse(generator);
			} else if (framework.equals("jquery")) {
				// Use simplified syntax
				String url = RoutingUIM.navpointUrl(uh, navpointId, AutomaticUrlParametersMode.NO_AUTOMATIC_URL_PARAMETERS);
				// Parameters are appended as they are after "?", for example ".../zone" with
				// "a=1&b=2" gives ".../zone?a=1&b=2".
				if (parameters.length() > 0)
					url = url + "?" + parameters;
				
				SnippetParam[] jQueryParams = {
						new SnippetParam("divId", divId),
						new SnippetParam("url", url),
						new SnippetParam("loadImmediately", loadImmediately),
						new SnippetParam("styleAttributes", attributes, true),
				};
				rh.renderSnippet(generator, instance, SNIPPET_CODEINPAGE_OPTION_JQUERY, jQueryParams);
				return;
			}
			
			// beforeProductionCode and afterProductionCode enclose the snippet, and params are
			// supplied only through beforeProductionCode.
			rh.beforeProductionCode(generator, instance, params, false);

			// Now the JavaScript snippets that will be inserted in the page
			if (framework != null && framework.equals("jquery"))
				rh.renderSnippetForProduction(generator, instance, SNIPPET_CODEINPAGE_JQUERY);
			else
				rh.renderSnippetForProduction(generator, instance, SNIPPET_CODEINPAGE_PROTOTYPEJS);
			
			rh.afterProductionCode(generator, instance);
		}
	}


	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget w, UimData ud, CodeInserterList codeInserterList)
			throws WbdException
	{
		// No specific code inserters in this widget
	}


	@Override
	public boolean pagesCanOnlyReferenceThisWidget() {
		return true;
	}

	@Override
	public String getAutoNavpointGroup() {
		return "ajaxZones";
	}

	@Override
	public void showEditPane(WbdGenerator generator, DesignerHelper helper, UimHelper uh, WbdRenderHelper rh, WbdWidget instance)
			throws WbdException, IOException
		{
			// Dispose of any resources created while rendering the previous edit pane.
			rh.append("<script>");
			// Clears page-specific CSS left by the previous edit pane before the new pane's HTML
			// is added.
			rh.append("TtPageSpecificCSS.removeAll();");
			rh.append("</script>");
			
			// Allow this object to show its HTML etc in the edit pane.
			String htmlForLayoutEditorPane = helper.htmlForLayoutEditorPane(generator, uh, instance);
			rh.append(htmlForLayoutEditorPane);
			
			// Also provide the JavaScript to initialise the result.
			rh.append("<script>\n");
			rh.append(helper.javascriptToSetUpLayoutEditorPane(generator, uh, instance));
			rh.append("</script>\n");
		}
	
	
}
