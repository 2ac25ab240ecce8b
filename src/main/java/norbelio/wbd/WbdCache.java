package norbelio.wbd;

import com.dinaa.DinaaException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.repository.NorbeLio;

/**
 * The registry of every project (web design and extension projects) and the WBD configuration.
 * <p>
 * The configuration is the properties file wbd.conf in the WBD home directory (system property
 * "wbd.home", default "target/wbd-home"). It is read on first use, so getProperty and
 * getWebappPrefix work in static initialisers, before initialiseIfNecessary has run.
 * <p>
 * The projects are the directories under NorbeLio.getWebdesignProjectsDir() and
 * NorbeLio.getExtensionProjectsDir(). Each project loads its own widgets and navpoints when
 * they are first needed.
 */
public class WbdCache {
	static Logger logger = LoggerFactory.getLogger(WbdCache.class);

	private static final String CONFIG_FILENAME = "wbd.conf";
	private static final String DEFAULT_WEBAPP_PREFIX = "/ttsvr";

	private static volatile Properties config = null;

	/**
	 * All projects by name: web design projects first, then extension projects, each in
	 * alphabetic order. Null until initialiseIfNecessary has run (again after flush).
	 */
	private static volatile Map<String, WbdLibrary> projects = null;


	/**
	 * Load the project list, if that has not been done yet.
	 */
	public static void initialiseIfNecessary() throws DinaaException {
		if (projects != null) {
			return;
		}
		synchronized (WbdCache.class) {
			if (projects != null) {
				return;
			}
			Map<String, WbdLibrary> map = new LinkedHashMap<String, WbdLibrary>();
			addProjects(map, NorbeLio.getWebdesignProjectsDir(), WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT);
			addProjects(map, NorbeLio.getExtensionProjectsDir(), WbdLibrary.WbdProjectType.EXTENSION_PROJECT);
			for (WbdLibrary project : map.values()) {
				publishWebContent(project);
			}
			projects = map;
		}
	}

	/**
	 * Publish the files under an extension project's WebContent to the design web directory (the
	 * web app's directory under NorbeLio.getWebappsDir()), which serves them at the web app prefix
	 * in the designer and preview: the files that OptimizerPlugin_registerWebContent registers for
	 * a generated site.
	 */
	public static void publishWebContent(WbdLibrary project) throws WbdException {
		if (project.getProjectType() == WbdLibrary.WbdProjectType.EXTENSION_PROJECT) {
			File webDirectory = new File(NorbeLio.getWebappsDir(), NorbeLio.getWebapp());
			copyWebContent(new File(project.getProjectFolder(), "WebContent"), webDirectory, true);
		}
	}

	private static void copyWebContent(File from, File to, boolean top) throws WbdException {
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (name.startsWith(".")) {
				continue;
			}
			File target = new File(to, name);
			try {
				if (file.isDirectory()) {
					boolean skip = name.equals("CVS") || name.equals("WEB-INF") || name.equals("META-INF");
					if (!skip && !(top && name.equals("generator"))) {
						copyWebContent(file, target, false);
					}
				} else {
					Files.createDirectories(to.toPath());
					Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				throw new WbdException("Cannot publish " + file + " to " + target + ": " + e);
			}
		}
	}

	private static void addProjects(Map<String, WbdLibrary> map, String dir, WbdLibrary.WbdProjectType type) throws WbdException {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			throw new WbdException("Projects directory not found: " + dir);
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (!file.isDirectory() || name.startsWith(".")) {
				continue;
			}
			if (map.containsKey(name)) {
				logger.warn("Project " + name + " in " + dir + " ignored: a project with that name already exists");
				continue;
			}
			map.put(name, new WbdLibrary(name, type));
		}
	}

	private static Map<String, WbdLibrary> projects() throws WbdException {
		try {
			initialiseIfNecessary();
		} catch (WbdException e) {
			throw e;
		} catch (DinaaException e) {
			throw new WbdException(e);
		}
		return projects;
	}

	/**
	 * Forget the projects and the configuration. They are loaded again when next needed.
	 */
	public static void flush() {
		synchronized (WbdCache.class) {
			projects = null;
			config = null;
		}
	}

	/**
	 * @return	The project with this name, or null if there is none.
	 */
	public static WbdLibrary getProject(String name) throws WbdException {
		return projects().get(name);
	}

	/**
	 * @return	All projects, web design and extension projects.
	 */
	public static Iterable<WbdLibrary> getProjects() throws WbdException {
		return projects().values();
	}


	//---------------------------------------------------------------------------------------
	// Navpoints and references over all projects
	//---------------------------------------------------------------------------------------

	/**
	 * Find a navpoint in the web design projects. The first project that has it wins.
	 */
	public static Navpoint findNavpointInAnyLoadedProject(String id, boolean ignoreDisabledNavpoints) throws WbdException {
		for (WbdLibrary project : getProjects()) {
			if (project.getProjectType() == WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT) {
				Navpoint navpoint = project.findNavPoint(id, ignoreDisabledNavpoints);
				if (navpoint != null) {
					return navpoint;
				}
			}
		}
		return null;
	}

	/**
	 * Find a navpoint when no project is at hand (e.g. menus).
	 */
	public static Navpoint findNavPoint(String id, boolean ignoreDisabledNavpoints) throws WbdException {
		return findNavpointInAnyLoadedProject(id, ignoreDisabledNavpoints);
	}

	public static Iterable<Navpoint> allInfoblockNavpoints() throws WbdException {
		List<Navpoint> list = new ArrayList<Navpoint>();
		for (WbdLibrary project : getProjects()) {
			if (project.getProjectType() == WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT) {
				for (Navpoint navpoint : project.allInfoblockNavpoints()) {
					list.add(navpoint);
				}
			}
		}
		return list;
	}

	/**
	 * Mark the navpoint hierarchy with this root id as changed, in the project(s) it belongs to.
	 */
	public static void markNavpointHierarchyDirty(String rootId) throws WbdException {
		for (WbdLibrary project : getProjects()) {
			if (project.getProjectType() == WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT) {
				Navpoint root = project.findNavPoint(rootId, false);
				if (root != null && root.isRoot()) {
					project.markNavpointHierarchyDirty(rootId);
				}
			}
		}
	}

	public static void findReferences(WbdGenerator generator, FindReferenceCallback callback) throws WbdException {
		findReferences(generator.getVersionSelector(), callback);
	}

	/**
	 * Report every reference made by the widgets of every project and by every navpoint.
	 */
	public static void findReferences(WbdVersionSelector vs, FindReferenceCallback callback) throws WbdException {
		for (WbdLibrary project : getProjects()) {
			project.findReferences(vs, callback);
			if (project.getProjectType() == WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT) {
				for (Navpoint navpoint : project.allNavPoints()) {
					navpoint.findReferences(callback);
				}
			}
		}
	}


	//---------------------------------------------------------------------------------------
	// Configuration
	//---------------------------------------------------------------------------------------

	/**
	 * The absolute path of the configuration file.
	 */
	public static String getWbdConfigFilename() {
		String home = System.getProperty("wbd.home", "target/wbd-home");
		return new File(home, CONFIG_FILENAME).getAbsolutePath();
	}

	public static String getConfigFile() {
		return getWbdConfigFilename();
	}

	private static Properties config() {
		Properties p = config;
		if (p == null) {
			p = new Properties();
			String path = getWbdConfigFilename();
			try (InputStream in = new FileInputStream(path)) {
				p.load(in);
			} catch (IOException e) {
				logger.error("Cannot read configuration file " + path + ": " + e);
			}
			config = p;
		}
		return p;
	}

	/**
	 * @return	The value of a configuration property, or null if it is not set. A JVM system
	 * 			property of the same name overrides wbd.conf.
	 */
	public static String getProperty(String name) {
		return System.getProperty(name, config().getProperty(name));
	}

	private static String getProperty(String name, String defaultValue) {
		String value = getProperty(name);
		return (value == null) ? defaultValue : value;
	}

	private static boolean isYes(String name) {
		return getProperty(name, "N").toUpperCase().startsWith("Y");
	}

	/**
	 * The URL prefix of this web application, without a trailing slash, e.g. "/ttsvr".
	 */
	public static String getWebappPrefix() {
		String prefix = getProperty("webappPrefix", DEFAULT_WEBAPP_PREFIX);
		return prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
	}

	public static String getImageServerPrefix() {
		return getProperty("imageServerPrefix", "");
	}

	public static String getStoreName() {
		return getProperty("storeName", "");
	}

	public static String getStoreLabel() {
		return getProperty("storeLabel", "");
	}

	/**
	 * The id of this designer installation. It starts the names of lock files.
	 */
	public static String getDesignerId() {
		return getProperty("designerId", "designer");
	}

	/**
	 * True on a production server (serverType=production), where widget versions are not loaded.
	 */
	public static boolean isProduction() throws WbdException {
		String type = getProperty("serverType", WbdServerType.DESIGNER.getTypeStr());
		WbdServerType serverType = WbdServerType.getTypeByName(type);
		if (serverType == null) {
			throw new WbdException("Unknown serverType '" + type + "' in " + getWbdConfigFilename());
		}
		return serverType == WbdServerType.PRODUCTION;
	}

	/**
	 * True when widgets should show dummy data instead of calling Solr or XPCs.
	 */
	public static boolean simulateMode() {
		return isYes("simulateMode");
	}

	/**
	 * True when pages may show the popup listing their rendering errors.
	 */
	public static boolean provideErrorPopup() {
		return isYes("provideErrorPopup");
	}
}
