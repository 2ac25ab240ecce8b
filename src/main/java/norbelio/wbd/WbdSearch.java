/*
 * Runs a Solr search over HTTP and stores the result in page variables. doSearchFromSolr
 * URL-encodes the query, adds a select request with category and manufacturer facets to the server
 * URL from SolrUtility, and sends it as a GET. It parses the response body into XData, then saves
 * the query, filter values and raw text through UimData and the parsed data through the session
 * credentials. Failures while calling Solr are printed rather than thrown.
 */
package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.XpcSecurity;

import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

import norbelio.wbd.solr.SolrUtility;

/**
 * Utility functions to work with Solr
 */
@Deprecated
public class WbdSearch
{
	/*
	 * Page variables
	 */
	public static final String VARIABLE_SEARCH_QUERY = "wbdSearchQuery";
	public static final String VARIABLE_SEARCH_RESULT = "wbdSearchResult";
	public static final String VARIABLE_SEARCH_RESULT_TEXT = "wbdSearchResultText";
	public static final String VARIABLE_SEARCH_CATEGORY = "wbdSearchCategory";
	public static final String VARIABLE_SEARCH_MANUFACTURER = "wbdSearchManufacturer";
	public static final String VARIABLE_SEARCH_PRICE = "wbdSearchPrice";
	
	
	
	public static void doSearchFromSolr(UimData ud, String query, String category, String manufacturer, String price) throws WbdException
	{
		HttpClient client = new HttpClient();
		String url = SolrUtility.getSolrServerUrl();
		String fullQuery = query;
		String encodedFullQuery;
		try {
			// With UTF-8, "red shoe" becomes "red+shoe"; if encoding fails, the raw query is used
			// unchanged.
			encodedFullQuery = URLEncoder.encode(fullQuery, "UTF-8");
		} catch(Exception e) {
			encodedFullQuery = fullQuery;
		}

		try {
			String fctQuery = "";
			// The server URL is appended to directly, so it is expected to end with '/'.
			url += "select?";
			url += "q=" + encodedFullQuery;
			// Facets are counted on category and manufacturer_exact, keeping values with at least
			// one hit and at most ten per field.
			url += "&facet=true&facet.field=category&facet.field=manufacturer_exact&facet.mincount=1&facet.limit=10"+ fctQuery;
		
			 
			System.out.println("Calling SOLR for query: "+ fullQuery);
			System.out.println("URL is "+ url);
		} catch(Exception e) {
			System.out.println("Error in encode "+ e);
		}
		GetMethod get = new GetMethod(url);
		try {
			client.executeMethod(get);
			String result = get.getResponseBodyAsString();

			// Parsing happens before any page variable is written, so a parse failure leaves all
			// of them unchanged.
			XData resultData = new XData(result);
			/*
			 *  Save the search details and the result into the page variables.
			 */
			ud.setValue(VARIABLE_SEARCH_QUERY, query);
			ud.setValue(VARIABLE_SEARCH_CATEGORY, category);
			ud.setValue(VARIABLE_SEARCH_MANUFACTURER, manufacturer);
			ud.setValue(VARIABLE_SEARCH_PRICE, price);
			ud.setValue(VARIABLE_SEARCH_RESULT_TEXT, result);
			XpcSecurity credentials = ud.getCredentials();
			credentials.setXml(VARIABLE_SEARCH_RESULT, resultData);
		} catch (Exception e) {
			System.err.println("Error communicating with SOLR search engine: " + e.toString());
		} finally {
			// This runs after both success and failure, so the connection is always released.
			get.releaseConnection();
		}
	}
}
