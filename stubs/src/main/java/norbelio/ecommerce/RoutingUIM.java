package norbelio.ecommerce;

/*
 * Stand-in for the platform's e-commerce module: the UIM serving navpoint pages at
 * /ttsvr/n/<navpointId> (mapped in web.xml), with the interceptors and settings of
 * home/conf/routing.xml in the com.norbelio.home file group. Pages are rendered with the
 * preview rendering of the web design classes, from the latest widget versions, unless
 * their production page (navpoints/<id>.jsp) has been generated into this web app.
 */

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;
import com.dinaa.xpc.XpcSecurity;
import com.norbelio.filemap.IFileGroupAdaptor;
import com.norbelio.xdata.XD;
import com.norbelio.xdata.XDException;
import com.norbelio.xdata.XSelector;

import norbelio.misc.AjaxUIM;
import norbelio.misc.UimRegister;
import norbelio.multitenant.MultiTenantByUrlIncomingFilter;
import norbelio.repository.NorbeLio;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.CodeInsertionPosition;
import norbelio.wbd.Navpoint;
import norbelio.wbd.VersionSelector_latest;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSession;
import norbelio.wbd.WbdWidget;

/**
 * Displays the navpoint named by the first part of the path after /n/, after the
 * interceptors have had their say.
 */
public class RoutingUIM extends AjaxUIM
{
	private static final long serialVersionUID = 1L;
	static Logger logger = LoggerFactory.getLogger(RoutingUIM.class);

	/** The settings file, in the com.norbelio.home file group. */
	private static final String SETTINGS_FILENAME = "conf/routing.xml";

	/** The request parameters of a search, see storeSearch. */
	private static final String[] SEARCH_PARAMETERS = { "q", "man", "cc", "cn", "prc", "pfq", "dfq", "sort", "page", "rows" };

	private static XD settings;

	private List<WbdInterceptor> interceptors;

	public RoutingUIM() throws UiModuleException
	{
	}

	public UimRegister getRegisteredItems()
	{
		return null;
	}

	/**
	 * Load the WBD cache, and create and initialise the interceptors.
	 */
	public boolean init(UimHelper uh) throws DinaaException, ServletException, IOException
	{
		WbdCache.initialiseIfNecessary();
		startPageDefinition();
		appendPageDefinition("<pageDefinition>");
		appendPageDefinition("</pageDefinition>");
		endPageDefinition(uh, getRegisteredItems());

		List<WbdInterceptor> list = new ArrayList<WbdInterceptor>();
		XD config = settings();
		if (config != null) {
			try {
				for (XSelector def : config.foreach("/*/interceptor")) {
					String className = def.getString("./class").trim();
					WbdInterceptor interceptor;
					try {
						interceptor = (WbdInterceptor) Class.forName(className).getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException | ClassCastException e) {
						throw new WbdException("Cannot create interceptor " + className + ": " + e);
					}
					interceptor.init(new XD(def));
					list.add(interceptor);
				}
			} catch (XDException e) {
				throw new WbdException(e);
			}
		}
		interceptors = list;
		return true;
	}

	public UimResult firstTimeHandler(UimHelper uh) throws ServletException, IOException, DinaaException
	{
		return handler(uh, 0, false);
	}

	/**
	 * Run the interceptors, then display the navpoint.
	 */
	public UimResult handler(UimHelper uh, int sectionNo, boolean loadingInitialData) throws ServletException, IOException, DinaaException
	{
		String path = uh.getRequest().getPathInfo();
		String navpointId = (path == null) ? "" : path.substring(1);
		if (navpointId.indexOf('/') >= 0) {
			navpointId = navpointId.substring(0, navpointId.indexOf('/'));
		}
		if (navpointId.equals("")) {
			uh.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		for (WbdInterceptor interceptor : interceptors) {
			if (interceptor.appliesTo(uh.getRequest()) && interceptor.intercept(uh, navpointId)) {
				return null;
			}
		}
		if (navpointId.equals("home")) {
			navpointId = getHomeNavpoint();
		}
		return gotoNavpoint(uh, navpointId);
	}

	/**
	 * The settings, read once; null when there is no settings file.
	 */
	private static synchronized XD settings() throws WbdException
	{
		if (settings == null) {
			try {
				IFileGroupAdaptor group = NorbeLio.getFileGroup("com.norbelio.home");
				if (!group.isFile(SETTINGS_FILENAME)) {
					logger.warn("No navpoint interceptors or routing settings: missing " + group.fileDescription(SETTINGS_FILENAME));
					return null;
				}
				try (InputStream in = group.openForReading(SETTINGS_FILENAME)) {
					settings = new XD(in);
				}
			} catch (IOException | XDException e) {
				throw new WbdException("Cannot read routing settings " + SETTINGS_FILENAME + ": " + e);
			}
		}
		return settings;
	}

	/**
	 * A value of the settings, or the default when it is not set.
	 */
	private static String setting(String name, String defaultValue)
	{
		try {
			XD config = settings();
			if (config != null) {
				for (XSelector value : config.foreach("/*/" + name)) {
					return value.getString(".").trim();
				}
			}
		} catch (WbdException | XDException e) {
			logger.error("Cannot read setting " + name + ": " + e);
		}
		return defaultValue;
	}

	/**
	 * The id of the navpoint the alias "home" stands for.
	 */
	public static String getHomeNavpoint()
	{
		return setting("homeNavpoint", "home");
	}

	/**
	 * Display a navpoint, or answer 404 when there is no such navpoint.
	 *
	 * @return null: the response is written
	 */
	public static UimResult gotoNavpoint(UimHelper uh, String navpointId) throws DinaaException, ServletException, IOException
	{
		WbdCache.initialiseIfNecessary();
		Navpoint navpoint = WbdCache.findNavpointInAnyLoadedProject(navpointId, true);
		if (navpoint == null) {
			uh.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown navpoint " + navpointId);
			return null;
		}
		return gotoNavpoint(uh, navpoint);
	}

	/**
	 * Display a navpoint: render its page widget and write it as the response.
	 *
	 * @return null: the response is written
	 */
	public static UimResult gotoNavpoint(UimHelper uh, Navpoint navpoint) throws DinaaException, ServletException, IOException
	{
		WbdLibrary project = navpoint.getProject();
		WbdGenerator generator = new WbdGenerator(new VersionSelector_latest(), WbdGenerator.GenerationMode.PREVIEW, project);
		String pageWidget = navpoint.getFinalPageWidget();
		WbdWidget page = (pageWidget == null || pageWidget.equals("")) ? null : project.findWidget(generator, pageWidget);
		if (page == null) {
			uh.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, "Navpoint " + navpoint.getId() + " has no page");
			return null;
		}

		XpcSecurity credentials = uh.getCredentials();
		WbdSession.clearAll(credentials);
		// A navpoint whose production page has been generated into this web app is shown by it
		if (new File(new File(NorbeLio.getWebappsDir(), NorbeLio.getWebapp()), navpoint.getNavpointInitialUrl()).isFile()) {
			WbdSession.setNavpointId(credentials, navpoint.getId());
			storeSearch(uh, credentials);
			uh.getRequest().getRequestDispatcher("/" + navpoint.getNavpointInitialUrl()).forward(uh.getRequest(), uh.getResponse());
			return null;
		}
		WbdSession.setPageGenerationMode(credentials, WbdSession.PageGenerationMode.PREVIEW);
		WbdSession.setNavpointId(credentials, navpoint.getId());
		storeSearch(uh, credentials);
		// As in the designer's preview, no navpoint is being generated: that is for JSP pages
		generator.setNavpointBeingGenerated(null);
		generator.setWidgetBeingGenerated(page);
		WbdRenderHelper rh = new WbdRenderHelper();
		page.getController().renderForPreview(generator, page, uh, rh);
		rh.replaceWebAppMarker();

		// The page's CSS and Javascript, as the generated pages have them
		CodeInserterList inserters = Navpoint.getCodeInserters(generator, page, uh);
		String style = rh.getStyle();
		HttpServletResponse response = uh.getResponse();
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().write("<!DOCTYPE html>\n<html><head><title>"
				+ XData.htmlString(navpoint.getPageTitleWithVariablesReplaced(credentials)) + "</title>\n"
				+ inserters.getInsertedCode(generator, CodeInsertionPosition.HEADER, uh)
				+ (style.equals("") ? "" : "<style>" + style + "</style>") + "</head>\n<body>\n"
				+ inserters.getInsertedCode(generator, CodeInsertionPosition.TOP, uh) + rh
				+ inserters.getInsertedCode(generator, CodeInsertionPosition.BOTTOM, uh) + "\n</body></html>\n");
		return null;
	}

	/**
	 * When the request carries search parameters, they become the search of the session
	 * (read by the search widgets), replacing the previous one.
	 */
	private static void storeSearch(UimHelper uh, XpcSecurity credentials)
	{
		boolean isSearch = false;
		for (String name : SEARCH_PARAMETERS) {
			isSearch |= uh.getRequestValue(name) != null;
		}
		if (!isSearch) {
			// The search widgets need a dynamic facet filter, even an empty one
			if (WbdSession.getTemporaryValue(credentials, "dynamicFacetFilterQuery") == null) {
				WbdSession.setTemporaryValue(credentials, "dynamicFacetFilterQuery", "");
			}
			return;
		}
		WbdSession.setSolrResult(credentials, null);
		WbdSession.setQuery(credentials, valueOf(uh, "q"));
		WbdSession.setManufacturerFilter(credentials, valueOf(uh, "man"));
		WbdSession.setCategoryFilter(credentials, valueOf(uh, "cc"));
		WbdSession.setCategoryNameFilter(credentials, valueOf(uh, "cn"));
		WbdSession.setPriceFilter(credentials, valueOf(uh, "prc"));
		WbdSession.setTemporaryValue(credentials, "platformQuery", uh.getRequestValue("pfq"));
		WbdSession.setTemporaryValue(credentials, "dynamicFacetFilterQuery", valueOf(uh, "dfq"));
		WbdSession.setTemporaryValue(credentials, "sortByQuery", uh.getRequestValue("sort"));
		WbdSession.setTemporaryValue(credentials, "solrUtility.pageNo", uh.getRequestValue("page"));
		WbdSession.setTemporaryValue(credentials, "solrUtility.rowsPerPage", uh.getRequestValue("rows"));
	}

	private static String valueOf(UimHelper uh, String name)
	{
		String value = uh.getRequestValue(name);
		return value == null ? "" : value;
	}

	/**
	 * The URL of a navpoint, e.g. /ttsvr/n/about, or /ttsvr/site/acme/n/about on a page of a site that
	 * MultiTenantByUrlIncomingFilter chose by its URL. The automatic URL parameters keep the
	 * session of a browser without session cookies (";jsessionid=...").
	 */
	public static String navpointUrl(UimData ud, String navpointId, AutomaticUrlParametersMode mode)
	{
		Object site = ud.getRequest() == null ? null
				: ud.getRequest().getAttribute(MultiTenantByUrlIncomingFilter.REPLACED_URL_VARIABLENAME);
		String url = (site == null ? "/" + NorbeLio.getWebapp() + "/" : site) + "n/" + navpointId;
		switch (mode) {
		case INSERT_AUTOMATIC_URL_PARAMETERS_NOW:
			return url + automaticUrlParameters(ud.getRequest());
		case APPEND_JSP_CODE_TO_THE_URL_TO_GET_THEM:
			return url + "<%=norbelio.ecommerce.RoutingUIM.automaticUrlParameters(request)%>";
		default:
			return url;
		}
	}

	/**
	 * The automatic URL parameters for a request: the session id, when the browser did not
	 * send it in a cookie. Called by generated pages.
	 */
	public static String automaticUrlParameters(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		if (session == null || request.isRequestedSessionIdFromCookie()) {
			return "";
		}
		return ";jsessionid=" + session.getId();
	}

	/**
	 * A JavaScript statement that goes to the navpoint, safe inside a double-quoted
	 * HTML attribute.
	 */
	public static String linkJavascript(UimData ud, String navpointId)
	{
		String url = navpointUrl(ud, navpointId, AutomaticUrlParametersMode.INSERT_AUTOMATIC_URL_PARAMETERS_NOW);
		return StringEscapeUtils.escapeHtml4("document.location.href='" + StringEscapeUtils.escapeEcmaScript(url) + "';");
	}

	/**
	 * The URL of the search page, ending in "/" so that "?..." or "navigate?..." can follow.
	 * The manufacturer travels in the parameters the callers append.
	 */
	public static String searchUrl(String manufacturer)
	{
		return "/" + NorbeLio.getWebapp() + "/n/" + setting("searchNavpoint", "search") + "/";
	}
}
