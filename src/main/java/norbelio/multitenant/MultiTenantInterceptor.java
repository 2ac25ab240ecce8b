package norbelio.multitenant;

import com.dinaa.DinaaException;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;
import com.norbelio.filemap.IFileGroupAdaptor;
import com.norbelio.xdata.XD;
import com.norbelio.xdata.XDException;
import com.norbelio.xdata.XSelector;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.ecommerce.RoutingUIM;
import norbelio.ecommerce.WbdInterceptor;
import norbelio.repository.NorbeLio;
import norbelio.wbd.Navpoint;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdSession;

/**
 * This interceptor gets called before the navpoint is displayed, and provides
 * the front end for multi-site eCommerce software.
 */
public class MultiTenantInterceptor extends WbdInterceptor {
	static Logger logger = LoggerFactory.getLogger(MultiTenantInterceptor.class);
	
    /**
     * The name of the session variable that indicates the current
     * webdesign session.
     */
    public static final String WEBDESIGN_PROJECT_SESSION_VARIABLE = "norbelio.multitenant.webdesignProject";
    
    /**
     * The name of the session variable that indicates the current
     * site we are dealing with.
     */
    public static final String SITE_SESSION_VARIABLE = "norbelio.multitenant.site";

    /**
     * The filename of the configuration file, in the com.norbelio.home dir.
     */
    private static final String CONFIG_FILENAME = "multi-tenant.xml";
    
	/**
	 * One of these is created for each site.
	 */
	public class Site {
		private String domain;
		private WbdLibrary project;
		private Map<String,String> properties = new HashMap<String,String>();
		private Map<String,Object> navpoints = new HashMap<String,Object>();
		
		public String getDomain() {
			return domain;
		}
		
		public WbdLibrary getProject() {
			return project;
		}

		public Map<String,String> getProperties() {
			return properties;
		}

		public Map<String,Object> getNavpoints() {
			return navpoints;
		}
	}
	
	/**
	 * Each entry in this table specifies a single site, using the Domain
	 * as the key (e.g. www.example.com). The value in the map is a Site
	 */
	private Map<String, Site> sites = null;
	private boolean missingConfigFile = false;
	
	/**
	 * Initialise the interceptor.
	 */
	@Override
	public void init(XD definition) throws WbdException {
		
		// Get our attributes
		super.init(definition);
		
		loadConfiguration();
	}
	
	private synchronized void loadConfiguration() throws WbdException {
		
		// Open the configuration file.
		XD config = null;
		String fileDescription = "conf/"+ CONFIG_FILENAME ;
		try {
			IFileGroupAdaptor group = NorbeLio.getFileGroup("com.norbelio.home");
			String relativePath = "conf/" + CONFIG_FILENAME;
			fileDescription = group.fileDescription(relativePath);
			if (!group.isFile(relativePath)) {
		    	String error = "Multi-tenanting disabled - missing " + fileDescription;
		    	logger.warn(error);
		    	missingConfigFile = true;
		    	return;			
			}
			InputStream is = group.openForReading(relativePath);
			try {
			    config = new XD(is);
			} finally {
			    is.close();
			}
		} catch (IOException e) {
			String error = "Could not open " + fileDescription + ": " + e;
			WbdException we = new WbdException(error);
			we.setStackTrace(e.getStackTrace());
			throw we;
		} catch (XDException e) {
			String error = "Could not load " + fileDescription + ": " + e;
			WbdException we = new WbdException(error);
			we.setStackTrace(e.getStackTrace());
			throw we;
		}
		
		/*
		 * Go through the list of sites
		 */
		Map<String, Site> newSites = new HashMap<String, Site>();
		try {
			for (XSelector sitedef : config.foreach("/*/site")) {
				
				/*
				 * Get the domain name for this site.
				 */
				String domain = sitedef.getString("./domain");				

				/*
				 * Get the Webdesign project used for this site.
				 */
				String projectName = sitedef.getString("./project");				
				if (projectName.equals("")) {
					logger.error("No <project> specified for site " + domain);
					logger.error("All traffic for site '" + domain + "' will be ignored");
					continue;
				}
				WbdLibrary project = WbdCache.getProject(projectName);
				if (project == null) {
					logger.error("Unknown <webdesignProject> for site " + domain);
					logger.error("All traffic for site '" + domain + "' will be ignored");
					continue;
				}
				
				/*
				 * Create a new site definition.
				 */
				Site site = new Site();
				site.project = project;
				site.domain = domain;
				
				/*
				 * Add the pages for this site.
				 */
				for (XSelector npdef: sitedef.foreach("./navpoint")) {
					
					/*
					 * Get the client navpoint name.
					 * Makes sure that the navpoint exists in the project.
					 */
					String navpointId = npdef.getString("./id");
					if (navpointId.equals("")) {
						logger.error("Site " + domain + " has navpoint with no <id> field. It will be ignored.");
						continue;
					}
					Navpoint navpoint = project.findNavPoint(navpointId, true);
					if (navpoint == null) {
						logger.error("Unknown navpoint '" + navpointId + "' for site " + domain + " will be ignored.");
						continue;
					}

					/*
					 * Check if the children should be included too.
					 */
					boolean hierarchy = npdef.getBoolean("./hierarchy");
					String map = npdef.getString("./map").trim();
					if (hierarchy && !map.equals("")) {
						logger.error("Navpoint '" + navpointId + "' for site " + domain + " has both <hierarchy> and <map> specified.");
						logger.error("This navpoint will be ignored");
						continue;
					}
					
					if (map.equals("")) {
						
						/*
						 * Just display this navpoint.
						 * Add this navpoint to the list for this site, and also all its children.
						 */
						addNavpointAndItsChildren(site, navpoint, hierarchy);
						continue;
						
					} else {
						/*
						 * The project navpoint should be mapped to a different site navpoint.
						 * Check the new destination navpoint exists in the project.
						 * Add these to the list for this site.
						 */
						Navpoint newNavpoint = project.findNavPoint(map, true);
						if (newNavpoint == null) {
							logger.error("Unknown destination navpoint for '" + navpointId + "' for site " + domain + " (" + map + ")");
							logger.error("Navpoint '" + navpointId + "' will be ignored.");
							continue;
						}
						if (!navpoint.isTemporarilyDisabled()) {
							site.navpoints.put(navpointId, newNavpoint);
						}						
					}
				}
				
				/*
				 * Add some URL properties for the site.
				 */
				for (XSelector npdef: sitedef.foreach("./properties/*")) {
					String name = npdef.currentName();
					String value = npdef.getString(".");
					site.properties.put(name, value);
				}
				newSites.put(domain, site);
			}
		} catch (XDException e) {
			throw new WbdException(e);
		}
		sites = newSites;
		missingConfigFile = false;
	}

	/**
	 * Recursively add the navpoints and their children to the site.
	 * 
	 * @param site
	 * @param navpoint
	 * @param includeHierarchy
	 */
	private void addNavpointAndItsChildren(Site site, Navpoint navpoint, boolean includeHierarchy) {
		if (navpoint.isTemporarilyDisabled()) {
			return;
		}
		String navpointId = navpoint.getId();

		/*
		 * Don't overwrite a map
		 */
		Object object = site.navpoints.get(navpointId);
		if (!(object instanceof Navpoint)) {
			site.navpoints.put(navpointId, new Boolean(true)); 
		}
		
		if (includeHierarchy) {
			for (Navpoint child: navpoint.getChildren()) {
				addNavpointAndItsChildren(site, child, true);
			}
		}
	}

	/**
	 * The interceptor was triggered by a UserInterfaceModule.
	 */
	@Override
	public boolean intercept(UimHelper uh, String navpoint) throws UiModuleException, ServletException, IOException {
		logger.debug("intercepting");
		/*
		 * If this is a magic request to reload the configuration file, do it.
		 */
		if (navpoint.equals("norbelio.multitenant.reload")) {
			try {
				loadConfiguration();
			} catch (WbdException e) {
				throw new ServletException(e);
			}
			uh.reply("Multi-tenant definitions have been reloaded.");
			return true;
		}
		
		
		/*
		 * If we don't have a config file, just return.
		 */
		if (this.missingConfigFile) {
			return false;
		}
		
		/*
		 * If the requested navpoint is "home", convert it to the
		 * real "home" navpoint.
		 */
		if (navpoint.equals("home")) {
			navpoint = RoutingUIM.getHomeNavpoint();
		}
		
		/*
		 * Check if we have a valid site for the URL.
		 */
		HttpServletRequest request = uh.getRequest();
		String domain = request.getServerName();
		Site site = getSites().get(domain);
		if (site == null) {
			HttpServletResponse response = uh.getResponse();
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return true;
		}
		Object map = site.navpoints.get(navpoint);
		if (map == null) {
			HttpServletResponse response = uh.getResponse();
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return true;
		}
		
		/*
		 * This is a request we're responsible for.
		 * 
		 * Set up the environment session variables in the XpcSecurity.
		 */
		XpcSecurity credentials = uh.getCredentials();
		for (String name : site.properties.keySet()) {
			String value = site.properties.get(name);
			WbdSession.setTemporaryValue(credentials, name, value);
		}
		
		/*
		 * Set other useful variables
		 */
		WbdSession.setTemporaryObjectValue(credentials, SITE_SESSION_VARIABLE, site);
		WbdSession.setTemporaryObjectValue(credentials, WEBDESIGN_PROJECT_SESSION_VARIABLE, site.project);
		
		/*
		 * Now display the requested navpoint.
		 */
		/*
		 * The site has a mapped destination for this navpoint.
		 * For example, there might be an override in the configuration file
		 * to redirect "home" to a specified navpoint.
		 */
		if (map instanceof Navpoint) {
			Navpoint destination = (Navpoint) map;
			try {
				RoutingUIM.gotoNavpoint(uh, destination);
				return true;
			} catch (DinaaException e) {
				logger.error("Error occurred while re-routing navpoint " + navpoint + " to " + destination.getId());
				throw new ServletException(e);
			}
		} else {
			/*
			 * We want the requested page to be displayed. i.e.
			 * Do nothing, returning false so that the processing
			 * continues as normal.
			 */
			return false;
		}
	}

	public Map<String, Site> getSites() {
		return sites;
	}
}
