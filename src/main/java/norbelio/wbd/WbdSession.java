package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.xpc.XpcSecurity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.wbd.solr.SolrSearchResult;

/**
 * Data belonging to the page being rendered, generated or served for one set of credentials:
 * the errors found while rendering, the page generation mode, the navpoint, the search values
 * and named temporary values. Generated JSPs call addError, so this stays public and static.
 * <p>
 * The values live as long as the credentials object does.
 */
public class WbdSession {
	static Logger logger = LoggerFactory.getLogger(WbdSession.class);

	public enum PageGenerationMode {
		DESIGNER, PREVIEW, GENERATING_PRODUCTION_PAGE
	}

	public enum InfoblockGenerationMode {
		GENERATE_SUMMARY
	}

	/**
	 * The values kept for one set of credentials.
	 */
	private static class State {
		List<String[]> errors = new ArrayList<String[]>();	// { location, message }
		PageGenerationMode mode = null;
		String navpointId = null;
		String query = null;
		String categoryFilter = null;
		String categoryNameFilter = null;
		String manufacturerFilter = null;
		String priceFilter = null;
		SolrSearchResult solrResult = null;
		Map<String, Object> temporaryValues = new HashMap<String, Object>();
	}

	private static Map<XpcSecurity, State> states = new WeakHashMap<XpcSecurity, State>();

	private static synchronized State state(XpcSecurity credentials) {
		State state = states.get(credentials);
		if (state == null) {
			state = new State();
			states.put(credentials, state);
		}
		return state;
	}

	/**
	 * Forget the errors, mode, navpoint, search values and Solr result of the previous render.
	 * The temporary values stay: they are set for the site or user (e.g. by the multi-tenant
	 * interceptors) before the page is rendered.
	 */
	public static void clearAll(XpcSecurity credentials) {
		State state = state(credentials);
		synchronized (state) {
			state.errors.clear();
			state.mode = null;
			state.navpointId = null;
			state.query = null;
			state.categoryFilter = null;
			state.categoryNameFilter = null;
			state.manufacturerFilter = null;
			state.priceFilter = null;
			state.solrResult = null;
		}
	}

	public static void addError(XpcSecurity credentials, String location, String message) {
		logger.warn(location + ": " + message);
		State state = state(credentials);
		synchronized (state) {
			state.errors.add(new String[] { location, message });
		}
	}

	public static void addError(XpcSecurity credentials, String location, Exception e) {
		logger.warn(location, e);
		State state = state(credentials);
		synchronized (state) {
			state.errors.add(new String[] { location, e.toString() });
		}
	}

	public static int numErrors(XpcSecurity credentials) {
		State state = state(credentials);
		synchronized (state) {
			return state.errors.size();
		}
	}

	/**
	 * The errors as an HTML list, for display in an error popup or error file.
	 */
	public static String errorDump(XpcSecurity credentials) {
		State state = state(credentials);
		StringBuilder html = new StringBuilder("<ul class=\"wbdErrors\">\n");
		synchronized (state) {
			for (String[] error : state.errors) {
				html.append(" <li><b>" + XData.htmlString(error[0]) + "</b>: " + XData.htmlString(error[1]) + "</li>\n");
			}
		}
		html.append("</ul>\n");
		return html.toString();
	}

	public static PageGenerationMode getPageGenerationMode(XpcSecurity credentials) {
		return state(credentials).mode;
	}

	public static void setPageGenerationMode(XpcSecurity credentials, PageGenerationMode mode) {
		state(credentials).mode = mode;
	}

	public static String getNavpointId(XpcSecurity credentials) {
		return state(credentials).navpointId;
	}

	public static void setNavpointId(XpcSecurity credentials, String navpointId) {
		state(credentials).navpointId = navpointId;
	}

	public static String getQuery(XpcSecurity credentials) {
		return state(credentials).query;
	}

	public static void setQuery(XpcSecurity credentials, String query) {
		state(credentials).query = query;
	}

	public static String getCategoryFilter(XpcSecurity credentials) {
		return state(credentials).categoryFilter;
	}

	public static void setCategoryFilter(XpcSecurity credentials, String categoryFilter) {
		state(credentials).categoryFilter = categoryFilter;
	}

	public static String getCategoryNameFilter(XpcSecurity credentials) {
		return state(credentials).categoryNameFilter;
	}

	public static void setCategoryNameFilter(XpcSecurity credentials, String categoryNameFilter) {
		state(credentials).categoryNameFilter = categoryNameFilter;
	}

	public static String getManufacturerFilter(XpcSecurity credentials) {
		return state(credentials).manufacturerFilter;
	}

	public static void setManufacturerFilter(XpcSecurity credentials, String manufacturerFilter) {
		state(credentials).manufacturerFilter = manufacturerFilter;
	}

	public static String getPriceFilter(XpcSecurity credentials) {
		return state(credentials).priceFilter;
	}

	public static void setPriceFilter(XpcSecurity credentials, String priceFilter) {
		state(credentials).priceFilter = priceFilter;
	}

	public static SolrSearchResult getSolrResult(XpcSecurity credentials) {
		return state(credentials).solrResult;
	}

	public static void setSolrResult(XpcSecurity credentials, SolrSearchResult result) {
		state(credentials).solrResult = result;
	}

	/**
	 * A temporary value as a String, or null if it is not set.
	 */
	public static String getTemporaryValue(XpcSecurity credentials, String name) {
		State state = state(credentials);
		synchronized (state) {
			Object value = state.temporaryValues.get(name);
			return (value == null) ? null : value.toString();
		}
	}

	public static void setTemporaryValue(XpcSecurity credentials, String name, String value) {
		setTemporaryObjectValue(credentials, name, value);
	}

	public static void setTemporaryObjectValue(XpcSecurity credentials, String name, Object value) {
		State state = state(credentials);
		synchronized (state) {
			state.temporaryValues.put(name, value);
		}
	}
}
