/*
 * Renders a search-results header that shows the result count, the query and paging links.
 * renderWidget fills searchHeader.html with nine parameters. The designer passes isDesign true to
 * get sample values: 547 results for "ipod touch", page 1 of 55, placeholder "#" links and page
 * numbers 1 to 4. Preview passes false, so every value is empty. JSP output instead renders
 * searchHeader.production.jsp between the before and after production-code calls. getCodeInserters
 * registers SolrSearchProductionHelper with isFacet set to false, along with the header stylesheet
 * and script and the Solr result class imports.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.ecommerce.SolrSearchProductionHelper;
import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.PageImportCodeInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.solr.SolrSearchResult;
import norbelio.wbd.solr.SolrSearchResultDocument;
import norbelio.wbd.solr.SolrSearchResultFacetCount;

public class SearchHeaderWidget extends WbdWidgetController {

	@Override
	public void init(WbdWidget instance) throws WbdException {
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();		
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud,WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, buf, ud, false, true);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud,	WbdRenderHelper buf) throws WbdException {

		renderWidget(generator, instance, buf, ud, false, false);
	}
	
	/**
	 * Built once at class load from the webapp prefix held by WbdCache.
	 */
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/searchHeader_icon.png";

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Search Display Header";
	}
	
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper buf) throws WbdException {
		
		// No snippet parameters are supplied. beforeProductionCode and afterProductionCode must
		// wrap the production snippet in this order.
		SnippetParam[] params = {};
		buf.beforeProductionCode(generator, instance, params, true);
		buf.renderSnippetForProduction(generator, instance, "searchHeader.production.jsp");
		buf.afterProductionCode(generator, instance);
	}
	
	private void renderWidget(WbdGenerator generator, WbdWidget instance, WbdRenderHelper buf, UimData ud, boolean isProduction, boolean isDesign)	throws WbdException {
		try{	
			// Every value starts empty, and only the isDesign branch replaces them. Both callers
			// pass false for isProduction, so isDesign alone picks sample or blank output.
			String numResults = "";
			String queryParameter = "";
			String currentPage = "";
			String numPages ="";
			String previousUrl = "";
			String previousLabel = "";
			String mainLabel = "";
			String nextUrl = "";
			String nextLabel = "";
			
			if(isDesign){
				numResults = "547";
				queryParameter = "ipod touch";
				
				currentPage = "1";
				numPages = "55";
				previousUrl = "#";
				previousLabel = "<< Previous";
				mainLabel = "1 2 3 4";
				nextUrl = "#";
				nextLabel = "Next >>";
			}
			
			// The third argument is true for numResults, queryParameter, numPages and previousUrl,
			// and false for the other five. How that flag is treated is up to SnippetParam and the
			// snippet renderer.
			SnippetParam[] params = {
				new SnippetParam("numResults", numResults, true),
				new SnippetParam("queryParameter", queryParameter, true),
				new SnippetParam("currentPage", currentPage, false),
				new SnippetParam("numPages", numPages, true),
				new SnippetParam("previousUrl", previousUrl, true),
				new SnippetParam("previousLabel", previousLabel, false),
				new SnippetParam("mainLabel", mainLabel, false),
				new SnippetParam("nextUrl", nextUrl, false),
				new SnippetParam("nextLabel", nextLabel, false)
			};
			buf.renderSnippet(generator, instance, "searchHeader.html", params);
		}catch(Exception ex){
			// The failure is rethrown with only ex.toString() in the message; the original stack
			// trace is not attached.
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}
	
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		
		// The value "false" marks this helper registration as the header's, as opposed to
		// SearchFacetWidget's "true".
		SnippetParam[] productionHelperParams = {
			new SnippetParam("isFacet", "false"),
		};
		
		CodeInserter[] arr = {
			WbdProductionHelper.codeInserter(instance, SolrSearchProductionHelper.class.getName(), productionHelperParams),
			new StylesheetCodeInserter(generator, instance, "searchHeader.css"),
			new JavascriptCodeInserter(generator, instance, "searchHeader.js"),
			new PageImportCodeInserter(SolrSearchProductionHelper.class.getName()),
			new PageImportCodeInserter(SolrSearchResult.class.getName()),
			new PageImportCodeInserter(SolrSearchResultFacetCount.class.getName()),
			new PageImportCodeInserter(SolrSearchResultDocument.class.getName())
		};
		codeInserterList.add(arr);
	}
	
}
