package norbelio.wbd;

import com.dinaa.data.XData;

import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.wbd.solr.SolrUtility;

/**
 * Small Solr requests made for widgets, apart from the main product search in SolrUtility:
 * facet counts for a query (e.g. the categories of a brand), and spelling suggestions.
 * <pre>
 *   facets:   GET &lt;solrUrl&gt;select?q=&lt;query&gt;&amp;rows=&lt;rows&gt;&amp;qt=&lt;queryType&gt;&amp;facet=true
 *                 &amp;facet.field=&lt;f&gt;...&amp;facet.mincount=1[&amp;facet.sort=index][&lt;miscQuery&gt;]
 *   spelling: GET &lt;solrUrl&gt;select?q=&lt;terms&gt;&amp;qt=spellchecker   (answer: /response/arr/str)
 * </pre>
 */
public class WidgetSearchHelper {
	static Logger logger = LoggerFactory.getLogger(WidgetSearchHelper.class);

	private String query;
	private String rows;
	private String queryType;
	private String[] facetFields;
	private String miscQuery;
	private boolean facetSortByName;

	/**
	 * A spelling request.
	 * 
	 * @param query		the terms to check
	 * @param queryType	the request handler, e.g. "spellchecker"
	 */
	public WidgetSearchHelper(String query, String queryType) {
		this(query, null, queryType, new String[0], "", false);
	}

	/**
	 * A facet request.
	 * 
	 * @param query			a Solr query, e.g. Manufacturer:"Apple" (not encoded)
	 * @param rows			number of products to return with the facets
	 * @param queryType		the request handler
	 * @param facetFields	fields to count
	 */
	public WidgetSearchHelper(String query, String rows, String queryType, String[] facetFields) {
		this(query, rows, queryType, facetFields, "", false);
	}

	/**
	 * @param miscQuery			extra parameters appended as they are, already encoded (e.g. "&fq=...")
	 * @param facetSortByName	list facet values by name rather than by count
	 */
	public WidgetSearchHelper(String query, String rows, String queryType, String[] facetFields, String miscQuery, boolean facetSortByName) {
		this.query = query;
		this.rows = rows;
		this.queryType = queryType;
		this.facetFields = facetFields;
		this.miscQuery = miscQuery;
		this.facetSortByName = facetSortByName;
	}

	/**
	 * Run the facet request. The caller reads the response body and must release the connection.
	 */
	public GetMethod getSolrSearchFacet() throws WbdException {
		StringBuffer params = new StringBuffer();
		params.append("&facet=true");
		for (String field : facetFields)
			params.append("&facet.field=" + encode(field));
		params.append("&facet.mincount=1");
		if (facetSortByName)
			params.append("&facet.sort=index");
		if (miscQuery != null)
			params.append(miscQuery);
		return execute(params.toString());
	}

	/**
	 * Run the facet request and return the whole response.
	 */
	public XData getSolrSearchFacetAsXData() throws WbdException {
		return read(getSolrSearchFacet());
	}

	/**
	 * Ask for spelling suggestions for the query.
	 */
	public XData getSolrSearchSpellingSuggestion() throws WbdException {
		return read(execute(""));
	}

	private GetMethod execute(String params) throws WbdException {
		String queryString = "q=" + encode(query);
		if (rows != null)
			queryString += "&rows=" + encode(rows);
		queryString += "&qt=" + encode(queryType) + params;
		GetMethod get = new GetMethod(SolrUtility.getSolrServerUrl() + "select");
		get.setQueryString(queryString);
		logger.debug("SOLR URL:" + get.getPath() + "?" + queryString);
		try {
			int statusCode = new HttpClient().executeMethod(get);
			if (statusCode != HttpStatus.SC_OK)
				throw new WbdException("SOLR call failed: " + get.getStatusLine());
			return get;
		} catch (WbdException e) {
			get.releaseConnection();
			throw e;
		} catch (Exception e) {
			get.releaseConnection();
			throw new WbdException(e);
		}
	}

	private static XData read(GetMethod get) throws WbdException {
		try {
			return new XData(get.getResponseBodyAsString());
		} catch (Exception e) {
			throw new WbdException(e);
		} finally {
			get.releaseConnection();
		}
	}

	private static String encode(String value) throws WbdException {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			throw new WbdException(e);
		}
	}
}
