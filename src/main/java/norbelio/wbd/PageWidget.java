package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;

/**
 * The page shown by a navpoint. Like a zone, it holds one child (usually a grid) at index "0".
 * Its JSP is a whole page: the decorator snippets productionHeader.jsp and productionFooter.jsp
 * (of the page's primitive widget) around the child, with the code of all the page's widgets.
 * The page's own CSS and JavaScript are the snippets &lt;ShortName&gt;.css and &lt;ShortName&gt;.js
 * in its version directory.
 */
public class PageWidget extends ZoneWidget {
	/** Prototype, loaded by pages whose framework is default or prototype. */
	static final String PROTOTYPE_JS = "norbelio/frameworks/prototype/prototype.js";

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		super.init(instance);
		instance.defineProperty(new WbdRadioTextProperty("framework", null, "JS-Framework",
				"Default:default,Prototype:prototype,JQuery:jquery,JQuery mobile:jqmobile", "default"));
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Page";
	}

	@Override
	public boolean pagesCanOnlyReferenceThisWidget() {
		return false;
	}

	/**
	 * The JavaScript framework of the page being generated (the navpoint's page, or the page
	 * being previewed), or "default".
	 */
	public static String frameWorkInUse(WbdGenerator generator) throws WbdException {
		WbdWidget page = generator.getWidgetBeingGenerated();
		Navpoint navpoint = generator.getNavpointBeingGenerated();
		if (navpoint != null) {
			String pageWidget = navpoint.getFinalPageWidget();
			page = (pageWidget == null) ? null : generator.getProject().findWidget(generator, pageWidget);
		}
		if (page != null && page.getController() instanceof PageWidget) {
			String framework = page.getProperty("framework", null);
			if (framework != null && !framework.equals(""))
				return framework;
		}
		return "default";
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		if (instance.findChildByIndex(CHILD_INDEX) == null) {
			// An empty page shows a cell the user can drop a widget into.
			WidgetId cellId = new WidgetId(instance);
			cellId.setPrefix("cell");
			cellId.setIndex(CHILD_INDEX);
			rh.append("<div id='" + cellId.fullPath() + "' class='wbdEmptyCell' style='min-height:100px'>Drag a grid or widget here</div>\n");
		} else {
			super.renderForDesigner(generator, instance, ud, rh);
		}
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws Exception {
		SnippetParam[] params = decoratorParams(generator, instance, uh);
		rh.renderSnippet(generator, instance, "productionHeader.jsp", params);
		super.renderForJSP(generator, instance, uh, rh);
		rh.renderSnippet(generator, instance, "productionFooter.jsp", params);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		// The page's framework: jQuery (the default page Javascript calls jQuery), Prototype
		// (the ajax zone's default snippet), and jmpNavpoint for LinkWidget's links.
		String framework = frameWorkInUse(generator);
		if (!framework.equals("prototype"))
			codeInserterList.add(JQueryHelper.codeInserter(generator));
		if (framework.equals("default") || framework.equals("prototype")) {
			String url = generator.finalUrlForAsset(PROTOTYPE_JS, PageWidget.class.getName(), false);
			codeInserterList.add(new JavascriptLinkInserter(url));
		}
		if (!framework.equals("jqmobile")) {
			String url = generator.navpointUrlWithoutAutomaticParameters(ud, "");
			codeInserterList.add(new GenericCodeInserter("jmpNavpoint", CodeInsertionPosition.HEADER,
					"<script type=\"text/javascript\">function jmpNavpoint(id) { document.location.href = \"" + url + "\" + id; }"
					+ "</script>\n"));
		}
		addPageSnippets(generator, instance, codeInserterList);
	}

	/**
	 * Add the CSS and JavaScript snippets &lt;ShortName&gt;.css and &lt;ShortName&gt;.js of a root
	 * widget's own directory, where they exist.
	 */
	static void addPageSnippets(WbdGenerator generator, WbdWidget root, CodeInserterList codeInserterList) throws WbdException {
		String css = root.getShortName() + ".css";
		if (Snippet.snippetExists(generator, root, Snippet.SnippetLocation.LAYOUT_WIDGET, css)) {
			Snippet snippet = new Snippet(generator, root, Snippet.SnippetLocation.LAYOUT_WIDGET, css);
			snippet.substituteIncludes(generator);
			snippet.replaceUrls(generator, root.fullPath() + "/" + css);
			snippet.replaceSpecialMarkers();
			codeInserterList.add(new StylesheetStringCodeInserter(snippet.getContent()));
		}
		String js = root.getShortName() + ".js";
		if (Snippet.snippetExists(generator, root, Snippet.SnippetLocation.LAYOUT_WIDGET, js))
			codeInserterList.add(new JavascriptCodeInserter(generator, root, Snippet.SnippetLocation.LAYOUT_WIDGET, js, null, CodeInsertionPosition.BOTTOM));
	}

	/**
	 * The parameters of the page decorator snippets: page title and meta tags of the navpoint
	 * being generated, the code of the page's widgets for each insertion position, and the
	 * request values (quoted for a Java string) as static parameters.
	 */
	static SnippetParam[] decoratorParams(WbdGenerator generator, WbdWidget instance, UimHelper uh) throws WbdException {
		XpcSecurity credentials = uh.getCredentials();
		CodeInserterList inserters = Navpoint.getCodeInserters(generator, instance, uh);
		Navpoint navpoint = generator.getNavpointBeingGenerated();
		String pageTitle = (navpoint == null) ? "" : navpoint.getPageTitleWithVariablesReplaced(credentials);
		String description = (navpoint == null) ? "" : navpoint.getDescriptionMetatagWithVariablesReplaced(credentials);
		String keywords = (navpoint == null) ? "" : navpoint.getKeywordMetatagWithVariablesReplaced(credentials);
		return new SnippetParam[] {
				new SnippetParam("pageTitle", pageTitle.replace("\"", "\\\""), true),
				new SnippetParam("descriptionMetatag", description.replace("\"", "\\\""), true),
				new SnippetParam("keywordMetatag", keywords.replace("\"", "\\\""), true),
				new SnippetParam("importCode", inserters.getInsertedCode(generator, CodeInsertionPosition.IMPORT, uh), true),
				new SnippetParam("preFetchCode", inserters.getInsertedCode(generator, CodeInsertionPosition.PRE_FETCH, uh), true),
				new SnippetParam("headerCode", inserters.getInsertedCode(generator, CodeInsertionPosition.HEADER, uh), true),
				new SnippetParam("topCode", inserters.getInsertedCode(generator, CodeInsertionPosition.TOP, uh), true),
				new SnippetParam("bottomCode", inserters.getInsertedCode(generator, CodeInsertionPosition.BOTTOM, uh), true),
				new SnippetParam("staticQuery", quoted(WbdSession.getQuery(credentials)), true),
				new SnippetParam("staticNavpointId", quoted(WbdSession.getNavpointId(credentials)), true),
				new SnippetParam("staticCategoryFilter", quoted(WbdSession.getCategoryFilter(credentials)), true),
				new SnippetParam("staticCategoryNameFilter", quoted(WbdSession.getCategoryNameFilter(credentials)), true),
				new SnippetParam("staticManufacturerFilter", quoted(WbdSession.getManufacturerFilter(credentials)), true),
				new SnippetParam("staticSearchFilterQuery", quoted(WbdSession.getTemporaryValue(credentials, "searchFilterQuery")), true),
				new SnippetParam("staticPriceFilter", quoted(WbdSession.getPriceFilter(credentials)), true),
				new SnippetParam("staticDynamicFilterQuery", quoted(WbdSession.getTemporaryValue(credentials, "dynamicFacetFilterQuery")), true),
				new SnippetParam("staticPlatformFilterQuery", quoted(WbdSession.getTemporaryValue(credentials, "platformQuery")), true),
				new SnippetParam("staticSortByQuery", quoted(WbdSession.getTemporaryValue(credentials, "sortByQuery")), true),
		};
	}

	private static String quoted(String value) {
		return (value == null) ? "" : XData.quotedString(value);
	}
}
