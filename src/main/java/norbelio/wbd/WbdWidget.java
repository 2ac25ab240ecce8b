package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.repository.NorbeLio;

/*
 * Stored widgets (the format read and written here):
 *
 * <project>/widgets/<package_with_underscores>/<ShortName>/<version>/   one directory per version;
 *     version = SHA-1 of the files, "scratch-<user>" while a user edits it
 *   conf.xml                 the widget tree, below
 *   status=<code>            optional status history (see WidgetStatusHistory); code is
 *                            scratch|pending|approved|deleted|moved; without it: approved
 *                            (scratch for a scratch version)
 *   parentVersion=<version>  optional: the version this one was copied from
 *   undo.xml.<n>, redo.xml.<n>   earlier and undone conf.xml files
 *   <ShortName>.css, snippet_*.html, ...   the widget's snippets and assets
 *
 * conf.xml:
 * <widget>
 *   <widgetClass>norbelio.wbd.ZoneWidget</widgetClass>  the controller class (required)
 *   <widgetType>root</widgetType>          root only, optional: root|primitive|silent_primitive|template
 *   <idWithinRootWidget>3</idWithinRootWidget>  nested widgets: unique id in the root (given if missing)
 *   <linkedWidget>toolbox.richText</linkedWidget>  optional: the widget this one is an instance of
 *   <backgroundColor>white</backgroundColor>  one element per property the controller defines
 *   <editableSnippet><name>X.css</name><theme>project</theme></editableSnippet>  optional
 *   <tab><label>..</label><url>..</url></tab>  optional extra designer tabs
 *   <cell><index>0</index> cell properties... <widget>..a child..</widget></cell>  containers only;
 *                                          zones have one cell (index "0" or no index)
 * </widget>
 */

/**
 * One node of a widget tree. A root node is one version of a stored widget; a nested node is
 * a child placed in a cell (WbdChildIndex) of its parent, stored in the root's conf.xml.
 */
public class WbdWidget implements Comparable<WbdWidget> {

	static Logger logger = LoggerFactory.getLogger(WbdWidget.class);

	private static final String CONFIG_FILENAME = "conf.xml";
	private static final String UNDO_PREFIX = "undo.xml.";
	private static final String REDO_PREFIX = "redo.xml.";
	private static final String STATUS_PREFIX = "status=";
	private static final String PARENT_VERSION_PREFIX = "parentVersion=";
	private static final String SCRATCH_PREFIX = "scratch-";
	private static final int MAX_DEPTH = 50;		// Deepest nesting or chain of links followed

	// Every node
	private WbdWidgetController controller;
	private String idWithinRootWidget = "";
	private String linkedWidget = null;
	private WbdPropertyList properties = new WbdPropertyList();
	private Map<WbdChildIndex, WbdWidget> children = new LinkedHashMap<WbdChildIndex, WbdWidget>();
	private WbdWidget parent = null;
	private WbdChildIndex indexInParent = null;
	private List<WbdEditableSnippet> editableSnippets = new ArrayList<WbdEditableSnippet>();
	private List<ExtraWidgetTab> extraTabs = new ArrayList<ExtraWidgetTab>();

	// Used on the root only
	private String fullyQualifiedName = null;
	private WbdLibrary project = null;
	private String version = "";
	private WbdWidgetStatus status = WbdWidgetStatus.APPROVED;
	private List<WidgetStatusHistory> statusHistory = new ArrayList<WidgetStatusHistory>();	// oldest first
	private String parentVersion = "";
	private WidgetType type = WidgetType.ROOT;
	private boolean dirty = false;
	private boolean loaded = false;		// Set once the version is part of a project

	private WbdWidget() {
	}

	/**
	 * A new, detached widget that is an instance of source: it links to source (or to the widget
	 * source links to) and gets copies of its properties and children.
	 */
	public WbdWidget(WbdWidget source) throws WbdException {
		String link = source.getLinkedWidgetName();
		linkedWidget = (link != null && !link.equals("")) ? link : source.fullPath();
		fullyQualifiedName = source.getFullyQualifiedName();
		copyFrom(source);
	}

	private void copyFrom(WbdWidget source) throws WbdException {
		controller = newController(source.controller.getClass().getName());
		controller.init(this);
		for (WbdProperty p : source.properties.getProperties()) {
			WbdProperty copy = p.cloneIt();
			if (copy != null) {
				copy.setDisplayMode(p.getDisplayMode());
				copy.setEditable(p.isEditable());
				copy.setSaveToFile(p.isSaveToFile());
				properties.defineProperty(copy);
			}
		}
		for (Map.Entry<WbdChildIndex, WbdWidget> entry : source.children.entrySet()) {
			WbdWidget child = new WbdWidget();
			child.idWithinRootWidget = entry.getValue().idWithinRootWidget;
			child.linkedWidget = entry.getValue().linkedWidget;
			child.copyFrom(entry.getValue());
			child.parent = this;
			child.indexInParent = entry.getKey();
			children.put(entry.getKey(), child);
		}
		editableSnippets.addAll(source.editableSnippets);
		extraTabs.addAll(source.extraTabs);
	}

	/**
	 * Load one version of a widget from its directory and add it to the project (replacing an
	 * already loaded object for the same version). A version without conf.xml (such as the
	 * pseudo-version a move leaves behind) gets the WbdObsoleteWidget controller.
	 * This runs while the project loads its widgets, so it looks up no other widget.
	 */
	public static WbdWidget loadWidgetIntoProject(WbdLibrary project, String fullyQualifiedName, String version) throws WbdException {
		String dir = project.getWidgetVersionFolder(fullyQualifiedName, version);
		WbdWidget w = new WbdWidget();
		w.project = project;
		w.fullyQualifiedName = fullyQualifiedName;
		w.version = version;
		w.readVersionFiles(dir);

		File config = new File(dir, CONFIG_FILENAME);
		if (config.exists()) {
			XNodes node;
			try (FileInputStream in = new FileInputStream(config)) {
				node = new XData(in, true).getNodes("/*");
			} catch (Exception e) {
				throw new WbdException("Error reading " + config.getAbsolutePath() + ": " + e);
			}
			node.next();
			String typeCode = node.getText("./widgetType").trim();
			if (!typeCode.equals("")) {
				try {
					w.type = WidgetType.valueOf(typeCode.toUpperCase());
				} catch (IllegalArgumentException e) {
					throw new WbdException("Unknown widget type '" + typeCode + "' in " + config.getAbsolutePath());
				}
			}
			WbdGenerator generator = new WbdGenerator(new VersionSelector_latest(), WbdGenerator.GenerationMode.DESIGN, project);
			w.loadFromXml(generator, node);
			List<WbdWidget> nested = w.subtree(null);
			nested.remove(w);
			giveIds(nested, nested, false);		// Nested widgets written without an id get one
		} else {
			w.controller = new WbdObsoleteWidget();
			w.controller.init(w);
		}
		w.loaded = true;
		project.addWidget_internal(w);
		return w;
	}

	/**
	 * Create a widget (and its children, through its controller) from a &lt;widget&gt; element.
	 * The caller attaches it to its parent with setParent.
	 */
	public static WbdWidget loadBasicPropertiesFromXml(WbdGenerator generator, XNodes node) throws WbdException {
		WbdWidget w = new WbdWidget();
		w.loadFromXml(generator, node);
		return w;
	}

	private void loadFromXml(WbdGenerator generator, XNodes node) throws WbdException {
		idWithinRootWidget = node.getText("./idWithinRootWidget").trim();
		String link = node.getText("./linkedWidget").trim();
		linkedWidget = link.equals("") ? null : link;
		controller = newController(node.getText("./widgetClass").trim());
		controller.init(this);
		try {
			XNodes snippets = node.getNodes("./editableSnippet");
			while (snippets.next()) {
				WbdEditableSnippet snippet = new WbdEditableSnippet(snippets.getText("./name"));
				XNodes themes = snippets.getNodes("./theme");
				while (themes.next()) {
					snippet.addTheme(themes.getText("."));
				}
				editableSnippets.add(snippet);
			}
			XNodes tabs = node.getNodes("./tab");
			while (tabs.next()) {
				extraTabs.add(new ExtraWidgetTab(tabs.getText("./label"), tabs.getText("./url")));
			}
		} catch (XDataException e) {
			throw new WbdException(e);
		}
		controller.loadPropertiesFromXml(generator, this, node);
	}

	/**
	 * An unknown controller class gives an obsolete widget, so the rest of the project still loads.
	 */
	private static WbdWidgetController newController(String className) {
		try {
			return (WbdWidgetController) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception | LinkageError e) {
			logger.error("Cannot create widget controller '" + className + "': " + e);
			return new WbdObsoleteWidget();
		}
	}

	/**
	 * Read the status and parentVersion files of a version directory.
	 */
	private void readVersionFiles(String dir) throws WbdException {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			throw new WbdException("Unknown widget version directory: " + dir);
		}
		status = isScratchWidget() ? WbdWidgetStatus.SCRATCH : WbdWidgetStatus.APPROVED;
		for (File file : files) {
			String name = file.getName();
			if (name.startsWith(STATUS_PREFIX)) {
				status = statusFromCode(name.substring(STATUS_PREFIX.length()));
				statusHistory = readStatusHistory(file);
			} else if (name.startsWith(PARENT_VERSION_PREFIX)) {
				parentVersion = name.substring(PARENT_VERSION_PREFIX.length());
			}
		}
	}

	private static WbdWidgetStatus statusFromCode(String code) throws WbdException {
		try {
			return WbdWidgetStatus.valueOf(code.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new WbdException("Unknown widget status: " + code);
		}
	}

	private static List<WidgetStatusHistory> readStatusHistory(File file) throws WbdException {
		List<WidgetStatusHistory> list = new ArrayList<WidgetStatusHistory>();
		if (file.length() == 0) {
			return list;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			XNodes entries = new XData(in, true).getNodes("/*/statusHistory");
			while (entries.next()) {
				WidgetStatusHistory history = new WidgetStatusHistory(statusFromCode(entries.getText("./status")));
				String time = entries.getText("./timeChanged").trim();
				history.setChangeTime(time.equals("") ? 0 : Long.parseLong(time));
				history.setComments(entries.getText("./comment"));
				history.setUserName(entries.getText("./userCode"));
				history.setIpAddress(entries.getText("./ipAddress"));
				list.add(history);
			}
		} catch (WbdException e) {
			throw e;
		} catch (Exception e) {
			throw new WbdException("Error reading " + file.getAbsolutePath() + ": " + e);
		}
		return list;
	}


	/*
	 * Tree structure and identity
	 */

	public WbdWidgetController getController() {
		return controller;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public WbdWidget getRoot() {
		WbdWidget w = this;
		while (w.parent != null) {
			w = w.parent;
		}
		return w;
	}

	public WbdWidget getParent() {
		return parent;
	}

	/**
	 * The nesting depth: 0 for the root.
	 */
	public int getDepth() {
		int depth = 0;
		for (WbdWidget w = parent; w != null; w = w.parent) {
			depth++;
		}
		return depth;
	}

	/**
	 * Place this widget in a cell of a new parent (replacing any child there), or detach it when
	 * the parent is null. Widgets placed without an id, or with an id already used in a loaded
	 * widget, get a new id.
	 */
	public void setParent(WbdWidget newParent, WbdChildIndex index) throws WbdException {
		WbdWidget oldRoot = getRoot();
		if (parent != null && parent.children.get(indexInParent) == this) {
			parent.children.remove(indexInParent);
		}
		if (newParent == null) {
			if (parent != null) {
				// Detached: it keeps a name telling where it came from
				fullyQualifiedName = oldRoot.fullyQualifiedName + (idWithinRootWidget.equals("") ? "" : "@" + idWithinRootWidget);
			}
			parent = null;
			indexInParent = null;
			return;
		}
		for (WbdWidget w = newParent; w != null; w = w.parent) {
			if (w == this) {
				throw new WbdException("A widget cannot be placed inside itself: " + fullPath());
			}
		}
		parent = newParent;
		indexInParent = index;
		fullyQualifiedName = null;
		WbdWidget replaced = newParent.children.put(index, this);
		if (replaced != null && replaced != this) {
			replaced.parent = null;
			replaced.indexInParent = null;
		}

		// In a loaded widget, the placed widgets get ids of their own where needed
		WbdWidget root = getRoot();
		if (root.loaded) {
			giveIds(subtree(null), root.subtree(this), true);
		}
	}

	/**
	 * Give the widgets without an id (and, if renumberDuplicates, those whose id is already used)
	 * the next free number.
	 */
	private static void giveIds(List<WbdWidget> widgets, List<WbdWidget> others, boolean renumberDuplicates) {
		Set<String> used = new HashSet<String>();
		for (WbdWidget w : others) {
			used.add(w.idWithinRootWidget);
		}
		for (WbdWidget w : widgets) {
			if (w.idWithinRootWidget.equals("") || (renumberDuplicates && used.contains(w.idWithinRootWidget))) {
				w.idWithinRootWidget = nextFreeId(used);
			}
			used.add(w.idWithinRootWidget);
		}
	}

	/**
	 * This widget and its descendants (parents before children), leaving out the subtree of skip.
	 */
	private List<WbdWidget> subtree(WbdWidget skip) {
		List<WbdWidget> list = new ArrayList<WbdWidget>();
		addSubtree(this, skip, list);
		return list;
	}

	private static void addSubtree(WbdWidget w, WbdWidget skip, List<WbdWidget> list) {
		if (w == skip) {
			return;
		}
		list.add(w);
		for (WbdWidget child : w.children.values()) {
			addSubtree(child, skip, list);
		}
	}

	private static String nextFreeId(Set<String> used) {
		int max = 0;
		for (String id : used) {
			try {
				max = Math.max(max, Integer.parseInt(id));
			} catch (NumberFormatException e) {
				// Not a number
			}
		}
		return "" + (max + 1);
	}

	/**
	 * @return the child in a cell, or null.
	 */
	public WbdWidget findChildByIndex(WbdChildIndex index) {
		return (index == null) ? null : children.get(index);
	}

	/**
	 * The cells that hold a child, in the order the children were placed.
	 */
	public Iterable<WbdChildIndex> getChildIndexes() {
		return new ArrayList<WbdChildIndex>(children.keySet());
	}

	/**
	 * @return the descendant with this id within the root, or null.
	 */
	public WbdWidget findDescendant(String id) {
		for (WbdWidget w : subtree(null)) {
			if (w != this && w.idWithinRootWidget.equals(id)) {
				return w;
			}
		}
		return null;
	}

	public String getIdWithinRootWidget() {
		return idWithinRootWidget;
	}

	public void setIdWithinRootWidget(int id) {
		idWithinRootWidget = "" + id;
	}

	/**
	 * Find widgets with the same id within the root, and give them new ids.
	 *
	 * @return null if all was well, else HTML describing the repairs. The root is saved if the
	 * user may edit it.
	 */
	public String checkWidgetHierarchy(WbdGenerator generator, UimHelper uh) throws WbdException {
		WbdWidget root = getRoot();
		Set<String> used = new HashSet<String>();
		List<WbdWidget> repairs = new ArrayList<WbdWidget>();
		for (WbdWidget w : root.subtree(null)) {
			if (w != root && (w.idWithinRootWidget.equals("") || !used.add(w.idWithinRootWidget))) {
				repairs.add(w);
			}
		}
		if (repairs.isEmpty()) {
			return null;
		}
		StringBuilder html = new StringBuilder();
		for (WbdWidget w : repairs) {
			String oldId = w.idWithinRootWidget;
			w.idWithinRootWidget = nextFreeId(used);
			used.add(w.idWithinRootWidget);
			html.append("Duplicate id '" + XData.htmlString(oldId) + "' ("
					+ XData.htmlString(w.controller.getClass().getSimpleName()) + ") changed to "
					+ w.idWithinRootWidget + "<br/>");
		}
		root.dirty = true;
		if (root.mayEdit(uh)) {
			root.saveIfRequired(generator);
		}
		return html.toString();
	}

	/**
	 * The root's name, e.g. "com.example.Page" (a detached widget keeps the name it had).
	 */
	public String getFullyQualifiedName() {
		return getRoot().fullyQualifiedName;
	}

	public String getShortName() {
		String name = nameWithoutNestedId();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public String getPackageName() {
		String name = nameWithoutNestedId();
		int pos = name.lastIndexOf('.');
		return (pos < 0) ? "" : name.substring(0, pos);
	}

	private String nameWithoutNestedId() {
		String name = getFullyQualifiedName();
		if (name == null) {
			return "";
		}
		int pos = name.indexOf('@');
		return (pos < 0) ? name : name.substring(0, pos);
	}

	/**
	 * e.g. "com.example.Page" for a root, or "com.example.Page@3" for a nested widget.
	 */
	public String fullPath() {
		return new WidgetId(this).fullPath();
	}

	/**
	 * Alphabetical by path, then by version.
	 */
	@Override
	public int compareTo(WbdWidget other) {
		int rv = fullPath().compareTo(other.fullPath());
		return (rv != 0) ? rv : getVersion().compareTo(other.getVersion());
	}

	/**
	 * Normalise a reference to a widget to its fully qualified name: any prefix ("lib!"), nested
	 * id, index or property is removed, and underscores in the package become dots.
	 */
	public static String checkFullyQualifiedWidgetName(String name) {
		if (name == null) {
			return null;
		}
		String s = name.trim();
		s = s.substring(s.indexOf('!') + 1);
		for (char c : new char[] { '#', '[', '@' }) {
			int pos = s.indexOf(c);
			if (pos >= 0) {
				s = s.substring(0, pos);
			}
		}
		int pos = s.lastIndexOf('.');
		if (pos > 0) {
			s = s.substring(0, pos).replace('_', '.') + s.substring(pos);
		}
		return s;
	}

	public static String getRequestHandlerId(String fullyQualifiedWidgetName, String method) {
		return fullyQualifiedWidgetName + ":" + method;
	}

	/**
	 * The id of the navpoint that WbdLibrary.checkAutomaticNavpointExistsIfRequired creates for
	 * this widget.
	 */
	public String automaticNavpointId() throws WbdException {
		return getProject().getProjectName() + "-" + controller.getAutoNavpointGroup() + "-"
				+ checkFullyQualifiedWidgetName(getFullyQualifiedName());
	}


	/*
	 * Links to other widgets
	 */

	/**
	 * @return the widget this one is an instance of, or null if it is not linked.
	 */
	public String getLinkedWidgetName() {
		return linkedWidget;
	}

	/**
	 * @return the linked widget (looked up in the generator's project, then in this widget's
	 * project), or null if there is none or it is not found.
	 */
	public WbdWidget findLinkedWidget(WbdGenerator generator) throws WbdException {
		if (linkedWidget == null || linkedWidget.equals("")) {
			return null;
		}
		WidgetId id = new WidgetId(linkedWidget);
		WbdLibrary generatorProject = generator.getProject();
		WbdWidget linked = (generatorProject == null) ? null : generatorProject.findWidget(generator, id);
		if (linked == null && getProject() != null && getProject() != generatorProject) {
			linked = getProject().findWidget(generator, id);
		}
		return linked;
	}

	/**
	 * Follow the links to the widget that has the snippets, definitions and icon: this widget if
	 * it is not linked.
	 */
	public WbdWidget findPrimitiveWidget(WbdGenerator generator) throws WbdException {
		WbdWidget w = this;
		for (int i = 0; i < MAX_DEPTH; i++) {
			if (w.linkedWidget == null || w.linkedWidget.equals("")) {
				return w;
			}
			WbdWidget linked = w.findLinkedWidget(generator);
			if (linked == null) {
				throw new WbdException("Unknown widget " + w.linkedWidget + ", linked from " + w.fullPath());
			}
			w = linked;
		}
		throw new WbdException("Circular links between widgets, starting at " + fullPath());
	}

	private WbdWidget linkedWidgetAt(WbdGenerator generator, int depth) throws WbdException {
		if (depth > MAX_DEPTH) {
			throw new WbdException("Circular links between widgets, at " + fullPath());
		}
		return findLinkedWidget(generator);
	}

	/**
	 * Tell the callback about every link and widget/navpoint property in this widget and its
	 * descendants.
	 */
	public void findReferences(FindReferenceCallback callback) {
		for (WbdWidget w : subtree(null)) {
			if (w.linkedWidget != null && !w.linkedWidget.equals("")) {
				callback.referencesWidget(w, w.linkedWidget);
			}
			for (WbdProperty p : w.properties.getProperties()) {
				p.findReferences(w, callback);
			}
		}
	}

	/**
	 * Point links and link properties to oldPath (or to widgets nested in it) at newPath instead.
	 */
	public void replaceReferenceRecursive(String oldPath, String newPath) {
		boolean changed = false;
		for (WbdWidget w : subtree(null)) {
			String replaced = replacePath(w.linkedWidget, oldPath, newPath);
			if (replaced != null) {
				w.linkedWidget = replaced;
				changed = true;
			}
			for (WbdProperty p : w.properties.getProperties()) {
				replaced = replacePath(p.getValue(), oldPath, newPath);
				if (p instanceof WbdLinkWidgetProperty && replaced != null) {
					p.setValue(replaced);
					changed = true;
				}
			}
		}
		if (changed) {
			setDirty();
		}
	}

	private static String replacePath(String value, String oldPath, String newPath) {
		if (value == null) {
			return null;
		} else if (value.equals(oldPath)) {
			return newPath;
		} else if (value.startsWith(oldPath + "@")) {
			return newPath + value.substring(oldPath.length());
		}
		return null;
	}


	/*
	 * Properties
	 */

	public WbdPropertyList getProperties() {
		return properties;
	}

	/**
	 * An index whose string is "" means the widget itself, as null does.
	 */
	private static WbdChildIndex norm(WbdChildIndex index) {
		return (index == null || index.getIndexStr().equals("")) ? null : index;
	}

	private static boolean sameIndex(WbdChildIndex index1, WbdChildIndex index2) {
		return (norm(index1) == null) ? norm(index2) == null : index1.equals(norm(index2));
	}

	/**
	 * Add a property, replacing one with the same name and index.
	 */
	public void defineProperty(WbdProperty property) {
		properties.defineProperty(property);
	}

	/**
	 * Define a property that is shown only in debug mode and never saved.
	 */
	public void defineDebugProperty(WbdLabelProperty property) {
		property.setDisplayMode(WbdProperty.DisplayMode.DEBUG_ONLY);
		property.setSaveToFile(false);
		properties.defineProperty(property);
	}

	/**
	 * Define a property that is never shown, but saved.
	 */
	public void defineHiddenProperty(WbdStringProperty property) {
		property.setDisplayMode(WbdProperty.DisplayMode.HIDE);
		properties.defineProperty(property);
	}

	/**
	 * @return this widget's own value of a property, or null if it has no such property.
	 */
	public String getProperty(String name, WbdChildIndex index) throws WbdException {
		return properties.getPropertyValue(name, norm(index));
	}

	public boolean propertyDefined(String name, WbdChildIndex index) {
		return properties.getPropertyObject(name, norm(index)) != null;
	}

	/**
	 * Set a property, defining it as a string property if it does not exist. The caller marks
	 * the root dirty when the change is to be saved.
	 */
	public void setProperty(String name, WbdChildIndex index, String value) {
		WbdProperty p = properties.getPropertyObject(name, norm(index));
		if (p == null) {
			properties.defineProperty(new WbdStringProperty(name, norm(index), name, value));
		} else {
			p.setValue(value);
		}
	}

	/**
	 * The same as setProperty; used while loading.
	 */
	public void setPropertyWhileLoading(String name, WbdChildIndex index, String value) {
		setProperty(name, index, value);
	}

	/**
	 * Remove every property of a cell (or of the widget itself, for a null index).
	 */
	public void removeAllProperties(WbdChildIndex index) {
		WbdPropertyList newList = new WbdPropertyList();
		for (WbdProperty p : properties.getProperties()) {
			if (!sameIndex(p.getIndex(), index)) {
				newList.defineProperty(p);
			}
		}
		properties = newList;
	}

	/**
	 * The names of the properties of a cell (null: of the widget), in definition order, followed
	 * if includeLinked is set by those only the linked widgets have.
	 */
	public Iterable<String> getPropertyNames(WbdGenerator generator, boolean includeLinked, WbdChildIndex index) throws WbdException {
		List<String> names = new ArrayList<String>();
		WbdWidget w = this;
		for (int depth = 0; w != null; depth++) {
			for (WbdProperty p : w.properties.getProperties()) {
				if (sameIndex(p.getIndex(), index) && !names.contains(p.getName())) {
					names.add(p.getName());
				}
			}
			w = includeLinked ? w.linkedWidgetAt(generator, depth) : null;
		}
		return names;
	}

	/**
	 * @return the property of this widget, else of the widgets it links to, or null.
	 */
	public WbdProperty findNestedProperty(WbdGenerator generator, String name, WbdChildIndex index) throws WbdException {
		WbdWidget w = this;
		for (int depth = 0; w != null; depth++) {
			WbdProperty p = w.properties.getPropertyObject(name, norm(index));
			if (p != null) {
				return p;
			}
			w = w.linkedWidgetAt(generator, depth);
		}
		return null;
	}

	/**
	 * The value of a property of the widget: its own value if not empty, else the value from the
	 * widget it links to, and so on. Null if nothing defines it.
	 */
	public String getFinalProperty(WbdGenerator generator, String name) throws WbdException {
		String value = null;
		WbdWidget w = this;
		for (int depth = 0; w != null; depth++) {
			String v = w.getProperty(name, null);
			if (v != null && !v.equals("")) {
				return v;
			}
			if (value == null) {
				value = v;
			}
			w = w.linkedWidgetAt(generator, depth);
		}
		return value;
	}

	/**
	 * As getFinalProperty, but defaultValue when nothing defines the property.
	 */
	public String getOptionalProperty(WbdGenerator generator, String name, String defaultValue) throws WbdException {
		String value = getFinalProperty(generator, name);
		return (value == null) ? defaultValue : value;
	}

	public Iterable<WbdEditableSnippet> getEditableSnippets() {
		return editableSnippets;
	}

	public Iterable<ExtraWidgetTab> getExtraTabs() {
		return extraTabs;
	}


	/*
	 * Versions, status and the version directory (all kept on the root)
	 */

	public WbdLibrary getProject() {
		return getRoot().project;
	}

	/**
	 * Move the version into another project; null takes it out of its project.
	 */
	public void setProject(WbdLibrary newProject) throws WbdException {
		WbdWidget root = getRoot();
		if (root.project != null && root.project != newProject) {
			root.project.removeWidget_internal(root);
		}
		root.project = newProject;
		if (newProject != null) {
			newProject.addWidget_internal(root);
		}
	}

	/**
	 * The version directory name, or "" for a widget not stored in a project.
	 */
	public String getVersion() {
		return getRoot().version;
	}

	public String getWidgetVersionDirectory() throws WbdException {
		WbdWidget root = getRoot();
		if (root.project == null) {
			throw new WbdException("Widget " + fullPath() + " is not part of a project");
		}
		return root.project.getWidgetVersionFolder(root.fullyQualifiedName, root.version);
	}

	public WidgetType getType() {
		return getRoot().type;
	}

	public void setType(WidgetType type) {
		getRoot().type = type;
	}

	public void setDirty() {
		getRoot().dirty = true;
	}

	/**
	 * @return the version this one was copied from, or "".
	 */
	public String getParentVersion() {
		return getRoot().parentVersion;
	}

	/**
	 * Set the parent version, and its marker file parentVersion=&lt;version&gt;.
	 */
	public void setParentVersion(String newParentVersion) throws WbdException {
		WbdWidget root = getRoot();
		root.parentVersion = (newParentVersion == null) ? "" : newParentVersion;
		File dir = new File(getWidgetVersionDirectory());
		deleteFiles(dir, PARENT_VERSION_PREFIX);
		if (!root.parentVersion.equals("")) {
			writeFile(new File(dir, PARENT_VERSION_PREFIX + root.parentVersion), root.parentVersion + "\n");
		}
	}

	public WbdWidgetStatus getStatus() {
		return getRoot().status;
	}

	/**
	 * Deleted, or moved away.
	 */
	public boolean isDeleted() {
		WbdWidgetStatus s = getStatus();
		return s == WbdWidgetStatus.DELETED || s == WbdWidgetStatus.MOVED;
	}

	/**
	 * The status history, newest first. It is never empty.
	 */
	public List<WidgetStatusHistory> getStatusHistory() {
		WbdWidget root = getRoot();
		List<WidgetStatusHistory> list = new ArrayList<WidgetStatusHistory>();
		for (WidgetStatusHistory h : root.statusHistory) {
			list.add(0, h);
		}
		if (list.isEmpty()) {
			list.add(new WidgetStatusHistory(root.status));
		}
		return list;
	}

	/**
	 * Change the status, adding an entry to the history and rewriting the status file.
	 */
	public void setStatus(WbdWidgetStatus newStatus, String comment, String ipAddress, String userName) throws WbdException {
		WbdWidget root = getRoot();
		WidgetStatusHistory history = new WidgetStatusHistory(newStatus);
		history.setComments(comment);
		history.setChangeTime(System.currentTimeMillis());
		history.setIpAddress(ipAddress);
		history.setUserName(userName);
		root.statusHistory.add(history);
		root.status = newStatus;

		File dir = new File(getWidgetVersionDirectory());
		deleteFiles(dir, STATUS_PREFIX);
		StringBuilder xml = new StringBuilder("<widgetStatus>\n");
		for (WidgetStatusHistory h : root.statusHistory) {
			xml.append(h.xmlElement());
		}
		xml.append("</widgetStatus>\n");
		writeFile(new File(dir, STATUS_PREFIX + newStatus.getCode()), xml.toString());
	}

	/**
	 * The latest status comment, or "".
	 */
	public String getWidgetSummary() {
		List<WidgetStatusHistory> history = getRoot().statusHistory;
		return history.isEmpty() ? "" : history.get(history.size() - 1).getComments();
	}

	/**
	 * When the version's conf.xml last changed, as text.
	 */
	public String updateTime() throws WbdException {
		File config = new File(getWidgetVersionDirectory(), CONFIG_FILENAME);
		if (!config.exists()) {
			return "-";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(config.lastModified()));
	}

	public boolean isScratchWidget() {
		return getRoot().version.startsWith(SCRATCH_PREFIX);
	}

	/**
	 * @return the user whose scratch version this is, or "".
	 */
	public String getScratchUser() {
		return isScratchWidget() ? getRoot().version.substring(SCRATCH_PREFIX.length()) : "";
	}

	/**
	 * The name of the current user's scratch version of any widget.
	 */
	public static String myScratchVersion(UimData ud) {
		return SCRATCH_PREFIX + ud.getCredentials().getUserName();
	}

	/**
	 * Only the user's own scratch version may be changed.
	 */
	public boolean mayEdit(UimData ud) {
		return isScratchWidget() && getScratchUser().equals(ud.getCredentials().getUserName());
	}


	/*
	 * Saving, with undo and redo
	 */

	/**
	 * Write this widget's &lt;widget&gt; element; its controller writes the properties and children.
	 */
	public void saveToFile(WbdGenerator generator, PrintWriter pw, int indent) throws WbdException {
		String pad = WbdWidgetController.indentStr(indent);
		String pad1 = WbdWidgetController.indentStr(indent + 1);
		pw.println(pad + "<widget>");
		pw.println(pad1 + "<widgetClass>" + XData.xmlFmt(controller.getClass().getName()) + "</widgetClass>");
		if (parent == null && type != WidgetType.ROOT) {
			pw.println(pad1 + "<widgetType>" + type.name().toLowerCase() + "</widgetType>");
		}
		if (!idWithinRootWidget.equals("")) {
			pw.println(pad1 + "<idWithinRootWidget>" + XData.xmlFmt(idWithinRootWidget) + "</idWithinRootWidget>");
		}
		if (linkedWidget != null && !linkedWidget.equals("")) {
			pw.println(pad1 + "<linkedWidget>" + XData.xmlFmt(linkedWidget) + "</linkedWidget>");
		}
		controller.writeProperties(generator, this, pw, indent + 1);
		pw.println(pad + "</widget>");
	}

	/**
	 * If the root has changed, keep its conf.xml as the newest undo.xml.&lt;n&gt;, write the new
	 * conf.xml and forget the redo files.
	 */
	public void saveIfRequired(WbdGenerator generator) throws WbdException {
		WbdWidget root = getRoot();
		if (!root.dirty) {
			return;
		}
		StringWriter buf = new StringWriter();
		PrintWriter pw = new PrintWriter(buf);
		pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		root.saveToFile(generator, pw, 0);
		pw.flush();

		File dir = new File(getWidgetVersionDirectory());
		File config = new File(dir, CONFIG_FILENAME);
		if (config.exists()) {
			rename(config, new File(dir, UNDO_PREFIX + (highestNumber(dir, UNDO_PREFIX) + 1)));
		}
		writeFile(config, buf.toString());
		deleteFiles(dir, REDO_PREFIX);
		root.dirty = false;
	}

	public boolean canUndo() throws WbdException {
		return highestNumber(new File(getWidgetVersionDirectory()), UNDO_PREFIX) > 0;
	}

	public boolean canRedo() throws WbdException {
		return highestNumber(new File(getWidgetVersionDirectory()), REDO_PREFIX) > 0;
	}

	/**
	 * conf.xml becomes the newest redo file, and the newest undo file becomes conf.xml.
	 * The caller then reloads the version.
	 */
	public void moveConfigFilesForUndo() throws WbdException {
		swapConfigFiles(UNDO_PREFIX, REDO_PREFIX);
	}

	/**
	 * conf.xml becomes the newest undo file, and the newest redo file becomes conf.xml.
	 */
	public void moveConfigFilesForRedo() throws WbdException {
		swapConfigFiles(REDO_PREFIX, UNDO_PREFIX);
	}

	private void swapConfigFiles(String fromPrefix, String toPrefix) throws WbdException {
		File dir = new File(getWidgetVersionDirectory());
		int from = highestNumber(dir, fromPrefix);
		if (from == 0) {
			return;
		}
		File config = new File(dir, CONFIG_FILENAME);
		rename(config, new File(dir, toPrefix + (highestNumber(dir, toPrefix) + 1)));
		rename(new File(dir, fromPrefix + from), config);
	}

	/**
	 * The highest n of the files prefix + n in a directory, or 0.
	 */
	private static int highestNumber(File dir, String prefix) {
		int highest = 0;
		String[] names = dir.list();
		for (String name : (names == null) ? new String[0] : names) {
			if (name.startsWith(prefix)) {
				try {
					highest = Math.max(highest, Integer.parseInt(name.substring(prefix.length())));
				} catch (NumberFormatException e) {
					// Not one of ours
				}
			}
		}
		return highest;
	}

	private static void rename(File from, File to) throws WbdException {
		if (!from.renameTo(to)) {
			throw new WbdException("Could not rename " + from.getAbsolutePath() + " to " + to.getName());
		}
	}

	private static void deleteFiles(File dir, String prefix) {
		File[] files = dir.listFiles();
		for (File f : (files == null) ? new File[0] : files) {
			if (f.getName().startsWith(prefix)) {
				f.delete();
			}
		}
	}

	private static void writeFile(File file, String content) throws WbdException {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			out.write(content);
		} catch (IOException e) {
			throw new WbdException("Could not write " + file.getAbsolutePath() + ": " + e);
		}
	}


	/*
	 * Snippets and other files
	 */

	/**
	 * The path of a snippet in the primitive widget's version directory or, with a theme, of the
	 * theme's version of it: &lt;themes dir&gt;/&lt;themeName&gt;.&lt;themeValue&gt;,&lt;snippet&gt;. The
	 * "project" theme is kept in the project it names.
	 */
	public String getSnippetPath(WbdGenerator generator, String snippetName, String themeName, String themeValue) throws WbdException {
		WbdWidget primitive = findPrimitiveWidget(generator);
		if (themeName == null || themeName.equals("")) {
			return primitive.getWidgetVersionDirectory() + "/" + snippetName;
		}
		WbdLibrary themeProject = themeName.equals("project") ? WbdCache.getProject(themeValue) : null;
		if (themeProject == null) {
			themeProject = generator.getProject();
		}
		return themeProject.getThemeVersionFolder(primitive.getFullyQualifiedName(), null)
				+ "/" + themeName + "." + themeValue + "," + snippetName;
	}

	/**
	 * The path of a file of this widget: in the primitive widget's directory, in this root's
	 * directory (LAYOUT_WIDGET), or the generator project's own version of it if there is one
	 * (THEMEABLE).
	 */
	public String miscellaneousFilePath(WbdGenerator generator, Snippet.SnippetLocation location, String name) throws WbdException {
		if (location == Snippet.SnippetLocation.LAYOUT_WIDGET) {
			return getWidgetVersionDirectory() + "/" + name;
		}
		WbdLibrary p = generator.getProject();
		if (location == Snippet.SnippetLocation.THEMEABLE && p != null
				&& p.getProjectType() == WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT) {
			String path = getSnippetPath(generator, name, "project", p.getProjectName());
			if (new File(path).exists()) {
				return path;
			}
		}
		return getSnippetPath(generator, name, null, null);
	}

	public String loadMiscellaneousFile(WbdGenerator generator, Snippet.SnippetLocation location, String name) throws WbdException {
		File file = new File(miscellaneousFilePath(generator, location, name));
		if (!file.exists()) {
			throw new WbdException("Missing file " + name + " of widget " + fullPath() + ": " + file.getAbsolutePath());
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new WbdException("Error reading " + file.getAbsolutePath() + ": " + e);
		}
	}

	/**
	 * The newest time (ms) of the files of this version and, up to depth levels, of its linked
	 * widget and children.
	 */
	public long lastModified(WbdGenerator generator, int depth) throws WbdException {
		long time = 0;
		if (getProject() != null) {
			File[] files = new File(getWidgetVersionDirectory()).listFiles();
			for (File f : (files == null) ? new File[0] : files) {
				time = Math.max(time, f.lastModified());
			}
		}
		if (depth > 0) {
			WbdWidget linked = findLinkedWidget(generator);
			if (linked != null) {
				time = Math.max(time, linked.lastModified(generator, depth - 1));
			}
			for (WbdWidget child : children.values()) {
				time = Math.max(time, child.lastModified(generator, depth - 1));
			}
		}
		return time;
	}

	/**
	 * The name of the thumbnail image of a widget version.
	 */
	public static String thumbnailImageFile(String fullPath, String version) {
		return fullPath + "_" + version + ".png";
	}

	/**
	 * The thumbnail image's file, in the web app's thumbnails directory.
	 */
	public static String thumbnailPath(String fullPath, String version) {
		return new File(NorbeLio.getWebappsDir(), NorbeLio.getWebapp() + "/thumbnails/" + thumbnailImageFile(fullPath, version)).getPath();
	}


	/*
	 * Rendering
	 */

	/**
	 * Render in the layout editor, inside an element the designer can select (and, below the
	 * root, drag) by its location.
	 */
	public void renderForDesignerWithWrapper(WbdGenerator generator, UimData ud, WbdRenderHelper rh) throws WbdException {
		String path = fullPath();
		rh.append("<div class=\"designer-widget" + (isRoot() ? "" : " designer-draggable")
				+ "\" id=\"" + path + "\" location=\"" + path + "\">");
		controller.renderForDesigner(generator, this, ud, rh);
		rh.append("</div>");
	}

	/**
	 * Render the JSP code, turning any failure into a WbdException naming this widget.
	 */
	public void renderForJSPWithWrapper(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh) throws WbdException {
		try {
			controller.renderForJSP(generator, this, uh, rh);
		} catch (WbdException e) {
			throw e;
		} catch (Exception e) {
			throw new WbdException("Error rendering widget " + fullPath() + ": " + e);
		}
	}

	/**
	 * One entry of a library toolbox.
	 */
	public void renderForToolbox(WbdGenerator generator, WbdRenderHelper rh) throws WbdException {
		rh.renderLibraryRow(fullPath(), controller.toolboxIcon(generator, this),
				XData.htmlString(getShortName()), controller.toolboxDescription(generator, this));
	}

	/**
	 * Collect the code inserters of this widget, its descendants and the zones they refer to.
	 */
	public void getCodeInsertersRecursive(WbdGenerator generator, UimData ud, CodeInserterList codeInserterList, int depth) throws WbdException {
		if (depth > MAX_DEPTH) {
			throw new WbdException("Widgets nested too deeply at " + fullPath());
		}
		controller.getCodeInserters(generator, this, ud, codeInserterList);
		WbdWidget linked = findLinkedWidget(generator);
		if (linked != null && linked.getController().pagesCanOnlyReferenceThisWidget()) {
			linked.getCodeInsertersRecursive(generator, ud, codeInserterList, depth + 1);
		}
		for (WbdWidget child : children.values()) {
			child.getCodeInsertersRecursive(generator, ud, codeInserterList, depth + 1);
		}
	}
}
