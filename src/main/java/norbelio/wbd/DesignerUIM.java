package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;
import com.dinaa.xpc.XpcSecurity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.AjaxUIM;
import norbelio.misc.JspHelper;
import norbelio.misc.TtConfig;
import norbelio.misc.UimRegister;

/**
 * The designer's UIM, /ttsvr/servlet/norbelio.wbd.DesignerUIM?op=&lt;op&gt;&amp;...
 * <p>
 * Each op is handed to DesignerHelper, WbdLibrary or the widget's controller. Panes reply
 * with HTML, the tree and roles with JSON, and actions with Javascript for the designer
 * page (/ttsvr/designer) to run. An op this class does not know is a widget specific op,
 * passed to the controller of the widget named by "location" (e.g. insertTextBlock).
 * Without an op, the browser is sent to the designer page.
 */
public class DesignerUIM extends AjaxUIM
{
	private static final long serialVersionUID = -1530786404339312840L;
	static Logger logger = LoggerFactory.getLogger(DesignerUIM.class);

	private UimRegister register = new UimRegister();

	public DesignerUIM() throws UiModuleException
	{
	}

	public UimRegister getRegisteredItems()
	{
		return null;
	}

	public boolean init(UimHelper uh) throws DinaaException, ServletException, IOException
	{
		WbdCache.initialiseIfNecessary();
		startPageDefinition();
		appendPageDefinition("<pageDefinition>");
		appendPageDefinition("</pageDefinition>");
		endPageDefinition(uh, register);
		return true;
	}

	public UimResult firstTimeHandler(UimHelper uh) throws ServletException, IOException, DinaaException
	{
		return handler(uh, 0, false);
	}

	/**
	 * Dispatch the request's op.
	 */
	public UimResult handler(UimHelper uh, int sectionNo, boolean loadingInitialData)
			throws ServletException, IOException, DinaaException
	{
		if (uh.getCredentials().getUserName().equals(XpcSecurity.ANONYMOUS)) {
			// A visitor who has not signed in is sent to the sign-in form
			uh.getResponse().sendRedirect(new TtConfig().getLoginUrl(uh.getRequest(), uh.getResponse()));
			return null;
		}
		DesignerHelper helper = DesignerHelper.getHelper(uh);
		String op = uh.getRequestValue("op");
		if (op == null || op.equals("")) {
			return helper.doRedirect(uh, helper.getCurrentWidget());
		}
		WbdLibrary project = helper.getProject(uh);
		WbdGenerator generator = new WbdGenerator(getUserVersionSelector(uh), WbdGenerator.GenerationMode.DESIGN, project);
		WbdRenderHelper rh = new WbdRenderHelper();
		switch (op) {
		// Panes (HTML)
		case "showEditPane" -> { WbdWidget w = widget(uh, generator, "location"); helper.setCurrentWidget(uh, w); w.getController().showEditPane(generator, helper, uh, rh, w); }
		case "showNavpointPane" -> navpointPane(rh, navpoint(uh, project));
		case "showPagedataPane" -> pagedataPane(generator, rh, navpoint(uh, project));
		case "showTestPane" -> { Navpoint np = navpoint(uh, project); np.generateProductionPage(generator, uh, null); rh.append("<iframe class=\"ttdesigner-test-frame\" src=\"" + WbdCache.getWebappPrefix() + "/n/" + XData.htmlString(np.getId()) + "\"></iframe>"); }
		case "showErrorPane" -> { Navpoint np = navpoint(uh, project); rh.append(fileContent(np.getNavpointGenerationErrorFilename(np.getId()), "No errors.")); }
		case "showSourcePane" -> sourcePane(generator, uh, rh, navpoint(uh, project));
		case "showVersionsPane" -> { WbdWidget w = widget(uh, generator, "location"); versionsPane(rh, w); uh.getResponse().setContentType("text/html; charset=UTF-8"); uh.getResponse().getWriter().print(rh.toString()); return helper.diffWidget(uh, w.getFullyQualifiedName(), "", ""); }
		case "diffWidget" -> { return helper.diffWidget(uh, param(uh, "location"), param(uh, "version1"), param(uh, "version2")); }
		case "showSnippetPane" -> helper.showSnippetPane(generator, uh, rh, widget(uh, generator, "widget"), param(uh, "snippet"), param(uh, "themeName"), param(uh, "themeValue"));
		case "saveSnippetContent" -> helper.saveSnippetContent(generator, uh, rh, editable(uh, widget(uh, generator, "widget")), param(uh, "snippet"), param(uh, "themeName"), param(uh, "themeValue"), param(uh, "content"));
		case "removeSnippet" -> helper.removeSnippet(generator, uh, rh, editable(uh, widget(uh, generator, "widget")), param(uh, "snippet"), param(uh, "themeName"), param(uh, "themeValue"));
		case "widgetList" -> widgetList(generator, rh, project.findProject(param(uh, "project")), param(uh, "package"));
		case "showUsagePane" -> rh.append(helper.usagePaneHtml(uh));
		case "showExtraTabPane" -> extraTabPane(rh, widget(uh, generator, "location"), Integer.parseInt(param(uh, "seq")));
		case "render" -> rh.append(layoutPaneHtml(generator, uh, helper, widget(uh, generator, "w")));
		case "renderLibrary" -> rh.append(library(uh, project).render(generator));
		case "checkReferences" -> referencesPane(rh, new ReferenceChecker(project, generator.getVersionSelector()), generator);
		case "displayPage" -> { return helper.displayPage(uh, DesignerHelper.DesignerPage.findPage(param(uh, "page"))); }
		case "doRedirect" -> { return helper.doRedirect(uh, widget(uh, generator, "location")); }
		// Tree, tabs, roles, search (JSON or HTML)
		case "getTreeChildren" -> helper.getTreeChildren(generator, uh, rh, param(uh, "key"));
		case "treeReloading" -> helper.treeReloading(generator, uh, rh, param(uh, "activeKey"), param(uh, "focusedKey"), param(uh, "expandedKeyList"));
		case "treeNodeParentsJSON" -> rh.append(helper.treeNodeParentsJSON(uh, param(uh, "key")));
		case "loadDesignerTabs" -> helper.loadDesignerTabs(generator, uh, rh, param(uh, "key"), param(uh, "selectedHistoryIndex").equals("") ? -1 : Integer.parseInt(param(uh, "selectedHistoryIndex")));
		case "loadDesignerRoles" -> rh.append(helper.loadDesignerRoles(uh));
		case "renderWidgetProperties" -> helper.renderWidgetProperties(generator, uh, rh, param(uh, "widgetId"), param(uh, "displayOnly").equals("true"));
		case "search" -> rh.append(helper.search(uh, param(uh, "filter"), !param(uh, "showAssets").equals("false")));
		case "searchPerStatus" -> rh.append(helper.searchPerStatus(uh, param(uh, "filter").toLowerCase(), param(uh, "status"), param(uh, "currentOnly").equals("true"), param(uh, "scratchOnly").equals("true")));
		case "htmlForFavorites" -> rh.append(helper.htmlForFavorites(generator, uh));
		case "javascriptToUpdateBasket" -> rh.append(helper.javascriptToUpdateBasket(generator, uh));
		case "pendingChildWidget" -> { helper.pendingChildWidget(widget(uh, generator, "location"), uh, generator); return null; }
		// Navpoints (JSON or Javascript)
		case "addNavpointJSON" -> { requireRole(uh, DesignerRole.NAVPOINTS); rh.append(helper.addNavpointJSON(uh, param(uh, "parentId"))); }
		case "removeNavpointJSON" -> { requireRole(uh, DesignerRole.NAVPOINTS); rh.append(helper.removeNavpointJSON(uh, param(uh, "moved"), param(uh, "target"), param(uh, "position"))); project.saveNavpoints(); }
		case "setNavpointLabel" -> { requireRole(uh, DesignerRole.NAVPOINTS); Navpoint np = navpoint(uh, project); np.setLabel(param(uh, "label")); np.markDirty(); project.saveNavpoints(); }
		case "setNavpointPageWidget" -> { requireRole(uh, DesignerRole.NAVPOINTS); Navpoint np = navpoint(uh, project); np.setPageWidget(param(uh, "pageWidget")); np.markDirty(); project.saveNavpoints(); }
		case "removeNavpoint" -> { requireRole(uh, DesignerRole.NAVPOINTS); Navpoint np = project.removeNavpoint(navpoint(uh, project).getId()); project.saveNavpoints(); rh.append(np == null ? "" : DesignerHelper.TREE_KEY_NAVPOINT + np.getId()); }
		case "savePagedata" -> { requireRole(uh, DesignerRole.NAVPOINTS); writeFile(navpoint(uh, project).getPagedataFilename(plainName(param(uh, "section"))), param(uh, "content")); }
		case "generateNavpointPages" -> { helper.generateNavpointPages(generator, uh); return null; }
		// Editing a widget (Javascript)
		case "setProperty" -> { WidgetId id = new WidgetId(param(uh, "location")); WbdWidget w = editable(uh, found(project.findWidget(generator, id), id.fullPath())); w.setProperty(param(uh, "name"), id.getIndex(), param(uh, "value")); saved(generator, uh, helper, rh, w.getRoot()); }
		case "dropWidget" -> dropWidget(generator, uh, helper, rh, project);
		case "deleteWidget" -> deleteWidget(generator, uh, helper, rh, widget(uh, generator, "location"));
		case "addToBasket" -> addToBasket(generator, uh, helper, rh, project);
		case "moveWidgetAndRemoveFromBasket" -> { requireRole(uh, DesignerRole.MOVE_WIDGETS); helper.moveWidgetAndRemoveFromBasket(generator, uh, widget(uh, generator, "location"), param(uh, "newPackage"), param(uh, "newName")); rh.append(helper.javascriptToUpdateBasket(generator, uh) + selectNode(param(uh, "newPackage") + "." + param(uh, "newName"))); }
		case "cloneWidget" -> { requireRole(uh, DesignerRole.ADD_WIDGETS); rh.append(selectNode(project.cloneWidget(generator, uh, widget(uh, generator, "location"), param(uh, "newPackage"), param(uh, "newName")).getFullyQualifiedName())); }
		case "addFavorite", "removeFavorite" -> { UserPreferences pref = DesignerHelper.getUserPreferences(uh); if (op.equals("addFavorite")) pref.addFavorite(param(uh, "location")); else pref.removeFavorite(param(uh, "location")); pref.saveIfChanged(); rh.append(helper.htmlForFavorites(generator, uh)); }
		case "undo" -> { editable(uh, helper.getCurrentWidget()); helper.undo(); rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, helper.getCurrentWidget())); }
		case "redo" -> { editable(uh, helper.getCurrentWidget()); helper.redo(); rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, helper.getCurrentWidget())); }
		case "saveCurrentState" -> helper.saveCurrentState(uh);
		case "unlockWidget" -> { WbdWidget w = widget(uh, generator, "location"); w.getProject().unlockWidget(generator, uh, w); current(generator, uh, helper, rh, w.getFullyQualifiedName()); }
		case "approveWidget" -> approveWidget(generator, uh, helper, rh, widget(uh, generator, "location"));
		case "lockWidget" -> { WbdWidget w = editable(uh, widget(uh, generator, "location")); w.getProject().lockWidget(generator, uh, w, helper); rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, helper.getCurrentWidget())); }
		case "deleteScratchWidget" -> { helper.deleteScratchWidget(uh, param(uh, "location")); current(generator, uh, helper, rh, param(uh, "location")); }
		case "checkWidgetDefinitionJS" -> { WbdWidget root = widget(uh, generator, "location").getRoot(); rh.append(helper.checkWidgetDefinitionJS(generator, uh, root)); if (root.mayEdit(uh)) helper.saveAsRequired(uh); }
		// Designer settings and housekeeping
		case "setCurrentProject" -> helper.setCurrentProject(uh, param(uh, "project"));
		case "setShowGrid" -> { helper.setShowGrid(param(uh, "value").equals("true")); rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, helper.getCurrentWidget())); }
		case "setTemporarySimpleMode" -> { helper.setTemporarySimpleMode(param(uh, "value").equals("true")); rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, helper.getCurrentWidget())); }
		case "flushCaches" -> helper.flushCaches(uh);
		case "publishAllToDesignWebDir" -> helper.publishAllToDesignWebDir(uh);
		case "updateLocks" -> helper.updateLocks(uh);
		// Widget specific ops, e.g. op_insertTextBlock of TextListWidget
		default -> {
			if (uh.getRequestValue("location") == null) {
				throw new WbdException("Unknown designer op: " + op);
			}
			WbdWidget w = widget(uh, generator, "location");
			editable(uh, w.getRoot());
			w.getController().op(this, uh, helper, w, op);
			return null;
		}
		}
		return uh.reply(rh.toString());
	}

	/**
	 * The IP address of the user's browser: the first X-Forwarded-For address when the
	 * request came through a proxy, else the remote address.
	 */
	public static String getLocalIpAddr(HttpServletRequest request)
	{
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().equals("")) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	public static String getLocalIpAddr(UimData ud) throws WbdException
	{
		if (ud instanceof UimHelper) {
			return getLocalIpAddr(((UimHelper) ud).getRequest());
		} else if ((Object) ud instanceof JspHelper) {
			return getLocalIpAddr(((JspHelper) (Object) ud).getRequest());
		}
		throw new WbdException("Internal error getting IP address");
	}

	/**
	 * The version selector of the designer: the user's own scratch version where there is one.
	 */
	public static WbdVersionSelector getUserVersionSelector(UimHelper uh) throws WbdException
	{
		return new VersionSelector_user(uh, true);
	}

	/*
	 **********************************************************************
	 *  Request values and checks
	 **********************************************************************
	 */

	/** A request value, "" when absent. */
	private static String param(UimHelper uh, String name)
	{
		String value = uh.getRequestValue(name);
		return value == null ? "" : value;
	}

	private static WbdWidget found(WbdWidget widget, String location) throws WbdException
	{
		if (widget == null) {
			throw new WbdException("Unknown widget: " + location);
		}
		return widget;
	}

	/** The widget (or widget within a page) named by a request value. */
	private static WbdWidget widget(UimHelper uh, WbdGenerator generator, String name) throws WbdException
	{
		String location = param(uh, name);
		return found(generator.getProject().findWidget(generator, new WidgetId(location)), location);
	}

	private static Navpoint navpoint(UimHelper uh, WbdLibrary project) throws WbdException
	{
		String id = param(uh, "navpointId");
		Navpoint navpoint = project.findNavPoint(id, false);
		if (navpoint == null) {
			throw new WbdException("Unknown navpoint: " + id);
		}
		return navpoint;
	}

	private static WbdLibrary library(UimHelper uh, WbdLibrary current) throws WbdException
	{
		String name = param(uh, "project");
		if (name.equals("")) {
			return current;
		}
		WbdLibrary library = WbdCache.getProject(name);
		if (library == null) {
			throw new WbdException("Unknown project: " + name);
		}
		return library;
	}

	private static void requireRole(UimHelper uh, DesignerRole role) throws WbdException
	{
		XpcSecurity credentials = uh.getCredentials();
		if (!credentials.hasRole(role.getRoleCode())) {
			throw new WbdException("User " + credentials.getUserName() + " lacks the designer role " + role.getRoleCode());
		}
	}

	/** Changes are only made to the user's own (unlocked) version of a widget. */
	private static WbdWidget editable(UimHelper uh, WbdWidget widget) throws WbdException
	{
		if (widget == null) {
			throw new WbdException("No widget is being edited");
		}
		if (!widget.getRoot().mayEdit(uh)) {
			throw new WbdException("Unlock " + widget.getRoot().getFullyQualifiedName() + " before changing it");
		}
		return widget;
	}

	/** A section name must be a single file name. */
	private static String plainName(String name) throws WbdException
	{
		if (name.equals("") || name.equals(".") || name.equals("..") || !new File(name).getName().equals(name)) {
			throw new WbdException("Invalid name: " + name);
		}
		return name;
	}

	/*
	 **********************************************************************
	 *  Actions
	 **********************************************************************
	 */

	/** Save a changed page and reply with the Javascript to show it again. */
	private static void saved(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdWidget root)
			throws DinaaException, IOException
	{
		root.setDirty();
		helper.saveAsRequired(uh);
		rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, root));
	}

	/** Make the user's version of a widget the current one, and show it. */
	private static void current(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, String fullyQualifiedWidgetName)
			throws WbdException, IOException
	{
		WbdWidget widget = generator.getProject().findWidget(getUserVersionSelector(uh), fullyQualifiedWidgetName);
		helper.setCurrentWidget(uh, widget);
		rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, widget));
	}

	private static String selectNode(String fullyQualifiedWidgetName)
	{
		return "TtTree.selectNode('" + XData.quotedString(DesignerHelper.TREE_KEY_WIDGET + fullyQualifiedWidgetName) + "', null);";
	}

	/**
	 * Drop a widget into a cell ("target", e.g. pkg.Page@3[left]). The "source" is a library
	 * widget (lib!pkg.Widget), a basket item (basket!...) or a widget within the page.
	 */
	private static void dropWidget(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdLibrary project)
			throws DinaaException, IOException
	{
		requireRole(uh, DesignerRole.CHANGE_LAYOUT);
		WidgetId targetId = new WidgetId(param(uh, "target"));
		WbdWidget parent = editable(uh, found(project.findWidget(generator, targetId), targetId.fullPath()));
		WidgetId sourceId = new WidgetId(param(uh, "source"));
		WbdWidget child;
		if (sourceId.getPrefix().equals("lib")) {
			child = new WbdWidget(found(project.findWidget(generator, sourceId), sourceId.fullPath()));
		} else if (sourceId.getPrefix().equals("basket")) {
			child = found(helper.findAndRemoveFromBasket(sourceId, false), sourceId.fullPath());
			rh.append(helper.javascriptToUpdateBasket(generator, uh));
		} else {
			child = found(project.findWidget(generator, sourceId), sourceId.fullPath());
		}
		child.setParent(parent, targetId.getIndex());
		WbdWidget root = parent.getRoot();
		root.checkWidgetHierarchy(generator, uh);	// Gives the new child an id of its own
		saved(generator, uh, helper, rh, root);
	}

	/**
	 * Put a widget into the basket. A widget taken out of a page leaves the page.
	 */
	private static void addToBasket(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdLibrary project)
			throws DinaaException, IOException
	{
		WidgetId id = new WidgetId(param(uh, "location"));
		WbdWidget widget = found(project.findWidget(generator, id), id.fullPath());
		WbdWidget root = widget.getRoot();
		boolean inPage = !widget.isRoot();
		if (inPage) {
			requireRole(uh, DesignerRole.CHANGE_LAYOUT);
			editable(uh, root);
		}
		helper.addToBasket(generator, id, widget);
		if (inPage) {
			saved(generator, uh, helper, rh, root);
		}
		rh.append(helper.javascriptToUpdateBasket(generator, uh));
	}

	/**
	 * Delete a widget: a widget within a page is taken out of the page, a whole widget is
	 * given the status DELETED.
	 */
	private static void deleteWidget(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdWidget widget)
			throws DinaaException, IOException
	{
		if (widget.isRoot()) {
			requireRole(uh, DesignerRole.DELETE_WIDGETS);
			widget.setStatus(WbdWidgetStatus.DELETED, "Deleted", getLocalIpAddr(uh), uh.getCredentials().getUserName());
			if (widget == helper.getCurrentWidget()) {
				helper.setCurrentWidget(uh, null);
			}
			rh.append("TtDesigner.clearInfo();");
		} else {
			requireRole(uh, DesignerRole.CHANGE_LAYOUT);
			WbdWidget root = editable(uh, widget).getRoot();
			widget.setParent(null, null);
			saved(generator, uh, helper, rh, root);
		}
	}

	/**
	 * Approve a checked in version of a widget (the one given as "version", else the user's).
	 */
	private static void approveWidget(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdWidget widget)
			throws WbdException
	{
		requireRole(uh, DesignerRole.APPROVE);
		if (!param(uh, "version").equals("")) {
			widget = found(widget.getProject().findWidgetVersions(widget.getFullyQualifiedName()).findWidget(param(uh, "version")),
					widget.getFullyQualifiedName() + " version " + param(uh, "version"));
		}
		if (widget.isScratchWidget()) {
			throw new WbdException("Lock " + widget.getFullyQualifiedName() + " before approving it");
		}
		widget.setStatus(WbdWidgetStatus.APPROVED, param(uh, "comment"), getLocalIpAddr(uh), uh.getCredentials().getUserName());
		rh.append(helper.javascriptToUpdateInfoInMenuBar(generator, uh, widget));
	}

	private static void writeFile(String path, String content) throws WbdException
	{
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write(content);
		} catch (IOException e) {
			throw new WbdException("Cannot write " + path + ": " + e);
		}
	}

	/*
	 **********************************************************************
	 *  Panes
	 **********************************************************************
	 */

	/** The content of a file in a pre element, or a message when there is no such file. */
	private static String fileContent(String path, String noFileMessage) throws WbdException
	{
		File file = new File(path);
		if (!file.exists()) {
			return "<div class=\"ttdesigner-message\">" + XData.htmlString(noFileMessage) + "</div>";
		}
		try (InputStream in = new FileInputStream(file)) {
			return "<pre class=\"ttdesigner-file\">" + XData.htmlString(XData.loadStringFromReader(in)) + "</pre>";
		} catch (IOException e) {
			throw new WbdException("Cannot read " + path + ": " + e);
		}
	}

	private static String layoutPaneHtml(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdWidget widget)
			throws WbdException, IOException
	{
		return helper.htmlForLayoutEditorPane(generator, uh, widget)
				+ "<script>\n" + helper.javascriptToSetUpLayoutEditorPane(generator, uh, widget) + "</script>\n";
	}

	private static void row(WbdRenderHelper rh, String label, String value)
	{
		rh.renderPropertyRow(XData.htmlString(label), XData.htmlString(value));
	}

	private static void navpointPane(WbdRenderHelper rh, Navpoint np) throws WbdException
	{
		rh.renderPropertyStartTable(null);
		row(rh, "Id", np.getId());
		row(rh, "Type", np.getType().getCode());
		rh.renderPropertyRow("Label", "<input class=\"designer-savable-navpoint\" name=\"label\" navpointId=\""
				+ XData.htmlString(np.getId()) + "\" value=\"" + XData.htmlString(np.getLabel()) + "\"/>");
		String page = np.getFinalPageWidget();
		rh.renderPropertyRow("Page widget", "<input class=\"designer-savable-navpoint\" name=\"pageWidget\" navpointId=\""
				+ XData.htmlString(np.getId()) + "\" value=\"" + XData.htmlString(np.getPageWidget()) + "\"/> "
				+ (page == null || page.equals("") ? "" : "<a href=\"#\" onclick=\"return TtTree.selectNode('"
				+ XData.htmlString(XData.quotedString(DesignerHelper.TREE_KEY_WIDGET + page)) + "', null);\">" + XData.htmlString(page) + "</a>"));
		row(rh, "Page title", np.getPageTitle());
		row(rh, "Description metatag", np.getDescriptionMetatag());
		row(rh, "Keyword metatag", np.getKeywordMetatag());
		row(rh, "SEO booster", np.getSeoBooster());
		row(rh, "Canonical URL", np.getCanonicalUrl());
		row(rh, "Categories", np.getCategories());
		row(rh, "Notes", np.getNotes());
		rh.renderPropertyEndTable();
	}

	/** One editor per page-data section used by the widgets of the navpoint's page. */
	private static void pagedataPane(WbdGenerator generator, WbdRenderHelper rh, Navpoint np) throws WbdException
	{
		PagedataSectionList sections = np.widgetsPagedataSections(generator);
		if (sections == null) {
			return;
		}
		for (PageDataSection section : sections) {
			// The widget reads the file of the section's name as given, not lower-cased as getName()
			String name = section.getWidget().getFinalProperty(generator, "pageDataSection");
			String content = "";
			File file = new File(np.getPagedataFilename(name));
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					content = XData.loadStringFromReader(in);
				} catch (IOException e) {
					throw new WbdException("Cannot read " + file + ": " + e);
				}
			}
			rh.append("<div class=\"ttdesigner-pagedata\"><b>" + XData.htmlString(name) + "</b> ("
					+ XData.htmlString(section.getWidget().fullPath()) + ")<br/><textarea class=\"designer-savable-pagedata\" navpointId=\""
					+ XData.htmlString(np.getId()) + "\" section=\"" + XData.htmlString(name) + "\">"
					+ XData.textareaString(content) + "</textarea></div>");
		}
	}

	/**
	 * The JSP source the navpoint's page widget generates, made as for the site (with the
	 * navpoint's session values); errors go to the navpoint's error file (the Errors tab).
	 */
	private static void sourcePane(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh, Navpoint np) throws WbdException
	{
		np.generateProductionPage(generator, uh, null);
		rh.append(fileContent(generator.fileForGeneratedPage(np.getNavpointInitialUrl()).getPath(), "No page was generated."));
	}

	/** The versions of a widget, newest first. The diff of the two newest follows it. */
	private static void versionsPane(WbdRenderHelper rh, WbdWidget widget) throws WbdException
	{
		rh.append("<table class=\"ttdesigner-versions\"><tr><th>Version</th><th>Status</th><th>Date</th><th>Summary</th></tr>");
		for (WbdWidget version : widget.getProject().findWidgetVersions(widget.getFullyQualifiedName()).listReverseOrder()) {
			rh.append("<tr version=\"" + XData.htmlString(version.getVersion()) + "\"><td>" + XData.htmlString(version.getVersion())
					+ "</td><td>" + XData.htmlString(version.getStatus().getDescription()) + "</td><td>" + XData.htmlString(version.updateTime())
					+ "</td><td>" + XData.htmlString(version.getWidgetSummary()) + "</td></tr>");
		}
		rh.append("</table>");
	}

	/** The widgets of one package of a project. */
	private static void widgetList(WbdGenerator generator, WbdRenderHelper rh, WbdLibrary project, String packageName) throws WbdException
	{
		if (project == null) {
			throw new WbdException("Unknown project");
		}
		rh.append("<div class=\"ttdesigner-widget-list\">");
		for (WbdWidget w : project.getWidgetsInAlphabeticOrder(generator, false)) {
			if (w.isDeleted() || !w.getPackageName().equals(packageName)) {
				continue;
			}
			String icon = w.getController().toolboxIcon(generator, w);
			rh.append("<div class=\"ttdesigner-widget-list-item\" onclick=\"return TtTree.selectNode('"
					+ XData.htmlString(XData.quotedString(DesignerHelper.TREE_KEY_WIDGET + w.getFullyQualifiedName())) + "', null);\">"
					+ "<img src=\"" + XData.htmlString(icon) + "\"/> " + XData.htmlString(w.getShortName()) + "</div>");
		}
		rh.append("</div>");
	}

	/** An extra tab declared by the widget shows the page at its URL. */
	private static void extraTabPane(WbdRenderHelper rh, WbdWidget widget, int seq) throws WbdException
	{
		int cnt = 0;
		for (ExtraWidgetTab tab : widget.getExtraTabs()) {
			if (cnt++ == seq) {
				rh.append("<iframe class=\"ttdesigner-extra-tab\" src=\"" + XData.htmlString(tab.getUrl()) + "\"></iframe>");
				return;
			}
		}
		throw new WbdException("No extra tab " + seq + " for " + widget.fullPath());
	}

	/** The result of a reference check of the current project. */
	private static void referencesPane(WbdRenderHelper rh, ReferenceChecker checker, WbdGenerator generator) throws WbdException
	{
		rh.append("<div class=\"ttdesigner-references\"><b>Unreferenced widgets</b><br/>");
		for (WbdWidget w : checker.unreferencedWidgets(generator.getVersionSelector())) {
			rh.append(XData.htmlString(w.fullPath()) + "<br/>");
		}
		rh.append("<b>Unreferenced navpoints</b><br/>");
		for (Navpoint np : checker.unreferencedNavpoints()) {
			// a temporarily disabled navpoint is listed as null
			if (np != null) {
				rh.append(XData.htmlString(np.getId()) + "<br/>");
			}
		}
		rh.append("<b>Invalid references</b><br/>");
		for (ReferenceCheckInvalidReference bad : checker.invalidReferences()) {
			Object from = bad.getFrom();
			String fromText = from instanceof WbdWidget ? ((WbdWidget) from).fullPath() : from instanceof Navpoint ? ((Navpoint) from).getId() : String.valueOf(from);
			rh.append(XData.htmlString(fromText + " -> " + bad.getReferenceType() + " " + bad.getId()) + "<br/>");
		}
		rh.append("</div>");
	}
}
