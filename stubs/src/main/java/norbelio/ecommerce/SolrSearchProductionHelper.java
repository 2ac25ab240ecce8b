// Stand-in for the e-commerce module's search production helper (outside this project): the data
// source of the search header and search facet snippets of a search page.
package norbelio.ecommerce;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.XpcSecurity;

import java.net.URLEncoder;
import java.util.Properties;

import norbelio.wbd.GetSolrSearchResultXPC;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdSession;
import norbelio.wbd.solr.SolrSearchResult;
import norbelio.wbd.solr.SolrUtility;

/**
 * Runs (or reuses) the session's product search. With isFacet=true it serves the facet lists,
 * otherwise the header: number of results, query, paging and spelling suggestions. The data it
 * returns is the product list (&lt;select&gt;&lt;item&gt;...) of GetSolrSearchResultXPC.
 */
public class SolrSearchProductionHelper extends WbdProductionHelper {
	private XpcSecurity credentials;
	private SolrSearchResult result;

	public SolrSearchProductionHelper(Properties params) {
		super(params);
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		credentials = ud.getCredentials();
		result = SolrUtility.checkSearchHasBeenDone(credentials, false);
		return GetSolrSearchResultXPC.convertFromSolrToListFormat(result);
	}

	public boolean isFacet() {
		return "true".equals(getParameter("isFacet"));
	}

	public SolrSearchResult getResult() {
		return result;
	}

	public String getCategoryListHtml() throws WbdException {
		return SolrUtility.getCategoryListHtml(result);
	}

	public String getManufacturerListHtml() throws WbdException {
		return SolrUtility.getManufacturerListHtml(credentials, result);
	}

	public String getPlatformListHtml() throws WbdException {
		return SolrUtility.getPlatformListHtml(credentials, result);
	}

	public String getCartPriceListHtml() throws WbdException {
		return SolrUtility.getCartPriceRangeListHtml(result);
	}

	public int getNumResults() {
		return result.getNoOfResult();
	}

	public String getQuery() {
		return result.getQuery();
	}

	public int getCurrentPage() {
		return result.getPageNo();
	}

	public int getNumPages() {
		int rows = result.getRowsPerPage() > 0 ? result.getRowsPerPage() : 1;
		return (result.getNoOfResult() + rows - 1) / rows;
	}

	/**
	 * The spelling suggestions that were searched instead of the query, or none.
	 */
	public String[] getSuggestedSpelling() {
		return result.getSuggestedSpelling() == null ? new String[0] : result.getSuggestedSpelling();
	}

	/**
	 * URL of another page of the same search: the search page with the session's criteria.
	 */
	public String getPageUrl(int pageNo) throws Exception {
		StringBuffer url = new StringBuffer(RoutingUIM.searchUrl("") + "?page=" + pageNo);
		addParameter(url, "q", WbdSession.getQuery(credentials));
		addParameter(url, "man", WbdSession.getManufacturerFilter(credentials));
		addParameter(url, "cc", WbdSession.getCategoryFilter(credentials));
		addParameter(url, "cn", WbdSession.getCategoryNameFilter(credentials));
		addParameter(url, "prc", WbdSession.getPriceFilter(credentials));
		addParameter(url, "pfq", WbdSession.getTemporaryValue(credentials, "platformQuery"));
		addParameter(url, "dfq", WbdSession.getTemporaryValue(credentials, "dynamicFacetFilterQuery"));
		addParameter(url, "sort", WbdSession.getTemporaryValue(credentials, "sortByQuery"));
		addParameter(url, "rows", WbdSession.getTemporaryValue(credentials, "solrUtility.rowsPerPage"));
		return url.toString();
	}

	private static void addParameter(StringBuffer url, String name, String value) throws Exception {
		if (value != null && !value.equals(""))
			url.append("&" + name + "=" + URLEncoder.encode(value, "UTF-8"));
	}
}
