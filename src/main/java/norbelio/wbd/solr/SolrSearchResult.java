package norbelio.wbd.solr;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A Solr search result: the documents of the page asked for, the total number of hits, the
 * facet counts, and the request settings the result was made with (kept so paging and facet
 * lists can rebuild the request). Filled by SolrSearchResultParser and SolrUtility.
 */
public class SolrSearchResult {
	private int noOfResult = 0;
	private Vector<String> dpNoList = new Vector<String>();
	private Vector<SolrSearchResultDocument> documents = new Vector<SolrSearchResultDocument>();
	private Vector<SolrSearchResultFacetCount> categoryFacets = new Vector<SolrSearchResultFacetCount>();
	private Vector<SolrSearchResultFacetCount> manufacturerFacets = new Vector<SolrSearchResultFacetCount>();
	private Vector<SolrSearchResultFacetCount> templateFacets = new Vector<SolrSearchResultFacetCount>();
	private Vector<SolrSearchResultFacetCount> platformFacets = new Vector<SolrSearchResultFacetCount>();
	private Vector<SolrSearchResultFacetCount> cartPriceFacets = new Vector<SolrSearchResultFacetCount>();
	private String[] suggestedSpelling = null;
	private int rowsPerPage;
	private int pageNo;
	private String query;
	private String filterQuery;
	private Map<String, String> dynamicFacetFields;
	private List<String> dynamicOrderedFacetFields;

	/**
	 * Total number of matching products (numFound), not just those on this page.
	 */
	public int getNoOfResult() {
		return noOfResult;
	}
	public void setNoOfResult(int noOfResult) {
		this.noOfResult = noOfResult;
	}

	/**
	 * The EDP numbers of the documents, in response order.
	 */
	public Vector<String> getDpNoList() {
		return dpNoList;
	}
	public void setDpNoList(Vector<String> dpNoList) {
		this.dpNoList = dpNoList;
	}

	public void addDocument(SolrSearchResultDocument document) {
		documents.add(document);
	}
	public Iterable<SolrSearchResultDocument> getDocuments() {
		return documents;
	}

	/**
	 * Number of documents returned on this page.
	 */
	public int getSize() {
		return documents.size();
	}

	public void addCategoryFacet(String name, int count) {
		categoryFacets.add(new SolrSearchResultFacetCount(name, count));
	}
	public void addManufacturerFacet(String name, int count) {
		manufacturerFacets.add(new SolrSearchResultFacetCount(name, count));
	}
	public void addTemplateFacet(String name, int count) {
		templateFacets.add(new SolrSearchResultFacetCount(name, count));
	}
	public void addPlatformFacet(String name, int count) {
		platformFacets.add(new SolrSearchResultFacetCount(name, count));
	}
	/**
	 * @param range the price range inside the brackets, e.g. "50 TO 100"
	 */
	public void addCartPriceFacet(String range, int count) {
		cartPriceFacets.add(new SolrSearchResultFacetCount(range, count));
	}

	public List<SolrSearchResultFacetCount> getCategoryFacets() {
		return categoryFacets;
	}
	public List<SolrSearchResultFacetCount> getManufacturerFacets() {
		return manufacturerFacets;
	}
	public List<SolrSearchResultFacetCount> getTemplateFacets() {
		return templateFacets;
	}
	public List<SolrSearchResultFacetCount> getPlatformFacets() {
		return platformFacets;
	}
	public List<SolrSearchResultFacetCount> getCartPriceFacets() {
		return cartPriceFacets;
	}

	/**
	 * Spelling suggestions, when the search had no hits and a suggestion was searched instead;
	 * otherwise null. Unused places of the array are null.
	 */
	public String[] getSuggestedSpelling() {
		return suggestedSpelling;
	}
	public void setSuggestedSpelling(String[] suggestedSpelling) {
		this.suggestedSpelling = suggestedSpelling;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}
	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * The search terms that were typed (lower case).
	 */
	public String getQuery() {
		return query;
	}
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * The "&fq=..." filter parameters of the search, already URL-encoded.
	 */
	public String getFilterQuery() {
		return filterQuery;
	}
	public void setFilterQuery(String filterQuery) {
		this.filterQuery = filterQuery;
	}

	/**
	 * Facet fields (field name to label) of the product template found in the result.
	 */
	public Map<String, String> getDynamicFacetFields() {
		return dynamicFacetFields;
	}
	public void setDynamicFacetFields(Map<String, String> dynamicFacetFields) {
		this.dynamicFacetFields = dynamicFacetFields;
	}

	/**
	 * The same facet field names, in display order.
	 */
	public List<String> getDynamicOrderedFacetFields() {
		return dynamicOrderedFacetFields;
	}
	public void setDynamicOrderedFacetFields(List<String> dynamicOrderedFacetFields) {
		this.dynamicOrderedFacetFields = dynamicOrderedFacetFields;
	}
}
