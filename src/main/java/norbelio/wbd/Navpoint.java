package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A navigation point: a page, group, alias, info block, ajax zone... of a web design project.
 * <p>
 * Each navpoint hierarchy is stored in &lt;project&gt;/navpoints/&lt;rootId&gt;.xml (loaded by
 * WbdLibrary.checkNavpointsLoaded, written by saveToFile), one &lt;navpoint&gt; element per
 * navpoint, children nested inside their parent:
 * <pre>
 * &lt;navpoint&gt;
 *   &lt;id&gt;news&lt;/id&gt;               unique within the file; the loaded id is "&lt;rootId&gt;-news"
 *   &lt;type&gt;page&lt;/type&gt;             a NavpointType code: page, group, alias, info, ajaxZone...
 *   &lt;label&gt;News&lt;/label&gt;  &lt;newId&gt;3&lt;/newId&gt;
 *   &lt;pageWidget&gt;ttdemo.pages.News&lt;/pageWidget&gt;   &lt;childrenUseSamePage&gt;Y&lt;/childrenUseSamePage&gt;
 *   &lt;linkedNavpoint&gt;&lt;/linkedNavpoint&gt;             (the target of an alias, as a full id)
 *   &lt;url/&gt; &lt;fakeUrl/&gt; &lt;canonicalUrl/&gt; &lt;pageTitle/&gt; &lt;descriptionMetatag/&gt; &lt;keywordMetatag/&gt;
 *   &lt;useSSL/&gt; &lt;tileLeft/&gt; &lt;tileRight/&gt; &lt;tileAbove/&gt; &lt;tileBelow/&gt; &lt;manufacturers/&gt;
 *   &lt;categories/&gt; &lt;productIds/&gt; &lt;requiresLogin/&gt; &lt;temporarilyDisable/&gt; &lt;notes/&gt;
 *   &lt;onlyContainsAliases&gt;Y&lt;/onlyContainsAliases&gt;  (root only)
 *   &lt;properties&gt;&lt;name&gt;value&lt;/name&gt;&lt;/properties&gt;
 *   &lt;navpoint&gt;...&lt;/navpoint&gt;
 * &lt;/navpoint&gt;
 * </pre>
 * Flags are Y/N; missing elements are empty. The root navpoint takes the file name as its id.
 * Other files of a navpoint: page data &lt;project&gt;/pagedata/&lt;navpointId&gt;/&lt;section&gt;.xml, an
 * info block summary &lt;project&gt;/pagedata/&lt;navpointId&gt;/generate_summary.html, generation
 * errors &lt;project&gt;/generationErrors/&lt;navpointId&gt;.html. The generated page has the relative
 * path "navpoints/&lt;navpointId&gt;.jsp".
 */
public class Navpoint {

	private WbdLibrary project;
	private Navpoint parent;
	private Vector<Navpoint> children = new Vector<Navpoint>();

	private String id;
	private long newId;
	private NavpointType type;
	private String label;
	private String url;
	private String seoBooster;
	private String canonicalUrl;
	private String pageTitle;
	private String descriptionMetatag;
	private String keywordMetatag;
	private boolean useSSL;
	private String tileLeft;
	private String tileRight;
	private String tileAbove;
	private String tileBelow;
	private String categories;
	private String manufacturers;
	private String productIds;
	private String pageWidget;
	private boolean childrenUseSamePage;
	private boolean requiresLogin;
	private String notes;
	private boolean temporarilyDisable;
	private String linkedNavpoint;
	private Map<String, String> properties;
	private boolean onlyContainsAliases = false;

	/**
	 * Create a navpoint and add it to the children of its parent (if any).
	 */
	public Navpoint(WbdLibrary project, Navpoint parent, String id, long newId, NavpointType type, String label,
			String url, String seoBooster, String canonicalUrl, String pageTitle, String descriptionMetatag,
			String keywordMetatag, boolean useSSL, String tileLeft, String tileRight, String tileAbove,
			String tileBelow, String categories, String manufacturers, String productIds, String pageWidget,
			boolean childrenUseSamePage, boolean requiresLogin, String notes, boolean temporarilyDisable,
			String linkedNavpoint, Map<String, String> properties)
	{
		this.project = project;
		this.parent = parent;
		this.id = id;
		this.newId = newId;
		this.type = type;
		this.label = str(label);
		this.url = str(url);
		this.seoBooster = str(seoBooster);
		this.canonicalUrl = str(canonicalUrl);
		this.pageTitle = str(pageTitle);
		this.descriptionMetatag = str(descriptionMetatag);
		this.keywordMetatag = str(keywordMetatag);
		this.useSSL = useSSL;
		this.tileLeft = str(tileLeft);
		this.tileRight = str(tileRight);
		this.tileAbove = str(tileAbove);
		this.tileBelow = str(tileBelow);
		this.categories = str(categories);
		this.manufacturers = str(manufacturers);
		this.productIds = str(productIds);
		this.pageWidget = str(pageWidget);
		this.childrenUseSamePage = childrenUseSamePage;
		this.requiresLogin = requiresLogin;
		this.notes = str(notes);
		this.temporarilyDisable = temporarilyDisable;
		this.linkedNavpoint = str(linkedNavpoint);
		this.properties = (properties == null) ? new HashMap<String, String>() : properties;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	/**
	 * Create a new, empty page navpoint under parent (or a new root), with an unused id, showing
	 * the parent's page, and mark its hierarchy as changed.
	 */
	public Navpoint(WbdLibrary project, Navpoint parent) throws WbdException {
		this(project, parent, null, -1, NavpointType.PAGE, "", "", "", "", "", "", "", false, "", "", "", "",
				"", "", "", parent == null ? "" : parent.getFinalPageWidget(), false, false, "", false, "", null);
		if (parent == null) {
			// A new root, saved as navpoints/<id>.xml
			for (int i = 1; ; i++) {
				id = "navpoints" + i;
				if (project.findNavPoint(id, false) == null) {
					break;
				}
			}
		} else {
			Navpoint root = parent.getRoot();
			for (newId = root.highestNewId() + 1; ; newId++) {
				id = root.getId() + "-" + newId;
				if (project.findNavPoint(id, false) == null) {
					break;
				}
			}
		}
		markDirty();
	}

	private static String str(String s) {
		return (s == null) ? "" : s;
	}


	//---------------------------------------------------------------------------------------
	// Fields
	//---------------------------------------------------------------------------------------

	public WbdLibrary getProject() {
		return project;
	}

	public String getId() {
		return id;
	}

	public void setId_internal(String id) {
		this.id = id;
	}

	public long getNewId() {
		return newId;
	}

	public NavpointType getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = str(label);
	}

	public void setPageWidget(String pageWidget) {
		this.pageWidget = str(pageWidget);
	}

	public String getSeoBooster() {
		return seoBooster;
	}

	public String getCanonicalUrl() {
		return canonicalUrl;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public String getDescriptionMetatag() {
		return descriptionMetatag;
	}

	public String getKeywordMetatag() {
		return keywordMetatag;
	}

	public String getCategories() {
		return categories;
	}

	public String getManufacturers() {
		return manufacturers;
	}

	public String getNotes() {
		return notes;
	}

	public String getPageWidget() {
		return pageWidget;
	}

	/**
	 * The id of the navpoint an alias leads to, or "".
	 */
	public String getLinkedNavpoint() {
		return linkedNavpoint;
	}

	public boolean isTemporarilyDisabled() {
		return temporarilyDisable;
	}

	/**
	 * True if this hierarchy holds only aliases (flag of the root). Such hierarchies are not
	 * generated.
	 */
	public boolean isHierarchyOfAliases() {
		return getRoot().onlyContainsAliases;
	}

	public void setOnlyContainsAliases(boolean onlyContainsAliases) {
		this.onlyContainsAliases = onlyContainsAliases;
	}

	/**
	 * The page widget of the nearest ancestor whose children use the same page, or "".
	 */
	public String getInheritedPageWidget() {
		for (Navpoint p = parent; p != null; p = p.parent) {
			if (p.childrenUseSamePage) {
				return p.getFinalPageWidget();
			}
		}
		return "";
	}

	/**
	 * The page widget shown by this navpoint: its own, else the inherited one.
	 */
	public String getFinalPageWidget() {
		return pageWidget.equals("") ? getInheritedPageWidget() : pageWidget;
	}

	/**
	 * The value of a "%%name%%" variable in page titles and metatags: a temporary session value,
	 * else the search query ("query") or category ("category").
	 */
	private static String replaceVariables(XpcSecurity credentials, String text) {
		StringBuilder result = new StringBuilder();
		int pos;
		while ((pos = text.indexOf("%%")) >= 0) {
			int end = text.indexOf("%%", pos + 2);
			if (end < 0) {
				break;
			}
			String name = text.substring(pos + 2, end);
			String value = WbdSession.getTemporaryValue(credentials, name);
			if (value == null && name.equals("query")) {
				value = WbdSession.getQuery(credentials);
			} else if (value == null && name.equals("category")) {
				value = WbdSession.getCategoryNameFilter(credentials);
			}
			result.append(text.substring(0, pos)).append(str(value));
			text = text.substring(end + 2);
		}
		return result.append(text).toString();
	}

	public String getPageTitleWithVariablesReplaced(XpcSecurity credentials) {
		return replaceVariables(credentials, pageTitle);
	}

	public String getDescriptionMetatagWithVariablesReplaced(XpcSecurity credentials) {
		return replaceVariables(credentials, descriptionMetatag);
	}

	public String getKeywordMetatagWithVariablesReplaced(XpcSecurity credentials) {
		return replaceVariables(credentials, keywordMetatag);
	}


	//---------------------------------------------------------------------------------------
	// Hierarchy
	//---------------------------------------------------------------------------------------

	public Navpoint getParent() {
		return parent;
	}

	public Navpoint getRoot() {
		Navpoint np = this;
		while (np.parent != null) {
			np = np.parent;
		}
		return np;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * The children in display order (the live list).
	 */
	public Iterable<Navpoint> getChildren() {
		return children;
	}

	/**
	 * @param ignoreDisabledNavpoints	true to count only children that are not disabled
	 */
	public boolean hasChildren(boolean ignoreDisabledNavpoints) {
		for (Navpoint child : children) {
			if (!ignoreDisabledNavpoints || !child.isTemporarilyDisabled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The labels from the root down to this navpoint, e.g. "Site/Products/Bikes".
	 */
	public String getPath() {
		return (parent == null) ? label : parent.getPath() + "/" + label;
	}

	/**
	 * Reorder the children: the ids in the comma separated order string come first, in that
	 * order, followed by the other children in their current order.
	 */
	public void orderChildren(String order) {
		Vector<Navpoint> newOrder = new Vector<Navpoint>();
		String prefix = getRoot().getId() + "-";
		for (String childId : order.split(",")) {
			childId = childId.trim();
			for (Navpoint child : children) {
				if (!newOrder.contains(child) && (child.id.equals(childId) || child.id.equals(prefix + childId))) {
					newOrder.add(child);
				}
			}
		}
		for (Navpoint child : children) {
			if (!newOrder.contains(child)) {
				newOrder.add(child);
			}
		}
		children = newOrder;
	}

	/**
	 * Move this navpoint under newParent, at position index (-1 to append), and save the
	 * hierarchy.
	 */
	public void moveNavpoint(Navpoint newParent, int index) throws WbdException {
		for (Navpoint p = newParent; p != null; p = p.parent) {
			if (p == this) {
				throw new WbdException("Cannot move navpoint " + id + " inside itself");
			}
		}
		markDirty();
		parent.children.remove(this);
		parent = newParent;
		if (index < 0 || index > newParent.children.size()) {
			newParent.children.add(this);
		} else {
			newParent.children.add(index, this);
		}
		markDirty();
		project.saveNavpoints();
	}

	public void removeChild_internal(Navpoint child) {
		children.remove(child);
	}

	public void markDirty() throws WbdException {
		project.markNavpointHierarchyDirty(getRoot().getId());
	}


	//---------------------------------------------------------------------------------------
	// Saving
	//---------------------------------------------------------------------------------------

	/**
	 * The largest newId in this subtree, or -1 if there is none.
	 */
	public long highestNewId() {
		long highest = newId;
		for (Navpoint child : children) {
			highest = Math.max(highest, child.highestNewId());
		}
		return highest;
	}

	/**
	 * Number the navpoints of this subtree that have no newId yet, starting at next.
	 */
	public void setMissingNewIds(long next) {
		setMissingNewIds_recursive(next);
	}

	private long setMissingNewIds_recursive(long next) {
		if (newId < 0) {
			newId = next++;
		}
		for (Navpoint child : children) {
			next = child.setMissingNewIds_recursive(next);
		}
		return next;
	}

	/**
	 * Write this navpoint and its children as XML (see the format above). Navpoints without a
	 * newId get one, starting at nextNewId.
	 */
	public void saveToFile(PrintWriter pw, int indent, long nextNewId) {
		setMissingNewIds(nextNewId);
		String prefix = getRoot().getId() + "-";
		write(pw, indent, prefix);
	}

	private void write(PrintWriter pw, int indent, String idPrefix) {
		String ind = WbdWidgetController.indentStr(indent);
		pw.println(ind + "<navpoint>");
		writeElement(pw, ind, "id", id.startsWith(idPrefix) ? id.substring(idPrefix.length()) : id);
		writeElement(pw, ind, "type", type.getCode());
		writeElement(pw, ind, "label", label);
		writeElement(pw, ind, "newId", Long.toString(newId));
		writeElement(pw, ind, "url", url);
		writeElement(pw, ind, "fakeUrl", seoBooster);
		writeElement(pw, ind, "canonicalUrl", canonicalUrl);
		writeElement(pw, ind, "pageTitle", pageTitle);
		writeElement(pw, ind, "descriptionMetatag", descriptionMetatag);
		writeElement(pw, ind, "keywordMetatag", keywordMetatag);
		writeElement(pw, ind, "useSSL", useSSL ? "Y" : "");
		writeElement(pw, ind, "tileLeft", tileLeft);
		writeElement(pw, ind, "tileRight", tileRight);
		writeElement(pw, ind, "tileAbove", tileAbove);
		writeElement(pw, ind, "tileBelow", tileBelow);
		writeElement(pw, ind, "manufacturers", manufacturers);
		writeElement(pw, ind, "categories", categories);
		writeElement(pw, ind, "productIds", productIds);
		writeElement(pw, ind, "pageWidget", pageWidget);
		writeElement(pw, ind, "childrenUseSamePage", childrenUseSamePage ? "Y" : "");
		writeElement(pw, ind, "requiresLogin", requiresLogin ? "Y" : "");
		writeElement(pw, ind, "temporarilyDisable", temporarilyDisable ? "Y" : "");
		writeElement(pw, ind, "notes", notes);
		writeElement(pw, ind, "linkedNavpoint", linkedNavpoint);
		if (parent == null) {
			writeElement(pw, ind, "onlyContainsAliases", onlyContainsAliases ? "Y" : "");
		}
		if (!properties.isEmpty()) {
			pw.println(ind + " <properties>");
			for (Map.Entry<String, String> property : properties.entrySet()) {
				writeElement(pw, ind + " ", property.getKey(), property.getValue());
			}
			pw.println(ind + " </properties>");
		}
		for (Navpoint child : children) {
			child.write(pw, indent + 1, idPrefix);
		}
		pw.println(ind + "</navpoint>");
	}

	private static void writeElement(PrintWriter pw, String indent, String name, String value) {
		if (!value.equals("")) {
			pw.println(indent + " <" + name + ">" + XData.xmlFmt(value) + "</" + name + ">");
		}
	}


	//---------------------------------------------------------------------------------------
	// Files
	//---------------------------------------------------------------------------------------

	/**
	 * The page data XML file of one section of this navpoint's page data.
	 */
	public String getPagedataFilename(String section) throws WbdException {
		return project.getPagedataFolder() + "/" + id + "/" + section + ".xml";
	}

	/**
	 * The generated HTML of this info block navpoint.
	 */
	public String getInfoblockFilename(WbdSession.InfoblockGenerationMode mode) throws WbdException {
		return project.getPagedataFolder() + "/" + id + "/" + mode.name().toLowerCase() + ".html";
	}

	/**
	 * The file listing the errors of the last generation of a navpoint. It exists only when that
	 * generation had errors.
	 */
	public String getNavpointGenerationErrorFilename(String navpointId) {
		return project.getProjectFolder() + "/generationErrors/" + navpointId + ".html";
	}

	/**
	 * The path of this navpoint's generated page, relative to the generated site.
	 */
	public String getNavpointInitialUrl() {
		return "navpoints/" + id + ".jsp";
	}


	//---------------------------------------------------------------------------------------
	// Page widget and generation
	//---------------------------------------------------------------------------------------

	/**
	 * The final page widget, in the version the generator selects, or null.
	 */
	private WbdWidget findPageWidget(WbdGenerator generator) throws WbdException {
		String name = getFinalPageWidget();
		if (name.equals("")) {
			return null;
		}
		return generator.getProject().findWidget(generator, name);
	}

	/**
	 * A widget and its nested widgets, in tree order, including the zones it links to (as
	 * WbdWidget.getCodeInsertersRecursive does).
	 */
	private static void addWidgetTree(WbdGenerator generator, List<WbdWidget> list, WbdWidget widget) throws WbdException {
		if (list.contains(widget)) {
			return;
		}
		list.add(widget);
		WbdWidget linked = widget.findLinkedWidget(generator);
		if (linked != null && linked.getController().pagesCanOnlyReferenceThisWidget()) {
			addWidgetTree(generator, list, linked);
		}
		for (WbdChildIndex index : widget.getChildIndexes()) {
			WbdWidget child = widget.findChildByIndex(index);
			if (child != null) {
				addWidgetTree(generator, list, child);
			}
		}
	}

	/**
	 * The code inserters of a page: those of every widget in its tree.
	 */
	public static CodeInserterList getCodeInserters(WbdGenerator generator, WbdWidget pageWidget, UimData ud) throws WbdException {
		CodeInserterList list = new CodeInserterList();
		if (pageWidget != null) {
			pageWidget.getCodeInsertersRecursive(generator, ud, list, 0);
		}
		return list;
	}

	/**
	 * The page data sections read by the widgets of this navpoint's page, or null if it has no
	 * page widget.
	 */
	public PagedataSectionList widgetsPagedataSections(WbdGenerator generator) throws WbdException {
		WbdWidget page = findPageWidget(generator);
		if (page == null) {
			return null;
		}
		List<WbdWidget> widgets = new ArrayList<WbdWidget>();
		addWidgetTree(generator, widgets, page);
		PagedataSectionList list = new PagedataSectionList();
		for (WbdWidget widget : widgets) {
			if (widget.getController() instanceof UsesPageData) {
				String section = widget.getFinalProperty(generator, "pageDataSection");
				if (section != null && !section.equals("")) {
					list.add(new PageDataSection(section, widget));
				}
			}
		}
		return list;
	}

	/**
	 * Register the pages generated for this navpoint and its descendants, and the assets their
	 * widgets produce.
	 */
	public void registerAssetsProducedByThisNavpoint(WbdGenerator generator) throws WbdException {
		if (type.requiresGenerate() && !isTemporarilyDisabled()) {
			String path = getNavpointInitialUrl();
			generator.registerAsset(path, generator.placeForWidgetToStoreAsset(path), true, true, true);
			WbdWidget page = findPageWidget(generator);
			if (page != null) {
				List<WbdWidget> widgets = new ArrayList<WbdWidget>();
				addWidgetTree(generator, widgets, page);
				for (WbdWidget widget : widgets) {
					widget.getController().registerAssetsProducedByThisWidget(generator, widget);
				}
			}
			generator.logTransformationProgress(0, "navpoints");
		}
		for (Navpoint child : children) {
			child.registerAssetsProducedByThisNavpoint(generator);
		}
	}

	/**
	 * Generate the production JSP of this navpoint: the page widget's renderForJSP output (the
	 * page controller adds the productionHeader.jsp / productionFooter.jsp decorators). Errors
	 * go to WbdSession and, if there are any, to getNavpointGenerationErrorFilename.
	 *
	 * @param pageWidget	The page widget to use, or null for the navpoint's final page widget.
	 */
	public void generateProductionPage(WbdGenerator generator, UimHelper uh, WbdWidget pageWidget) throws WbdException {
		XpcSecurity credentials = uh.getCredentials();
		WbdSession.clearAll(credentials);
		WbdSession.setPageGenerationMode(credentials, WbdSession.PageGenerationMode.GENERATING_PRODUCTION_PAGE);
		WbdSession.setNavpointId(credentials, id);
		// No facet chosen yet (the search widgets read it, as on a page shown by RoutingUIM)
		WbdSession.setTemporaryValue(credentials, "dynamicFacetFilterQuery", "");
		if (!categories.equals("")) {
			WbdSession.setCategoryFilter(credentials, categories);
		}
		if (!manufacturers.equals("")) {
			WbdSession.setManufacturerFilter(credentials, manufacturers);
		}
		generator.setNavpointBeingGenerated(this);

		WbdRenderHelper rh = new WbdRenderHelper();
		try {
			WbdWidget page = (pageWidget != null) ? pageWidget : findPageWidget(generator);
			if (page == null) {
				WbdSession.addError(credentials, "Navpoint " + id, "Unknown page widget '" + getFinalPageWidget() + "'");
			} else {
				generator.setWidgetBeingGenerated(page);
				page.getController().renderForJSP(generator, page, uh, rh);
				generator.pageFinished();
			}
		} catch (Exception e) {
			WbdSession.addError(credentials, "Generating navpoint " + id + " (page " + getFinalPageWidget() + ")", e);
		}

		String webapp = generator.getWebappPath();
		String content = rh.toString().replace("$webapp", webapp.substring(0, webapp.length() - 1));
		writeFile(generator.fileForGeneratedPage(getNavpointInitialUrl()), content);

		File errorFile = new File(getNavpointGenerationErrorFilename(id));
		int numErrors = WbdSession.numErrors(credentials);
		if (numErrors > 0) {
			writeFile(errorFile, WbdSession.errorDump(credentials));
			generator.transformationError("Navpoint " + id + ": " + numErrors + " error(s), listed in " + errorFile.getAbsolutePath());
		} else {
			errorFile.delete();
		}
	}

	private static void writeFile(File file, String content) throws WbdException {
		file.getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			writer.write(content);
		} catch (IOException e) {
			throw new WbdException("Cannot write " + file.getAbsolutePath() + ": " + e);
		}
	}

	/**
	 * Report the references of this navpoint: its page widget and the navpoint it links to.
	 */
	public void findReferences(FindReferenceCallback callback) {
		if (!pageWidget.equals("")) {
			callback.referencesWidget(this, pageWidget);
		}
		if (!linkedNavpoint.equals("")) {
			callback.referencesNavpoint(this, linkedNavpoint);
		}
	}
}
