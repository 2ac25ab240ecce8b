/*
 * Provides a search facet panel backed by SolrSearchProductionHelper. Designer and preview both
 * render three static HTML snippets in sequence, with every placeholder blank. JSP output instead
 * renders searchFacet.production.jsp between the before and after production-code calls.
 * getCodeInserters registers the helper with isFacet set to true, adds the widget's stylesheet and
 * script, and adds page imports for the helper and the three Solr result classes so the generated
 * page can refer to them.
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

public class SearchFacetWidget extends WbdWidgetController {

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Search Facet";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return null;
	}

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		
		// The defaults describe a sample search. They give a query, comma-separated facet field
		// names, price-range facet queries in Solr range syntax, a minimum count of 1 and a limit
		// of 10. All of these are stored as strings.
		instance.defineProperty(new norbelio.wbd.WbdStringProperty("type", null, "Type", "advance"));
		instance.defineProperty(new norbelio.wbd.WbdStringProperty("label", null, "Label", "Search Facet"));
		instance.defineProperty(new norbelio.wbd.WbdStringProperty("query", null, "Query", "iphone"));
		instance.defineProperty(new norbelio.wbd.WbdStringProperty("facets", null, "Facet", "Manufacturer, Platform, Category"));	
		instance.defineProperty(new norbelio.wbd.WbdStringProperty("facetsQuery", null, "Facet Query", "DisplayPrice:[* TO 500], DisplayPrice:[500 TO 1000], DisplayPrice:[1000 TO 2000], DisplayPrice:[2000 TO 5000]"));
		instance.defineProperty(new norbelio.wbd.WbdStringProperty("minCount", null, "Facet Min Count", "1"));
		instance.defineProperty(new norbelio.wbd.WbdStringProperty("limit", null, "Facet Limit", "10"));
		
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		try{
			// Every parameter is empty and flagged true. The same array feeds all three snippets,
			// so the category, manufacturer, price, platform, condition and filter slots all
			// render blank in designer and preview.
			SnippetParam[] params = {
				new SnippetParam("categoryList", "", true),
				new SnippetParam("manufacturerList", "", true),
				new SnippetParam("cartPriceList", "", true),
				new SnippetParam("categoryNameRemoveLink", "", true),
				new SnippetParam("manufacturerRemoveLink", "", true),
				new SnippetParam("priceRemoveLink", "", true),
				new SnippetParam("platformList", "", true),
				new SnippetParam("priceRemoveLink", "", true),
				new SnippetParam("platformRemoveLink", "", true),
				new SnippetParam("removedProdDesc", "", true),
				new SnippetParam("shipOnlyFilter", "", true),
				new SnippetParam("removedLicenseFilter", "", true),
				new SnippetParam("licenseOnlyFilter", "", true),
				new SnippetParam("refurbishedCondition", "", true),
				new SnippetParam("openBoxCondition", "", true),
				new SnippetParam("clearanceCondition", "", true),
				new SnippetParam("keywordFilter", "", true),
			};
					
			// The order matters: top section, miscellaneous categories, then the bottom section.
			buf.renderSnippet(generator, instance, "searchFacetCategoryBasic.html", params);
			buf.renderSnippet(generator, instance, "searchFacetMiscCategory.html", params);
			buf.renderSnippet(generator, instance, "searchFacetCategoryBasicBottom.html", params);
					
		}catch(Exception e){
			// The wrapping exception names the instance path and copies the original stack trace,
			// so the real failure point is still visible.
			WbdException wbdException = new WbdException("Error rendering " + instance.fullPath() + ": " + e);
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;
		}
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		
		// Preview is identical to the designer rendering.
		renderForDesigner(generator, instance, ud, buf);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws WbdException {
		
		// No snippet parameters are supplied. The production snippet must be bracketed by
		// beforeProductionCode and afterProductionCode in this order.
		SnippetParam[] params = {};
		rh.beforeProductionCode(generator, instance, params, true);
		rh.renderSnippetForProduction(generator, instance, "searchFacet.production.jsp");
		rh.afterProductionCode(generator, instance);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		
		// The value "true" separates this helper registration from SearchHeaderWidget, which
		// registers the same helper class with "false".
		SnippetParam[] productionHelperParams = {
			new SnippetParam("isFacet", "true")
		};
		
		CodeInserter[] arr = {
			WbdProductionHelper.codeInserter(instance, SolrSearchProductionHelper.class.getName(), productionHelperParams),
			new StylesheetCodeInserter(generator, instance, "searchFacet.css"),
			new JavascriptCodeInserter(generator, instance, "searchFacet.js"),
			new PageImportCodeInserter(SolrSearchProductionHelper.class.getName()),
			new PageImportCodeInserter(SolrSearchResult.class.getName()),
			new PageImportCodeInserter(SolrSearchResultFacetCount.class.getName()),
			new PageImportCodeInserter(SolrSearchResultDocument.class.getName())
		};
		codeInserterList.add(arr);
	}

}
