/*
 * Runs the shop's Solr product search through SolrUtility for a made-up shopper, against the
 * harness's Solr and demo products. Each test sets the query, filters, sort or page size as
 * session values on the credentials, calls checkSearchHasBeenDone, and reads names, counts and
 * facets from the SolrSearchResult. One test also lists results through the dummySolrSearchResult
 * XPC, and another parses a Solr XML response directly.
 */
package norbelio.wbd.solr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcSecurity;

import norbelio.testsupport.WebApp;
import norbelio.wbd.WbdSession;

/**
 * The shop's product search, against the harness's Solr and its demo products.
 */
class ProductSearchTest {

	@BeforeAll
	static void solr() throws Exception {
		// WebApp.start runs once before any test, so the harness's Solr is up for the first
		// search.
		WebApp.start();
	}

	private static XpcSecurity shopper(String query) {
		XpcSecurity credentials = new XpcSecurity("shopper", Collections.<String>emptyList());
		// Each call builds fresh credentials in production page mode with the given query and an
		// empty dynamic facet filter; the designer test switches the mode afterwards.
		WbdSession.setPageGenerationMode(credentials, WbdSession.PageGenerationMode.GENERATING_PRODUCTION_PAGE);
		WbdSession.setQuery(credentials, query);
		WbdSession.setTemporaryValue(credentials, "dynamicFacetFilterQuery", "");
		return credentials;
	}

	private static List<String> names(SolrSearchResult result) {
		List<String> names = new ArrayList<String>();
		for (SolrSearchResultDocument doc : result.getDocuments())
			names.add(doc.getProperty("Name"));
		return names;
	}

	@Test
	void searchGivesAPageOfProductsWithFacetsAndTheXpcListsThem() throws Exception {
		XpcSecurity credentials = shopper("Notebook");
		// Three rows per page puts 3 of the 4 notebooks on the first page, and the XPC listing
		// below returns those same three in the same order.
		WbdSession.setTemporaryValue(credentials, "solrUtility.rowsPerPage", "3");
		SolrSearchResult result = SolrUtility.checkSearchHasBeenDone(credentials, false);

		assertEquals(4, result.getNoOfResult());
		assertEquals(List.of("Kestrel 13 Notebook", "Altamira Studio Notebook", "Kestrel 15 Notebook"), names(result));
		assertEquals("Altamira", result.getManufacturerFacets().get(0).getName());
		assertEquals(2, result.getManufacturerFacets().get(0).getCount());
		// One notebook is priced between $500 and $1000 and three at $1000 or more, adding up to
		// the four found.
		String prices = SolrUtility.getCartPriceRangeListHtml(result);
		assertTrue(prices.contains("$500-$1000 (1)"), prices);
		assertTrue(prices.contains("$1000 and above (3)"), prices);

		Xpc xpc = new Xpc(credentials);
		xpc.start("wbd.dummySolrSearchResult", "select");
		XNodes items = xpc.run().getNodes("/select/item");
		List<String> listed = new ArrayList<String>();
		while (items.next())
			listed.add(items.getText("manufacturer") + "/" + items.getText("cartPrice"));
		assertEquals(List.of("Kestrel/1199.0", "Altamira/2249.0", "Kestrel/1599.0"), listed);
	}

	@Test
	void aSubmenuWithNoListSizeListsEachBrandAndPriceRangeOnce() throws Exception {
		XpcSecurity credentials = shopper("Notebook");
		SolrSearchResult result = SolrUtility.checkSearchHasBeenDone(credentials, false);
		// A list size of 0 gives each brand and price range once, with no view-more link; Notebook
		// finds two brands, counted by their closing li tags.
		String brands = SolrUtility.getDynamicCategoryPageManufacturerListHtml(credentials, result, "laptops", 0);
		String prices = SolrUtility.getDynamicCategoryCartPriceRangeListHtml(result, "laptops", 0);
		assertEquals(2, brands.split("</li>").length - 1, brands);
		assertFalse(brands.contains("viewMore") || prices.contains("viewMore"), brands + prices);
	}

	@Test
	void valuesWithEntitiesAreReadWhole() throws Exception {
		// Entities inside a field and inside an array value come back decoded and whole, so
		// 10&amp;01 is read as 10&01.
		String xml = "<response><lst name=\"responseHeader\"/><result name=\"response\" numFound=\"1\"><doc><str name=\"EDP\">10&amp;01</str>"
				+ "<arr name=\"Category\"><str>Cables &amp; Hubs</str><str>Mounts</str></arr></doc></result></response>";
		SolrSearchResult result = SolrSearchResultParser.parseSolrResultXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(List.of("10&01"), result.getDpNoList());
		assertEquals(List.of("Cables & Hubs", "Mounts"), result.getDocuments().iterator().next().getCategories());
	}

	@Test
	void productTemplateOfTheResultGivesItsOwnFacets() throws Exception {
		SolrSearchResult result = SolrUtility.checkSearchHasBeenDone(shopper("notebook"), false);
		XNodes sizes = SolrUtility.getDynamicListHtml(result).getNodes("//lst[@name='facet_fields']/lst[@name='ScreenSize']/int");
		List<String> counts = new ArrayList<String>();
		while (sizes.next())
			counts.add(sizes.getText("@name") + "=" + sizes.getText("."));
		assertEquals(List.of("13 inch=2", "15 inch=1", "17 inch=1"), counts);
		// The dynamic facet fields keep their order, screen size before memory.
		assertEquals(List.of("ScreenSize", "Memory"), result.getDynamicOrderedFacetFields());
	}

	@Test
	void filtersAndSortNarrowAndOrderTheProducts() throws Exception {
		XpcSecurity credentials = shopper("");
		// Brand and price filters narrow the search to Solano products priced up to 100. The sort
		// value, a field followed by :::desc, orders them by cart price, highest first.
		WbdSession.setManufacturerFilter(credentials, "Solano");
		WbdSession.setPriceFilter(credentials, "[0 TO 100]");
		WbdSession.setTemporaryValue(credentials, "sortByQuery", "MacMall_CartPrice:::desc");
		SolrSearchResult result = SolrUtility.checkSearchHasBeenDone(credentials, false);
		assertEquals(List.of("Solano Photo Editor", "Solano Wireless Keyboard", "Solano Wireless Mouse"), names(result));
		assertEquals("0 TO 100", result.getCartPriceFacets().get(0).getName());
		assertEquals(3, result.getCartPriceFacets().get(0).getCount());
	}

	@Test
	void aMisspeltQuerySearchesTheSuggestedSpellingInTheStore() throws Exception {
		// monitr suggests monitor and the search runs on that spelling, finding four products;
		// archiv suggests archive, but this store has none to show.
		SolrSearchResult result = SolrUtility.checkSearchHasBeenDone(shopper("monitr"), false);
		assertEquals("monitor", result.getSuggestedSpelling()[0]);
		assertEquals(4, result.getNoOfResult());

		// The only archive drive is not sold in this store
		result = SolrUtility.checkSearchHasBeenDone(shopper("archiv"), false);
		assertEquals("archive", result.getSuggestedSpelling()[0]);
		assertEquals(0, result.getNoOfResult());
	}

	@Test
	void designerUsesTheBuiltInSampleResult() throws Exception {
		XpcSecurity credentials = shopper("notebook");
		// In designer mode the search returns the built-in sample result, 821 results led by a
		// Software product, instead of asking Solr.
		WbdSession.setPageGenerationMode(credentials, WbdSession.PageGenerationMode.DESIGNER);
		SolrSearchResult result = SolrUtility.checkSearchHasBeenDone(credentials, false);
		assertEquals(821, result.getNoOfResult());
		assertEquals("Software", result.getDocuments().iterator().next().getProperty("Category"));
	}
}
