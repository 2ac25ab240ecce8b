/*
 * Builds and runs product searches against a Solr server over HTTP, then turns the facet counts it
 * gets back into HTML link lists for search pages. checkSearchHasBeenDone reads the search terms,
 * filters, sort and paging values kept in the user's WbdSession. It assembles them into a
 * URL-encoded select query, sends it through doSolrSearch, and retries once with a spelling
 * suggestion when nothing matches. The parsed SolrSearchResult is cached in the session, and later
 * calls in that session get the cached result back. The list builders read category, manufacturer,
 * platform, price and template facets from such a result, while the request handler name and price
 * band bounds are loaded once from WbdCache properties at class load. In designer and simulate
 * modes a fixed XML response is parsed instead of contacting Solr.
 */
package norbelio.wbd.solr;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XDataNotFoundException;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.XpcSecurity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.ecommerce.RoutingUIM;
import norbelio.wbd.FacetTemplateInformationHelper;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdSession;
import norbelio.wbd.WidgetSearchHelper;

public class SolrUtility {
	public SolrUtility() {
	}
	
	// Initialisation for SOLR over HTTP
	static Logger logger = LoggerFactory.getLogger(SolrUtility.class);
	private static final String SOLR_CONFIG_PROPERTY = "solrUrl";
	/**
	 * Session temporary-value key holding the 1-based page number that checkSearchHasBeenDone
	 * turns into a start row.
	 */
	public static final String TEMPORARY_VARIABLE_PAGENO = "solrUtility.pageNo";
	/**
	 * Session temporary-value key for the page size; a missing or non-numeric value leaves the
	 * default of 15 rows.
	 */
	private static final String TEMPORARY_VARIABLE_ROWS_PER_PAGE = "solrUtility.rowsPerPage";
	/**
	 * Sizes the array returned by getTopSuggestedSpelling, so that array always has this many
	 * slots, with null in any slot no suggestion filled.
	 */
	private static int suggestionLimit = 3;		// Number of spell check suggestions to be displayed
	
	public static String MIN_AMOUNT = "0";
	/**
	 * The open-ended price facet query uses the same 9999999999 literal as its upper bound;
	 * getPricingFacetDisplayName labels a band "and above" only when its upper bound equals this
	 * string, so the two must stay the same.
	 */
	public static String MAX_AMOUNT = "9999999999";
	
	// Default request handler, replaced by the "solrRelevancy" property
	static String SOLR_HANDLER = "dismaxpcmallrelevancy";
	
    /**
     * Ascending price bounds read at class load; consecutive pairs become the price facet bands,
     * and the last value opens a band with no practical upper limit.
     */
    static List<Integer> priceRange = new ArrayList<Integer>();
    private static String priceRangeDefault = "0, 5, 10, 20, 50, 100, 200, 400, 600, 800, 1000, 1500"; 
	static {
		String relevancyHandler = WbdCache.getProperty("solrRelevancy");
		if (relevancyHandler != null && relevancyHandler.length() > 0)
			SOLR_HANDLER = relevancyHandler;
		
		// Get the price range
		String priceRangeFacet = WbdCache.getProperty("priceRange");
        // A missing or empty priceRange property falls back to the default bound list.
        if(priceRangeFacet == null || "".equals(priceRangeFacet)) {
        	priceRangeFacet = priceRangeDefault;
        }
		String [] priceRangeFacets = priceRangeFacet.split(",");
		for (String priceRangeString : priceRangeFacets) {
			// Trimming is needed because entries such as the default's " 5" carry a space after
			// each comma; an entry that is not an integer makes parseInt throw, which fails class
			// initialisation.
			int priceRangeValue = Integer.parseInt(priceRangeString.trim());
			priceRange.add(priceRangeValue);
		}
	}
	
	/**
	 * Return the URL for the SOLR server.
	 * 
	 * @throws WbdException
	 */
	public static String getSolrServerUrl() throws WbdException {
		// The solrUrl property is required; a null or empty value is reported with the config file
		// name rather than producing a malformed request.
		String url = WbdCache.getProperty(SOLR_CONFIG_PROPERTY);
		if (url == null || url.equals(""))
			throw new WbdException("Missing " + SOLR_CONFIG_PROPERTY + " in " + WbdCache.getConfigFile());
		return url;
	}

	
	private static SolrSearchResult doSolrSearch(String queryString)
		throws HttpException, IOException, WbdException
	{
		// Get the SOLR URL, and append the name of the request handler
		String url = getSolrServerUrl();
		// "select" is appended with no separator, so the configured URL must end with a slash; for
		// example a value ending "/solr/" gives "/solr/select".
		url += "select";

		logger.debug("SOLR URL:" + url + "?" + queryString.trim());
		logger.debug("Starting to connect to Solr Instance: " + url);
		HttpClient client = new HttpClient();
		GetMethod get = new GetMethod(url);
		// The query string is sent as given, so every caller must URL-encode its parameter values
		// before passing them here.
		get.setQueryString(queryString.trim());
		
        try {
            // Execute the method.
            int statusCode = client.executeMethod(get);

            // Any status other than 200 is treated as a failure and no parsing is attempted.
            if (statusCode != HttpStatus.SC_OK) {
                System.err.println("Method failed: " + get.getStatusLine());
                throw new WbdException("SOLR call failed: " + get.getStatusLine());
            }

            // Read the response body.
            InputStream responseFromSolr = get.getResponseBodyAsStream();
			// Parsing happens inside the try block because the body stream becomes unusable once
			// the connection is released in the finally block.
			SolrSearchResult result = SolrSearchResultParser.parseSolrResultXml(responseFromSolr);
			logger.debug("Successful Connection to Solr Instance: " + url);
			return(result);
        } finally {
            // Release the connection.
            get.releaseConnection();
        }	
	}

	/**
	 * Check if any SOLR search has been done yet. If it has return that
	 * search, if not, search for products.
	 * 
	 * NOTE: This function is not synchronized, so if the same browser is fetching
	 * several pages at the same time (probably using AJAX), then this method could get
	 * called multiple times.
	 * 
	 * @param credentials
	 * @param useDummyData
	 * @throws DinaaException
	 */
	public static SolrSearchResult checkSearchHasBeenDone(XpcSecurity credentials, boolean useDummyData)
			throws DinaaException
	{
		try {
			// A result already stored in the session is returned as is, so filters or paging
			// changed after the first search in a session have no effect until that stored result
			// is replaced.
			SolrSearchResult result = WbdSession.getSolrResult(credentials);

			//get the search parameters
			String query = "";
			StringBuffer filterQuery = new StringBuffer("");
			StringBuffer searchString = new StringBuffer("");
			// This store-specific prefix is put in front of the CartPrice and StoreFlag field
			// names in the filters and facet queries below.
			String pricingPrefix = WbdCache.getProperty("pricingPrefix");
			
			if(result != null)
				return result;
			
			// Use dummy data in designer and simulate modes
			WbdSession.PageGenerationMode mode = WbdSession.getPageGenerationMode(credentials);
			// Designer mode and simulate mode both force the dummy XML path even when the caller
			// asked for live data.
			if (mode == WbdSession.PageGenerationMode.DESIGNER)
				useDummyData = true;
			else if(WbdCache.simulateMode())
				useDummyData = true;
			
			// Defaults used when the session holds no paging values, and also the values recorded
			// on a dummy result.
			int rowsPerPage = 15;
			int pageNo = 1;
			
			if (!useDummyData && !WbdCache.simulateMode()) {
				query = WbdSession.getQuery(credentials);
				
				String queryType = WbdCache.getProperty("solrRelevancy");
				
				
				String categoryCodes = WbdSession.getCategoryFilter(credentials);
				String categoryNames = WbdSession.getCategoryNameFilter(credentials);
				String priceFilter = WbdSession.getPriceFilter(credentials);
				String manufacturerFilter = WbdSession.getManufacturerFilter(credentials);
				String searchFilterQuery = WbdSession.getTemporaryValue(credentials, "searchFilterQuery");
				String dynamicFilterQuery = WbdSession.getTemporaryValue(credentials, "dynamicFacetFilterQuery");
				String platformFilterQuery = WbdSession.getTemporaryValue(credentials, "platformQuery");
				String sortByQuery = WbdSession.getTemporaryValue(credentials, "sortByQuery");
				String conditionFilterQuery = WbdSession.getTemporaryValue(credentials, "conditionQuery");
				String typeFilterQuery = WbdSession.getTemporaryValue(credentials, "typeQuery");
				
				// Each paging value is parsed on its own, so a bad page size does not stop a good
				// page number from being used, and vice versa.
				try {
					String rowsPerPageStr = WbdSession.getTemporaryValue(credentials, TEMPORARY_VARIABLE_ROWS_PER_PAGE);
					if (rowsPerPageStr != null && !rowsPerPageStr.equals(""))
						rowsPerPage = Integer.parseInt(rowsPerPageStr);
				} catch (NumberFormatException e) {
					// Ignore
				}
				try {
					String pageNoStr = WbdSession.getTemporaryValue(credentials, TEMPORARY_VARIABLE_PAGENO);	
					if (pageNoStr != null && !pageNoStr.equals(""))
						pageNo = Integer.parseInt(pageNoStr);
				} catch (NumberFormatException e) {
					// Ignore
				}
				

				// Platform and sort values alone do not count as search criteria; at least one of
				// the listed values must be non-empty or the search is refused.
				if ((query == null || query.equals("")) &&
				     (categoryCodes == null || categoryCodes.equals("")) &&
				     (categoryNames == null || categoryNames.equals("")) &&
				     (priceFilter == null || priceFilter.equals("")) &&
				     (manufacturerFilter == null || manufacturerFilter.equals("")) &&
				     (searchFilterQuery == null || "".equals(searchFilterQuery)) &&
				     (dynamicFilterQuery == null || "".equals(dynamicFilterQuery)) &&
				     (conditionFilterQuery == null || "".equals(conditionFilterQuery)) &&
				     (typeFilterQuery == null || "".equals(typeFilterQuery)))
					throw new WbdException("SOLR Select not possible: No search criteria has been defined (query, navpoint categories, cateogory filter, price filter, manufacturer filter, etc)");

				// remove html code if required
				query = StringEscapeUtils.unescapeHtml4(query);
				manufacturerFilter = StringEscapeUtils.unescapeHtml4(manufacturerFilter);
				searchFilterQuery = StringEscapeUtils.unescapeHtml4(searchFilterQuery);
				dynamicFilterQuery = StringEscapeUtils.unescapeHtml4(dynamicFilterQuery);
				conditionFilterQuery = StringEscapeUtils.unescapeHtml4(conditionFilterQuery);
				typeFilterQuery= StringEscapeUtils.unescapeHtml4(typeFilterQuery);
				
				//construct the query
				if (query != null) {
					// The free-text query is lower-cased and trimmed before it goes into the q
					// parameter.
					String s = query.trim().toLowerCase();
					if (! s.equals("")) {
						searchString.append(s);
					}
				}
				
				// The extra search filter text is joined to the query with a single space, so both
				// end up in the same q value.
				if (searchFilterQuery != null) {
					String s = searchFilterQuery.trim().toLowerCase();
					if (! s.equals("")) {
						searchString.append(" ");
						searchString.append(s);
					}
				}
				
				
				//adding category filters
				if (!(categoryCodes==null) && !categoryCodes.equals("")) {
	    			String s = categoryCodes.trim();
					// Tracks whether the shared fq has been opened, so that only the first code
					// gets "&fq=" and every later code gets the OR separator.
					boolean withCatCode = false;
					while (!s.equals("")) {
						int pos = s.indexOf(",");
						if (pos >= 0) {
							String category = s.substring(0, pos).trim();
							
							if (! withCatCode) {
								filterQuery.append("&fq=");
								withCatCode = true;
							} else {
								filterQuery.append(URLEncoder.encode(" OR ","UTF-8"));
							}
							filterQuery.append("CatCode:");
							filterQuery.append(URLEncoder.encode(category, "UTF-8"));
							
							// Drops the consumed code and its comma; the loop ends at the last
							// segment, which has no comma and hits the break.
							s = s.substring(pos + 1);
						} else {
							String category = s.trim();
							if (! withCatCode) {
								filterQuery.append("&fq=");
							} else {
								filterQuery.append(URLEncoder.encode(" OR ","UTF-8"));
							}
							filterQuery.append("CatCode:");
							filterQuery.append(URLEncoder.encode(category, "UTF-8"));
	
							break;
						}
					}
				}
				if (!(categoryNames==null) && !categoryNames.equals("")) {
	    			// Category names arrive URL-encoded and are decoded first; unlike codes, each
	    			// name becomes its own quoted fq, so several names must all match.
	    			categoryNames = URLDecoder.decode(categoryNames, "UTF-8");
					String s = categoryNames.trim();
					while (!s.equals("")) {
						int pos = s.indexOf(",");
						if (pos >= 0) {
							String category = s.substring(0, pos).trim();
							filterQuery.append("&fq=");
							String encodedValue = URLEncoder.encode("Category:\"" + category + "\"", "UTF-8");
							filterQuery.append(encodedValue);
							s = s.substring(pos + 1);
						} else {
							String category = s.trim();
							filterQuery.append("&fq=");
							String encodedValue = URLEncoder.encode("Category:\"" + category + "\"", "UTF-8");
							filterQuery.append(encodedValue);
							break;
						}
					}
				}
				// The manufacturer filter is a single value, not a list, and becomes one
				// quoted-phrase fq.
				if (!(manufacturerFilter==null) && !manufacturerFilter.equals("")) {
					String s = manufacturerFilter.trim();
					String manufacturer = s.trim();
					filterQuery.append("&fq=");
					String encodedValue = URLEncoder.encode("Manufacturer:\"" + manufacturer + "\"", "UTF-8");
					filterQuery.append(encodedValue);
				}
				// Each comma-separated platform gets its own quoted fq, the same way category
				// names are handled.
				if (!(platformFilterQuery==null) && !platformFilterQuery.equals("")) {
					String s = platformFilterQuery.trim();
					while (!s.equals("")) {
						int pos = s.indexOf(",");
						if (pos >= 0) {
							String platform = s.substring(0, pos).trim();
							filterQuery.append("&fq=");
							String encodedValue = URLEncoder.encode("Platform:\"" + platform + "\"", "UTF-8");
							filterQuery.append(encodedValue);
							s = s.substring(pos + 1);
						} else {
							String platform = s.trim();
							filterQuery.append("&fq=");
							String encodedValue = URLEncoder.encode("Platform:\"" + platform + "\"", "UTF-8");
							filterQuery.append(encodedValue);
							break;
						}
					}
				}
				
				// Condition entries are raw query clauses OR-ed inside one fq; "a,b" gives
				// "&fq=a+OR+b". Blank entries add no clause of their own.
				if (!(conditionFilterQuery==null) && !conditionFilterQuery.equals("")) {
					String[] conditionFilters = conditionFilterQuery.split(",");
					
					filterQuery.append("&fq=");
					boolean hasPrevious = false;
					for(String conditionFilter : conditionFilters) {
						if(hasPrevious) {
							filterQuery.append(URLEncoder.encode(" OR ", "UTF-8"));
						}
						if(!"".equals(conditionFilter.trim())) {
							filterQuery.append(URLEncoder.encode(conditionFilter, "UTF-8"));
							hasPrevious = true;
						}
					}
				}
				
				// Type entries are combined exactly like condition entries: one fq, with the
				// clauses joined by OR.
				if (!(typeFilterQuery==null) && !typeFilterQuery.equals("")) {
					String[] typeFilters = typeFilterQuery.split(",");
					
					filterQuery.append("&fq=");
					boolean hasPrevious = false;
					for(String typeFilter : typeFilters) {
						if(hasPrevious) {
							filterQuery.append(URLEncoder.encode(" OR ", "UTF-8"));
						}
						if(!"".equals(typeFilter.trim())) {
							filterQuery.append(URLEncoder.encode(typeFilter, "UTF-8"));
							hasPrevious = true;
						}
					}
				}
				
				// Each comma-separated price range, for example "[5 TO 10]", becomes a separate fq
				// on the prefixed CartPrice field, with the range text URL-encoded.
				if (!(priceFilter==null) && !priceFilter.equals("")) {
					String s = priceFilter.trim();
					while (!s.equals("")) {
						int pos = s.indexOf(",");
						if (pos >= 0) {
							String priceRange = s.substring(0, pos).trim();
							filterQuery.append("&fq=");
							filterQuery.append(pricingPrefix);
							filterQuery.append("CartPrice:");
							filterQuery.append(URLEncoder.encode(priceRange,"UTF-8"));
							s = s.substring(pos + 1);
						} else {
							String priceRange = s.trim();
							filterQuery.append("&fq=");
							filterQuery.append(pricingPrefix);
							filterQuery.append("CartPrice:");
							filterQuery.append(URLEncoder.encode(priceRange,"UTF-8"));
							break;
						}
					}
				}
				
				// Dynamic facet filters are added last among the fq parameters; see
				// addDynamicFacet for the input format.
				addDynamicFacet(filterQuery, dynamicFilterQuery);
				
				// Converts the 1-based page number into Solr's 0-based start offset; page 3 with
				// 15 rows gives start 30.
				int startRow = (pageNo - 1)*rowsPerPage;

				// Default ordering puts category order first, then relevance score, then
				// popularity.
				String sort = "CatCodeOrder asc, score desc, Popularity desc"; // default sort
				if (sortByQuery != null && ! "".equals(sortByQuery)) {
					// A session sort value such as "Price:::desc" is put in front of the default,
					// giving "Price desc, CatCodeOrder asc, score desc, Popularity desc".
					String [] sortParameter = sortByQuery.split(":::");
					sort = sortParameter[0] + " " + sortParameter[1] + ", " + sort;
				}
				
				StringBuilder finalQuery = new StringBuilder();
				// Requests every stored field plus the relevance score, and turns faceting on for
				// the facet parameters added below.
				finalQuery.append("fl=*,score&facet=true");
				if (!filterQuery.toString().equals("")) {
					finalQuery.append(filterQuery.toString());
				}
				finalQuery.append("&rows="+rowsPerPage);
				finalQuery.append("&start="+startRow);
				finalQuery.append("&sort="+URLEncoder.encode(sort, "UTF-8"));
				
				// Use the configured request handler if there is one
				if (queryType != null && queryType.length() > 0)
					finalQuery.append("&qt=" + queryType);
				else
					finalQuery.append("&qt=" + SOLR_HANDLER);
				// These field facets feed the manufacturer, category, template and platform lists
				// built later from the result; mincount=1 leaves out values with no hits.
				finalQuery.append("&facet.field=Manufacturer");
				finalQuery.append("&facet.field=Category");
				finalQuery.append("&facet.field=TemplateName");
				finalQuery.append("&facet.field=Platform");
				finalQuery.append("&facet.sort=true");
				finalQuery.append("&facet.mincount=1");

				// Constructing the facet query for the price range
				if (priceFilter != null && !priceFilter.equals("")) {
					finalQuery.append("&facet.query=");
					finalQuery.append(pricingPrefix);
					finalQuery.append("CartPrice:");
					finalQuery.append(URLEncoder.encode(priceFilter.trim(),"UTF-8"));
				} else {
					//[from price, to price]
					for(int i = 0; i < priceRange.size()- 1; i++) {
						int min = priceRange.get(i);
						int max = priceRange.get(i+1);
						// The brackets are already URL encoded
	                     finalQuery.append("&facet.query="+pricingPrefix+"CartPrice:%5B"+min+"+TO+"+max+"%5D");
					}
					// The last bound starts an open-ended band, for example [1500 TO 9999999999],
					// whose upper value matches MAX_AMOUNT.
					int min = priceRange.get(priceRange.size()-1).intValue();
                    finalQuery.append("&facet.query="+pricingPrefix+"CartPrice:%5B"+min+"+TO+9999999999%5D");
				}

				// Save the query without the search terms, so it can be reused with a suggested spelling.
				String checkPointQuery = finalQuery.toString();
				
				// Add the bit that changes based on what the customer is searching for
				finalQuery.append("&q=");
				finalQuery.append(URLEncoder.encode(searchString.toString(), "UTF-8"));
				
				// Add the store to search - note that this comes after the q parameter
				finalQuery.append("&store=");
				finalQuery.append(URLEncoder.encode(WbdCache.getStoreName(), "UTF-8"));
				finalQuery.append("&fq=");
				// Restricts hits to products flagged for the current store through the prefixed
				// StoreFlag field.
				finalQuery.append(URLEncoder.encode(pricingPrefix+"StoreFlag:true", "UTF-8"));
				
				result = doSolrSearch(finalQuery.toString());

				// A spelling suggestion is looked up only when the first search finds nothing.
				if(result.getSize() == 0) {
					//try spelling check
					WidgetSearchHelper searchHelper = new WidgetSearchHelper(searchString.toString(), "spellchecker");
					XData spellingSuggestion = searchHelper.getSolrSearchSpellingSuggestion();
					// Slots the suggestion response did not fill are null, so only the first slot
					// is checked before retrying.
					String[] suggestedSpelling = getTopSuggestedSpelling(spellingSuggestion);
					
					//need to perform query
					if(suggestedSpelling[0] != null && !"".equals(suggestedSpelling[0].trim())) {
						StringBuffer suggestedFinalQuery = new StringBuffer(checkPointQuery);
						suggestedFinalQuery.append("&q=");
						suggestedFinalQuery.append(URLEncoder.encode(suggestedSpelling[0], "UTF-8"));
						// Rebuilds the request as snapshot, then the suggested term as q, then the
						// original store tail.
						suggestedFinalQuery.append(finalQuery.substring(finalQuery.indexOf("&store=")));
						result = doSolrSearch(suggestedFinalQuery.toString());
						query = suggestedSpelling[0];
						// The result from the retry replaces the empty one, and it carries the
						// suggestions so the page can show which spelling was used.
						result.setSuggestedSpelling(suggestedSpelling);
					}
				}
			} else {
				// For page designer, set up dummy data
				String xmlResults = getDummySolrSearchResult();
				ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(xmlResults.getBytes());
				result = SolrSearchResultParser.parseSolrResultXml(arrayInputStream);
			}
			
			//Set HTTP parameters for later use by other search calls
			result.setRowsPerPage(rowsPerPage);
			result.setPageNo(pageNo);
			result.setQuery(searchString.toString());
			result.setFilterQuery(filterQuery.toString());
			// Caching the result in the session is what lets the early return above skip repeated
			// Solr calls.
			WbdSession.setSolrResult(credentials, result);
			
			
			return result;

		} catch (DinaaException e) {
			// Pass this exception on.
			throw e;
			
		} catch (Exception e) {
			// Wrap all other exceptions as a DinaaException
			DinaaException dinaaException = new DinaaException(e.toString());
			// The original stack trace is copied onto the wrapper, so logs point at the real
			// failure site even though only e.toString() becomes the message.
			dinaaException.setStackTrace(e.getStackTrace());
			throw dinaaException;
		}
	}

	/**
	 * Method to display top three spelling suggestions. 
	 */
	private static String[] getTopSuggestedSpelling(XData spellingSuggestion) throws XDataNotFoundException, XDataException {
		//display only first three result
		String[] suggestedKeywords = new String[suggestionLimit];
		int counter = 0;
		// Suggestions are read from the string elements of a top-level arr under response, in
		// document order.
		XNodes nodes = spellingSuggestion.getNodes("/response/arr/str");
		for(nodes.first(); nodes.next(); ) {
			suggestedKeywords[counter++] = nodes.getCurrentNodeValue();
			// Stops after suggestionLimit entries, so the array cannot overflow.
			if(counter == suggestionLimit){
				break;
			}
		}
		return suggestedKeywords;
	}
	
	/**
	 * Utility to add dynamic hierarchy filter
	 * @param filterQuery
	 * @param dynamicQueryFilter
	 */
	private static void addDynamicFacet(StringBuffer filterQuery, String dynamicQueryFilter) throws UnsupportedEncodingException {
		// Groups are separated by "$$$", and within a group the field and value by ":::";
		// "Color:::Red$$$Size:::Large" adds fq=Color:"Red" and fq=Size:"Large", each URL-encoded.
		String[] dynamicQueryFacets = dynamicQueryFilter.split("\\$\\$\\$");
		for(String dynamicQueryFacet : dynamicQueryFacets) {
			String[] facetGroup = dynamicQueryFacet.split(":::");
			// A group with an empty field name, such as the single empty group that splitting an
			// empty string produces, adds nothing.
			if(facetGroup != null && !facetGroup[0].equals("")) {
				filterQuery.append("&fq=");
				String facetValue = facetGroup[1];
				// Double quotes inside the value are backslash-escaped so the value stays one
				// quoted phrase in the Solr filter.
				if (facetGroup[1].contains("\"")){
					facetValue = facetValue.replace("\"", "\\\"");
				}
				String encodedValue = URLEncoder.encode(facetGroup[0]+ ":\"" + facetValue +"\"", "UTF-8");
				filterQuery.append(encodedValue);
			}
		}
	}

	
	/**
	 * Build the category list Html from the category facets.
	 * 
	 * @param result
	 * @return get the category list Html
	 * @throws WbdException
	 */
	public static String getCategoryListHtml(SolrSearchResult result)
			throws WbdException
	{
		// Makes a visible list of the first five categories and, when there are more, a hidden
		// list of the rest with "View More" and "View Less" toggles.
		StringBuffer list = new StringBuffer();
		
		try {
			int counter = 0;
			
			list.append("<ul>");
			for (SolrSearchResultFacetCount m : result.getCategoryFacets()) 
			{
				String name = m.getName();
				// Each link runs setCn with the category name and then jmpSrch; the name goes
				// through XData.quotedString for the script and XData.htmlString for the visible
				// text.
				String js = "setCn('" + XData.quotedString(name) +"');jmpSrch('');";
				int count = m.getCount();
				list.append("<li><a href=\"javascript:" + js + "\">" + XData.htmlString(name) + " (" + count + ")</a></li>");
				// The counter stops the visible list at five entries; the hidden list below starts
				// at index 5, so no category is shown twice.
				if(++counter == 5) 
				{
					break; 
				}
			}
			list.append("</ul>");
			
			// The toggle headings and the hidden list appear only when there are more than five
			// category facets.
			if(result.getCategoryFacets()!=null && result.getCategoryFacets().size()>5)
			{
				List<SolrSearchResultFacetCount> subList = result.getCategoryFacets().subList(5, result.getCategoryFacets().size());
				list.append("<h3 id='viewMoreCategory' class='view-more'><a href='javascript:viewMoreSection(\"Category\");'>View More Categories</a></h3>");
				list.append("<ul id='viewMoreULCategory' style='display:none;'>");
				for (SolrSearchResultFacetCount m : subList) 
				{
					String manufacturer = m.getName();
					String js = "setCn('" + XData.quotedString(manufacturer) +"');jmpSrch('');";
					int count = m.getCount();
					list.append("<li><a href=\"javascript:" + js + "\">" + XData.htmlString(manufacturer) + " (" + count + ")</a></li>");
				}
				list.append("</ul>");
				list.append("<h3 id='hideMoreCategory' class='view-more' style='display:none;'><a href='javascript:hideMoreSection(\"Category\");'>View Less Categories</a></h3>");
			}
			
		} catch (Exception e) {
			WbdException wbdException = new WbdException("Error selecting from SOLR: " + e);
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;
	
		}
		return list.toString();
	}
	
	/**
	 * Utility to construct the XData used to redraw the dynamic list html
	 * @param name
	 * @param query
	 * @param facet 
	 * @param miscQuery
	 * @param queryType 
	 * @throws WbdException 
	 */
	public static XData loadDynamicListHtml(String name, String query, Map<String,String> facet, String miscQuery, String queryType) 
		throws WbdException {
		
		// Only the key set of the facet map is passed on, as the facet field names, together with
		// the fixed value "10", the search text, the fq string and the request handler.
		WidgetSearchHelper widgetSearchHelper = new WidgetSearchHelper(query, "10", queryType, facet.keySet().toArray(new String[0]),miscQuery, false);
		return widgetSearchHelper.getSolrSearchFacetAsXData();
	}
	
	/**
	 * The method is used to retrieve the data for the dynamic list html.
	 * @param result
	 * @throws WbdException
	 */
	public static XData getDynamicListHtml(SolrSearchResult result) throws WbdException {
		
		try{
			//find effective facet
			Collection<SolrSearchResultFacetCount> facetCount = result.getTemplateFacets();
			//use the first facet that has a template
			for(SolrSearchResultFacetCount m : facetCount) {
				String name = m.getName();
				
				if(FacetTemplateInformationHelper.getInstance().getFacetTemplateMap()
						.containsKey(name))  {
					// The dynamic facet fields and their ordered variant are stored on the result
					// before the facet search, so later rendering can read them from it.
					result.setDynamicFacetFields(FacetTemplateInformationHelper.getInstance().getFacetTemplateMap().get(name));
					result.setDynamicOrderedFacetFields(FacetTemplateInformationHelper.getInstance().getOrderedFacetTemplateMap().get(name));
					return loadDynamicListHtml(name, result.getQuery(), 
							result.getDynamicFacetFields(), result.getFilterQuery(),
							SOLR_HANDLER);
				}	
			}
			//exit loop without matching
		} catch (Exception e){
			// Errors are logged rather than thrown, so callers see null both on failure and when
			// no template facet matches.
			logger.error("Error selecting from SOLR: " + e);
		}
		return null;
	}
	
	/**
	 * Builds manufacturer links the same way the category list does: five visible entries and a
	 * hidden overflow list; each link runs setMan with the name and then jmpSrch.
	 */
	public static String getManufacturerListHtml(XpcSecurity credentials, SolrSearchResult result)
			throws WbdException
	{
		StringBuffer manufacturerList = new StringBuffer();
		
		try {
			int counter = 0;
			
			manufacturerList.append("<ul>");
			for (SolrSearchResultFacetCount m : result.getManufacturerFacets()) 
			{
				String manufacturer = m.getName();
				String js = "setMan('" + XData.quotedString(manufacturer) +"');jmpSrch('');";
				int count = m.getCount();
				manufacturerList.append("<li><a href=\"javascript:" + js + "\">" + XData.htmlString(manufacturer) + " (" + count + ")</a></li>");
				if(++counter == 5) 
				{
					break; 
				}
			}
			manufacturerList.append("</ul>");
			
			if(result.getManufacturerFacets()!=null && result.getManufacturerFacets().size()>5)
			{
				List<SolrSearchResultFacetCount> subList = result.getManufacturerFacets().subList(5, result.getManufacturerFacets().size());
				manufacturerList.append("<h3 id='viewMoreManufacturer' class='view-more'><a href='javascript:viewMoreSection(\"Manufacturer\");'>View More Brands</a></h3>");
				manufacturerList.append("<ul id='viewMoreULManufacturer' style='display:none;'>");
				for (SolrSearchResultFacetCount m : subList) 
				{
					String manufacturer = m.getName();
					String js = "setMan('" + XData.quotedString(manufacturer) +"');jmpSrch('');";
					int count = m.getCount();
					manufacturerList.append("<li><a href=\"javascript:" + js + "\">" + XData.htmlString(manufacturer) + " (" + count + ")</a></li>");
				}
				manufacturerList.append("</ul>");
				manufacturerList.append("<h3 id='hideMoreManufacturer' class='view-more' style='display:none;'><a href='javascript:hideMoreSection(\"Manufacturer\");'>View Less Brands</a></h3>");
			}
			
		} catch (Exception e) {
			WbdException wbdException = new WbdException("Error selecting from SOLR: " + e);
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;
	
		}
		return manufacturerList.toString();
	}
	
	/**
	 * Returns only li elements, with no ul wrapper and no limit, so the caller supplies the
	 * enclosing list; each link runs setPfq with the platform name and then jmpSrch.
	 */
	public static String getPlatformListHtml(XpcSecurity credentials, SolrSearchResult result)
			throws WbdException
	{
		StringBuffer platformList = new StringBuffer();
		
		try {			
			for (SolrSearchResultFacetCount m : result.getPlatformFacets()) 
			{
				String manufacturer = m.getName();
				String js = "setPfq('" + XData.quotedString(manufacturer) +"');jmpSrch('');";
				int count = m.getCount();
				platformList.append("<li><a href=\"javascript:" + js + "\">" + XData.htmlString(manufacturer) + " (" + count + ")</a></li>");
			}			
			
		} catch (Exception e) {
			WbdException wbdException = new WbdException("Error selecting from SOLR: " + e);
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;
	
		}
		return platformList.toString();
	}
	
	/**
	 * Builds plain search URLs for each manufacturer within the given categories; a listSize of
	 * zero or less shows every manufacturer in the visible list and adds no overflow section.
	 */
	public static String getDynamicCategoryPageManufacturerListHtml(XpcSecurity credentials, SolrSearchResult result, String categories, int listSize)
			throws WbdException
	{
		StringBuffer manufacturerList = new StringBuffer();
		
		try {
			int counter = 0;
			
			manufacturerList.append("<ul>");
			for (SolrSearchResultFacetCount m : result.getManufacturerFacets()) 
			{
				// counter++ compares before it increments, so a listSize of 3 shows indices 0 to 2
				// and stops at the fourth entry.
				if(listSize > 0 && counter++ >= listSize)
				{
					break;
				}
				String manufacturer = m.getName();
				// Visible entries use a direct href; the URL's query values are percent-encoded,
				// and the whole URL is HTML-escaped for the attribute.
				String js = RoutingUIM.searchUrl(manufacturer) + "?man=" + queryValue(manufacturer) + "&cc=" + queryValue(categories);
				int count = m.getCount();
				manufacturerList.append("<li><a href=\"" + StringEscapeUtils.escapeHtml4(js) + "\">" + XData.htmlString(manufacturer) + " (" + count + ")</a></li>");				
			}
			manufacturerList.append("</ul>");
			
			// The overflow list starts at listSize, the same index where the visible loop stopped,
			// so no entry repeats.
			if(listSize > 0 && result.getManufacturerFacets()!=null && result.getManufacturerFacets().size()>listSize)
			{
				List<SolrSearchResultFacetCount> subList = result.getManufacturerFacets().subList(listSize, result.getManufacturerFacets().size());
				manufacturerList.append("<h3 id='viewMoreManufacturer' class='view-more'><a href='javascript:viewMoreSection(\"Manufacturer\");'>View More Brands</a></h3>");
				manufacturerList.append("<ul id='viewMoreULManufacturer' style='display:none;'>");
				for (SolrSearchResultFacetCount m : subList) 
				{
					String manufacturer = m.getName();
					// Overflow entries use a javascript: link to jmpUrl. The URL is built and
					// percent-encoded, then escaped as a script string literal, then made safe for
					// a javascript: href by javascriptHref, in that order.
					String js = "jmpUrl('" + StringEscapeUtils.escapeEcmaScript(RoutingUIM.searchUrl(manufacturer) + "?man=" + queryValue(manufacturer) + "&cc=" + queryValue(categories)) + "');";
					int count = m.getCount();
					manufacturerList.append("<li><a href=\"javascript:" + javascriptHref(js) + "\">" + XData.htmlString(manufacturer) + " (" + count + ")</a></li>");
				}
				manufacturerList.append("</ul>");
				manufacturerList.append("<h3 id='hideMoreManufacturer' class='view-more' style='display:none;'><a href='javascript:hideMoreSection(\"Manufacturer\");'>View Less Brands</a></h3>");
			}
			
		} catch (Exception e) {
			WbdException wbdException = new WbdException("Error selecting from SOLR: " + e);
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;
	
		}
		return manufacturerList.toString();
	}
	
	/**
	 * Each link sets both the manufacturer and the given category code before searching, so a
	 * click narrows the search by both; every manufacturer is listed, with no limit.
	 */
	public static String getCategoryManufacturerListHtml(XpcSecurity credentials, SolrSearchResult result, String catCode)
			throws WbdException
	{
		StringBuffer manufacturerList = new StringBuffer();
		
		try {
			for (SolrSearchResultFacetCount m : result.getManufacturerFacets()) 
			{
				String manufacturer = m.getName();
				
				StringBuffer jsBuffer = new StringBuffer("setMan('");
				jsBuffer.append(XData.quotedString(manufacturer));
				jsBuffer.append("');");
				jsBuffer.append("setCc('");
				jsBuffer.append(XData.quotedString(catCode));
				jsBuffer.append("');");
				jsBuffer.append("jmpSrch('");
				jsBuffer.append("');");
				
				int count = m.getCount();
				manufacturerList.append("<li><a href=\"javascript:" + jsBuffer.toString() + "\">" + XData.htmlString(manufacturer) + " (" + count + ")</a></li>");
			}
			
		} catch (Exception e) {
			WbdException wbdException = new WbdException("Error selecting from SOLR: " + e);
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;
	
		}
		return manufacturerList.toString();
	}
	
	private static String queryValue(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null value into the text "null" before encoding, rather than
		// throwing.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	/**
	 * Writing % as %25 keeps percent-encoded URL parts intact: "%20" becomes "%2520", which
	 * decodes back to "%20" before the script runs. HTML escaping then lets the script sit inside
	 * a double-quoted attribute.
	 */
	private static String javascriptHref(String js) {
		// The body of a javascript: URL is percent-decoded before it runs
		return StringEscapeUtils.escapeHtml4(js.replace("%", "%25"));
	}
	
	//We use this when displaying the dynamic pricing facet as UI
	private static String getPricingFacetDisplayName(String rangeName) {
		
		// Expects a range name of the form "min TO max" as stored on the price facets; a name
		// without " TO " makes substring fail. "0 TO 5" gives "Under $5", "1500 TO 9999999999"
		// gives "$1500 and above", and "5 TO 10" gives "$5-$10".
		StringBuffer displayNameBuffer = new StringBuffer();
		String sep = " TO ";
		int pos = rangeName.indexOf(sep);
		String min = rangeName.substring(0, pos);
		String max = rangeName.substring(pos + sep.length());
		
		// The checks use trimmed values, but the untrimmed text is what gets displayed.
		if("0".equals(min.trim())) {
			displayNameBuffer.append("Under $");
			displayNameBuffer.append(max);
		} else if (MAX_AMOUNT.equals(max.trim())) {
			displayNameBuffer.append("$");
			displayNameBuffer.append(min);
			displayNameBuffer.append(" and above");
		} else {
			displayNameBuffer.append("$");
			displayNameBuffer.append(min);
			displayNameBuffer.append("-$");
			displayNameBuffer.append(max);
		}
		
		return displayNameBuffer.toString();
	}
	
	
	// For the dynamic product listing page
	public static String getDynamicCategoryCartPriceRangeListHtml(SolrSearchResult result, String categories, int listSize)
	throws WbdException{
		StringBuffer cartPriceList = new StringBuffer();
		
		try {
			
			// Returns an empty string when there are no price facets, without writing an empty ul.
			if(result.getCartPriceFacets()!=null && result.getCartPriceFacets().size()>0){
				
				Vector<SolrSearchResultFacetCount> rangeFacetCountList = new Vector<SolrSearchResultFacetCount>();
				for(SolrSearchResultFacetCount solrSearchFacet: result.getCartPriceFacets()){
					
					
					// Bands with no matching products are dropped before the list limit is
					// applied, so listSize counts only bands that have hits.
					if(solrSearchFacet.getCount() > 0)
						rangeFacetCountList.add(solrSearchFacet);
				}
				
				int counter = 0;
				cartPriceList.append("<ul>");
				
				// When listSize is zero or less, the counter test is skipped through
				// short-circuiting and every band is shown; otherwise the first listSize bands
				// are.
				for (int i=0; i<rangeFacetCountList.size() && (listSize <= 0 || counter++ < listSize); i++) 
				{
									
					SolrSearchResultFacetCount rangeFacet = rangeFacetCountList.get(i);
					String filter = rangeFacet.getName();
					int count = rangeFacet.getCount();
					String name = getPricingFacetDisplayName(filter);
					// The band is wrapped in square brackets to form a range value for the prc
					// parameter and URL-encoded along with the categories.
					String js = RoutingUIM.searchUrl("") + "?prc=" + queryValue("[" + filter + "]") + "&cc=" + queryValue(categories);
					cartPriceList.append("<li><a href=\"" + StringEscapeUtils.escapeHtml4(js) + "\">" + XData.htmlString(name) + " (" + count + ")</a></li>");
				}
				cartPriceList.append("</ul>");
				
				// The overflow list reuses the filtered band list starting at listSize, matching
				// where the visible loop stopped.
				if(listSize > 0 && rangeFacetCountList!=null && rangeFacetCountList.size()>listSize)
				{
					List<SolrSearchResultFacetCount> subList = rangeFacetCountList.subList(listSize, rangeFacetCountList.size());
					cartPriceList.append("<h3 id='viewMorePrice' class='view-more'><a href='javascript:viewMoreSection(\"Price\");'>View More Price Range</a></h3>");
					cartPriceList.append("<ul id='viewMoreULPrice' style='display:none;'>");
					for (SolrSearchResultFacetCount rangeFacet : subList) 
					{
						String filter = rangeFacet.getName();
						int count = rangeFacet.getCount();
						String name = getPricingFacetDisplayName(filter);
						// Overflow links go through the same encode, script-escape and href-escape
						// layers as the manufacturer overflow links.
						String js = "jmpUrl('" + StringEscapeUtils.escapeEcmaScript(RoutingUIM.searchUrl("") + "?prc=" + queryValue("[" + filter + "]") + "&cc=" + queryValue(categories)) + "');";
						cartPriceList.append("<li><a href=\"javascript:" + javascriptHref(js) + "\">" + XData.htmlString(name) + " (" + count + ")</a></li>");
					}
					cartPriceList.append("</ul>");
					cartPriceList.append("<h3 id='hideMorePrice' class='view-more' style='display:none;'><a href='javascript:hideMoreSection(\"Price\");'>View Less Price Range</a></h3>");
				}
			}
		} catch (Exception e) {
			WbdException wbdException = new WbdException("Error selecting from SOLR:\n" + e);
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;
		}
		
		return cartPriceList.toString();
	}
	
	/**
	 * This method gets the cartpriceRange html
	 * @param result
	 * @throws WbdException
	 */
	public static String getCartPriceRangeListHtml(SolrSearchResult result)
			throws WbdException
	{
		StringBuffer cartPriceList = new StringBuffer();
		
		try {
			
			String name = null;
			int count = 0;
			
			// A null result or missing facets gives an empty string; the output is bare li
			// elements with no wrapping list.
			if(result!= null && result.getCartPriceFacets() != null && result.getCartPriceFacets().size() > 0) 
			{
				
 				for(SolrSearchResultFacetCount resultFacetCount: result.getCartPriceFacets()){
					String rangeName = resultFacetCount.getName();
					count = resultFacetCount.getCount();
					name = getPricingFacetDisplayName(rangeName);
					// Zero-count bands are skipped; each remaining link passes the bracketed range
					// to setPrc and then runs jmpSrch.
					if(count > 0) {
						String js = "setPrc('[" + rangeName +"]');jmpSrch('');";
						cartPriceList.append("<li><a href=\"javascript:" + js + "\">" + XData.htmlString(name) + " (" + count + ")</a></li>");
					}
				} 
			}
		} catch (Exception e) {
			WbdException wbdException = new WbdException("Error selecting from SOLR:\n" + e);
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;
		}
		
		return cartPriceList.toString();
	}
	
	/**
	 * Get a dummy set of Solr search results, so we can browse
	 * in simulate and designer modes, when Solr is not available.
	 */
	private static String getDummySolrSearchResult()
	{
		// Builds a fixed response in the same XML shape the live parser reads: a header, two
		// product docs and facet counts. The image path and store values come from WbdCache at
		// call time.
		StringBuffer buf = new StringBuffer();
		
		buf.append("<response>\n");
		buf.append("<lst name=\"responseHeader\">\n");
		buf.append(" <int name=\"status\">0</int>\n");
		buf.append(" <int name=\"QTime\">232</int>\n");
		buf.append(" <lst name=\"params\">\n");
		buf.append("  <str name=\"facet\">true</str>\n");
		buf.append("  <str name=\"sort\">Popularity desc</str>\n");
		buf.append("  <str name=\"facet.mincount\">1</str>\n");
		buf.append("  <str name=\"facet.limit\">50</str>\n");
		buf.append("  <str name=\"rows\">10</str>\n");
		buf.append("  <str name=\"fl\">*,score</str>\n");
		buf.append("  <str name=\"facet.sort\">true</str>\n");
		buf.append("  <arr name=\"facet.query\">\n");
		buf.append("   <str>MacMall_CartPrice:[0 TO 1]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[1 TO 2]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[2 TO 5]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[5 TO 10]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[10 TO 20]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[20 TO 50]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[50 TO 100]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[100 TO 200]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[200 TO 500]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[500 TO 1000]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[1000 TO 2000]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[2000 TO 5000]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[5000 TO 10000]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[10000 TO 20000]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[20000 TO 50000]</str>\n");
		buf.append("   <str>MacMall_CartPrice:[50000 TO *]</str>\n");
		buf.append("  </arr>\n");
		buf.append("  <str name=\"start\">0</str>\n");
		buf.append("  <str name=\"q\">( CatCode:8BM* CatCode:8IF* )</str>\n");
		buf.append("  <arr name=\"facet.field\">\n");
		buf.append("   <str>Manufacturer</str>\n");
		buf.append("   <str>Category</str>\n");
		buf.append("  </arr>\n");
		buf.append(" </lst>\n");
		buf.append("</lst>\n");

		// numFound in this header is a fixed figure and does not match the two docs that follow.
		buf.append("<result name=\"response\" numFound=\"821\" start=\"0\" maxScore=\"0.35355338\">\n");
		buf.append("<doc>\n");
		buf.append("<float name=\"score\">0.35355338</float>\n");
		buf.append("<float name=\"MacMall_CartPrice\">1199.98</float>\n");
		buf.append("<int name=\"CartSpFlag\">0</int>\n");
		buf.append("<str name=\"CatCode\">8BMD</str>\n");
		buf.append("<float name=\"CatCodeNormalizedPopularity\">2.370411</float>\n");
		buf.append("<int name=\"CatCodeOrder\">0</int>\n");
		buf.append("\n");
		buf.append("<arr name=\"Category\">\n");
		buf.append("<str>Software</str>\n");
		buf.append("</arr>\n");
		buf.append("<str name=\"Category_Keywords\"/>\n");
		buf.append("<str name=\"Class\">Video &amp; Audio Editing Software</str>\n");
		buf.append("<str name=\"Class_Keywords\"/>\n");
		buf.append("<int name=\"Clearance_Flag\">0</int>\n");
		buf.append("<int name=\"DPNo\">7236099</int>\n");
		buf.append("\n");
		buf.append("<str name=\"Description\">\n");
		buf.append("Final Cut Studio 2 is the must-have upgrade to Apple's award-winning video and audio production suite. With six powerful applications, Final Cut Studio 2 puts everything you need in a single box:\n");
		buf.append("</str>\n");
		buf.append("<float name=\"DisplayPrice\">1199.98</float>\n");
		buf.append("<int name=\"EDP\">4101740</int>\n");
		buf.append("<int name=\"ESD_Flag\">0</int>\n");
		buf.append("<int name=\"Fedex9_99_Flag\">0</int>\n");
		buf.append("<int name=\"FreeUPSGround_Flag\">0</int>\n");
		buf.append("<str name=\"GenericUser_Keywords\"> MA886 CCAP TWO APPLE SOFTWARE A115 APPLESOFT</str>\n");
		buf.append("\n");
		buf.append("<str name=\"ImagePath\">\n");
		buf.append(WbdCache.getImageServerPrefix() + "/prod/7236000/7236099_ti.jpg\n");
		buf.append("</str>\n");
		buf.append("<int name=\"Licence_Flag\">0</int>\n");
		buf.append("<str name=\"Major\">8</str>\n");
		buf.append("\n");
		buf.append("<arr name=\"Manufacturer\">\n");
		buf.append("<str>Apple Software</str>\n");
		buf.append("</arr>\n");
		buf.append("<str name=\"MfrCode_Keywords\"> APPLE SOFTWARE A115 APPLESOFT</str>\n");
		buf.append("<str name=\"MfrPN\">MA886Z/A</str>\n");
		buf.append("<str name=\"Minor\">M</str>\n");
		buf.append("<str name=\"Name\">Final Cut Studio 2</str>\n");
		buf.append("<int name=\"NextDayUnits\">87</int>\n");
		buf.append("<int name=\"OpenBox_Flag\">0</int>\n");
		buf.append("<str name=\"Platform\">Macintosh</str>\n");
		buf.append("<float name=\"Popularity\">12416.05</float>\n");
		buf.append("<float name=\"PopularityScale\">5.0</float>\n");
		buf.append("<str name=\"PriceBit\">0</str>\n");
		buf.append("<str name=\"PriceText\"/>\n");
		buf.append("<str name=\"ProductName_Keywords\"/>\n");
		buf.append("<float name=\"RAPDiscount\">0.0</float>\n");
		buf.append("<float name=\"Rating\">5.0</float>\n");
		buf.append("<float name=\"RatingCnt\">1.0</float>\n");
		buf.append("<int name=\"Refurbished_Flag\">0</int>\n");
		buf.append("<str name=\"Reviews\"/>\n");
		buf.append("<int name=\"SecondDayUnits\">0</int>\n");
		buf.append("<str name=\"Status\">F1        </str>\n");
		buf.append("<str name=\"Store\">" + WbdCache.getStoreName() + "</str>\n");
		buf.append("\n");
		buf.append("<arr name=\"SubCategory\">\n");
		buf.append("<str>Graphics &amp; Development Software</str>\n");
		buf.append("<str/>\n");
		buf.append("</arr>\n");
		buf.append("<str name=\"SubCategory_Keywords\"/>\n");
		buf.append("<str name=\"SubClass\">Video Editing/Capture Software</str>\n");
		buf.append("<str name=\"SubClass_Keywords\"/>\n");
		buf.append("<str name=\"SubMajor\">B</str>\n");
		buf.append("<str name=\"SubMinor\">D</str>\n");
		buf.append("<str name=\"Template_Keywords\"/>\n");
		buf.append("<str name=\"UPC\"/>\n");
		buf.append("<str name=\"VendNo\">A115</str>\n");
		buf.append("<bool name=\"Visibility\">true</bool>\n");
		buf.append("<float name=\"Weight\">12416.05</float>\n");
		buf.append("<date name=\"timestamp\">2008-09-09T07:05:19.656Z</date>\n");
		buf.append("</doc>\n");
		buf.append("<doc>\n");
		buf.append("<float name=\"score\">0.35355338</float>\n");
		buf.append("<float name=\"MacMall_CartPrice\">448.99</float>\n");
		buf.append("<int name=\"CartSpFlag\">0</int>\n");
		buf.append("<str name=\"CatCode\">8BMD</str>\n");
		buf.append("<float name=\"CatCodeNormalizedPopularity\">0.91029257</float>\n");
		buf.append("<int name=\"CatCodeOrder\">0</int>\n");
		buf.append("\n");
		buf.append("<arr name=\"Category\">\n");
		buf.append("<str>Software</str>\n");
		buf.append("</arr>\n");
		buf.append("<str name=\"Category_Keywords\"/>\n");
		buf.append("<str name=\"Class\">Video &amp; Audio Editing Software</str>\n");
		buf.append("<str name=\"Class_Keywords\"/>\n");
		buf.append("<int name=\"Clearance_Flag\">0</int>\n");
		buf.append("<int name=\"DPNo\">7236215</int>\n");
		buf.append("\n");
		buf.append("<str name=\"Description\">\n");
		buf.append("Final Cut Studio 2 is the must-have upgrade to Apple's award-winning video and audio production suite. With six powerful applications, Final Cut Studio 2 puts everything you need in a single box:\n");
		buf.append("</str>\n");
		buf.append("<float name=\"DisplayPrice\">448.99</float>\n");
		buf.append("<int name=\"EDP\">4101856</int>\n");
		buf.append("<int name=\"ESD_Flag\">0</int>\n");
		buf.append("<int name=\"Fedex9_99_Flag\">0</int>\n");
		buf.append("<int name=\"FreeUPSGround_Flag\">1</int>\n");
		buf.append("<str name=\"GenericUser_Keywords\"> CCAP STUDIO UPGRADE APPLE SOFTWARE A115 APPLESOFT</str>\n");
		buf.append("\n");
		buf.append("<str name=\"ImagePath\">\n");
		buf.append(WbdCache.getImageServerPrefix() + "/prod/7236000/7236215_ti.jpg\n");
		buf.append("</str>\n");
		buf.append("<int name=\"Licence_Flag\">0</int>\n");
		buf.append("<str name=\"Major\">8</str>\n");
		buf.append("\n");
		buf.append("<arr name=\"Manufacturer\">\n");
		buf.append("<str>Apple Software</str>\n");
		buf.append("</arr>\n");
		buf.append("<str name=\"MfrCode_Keywords\"> APPLE SOFTWARE A115 APPLESOFT</str>\n");
		buf.append("<str name=\"MfrPN\">MA888Z/A</str>\n");
		buf.append("<str name=\"Minor\">M</str>\n");
		buf.append("<str name=\"Name\">Final Cut Studio 2 Upgrade from Final Cut Studio</str>\n");
		buf.append("<int name=\"NextDayUnits\">42</int>\n");
		buf.append("<int name=\"OpenBox_Flag\">0</int>\n");
		buf.append("<str name=\"Platform\">Macintosh</str>\n");
		buf.append("<float name=\"Popularity\">4768.05</float>\n");
		buf.append("<float name=\"PopularityScale\">3.0</float>\n");
		buf.append("<str name=\"PriceBit\">0</str>\n");
		buf.append("<str name=\"PriceText\"/>\n");
		buf.append("<str name=\"ProductName_Keywords\"/>\n");
		buf.append("<float name=\"RAPDiscount\">0.0</float>\n");
		buf.append("<float name=\"Rating\">5.0</float>\n");
		buf.append("<float name=\"RatingCnt\">1.0</float>\n");
		buf.append("<int name=\"Refurbished_Flag\">0</int>\n");
		buf.append("<str name=\"Reviews\"/>\n");
		buf.append("<int name=\"SecondDayUnits\">0</int>\n");
		buf.append("<str name=\"Status\">F1        </str>\n");
		buf.append("<str name=\"Store\">" + WbdCache.getStoreLabel() + "</str>\n");
		buf.append("\n");
		buf.append("<arr name=\"SubCategory\">\n");
		buf.append("<str>Graphics &amp; Development Software</str>\n");
		buf.append("<str/>\n");
		buf.append("</arr>\n");
		buf.append("<str name=\"SubCategory_Keywords\"/>\n");
		buf.append("<str name=\"SubClass\">Video Editing/Capture Software</str>\n");
		buf.append("<str name=\"SubClass_Keywords\"/>\n");
		buf.append("<str name=\"SubMajor\">B</str>\n");
		buf.append("<str name=\"SubMinor\">D</str>\n");
		buf.append("<str name=\"Template_Keywords\"/>\n");
		buf.append("<str name=\"UPC\"/>\n");
		buf.append("<str name=\"VendNo\">A115</str>\n");
		buf.append("<bool name=\"Visibility\">true</bool>\n");
		buf.append("<float name=\"Weight\">4768.05</float>\n");
		buf.append("<date name=\"timestamp\">2008-09-09T07:05:21.049Z</date>\n");
		buf.append("</doc>\n");
		buf.append("</result>\n");

		// Facet counts are given for price queries, manufacturers and categories only, so platform
		// and template lists built from the dummy result come out empty.
		buf.append(" <lst name=\"facet_counts\">\n");
		buf.append("  <lst name=\"facet_queries\">\n");
		buf.append("    <int name=\"MacMall_CartPrice:[50 TO 100]\">187</int>\n");
		buf.append("    <int name=\"MacMall_CartPrice:[100 TO 200]\">144</int>\n");
		buf.append("    <int name=\"MacMall_CartPrice:[200 TO 500]\">181</int>\n");
		buf.append("    <int name=\"MacMall_CartPrice:[500 TO 1000]\">66</int>\n");
		buf.append("    <int name=\"MacMall_CartPrice:[1000 TO 2000]\">42</int>\n");
		buf.append("    <int name=\"MacMall_CartPrice:[2000 TO 5000]\">11</int>\n");
		buf.append("    <int name=\"MacMall_CartPrice:[5000 TO *]\">2</int>\n");
		buf.append("  </lst>\n");
		buf.append("  <lst name=\"facet_fields\">\n");
		buf.append("    <lst name=\"Manufacturer\">\n");
		buf.append("     <int name=\"Techsmith\">120</int>\n");
		buf.append("     <int name=\"Native Instruments\">71</int>\n");
		buf.append("     <int name=\"Avid\">68</int>\n");
		buf.append("     <int name=\"Cakewalk\">39</int>\n");
		buf.append("     <int name=\"Red Giant Software\">35</int>\n");
		buf.append("     <int name=\"Adobe\">29</int>\n");
		buf.append("     <int name=\"Alfred Publishing\">28</int>\n");
		buf.append("     <int name=\"Emedia\">28</int>\n");
		buf.append("     <int name=\"Global Marketing\">27</int>\n");
		buf.append("     <int name=\"Apple Software\">24</int>\n");
		buf.append("     <int name=\"SmartSound Software\">22</int>\n");
		buf.append("     <int name=\"AMG\">20</int>\n");
		buf.append("    </lst>\n");
		buf.append("    <lst name=\"Category\">\n");
		buf.append("     <int name=\"Software\">821</int>\n");
		buf.append("    </lst>\n");
		buf.append("  </lst>\n");
		buf.append(" </lst>\n");
		buf.append("</response>\n");
		return(buf.toString());
	}
	
	/**
	 * Check if any SOLR search has been done yet. If it has return that
	 * search, if not, search for products.  You pass in a list of one or
	 * more EDPs, and we search for the details of all of those products.
	 * 
	 * NOTE: This function is not synchronized, so if the same browser is fetching
	 * several pages at the same time (probably using AJAX), then this method could get
	 * called multiple times.
	 * 
	 * @param credentials
	 * @param edpList
	 * @param useDummyData
	 * @throws DinaaException
	 */
	public static SolrSearchResult getProductDetails(XpcSecurity credentials, Iterable<String> edpList, boolean useDummyData)
			throws DinaaException
	{
		try {
			// Any result already in the session is returned, including one stored by
			// checkSearchHasBeenDone, even if it was not a lookup of these EDPs.
			SolrSearchResult result = WbdSession.getSolrResult(credentials);
			if (result != null) {
				return(result);
			}
			
			// Use dummy data in designer and simulate modes
			WbdSession.PageGenerationMode mode = WbdSession.getPageGenerationMode(credentials);
			if (mode == WbdSession.PageGenerationMode.DESIGNER)
				useDummyData = true;
			else if(WbdCache.simulateMode())
				useDummyData = true;
			
			if (!useDummyData && !WbdCache.simulateMode()) {
				
				//construct the query
				int cnt = 0;
				StringBuffer searchString = new StringBuffer();
				// Non-blank EDPs become space-separated "EDP:value" clauses in one q value; ["1",
				// "2"] gives "EDP:1 EDP:2".
				for (String edp : edpList) {
					String s = edp.trim();
					if (! s.equals("")) {
						if (cnt > 0) {
							searchString.append(" ");
						}
						searchString.append("EDP:" + s);
					}
					// cnt counts every entry, blank or not, so a list of only blanks passes the
					// check below and sends an empty q.
					cnt++;
				}
				
		    	// The exception is thrown only when the iterable yields no entries at all.
		    	if (cnt==0)
		    		throw new WbdException("SOLR Select not possible: No list of EDPs has been specified");

				StringBuilder finalQuery = new StringBuilder();
				
				// Add the bit that changes based on what the customer is searching for
				finalQuery.append("q=");
				// Only q is sent, with no qt, rows, start, sort, fq or facet parameters, so the
				// server's handler settings decide paging and ordering.
				finalQuery.append(URLEncoder.encode(searchString.toString(), "UTF-8"));
				
				//Perform search
				result = doSolrSearch(finalQuery.toString());
					
			} else {
				// For page designer, set up dummy data
				String xmlResults = getDummySolrSearchResult();
				ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(xmlResults.getBytes());
				result = SolrSearchResultParser.parseSolrResultXml(arrayInputStream);
			}
			// This result is not stored in the session and has no paging or query values recorded
			// on it.
			return result;


		} catch (DinaaException e) {
			// Pass this exception on.
			throw e;
			
		} catch (Exception e) {
			// Wrap all other exceptions as a DinaaException
			// We do this so we can preserve the stack trace location.
			DinaaException dinaaException = new DinaaException(e.toString());
			// As in checkSearchHasBeenDone, the wrapper takes the original stack trace so the
			// failure location survives the wrapping.
			dinaaException.setStackTrace(e.getStackTrace());
			throw dinaaException;
		}
	}
}
