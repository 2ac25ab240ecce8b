package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import norbelio.ecommerce.AutomaticUrlParametersMode;
import norbelio.ecommerce.RoutingUIM;
import norbelio.repository.NorbeLio;

/**
 * The context of a render or generation: which version of each widget is used (the version
 * selector), the project, the mode, the page being generated and, for site generation on the
 * controller, the asset pipeline.
 * <p>
 * Site generation (GeneratorUIM) runs the optimizer plugins listed in the filter file:
 * <pre>
 * &lt;filters&gt;
 *   &lt;filter&gt;
 *     &lt;operation&gt;registerAssets | generate | planTransformations&lt;/operation&gt;
 *     &lt;class&gt;norbelio.wbd.util.OptimizerPlugin_navpointGeneration&lt;/class&gt;
 *     &lt;definition&gt;...plugin specific, e.g. &lt;navpoint&gt;id&lt;/navpoint&gt;...&lt;/definition&gt;
 *   &lt;/filter&gt;
 * &lt;/filters&gt;
 * </pre>
 * Pass 1 runs the filters in order (registering assets, generating navpoint pages, planning
 * transformations into replacement assets); pass 2 performs the planned transformations.
 * Work files go to {base}/work, logs to {base}/logs/&lt;buildId&gt;, the result to the deploy
 * directory ({base}/deploy/ by default). Without a base directory (in the designer), generated
 * files go into the web application directory itself.
 */
public class WbdGenerator {
	static Logger logger = LoggerFactory.getLogger(WbdGenerator.class);

	public enum GenerationMode {
		DESIGN, PREVIEW, PRODUCTION, CONTROLLER
	}

	public enum OutputType {
		JSP, STATIC_HTML
	}

	private WbdVersionSelector versionSelector;
	private GenerationMode mode;
	private WbdLibrary project;
	private OutputType outputType = OutputType.JSP;
	private String webappPath = WbdCache.getWebappPrefix() + "/";

	// Render state
	private boolean showGrid = false;
	private boolean simpleMode = false;
	private WbdWidget widgetBeingGenerated = null;
	private Navpoint navpointBeingGenerated = null;
	private SpriteGenerator spriteGenerator = null;
	private int uniqueNumber = 0;

	// Site generation
	private String baseDirectory = null;
	private String deployDirectory = null;
	private String buildId = "build";
	private boolean minimalMessages = false;
	private boolean onlyInstallNavpoints = false;
	private List<OptimizerPlugin> plugins = new ArrayList<OptimizerPlugin>();
	private List<OptimizerPlugin> pluginsThatPlanned = new ArrayList<OptimizerPlugin>();
	private Map<String, WebAsset> pool = new HashMap<String, WebAsset>();
	private List<WebAsset> replacementAssets = new ArrayList<WebAsset>();
	private List<WebAsset> lateAssetsOfThisPage = new ArrayList<WebAsset>();
	private List<AssetTransformation> transformations = new ArrayList<AssetTransformation>();

	// Logs
	private PrintWriter summaryLog = null;
	private PrintWriter echo = null;
	private Map<String, PrintWriter> transformationLogs = new HashMap<String, PrintWriter>();
	private OptimizerPlugin currentPlugin = null;
	private String transformationIndent = "";
	private int progressCount = 0;
	private int numErrors = 0;


	public WbdGenerator(WbdVersionSelector versionSelector, GenerationMode mode, WbdLibrary project) {
		this.versionSelector = versionSelector;
		this.mode = mode;
		this.project = project;
	}

	public WbdVersionSelector getVersionSelector() {
		return versionSelector;
	}

	public GenerationMode getMode() {
		return mode;
	}

	public WbdLibrary getProject() {
		return project;
	}

	public void setOutputType(OutputType outputType) {
		this.outputType = outputType;
	}

	/**
	 * True when static HTML is generated, so no JSP code may be written.
	 */
	public boolean isStatic() {
		return outputType != OutputType.JSP;
	}

	/**
	 * Set the web application of the generated site, e.g. "shop" gives URLs starting "/shop/".
	 */
	public void setWebappName(String webapp) {
		String name = webapp.replaceAll("^/+|/+$", "");
		webappPath = name.equals("") ? "/" : "/" + name + "/";
	}

	/**
	 * The URL prefix of the generated site, ending in "/", e.g. "/ttsvr/".
	 */
	public String getWebappPath() {
		return webappPath;
	}

	public boolean getShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean getSimpleMode() {
		return simpleMode;
	}

	public void setSimpleMode(boolean simpleMode) {
		this.simpleMode = simpleMode;
	}

	public WbdWidget getWidgetBeingGenerated() {
		return widgetBeingGenerated;
	}

	/**
	 * Set the (page) widget being rendered. A new page gets a new sprite generator.
	 */
	public void setWidgetBeingGenerated(WbdWidget widget) {
		if (widget != widgetBeingGenerated) {
			spriteGenerator = null;
			lateAssetsOfThisPage.clear();
		}
		this.widgetBeingGenerated = widget;
	}

	public Navpoint getNavpointBeingGenerated() {
		return navpointBeingGenerated;
	}

	public void setNavpointBeingGenerated(Navpoint navpoint) {
		this.navpointBeingGenerated = navpoint;
	}

	public SpriteGenerator getSpriteGenerator() {
		if (spriteGenerator == null) {
			spriteGenerator = new SpriteGenerator(widgetBeingGenerated);
		}
		return spriteGenerator;
	}

	/**
	 * A new number on each call, for unique element ids within a page.
	 */
	public int getNextUniqueNumber() {
		return ++uniqueNumber;
	}

	/**
	 * Called when a page has been rendered: writes its sprites, and marks the assets registered
	 * while rendering it as generated once their files exist.
	 */
	void pageFinished() throws WbdException {
		if (spriteGenerator != null) {
			spriteGenerator.generateSprites(this, false, 0);
		}
		for (WebAsset asset : lateAssetsOfThisPage) {
			if (asset.getFileLocation().exists()) {
				asset.setWasGenerated();
			}
		}
		lateAssetsOfThisPage.clear();
	}

	/**
	 * When snippet debugging is on (debugSnippets=Y in wbd.conf), mark where a snippet starts and
	 * ends in the output.
	 */
	public void maybeInsertDebugMessage(WbdRenderHelper rh, Snippet snippet, String when) {
		if ("Y".equalsIgnoreCase(WbdCache.getProperty("debugSnippets"))) {
			rh.append("<!-- " + when + " snippet " + snippet.getTemplateName() + " -->");
		}
	}

	public String navpointUrlWithoutAutomaticParameters(UimData ud, String navpointId) {
		return webappPath + "n/" + navpointId;
	}

	/**
	 * The URL of a navpoint. In a generated JSP page it is followed by the JSP code that appends
	 * the automatic URL parameters when the page is served.
	 */
	public String navpointUrlWithJspCodeToAppendAutomaticParameters(UimData ud, String navpointId) {
		String url = navpointUrlWithoutAutomaticParameters(ud, navpointId);
		if (isStatic() || navpointBeingGenerated == null) {
			return url;
		}
		String plain = RoutingUIM.navpointUrl(ud, navpointId, AutomaticUrlParametersMode.NO_AUTOMATIC_URL_PARAMETERS);
		String withCode = RoutingUIM.navpointUrl(ud, navpointId, AutomaticUrlParametersMode.APPEND_JSP_CODE_TO_THE_URL_TO_GET_THEM);
		return withCode.startsWith(plain) ? url + withCode.substring(plain.length()) : url;
	}


	//---------------------------------------------------------------------------------------
	// Assets
	//---------------------------------------------------------------------------------------

	/**
	 * The URL to use in generated HTML for an asset given relative to the web root.
	 * In the designer this is the asset on this server. During site generation it is the place
	 * the asset ended up after the planned transformations.
	 *
	 * @param relativePath	e.g. "norbelio/frameworks/jquery/jquery.min.js"
	 * @param whoNeedsIt	Describes the requester in error messages (may be null)
	 * @param mayBeExternal	True for content URLs (links, images): absolute URLs are returned as
	 * 						they are, and an unknown asset keeps its path.
	 * @return	The URL, or "#" for an unknown asset
	 */
	public String finalUrlForAsset(String relativePath, Object whoNeedsIt, boolean mayBeExternal) throws WbdException {
		if (relativePath == null) {
			relativePath = "";
		}
		if (mayBeExternal && (relativePath.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") || relativePath.startsWith("//")
				|| relativePath.startsWith("#") || relativePath.equals(""))) {
			return relativePath;
		}
		String path = relativePath.startsWith("/") ? relativePath.substring(1) : relativePath;
		if (relativePath.startsWith(WbdCache.getWebappPrefix() + "/")) {
			// a URL of this web app, e.g. /ttsvr/demo/brand-
			path = relativePath.substring(WbdCache.getWebappPrefix().length() + 1);
		}
		if (mode != GenerationMode.CONTROLLER) {
			return WbdCache.getWebappPrefix() + "/" + path;
		}
		WebAsset asset = pool.get(path);
		if (asset == null) {
			transformationLog("WARNING: Unknown web asset '" + relativePath + "'" + (whoNeedsIt == null ? "" : ", needed by " + whoNeedsIt));
			return mayBeExternal ? webappPath + path : "#";
		}
		String finalPath = asset.getWhateverRelativeUrlThisEndedUpBeing().getPath();
		return webappPath + (finalPath.startsWith("/") ? finalPath.substring(1) : finalPath);
	}

	/**
	 * Add an asset to the pool, keyed by its relative path.
	 */
	public void registerAsset(String relativePath, File file, boolean isNavpoint, boolean isNavpointRelated, boolean needsToBeGenerated) {
		WebAsset asset = new WebAsset(new GeneratorRelativePath(relativePath), file, isNavpoint, isNavpointRelated, needsToBeGenerated);
		pool.put(relativePath, asset);
	}

	/**
	 * Register an asset created while a page is generated (e.g. a sprite), stored at
	 * placeForWidgetToStoreAsset(relativePath). The plugins that have already planned, and allow
	 * it, plan transformations for it straight away.
	 */
	public void lateRegistrationOfAsset(String relativePath, boolean needsToBeGenerated) throws WbdException {
		if (pool.containsKey(relativePath)) {
			return;
		}
		registerAsset(relativePath, placeForWidgetToStoreAsset(relativePath), false, navpointBeingGenerated != null, needsToBeGenerated);
		WebAsset asset = pool.get(relativePath);
		lateAssetsOfThisPage.add(asset);
		List<WebAsset> lateAssets = new ArrayList<WebAsset>();
		lateAssets.add(asset);
		for (OptimizerPlugin plugin : pluginsThatPlanned) {
			if (plugin.canPlanTransformationsOnLateRegisteredAssets()) {
				int before = replacementAssets.size();
				plugin.planAssetTransformations(this, new ArrayList<WebAsset>(lateAssets));
				lateAssets.addAll(replacementAssets.subList(before, replacementAssets.size()));
			}
		}
	}

	/**
	 * Plan a transformation: newLocation (at newPath) will be made from the replaced asset by
	 * the plugin during pass 2.
	 */
	public void registerReplacementAsset(WebAsset replaced, GeneratorRelativePath newPath, File newLocation, OptimizerPlugin plugin, Object extraInfo) {
		WebAsset asset = new WebAsset(newPath, newLocation, replaced.isNavpoint(), replaced.isNavpointRelated(), replaced.needsToBeGenerated());
		asset.assetThatIsReplacedByThisAsset(replaced, plugin);
		transformations.add(new AssetTransformation(plugin, asset, extraInfo));
		replacementAssets.add(asset);
		pool.put(newPath.getPath(), asset);
	}

	/**
	 * Mark the page generated for a navpoint (see Navpoint.getNavpointInitialUrl) as generated.
	 */
	public void setWasGenerated(String initialUrl) {
		WebAsset asset = pool.get(initialUrl);
		if (asset != null) {
			asset.setWasGenerated();
		}
	}

	/**
	 * Where generated files go: {base}/work during site generation, else the web application
	 * directory.
	 */
	private File outputDirectory() {
		if (baseDirectory != null) {
			return new File(generatorWorkDir());
		}
		return new File(NorbeLio.getWebappsDir(), NorbeLio.getWebapp());
	}

	/**
	 * The file in which to store an asset with this relative path. Its directory is created.
	 */
	public File placeForWidgetToStoreAsset(String relativePath) {
		File file = new File(outputDirectory(), relativePath.startsWith("/") ? relativePath.substring(1) : relativePath);
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * The file for a generated page: the registered asset's file, or placeForWidgetToStoreAsset.
	 */
	File fileForGeneratedPage(String relativePath) {
		WebAsset asset = pool.get(relativePath);
		return (asset != null) ? asset.getFileLocation() : placeForWidgetToStoreAsset(relativePath);
	}


	//---------------------------------------------------------------------------------------
	// Site generation
	//---------------------------------------------------------------------------------------

	public void setBaseDirectory(String baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public void minimalMessages() {
		minimalMessages = true;
	}

	public void setOnlyInstallNavpoints() {
		onlyInstallNavpoints = true;
	}

	public boolean onlyInstallNavpoints() {
		return onlyInstallNavpoints;
	}

	private String baseSubdirectory(String name) {
		File dir = new File(baseDirectory, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * {base}/work, without a trailing slash.
	 */
	public String generatorWorkDir() {
		return baseSubdirectory("work");
	}

	public void setDeployDirectory(String deployDirectory) {
		this.deployDirectory = deployDirectory.endsWith("/") ? deployDirectory : deployDirectory + "/";
	}

	/**
	 * The deploy directory, ending in "/".
	 */
	public String getDeployDirectory() {
		if (deployDirectory == null) {
			deployDirectory = baseSubdirectory("deploy") + "/";
		}
		return deployDirectory;
	}

	/**
	 * {base}/logs/&lt;buildId&gt;
	 */
	public String logDirectoryForThisBuild() {
		return baseSubdirectory("logs/" + buildId);
	}

	/**
	 * Build the plugin chain from a filter file (see the class comment).
	 *
	 * @return	false if the file or one of its filters is invalid (the error is logged).
	 */
	public boolean loadFilters(String configPath) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			Element root = factory.newDocumentBuilder().parse(new File(configPath)).getDocumentElement();
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && node.getNodeName().equals("filter")) {
					Element filter = (Element) node;
					String code = childText(filter, "operation");
					String className = childText(filter, "class");
					OptimizerPlugin.Operation operation = OptimizerPlugin.Operation.find(code);
					if (operation == null) {
						throw new WbdException("Unknown operation '" + code + "' for filter " + className);
					}
					OptimizerPlugin plugin = (OptimizerPlugin) Class.forName(className)
							.getConstructor(OptimizerPlugin.Operation.class).newInstance(operation);
					Element definition = childElement(filter, "definition");
					plugin.initalize(definition == null ? new XData("<definition/>") : new XData(definition));
					plugins.add(plugin);
					summaryLog("   filter " + plugin.getName() + " (" + code + ")");
				}
			}
			return true;
		} catch (Exception e) {
			Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
			numErrors++;
			summaryLog("ERROR: cannot load filters from " + configPath + ": " + cause);
			logger.error("Cannot load filters from " + configPath, cause);
			return false;
		}
	}

	private static Element childElement(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		Element child = childElement(parent, name);
		return (child == null) ? "" : child.getTextContent().trim();
	}

	/**
	 * Pass 1: run the filters in order. REGISTER filters add assets to the pool, GENERATE filters
	 * generate the navpoint pages, PLAN_TRANSFORMATIONS filters plan replacement assets.
	 */
	public void pass1_registerGeneratePlan(UimHelper uh) {
		for (OptimizerPlugin plugin : plugins) {
			currentPlugin = plugin;
			summaryLog("   " + plugin.getOperation().getCode() + ": " + plugin.getName());
			try {
				switch (plugin.getOperation()) {
				case REGISTER:
					plugin.registerAssets(this);
					break;
				case GENERATE:
					plugin.generate(this, uh);
					break;
				case PLAN_TRANSFORMATIONS:
					plugin.planAssetTransformations(this, assetsToPlan(plugin));
					pluginsThatPlanned.add(plugin);
					break;
				}
			} catch (WbdException e) {
				transformationError(plugin.getName() + ": " + e.getMessage());
			}
		}
		currentPlugin = null;
	}

	/**
	 * The assets a plugin may plan transformations on: all of them, or only those not created
	 * by another plugin.
	 */
	private Collection<WebAsset> assetsToPlan(OptimizerPlugin plugin) {
		List<WebAsset> assets = new ArrayList<WebAsset>(pool.values());
		if (!plugin.canPlanTransformationsOnLateRegisteredAssets()) {
			assets.removeAll(replacementAssets);
		}
		Collections.sort(assets);
		return assets;
	}

	/**
	 * Pass 2: perform the planned transformations, in the order they were planned. With
	 * onlyInstallNavpoints, only plugins that install navpoints run.
	 */
	public void pass2_doTransformations() {
		for (AssetTransformation transformation : transformations) {
			currentPlugin = transformation.getOptimizerPlugin();
			if (onlyInstallNavpoints && !currentPlugin.doTransformationsDuringNavpointOnlyGenerate()) {
				continue;
			}
			try {
				transformation.doAssetTransformation(this);
			} catch (WbdException e) {
				transformationError(currentPlugin.getName() + ": " + e.getMessage());
			}
			logTransformationProgress(500, "transformations");
		}
		currentPlugin = null;
		logTransformationProgress(-1, "transformations");
		for (OptimizerPlugin plugin : plugins) {
			plugin.postGeneration();
		}
	}

	/**
	 * Write the tree of assets and the assets they replace.
	 */
	public void showAssetTransformations(PrintWriter pw) {
		List<WebAsset> assets = new ArrayList<WebAsset>(pool.values());
		Collections.sort(assets);
		for (WebAsset asset : assets) {
			if (!asset.hasBeenReplaced()) {
				asset.showDependents(pw, 0);
			}
		}
	}

	/**
	 * The number of errors reported so far (transformation and generation errors).
	 */
	public int numTotalErrors() {
		return numErrors;
	}


	//---------------------------------------------------------------------------------------
	// Logs
	//---------------------------------------------------------------------------------------

	/**
	 * Open the summary log, which is also echoed to the given writer unless minimalMessages was
	 * called.
	 */
	public void openSummaryLogfile(PrintWriter echo) throws WbdException {
		summaryLog = openLogfile("summary");
		this.echo = minimalMessages ? null : echo;
	}

	public void closeSummaryLogfile() {
		if (summaryLog != null) {
			summaryLog.close();
			summaryLog = null;
		}
	}

	public void summaryLog() {
		summaryLog("");
	}

	public void summaryLog(String line) {
		if (summaryLog != null) {
			summaryLog.println(line);
			summaryLog.flush();
		} else {
			logger.info(line);
		}
		if (echo != null) {
			echo.println(line);
			echo.flush();
		}
	}

	/**
	 * Open a file in the log directory of this build.
	 */
	public PrintWriter openLogfile(String name) throws WbdException {
		String path = logDirectoryForThisBuild() + "/" + name;
		try {
			return new PrintWriter(new FileWriter(path));
		} catch (IOException e) {
			throw new WbdException("Cannot open log file " + path + ": " + e);
		}
	}

	public void transformationLog() {
		transformationLog("");
	}

	/**
	 * Write a line to the log of the plugin now running (logs/&lt;buildId&gt;/transformations-&lt;plugin&gt;).
	 */
	public void transformationLog(String line) {
		if (baseDirectory == null) {
			logger.debug(line);
			return;
		}
		String name = "transformations-" + (currentPlugin == null ? "generator" : currentPlugin.getName());
		PrintWriter pw = transformationLogs.get(name);
		try {
			if (pw == null) {
				pw = openLogfile(name);
				transformationLogs.put(name, pw);
			}
			pw.println(transformationIndent + line);
			pw.flush();
		} catch (WbdException e) {
			logger.error(e.getMessage());
		}
	}

	public void transformationLogIndent(int level) {
		transformationIndent = "   ".repeat(Math.max(level, 0));
	}

	/**
	 * Log and count an error.
	 */
	public void transformationError(String msg) {
		numErrors++;
		transformationLog("ERROR: " + msg);
		summaryLog("      ERROR: " + msg);
	}

	public void traceMsg(String msg) {
		transformationLog(msg);
	}

	/**
	 * Count the progress of a step: every &gt; 0 shows the count every that many calls, 0 counts
	 * silently, -1 shows the total as "&lt;count&gt; &lt;what&gt;" and starts a new count.
	 */
	public void logTransformationProgress(int every, String what) {
		if (every < 0) {
			summaryLog("      " + progressCount + " " + what);
			progressCount = 0;
			return;
		}
		progressCount++;
		if (every > 0 && progressCount % every == 0) {
			summaryLog("      ... " + progressCount + " " + what);
		}
	}

	public void closeTransformationLogfiles() {
		for (PrintWriter pw : transformationLogs.values()) {
			pw.close();
		}
		transformationLogs.clear();
	}
}
