/*
 * Serves every designer request. handler first sends visitors who are not signed in to the sign-in
 * form, then gets the session's DesignerHelper and dispatches the request value op through one
 * switch to a pane builder, an action method or the helper. An unknown op goes to the controller
 * of the widget named by location. Each request builds two generators over the same project and
 * version selector, DESIGN for editing and PRODUCTION for pages made as for the site, plus one
 * WbdRenderHelper whose text is the reply of every op that breaks out of the switch. The private
 * helpers turn request values into objects or throw WbdException, and requireRole and editable
 * guard each change before it is made.
 */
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

	/**
	 * Passed to endPageDefinition in init, together with the empty page definition.
	 */
	private UimRegister register = new UimRegister();

	public DesignerUIM() throws UiModuleException
	{
	}

	public UimRegister getRegisteredItems()
	{
		return null;
	}

	/**
	 * Prepares the shared WbdCache before any request is handled, then declares an empty page
	 * definition; the reply of every op is built in handler instead.
	 */
	public boolean init(UimHelper uh) throws DinaaException, ServletException, IOException
	{
		WbdCache.initialiseIfNecessary();
		startPageDefinition();
		appendPageDefinition("<pageDefinition>");
		appendPageDefinition("</pageDefinition>");
		endPageDefinition(uh, register);
		return true;
	}

	/**
	 * The first request of a session is dispatched exactly like any later one, as section 0
	 * without initial data.
	 */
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
		// The anonymous check comes before the helper, project or generators are touched, and
		// returning null ends the request once the redirect has been sent.
		if (uh.getCredentials().getUserName().equals(XpcSecurity.ANONYMOUS)) {
			// A visitor who has not signed in is sent to the sign-in form
			uh.getResponse().sendRedirect(new TtConfig().getLoginUrl(uh.getRequest(), uh.getResponse()));
			return null;
		}
		DesignerHelper helper = DesignerHelper.getHelper(uh);
		String op = uh.getRequestValue("op");
		if (op == null || op.equals("")) {
			// With no op the browser is redirected for the helper's current widget.
			return helper.doRedirect(uh, helper.getCurrentWidget());
		}
		WbdLibrary project = helper.getProject(uh);
		// The DESIGN generator serves the panes and edit actions. The page generator below takes
		// its version selector from this one, so both read the same versions of the widgets.
		WbdGenerator generator = new WbdGenerator(getUserVersionSelector(uh), WbdGenerator.GenerationMode.DESIGN, project);
		// Production pages (Test Page, Source, Generate navpoint pages) are made as for the site
		WbdGenerator pageGenerator = new WbdGenerator(generator.getVersionSelector(), WbdGenerator.GenerationMode.PRODUCTION, project);
		// Collects the reply of each op that breaks out of the switch. Ops that return early reply
		// on their own or not at all, and anything in rh is then dropped.
		WbdRenderHelper rh = new WbdRenderHelper();
		// A switch on a String compares with equals, so op names are case-sensitive. An exception
		// thrown by any branch propagates out of handler.
		switch (op) {
		// Panes (HTML)
		case "showEditPane":
			// editPane also makes this widget the current one, which undo, redo, lock, grid and
			// mode ops later act on.
			editPane(generator, uh, helper, rh, widget(uh, generator, "location"));
			break;
		case "showNavpointPane":
			navpointPane(rh, navpoint(uh, project));
			break;
		case "showPagedataPane":
			pagedataPane(generator, rh, navpoint(uh, project));
			break;
		case "showTestPane":
			testPane(pageGenerator, uh, rh, navpoint(uh, project));
			break;
		case "showErrorPane":
			errorPane(rh, navpoint(uh, project));
			break;
		case "showSourcePane":
			sourcePane(pageGenerator, uh, rh, navpoint(uh, project));
			break;
		case "showVersionsPane":
			// This op writes the versions table to the response itself and returns the diff's
			// result, so it bypasses rh.
			return versionsAndDiffPane(uh, helper, rh, widget(uh, generator, "location"));
		case "diffWidget":
			// Absent version values reach diffWidget as empty strings, the same way
			// versionsAndDiffPane passes them.
			return helper.diffWidget(uh, param(uh, "location"), param(uh, "version1"), param(uh, "version2"));
		case "showSnippetPane":
			helper.showSnippetPane(generator, uh, rh, widget(uh, generator, "widget"), param(uh, "snippet"),
					param(uh, "themeName"), param(uh, "themeValue"));
			break;
		case "saveSnippetContent":
			// Snippet changes go ahead only when editable accepts the widget's root, checked
			// before the helper is called.
			helper.saveSnippetContent(generator, uh, rh, editable(uh, widget(uh, generator, "widget")),
					param(uh, "snippet"), param(uh, "themeName"), param(uh, "themeValue"), param(uh, "content"));
			break;
		case "removeSnippet":
			helper.removeSnippet(generator, uh, rh, editable(uh, widget(uh, generator, "widget")),
					param(uh, "snippet"), param(uh, "themeName"), param(uh, "themeValue"));
			break;
		case "widgetList":
			// findProject's result is passed as is. widgetList throws when it is null, so an
			// unknown project name ends in "Unknown project".
			widgetList(generator, rh, project.findProject(param(uh, "project")), param(uh, "package"));
			break;
		case "showUsagePane":
			rh.append(helper.usagePaneHtml(uh));
			break;
		case "showExtraTabPane":
			// A missing or non-numeric seq makes Integer.parseInt throw NumberFormatException
			// before the pane is built.
			extraTabPane(rh, widget(uh, generator, "location"), Integer.parseInt(param(uh, "seq")));
			break;
		case "render":
			rh.append(layoutPaneHtml(generator, uh, helper, widget(uh, generator, "w")));
			break;
		case "renderLibrary":
			rh.append(library(uh, project).render(generator));
			break;
		case "checkReferences":
			// The checker covers the whole current project, with the designer's version selector
			// used both to build it and in the pane.
			referencesPane(rh, new ReferenceChecker(project, generator.getVersionSelector()), generator);
			break;
		case "displayPage":
			return helper.displayPage(uh, DesignerHelper.DesignerPage.findPage(param(uh, "page")));
		case "doRedirect":
			return helper.doRedirect(uh, widget(uh, generator, "location"));
		// Tree, tabs, roles, search (JSON or HTML)
		case "getTreeChildren":
			helper.getTreeChildren(generator, uh, rh, param(uh, "key"));
			break;
		case "treeReloading":
			helper.treeReloading(generator, uh, rh, param(uh, "activeKey"), param(uh, "focusedKey"),
					param(uh, "expandedKeyList"));
			break;
		case "treeNodeParentsJSON":
			rh.append(helper.treeNodeParentsJSON(uh, param(uh, "key")));
			break;
		case "loadDesignerTabs":
			// An empty or absent selectedHistoryIndex becomes -1. Any other value must parse as an
			// int.
			helper.loadDesignerTabs(generator, uh, rh, param(uh, "key"), param(uh, "selectedHistoryIndex").equals("")
					? -1 : Integer.parseInt(param(uh, "selectedHistoryIndex")));
			break;
		case "loadDesignerRoles":
			rh.append(helper.loadDesignerRoles(uh));
			break;
		case "renderWidgetProperties":
			helper.renderWidgetProperties(generator, uh, rh, param(uh, "widgetId"),
					param(uh, "displayOnly").equals("true"));
			break;
		case "search":
			// Assets are included unless showAssets is exactly "false", so an absent value
			// includes them.
			rh.append(helper.search(uh, param(uh, "filter"), !param(uh, "showAssets").equals("false")));
			break;
		case "searchPerStatus":
			// The filter is lower-cased here before the search. Both flags are true only for the
			// exact value "true".
			rh.append(helper.searchPerStatus(uh, param(uh, "filter").toLowerCase(), param(uh, "status"),
					param(uh, "currentOnly").equals("true"), param(uh, "scratchOnly").equals("true")));
			break;
		case "htmlForFavorites":
			rh.append(helper.htmlForFavorites(generator, uh));
			break;
		case "javascriptToUpdateBasket":
			rh.append(helper.javascriptToUpdateBasket(generator, uh));
			break;
		case "pendingChildWidget":
			helper.pendingChildWidget(widget(uh, generator, "location"), uh, generator);
			// Returns null, so nothing built in rh is sent.
			return null;
		// Navpoints (JSON or Javascript)
		case "addNavpointJSON":
			addNavpoint(uh, helper, rh);
			break;
		case "removeNavpointJSON":
			moveNavpointJSON(uh, helper, rh, project);
			break;
		case "setNavpointLabel":
			setNavpointLabel(uh, project);
			break;
		case "setNavpointPageWidget":
			setNavpointPageWidget(uh, project);
			break;
		case "removeNavpoint":
			removeNavpoint(uh, rh, project);
			break;
		case "savePagedata":
			savePagedata(uh, project);
			break;
		case "generateNavpointPages":
			helper.generateNavpointPages(pageGenerator, uh);
			// Navpoint pages are generated with the PRODUCTION generator, and null is returned
			// without a reply from rh.
			return null;
		// Editing a widget (Javascript)
		case "setProperty":
			setProperty(generator, uh, helper, rh, project);
			break;
		case "dropWidget":
			dropWidget(generator, uh, helper, rh, project);
			break;
		case "deleteWidget":
			deleteWidget(generator, uh, helper, rh, widget(uh, generator, "location"));
			break;
		case "addToBasket":
			addToBasket(generator, uh, helper, rh, project);
			break;
		case "moveWidgetAndRemoveFromBasket":
			moveWidgetAndRemoveFromBasket(generator, uh, helper, rh);
			break;
		case "cloneWidget":
			cloneWidget(generator, uh, rh, project);
			break;
		case "addFavorite":
		case "removeFavorite":
			// One method serves both ops. The op name chooses between adding and removing.
			favorite(generator, uh, helper, rh, op.equals("addFavorite"));
			break;
		case "undo":
		case "redo":
			// Undo and redo share one method, and the op name picks the direction.
			undoOrRedo(generator, uh, helper, rh, op.equals("undo"));
			break;
		case "saveCurrentState":
			helper.saveCurrentState(uh);
			break;
		case "unlockWidget":
			unlockWidget(generator, uh, helper, rh, widget(uh, generator, "location"));
			break;
		case "approveWidget":
			approveWidget(generator, uh, helper, rh, widget(uh, generator, "location"));
			break;
		case "lockWidget":
			lockWidget(generator, uh, helper, rh, widget(uh, generator, "location"));
			break;
		case "deleteScratchWidget":
			deleteScratchWidget(generator, uh, helper, rh, param(uh, "location"));
			break;
		case "checkWidgetDefinitionJS":
			// The check runs on the root of the widget at location, so naming a widget within a
			// page checks the whole page.
			checkWidgetDefinition(generator, uh, helper, rh, widget(uh, generator, "location").getRoot());
			break;
		// Designer settings and housekeeping
		case "setCurrentProject":
			helper.setCurrentProject(uh, param(uh, "project"));
			break;
		case "setShowGrid":
			setShowGrid(generator, uh, helper, rh);
			break;
		case "setTemporarySimpleMode":
			setTemporarySimpleMode(generator, uh, helper, rh);
			break;
		case "flushCaches":
			helper.flushCaches(uh);
			break;
		case "publishAllToDesignWebDir":
			helper.publishAllToDesignWebDir(uh);
			break;
		case "updateLocks":
			helper.updateLocks(uh);
			break;
		// Widget specific ops, e.g. op_insertTextBlock of TextListWidget
		default:
			// Without a location there is no controller to ask, so the op is rejected. With one,
			// the widget's root must pass editable before the controller's op runs, and the
			// controller produces any reply itself.
			if (uh.getRequestValue("location") == null) {
				throw new WbdException("Unknown designer op: " + op);
			}
			WbdWidget w = widget(uh, generator, "location");
			editable(uh, w.getRoot());
			w.getController().op(this, uh, helper, w, op);
			return null;
		}
		return uh.reply(rh.toString());
	}

	/**
	 * The IP address of the user's browser: the first X-Forwarded-For address when the
	 * request came through a proxy, else the remote address.
	 */
	public static String getLocalIpAddr(HttpServletRequest request)
	{
		// For a header "a, b, c" the first entry "a" is returned, trimmed. An absent, empty or
		// blank header falls back to the request's remote address.
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().equals("")) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	public static String getLocalIpAddr(UimData ud) throws WbdException
	{
		// A UimHelper gives its servlet request directly.
		if (ud instanceof UimHelper) {
			return getLocalIpAddr(((UimHelper) ud).getRequest());
		} else if ((Object) ud instanceof JspHelper) {
			return getLocalIpAddr(((JspHelper) (Object) ud).getRequest());
		}
		// Any other kind of UimData offers no request to read an address from.
		throw new WbdException("Internal error getting IP address");
	}

	/**
	 * The version selector of the designer: the user's own scratch version where there is one.
	 */
	public static WbdVersionSelector getUserVersionSelector(UimHelper uh) throws WbdException
	{
		// A new selector is made on each call. handler makes one per request and shares it between
		// its two generators.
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
		// Turning null into "" lets callers use equals and parse without null checks, so a missing
		// value and an empty one are treated alike.
		String value = uh.getRequestValue(name);
		return value == null ? "" : value;
	}

	private static WbdWidget found(WbdWidget widget, String location) throws WbdException
	{
		// The location text is put into the message, so the reply names the value that was not
		// found.
		if (widget == null) {
			throw new WbdException("Unknown widget: " + location);
		}
		return widget;
	}

	/** The widget (or widget within a page) named by a request value. */
	private static WbdWidget widget(UimHelper uh, WbdGenerator generator, String name) throws WbdException
	{
		// The value is parsed as a WidgetId, so it may name a whole widget or a widget within a
		// page such as pkg.Page@3[left].
		String location = param(uh, name);
		return found(generator.getProject().findWidget(generator, new WidgetId(location)), location);
	}

	private static Navpoint navpoint(UimHelper uh, WbdLibrary project) throws WbdException
	{
		String id = param(uh, "navpointId");
		Navpoint navpoint = project.findNavPoint(id, false);
		// A null result becomes an exception, so callers never receive a null navpoint.
		if (navpoint == null) {
			throw new WbdException("Unknown navpoint: " + id);
		}
		return navpoint;
	}

	private static WbdLibrary library(UimHelper uh, WbdLibrary current) throws WbdException
	{
		String name = param(uh, "project");
		// An empty project value selects the current project. A named one is looked up in WbdCache
		// and must exist.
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
		// The test is by role code, so a user lacking, for example, wbd.navpoints gets an
		// exception naming both the user and the code before any change is made.
		if (!credentials.hasRole(role.getRoleCode())) {
			throw new WbdException("User " + credentials.getUserName() + " lacks the designer role " + role.getRoleCode());
		}
	}

	/** Changes are only made to the user's own (unlocked) version of a widget. */
	private static WbdWidget editable(UimHelper uh, WbdWidget widget) throws WbdException
	{
		// A null widget can come from undoOrRedo, which passes the helper's current widget as it
		// is.
		if (widget == null) {
			throw new WbdException("No widget is being edited");
		}
		// Permission is judged on the root, so a widget within a page may be changed exactly when
		// its page may be.
		if (!widget.getRoot().mayEdit(uh)) {
			throw new WbdException("Unlock " + widget.getRoot().getFullyQualifiedName() + " before changing it");
		}
		return widget;
	}

	/** A section name must be a single file name. */
	private static String plainName(String name) throws WbdException
	{
		// new File(name).getName() keeps only the last path element, so "a/b" yields "b" and is
		// refused. The names "." and ".." and the empty name are refused as well.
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
		// The root is marked dirty first, then saveAsRequired runs, and only then is the
		// Javascript to redraw the layout pane made for the same root.
		root.setDirty();
		helper.saveAsRequired(uh);
		rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, root));
	}

	/** Make the user's version of a widget the current one, and show it. */
	private static void current(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, String fullyQualifiedWidgetName)
			throws WbdException, IOException
	{
		// The widget is looked up again by name through a fresh user version selector, not taken
		// from the object the op started with. The version shown after a lock, unlock or scratch
		// deletion is therefore the one the selector now picks.
		WbdWidget widget = generator.getProject().findWidget(getUserVersionSelector(uh), fullyQualifiedWidgetName);
		helper.setCurrentWidget(uh, widget);
		rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, widget));
	}

	private static String selectNode(String fullyQualifiedWidgetName)
	{
		// The tree key is TREE_KEY_WIDGET followed by the fully qualified name, quoted for the
		// single-quoted Javascript string.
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
		// The target is found and checked for editing before the source is touched, so a refused
		// drop leaves the basket as it was.
		WbdWidget parent = editable(uh, found(project.findWidget(generator, targetId), targetId.fullPath()));
		WidgetId sourceId = new WidgetId(param(uh, "source"));
		WbdWidget child;
		if (sourceId.getPrefix().equals("lib")) {
			// For a library source a new WbdWidget is constructed from the found widget, and that
			// new object is what gets placed.
			child = new WbdWidget(found(project.findWidget(generator, sourceId), sourceId.fullPath()));
		} else if (sourceId.getPrefix().equals("basket")) {
			// The basket item is taken out as part of the lookup, and the basket's Javascript is
			// added before the layout update, so the browser refreshes both.
			child = found(helper.findAndRemoveFromBasket(sourceId, false), sourceId.fullPath());
			rh.append(helper.javascriptToUpdateBasket(generator, uh));
		} else {
			child = found(project.findWidget(generator, sourceId), sourceId.fullPath());
		}
		// The index parsed from the target id is passed with the parent, to place the child in
		// that cell.
		child.setParent(parent, targetId.getIndex());
		WbdWidget root = parent.getRoot();
		// The hierarchy check runs on the root after the child is attached, before the page is
		// saved.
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
		// A root widget needs no role or edit check, and nothing is saved. A widget within a page
		// needs CHANGE_LAYOUT and an editable page, and the page is saved after the helper has
		// taken the widget.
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
		// A whole widget needs DELETE_WIDGETS and gets the status DELETED, recorded with the IP
		// address and user name. If it was the current widget, the helper's current widget is
		// cleared.
		if (widget.isRoot()) {
			requireRole(uh, DesignerRole.DELETE_WIDGETS);
			widget.setStatus(WbdWidgetStatus.DELETED, "Deleted", getLocalIpAddr(uh), uh.getCredentials().getUserName());
			if (widget == helper.getCurrentWidget()) {
				helper.setCurrentWidget(uh, null);
			}
			rh.append("TtDesigner.clearInfo();");
		} else {
			requireRole(uh, DesignerRole.CHANGE_LAYOUT);
			// The root is fetched before detaching, while the widget still belongs to the page
			// that must be saved.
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
		// With a version value, that version is looked up among the widget's versions and must
		// exist. In both cases a scratch version is refused.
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

	private static void addNavpoint(UimHelper uh, DesignerHelper helper, WbdRenderHelper rh) throws DinaaException, IOException
	{
		requireRole(uh, DesignerRole.NAVPOINTS);
		rh.append(helper.addNavpointJSON(uh, param(uh, "parentId")));
	}

	private static void moveNavpointJSON(UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdLibrary project)
			throws DinaaException, IOException
	{
		requireRole(uh, DesignerRole.NAVPOINTS);
		rh.append(helper.moveNavpointJSON(uh, param(uh, "moved"), param(uh, "target"), param(uh, "position")));
		// The navpoints are saved after the helper has moved them and built its JSON reply.
		project.saveNavpoints();
	}

	private static void setNavpointLabel(UimHelper uh, WbdLibrary project) throws DinaaException, IOException
	{
		requireRole(uh, DesignerRole.NAVPOINTS);
		Navpoint np = navpoint(uh, project);
		np.setLabel(param(uh, "label"));
		// The navpoint is marked dirty before saveNavpoints is called, as in
		// setNavpointPageWidget.
		np.markDirty();
		project.saveNavpoints();
	}

	private static void setNavpointPageWidget(UimHelper uh, WbdLibrary project) throws DinaaException, IOException
	{
		requireRole(uh, DesignerRole.NAVPOINTS);
		Navpoint np = navpoint(uh, project);
		np.setPageWidget(param(uh, "pageWidget"));
		np.markDirty();
		project.saveNavpoints();
	}

	private static void removeNavpoint(UimHelper uh, WbdRenderHelper rh, WbdLibrary project)
			throws DinaaException, IOException
	{
		requireRole(uh, DesignerRole.NAVPOINTS);
		Navpoint np = project.removeNavpoint(navpoint(uh, project).getId());
		project.saveNavpoints();
		// When the project returns no removed navpoint the reply is empty. Otherwise it is the
		// navpoint's tree key, TREE_KEY_NAVPOINT followed by its id.
		rh.append(np == null ? "" : DesignerHelper.TREE_KEY_NAVPOINT + np.getId());
	}

	private static void savePagedata(UimHelper uh, WbdLibrary project) throws DinaaException, IOException
	{
		requireRole(uh, DesignerRole.NAVPOINTS);
		// The section must be a plain file name, checked by plainName before the navpoint gives
		// the file name and the content is written there.
		writeFile(navpoint(uh, project).getPagedataFilename(plainName(param(uh, "section"))), param(uh, "content"));
	}

	/** Set a property ("name", "value") of the widget at "location", e.g. pkg.Page@3[left]. */
	private static void setProperty(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdLibrary project)
			throws DinaaException, IOException
	{
		WidgetId id = new WidgetId(param(uh, "location"));
		WbdWidget w = editable(uh, found(project.findWidget(generator, id), id.fullPath()));
		// The index parsed from location is passed along with the property name and value, and the
		// root of the widget is saved afterwards.
		w.setProperty(param(uh, "name"), id.getIndex(), param(uh, "value"));
		saved(generator, uh, helper, rh, w.getRoot());
	}

	private static void moveWidgetAndRemoveFromBasket(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh)
			throws DinaaException, IOException
	{
		requireRole(uh, DesignerRole.MOVE_WIDGETS);
		WbdWidget widget = widget(uh, generator, "location");
		helper.moveWidgetAndRemoveFromBasket(generator, uh, widget, param(uh, "newPackage"), param(uh, "newName"));
		// The tree is then pointed at the widget's new name, newPackage + "." + newName, for
		// example pkg.NewName.
		rh.append(helper.javascriptToUpdateBasket(generator, uh)
				+ selectNode(param(uh, "newPackage") + "." + param(uh, "newName")));
	}

	private static void cloneWidget(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh, WbdLibrary project)
			throws DinaaException, IOException
	{
		requireRole(uh, DesignerRole.ADD_WIDGETS);
		WbdWidget widget = widget(uh, generator, "location");
		WbdWidget clone = project.cloneWidget(generator, uh, widget, param(uh, "newPackage"), param(uh, "newName"));
		// The tree selects the clone by the fully qualified name the clone reports.
		rh.append(selectNode(clone.getFullyQualifiedName()));
	}

	/** Add the widget at "location" to the user's favorites, or remove it. */
	private static void favorite(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, boolean add)
			throws DinaaException, IOException
	{
		UserPreferences pref = DesignerHelper.getUserPreferences(uh);
		if (add) {
			pref.addFavorite(param(uh, "location"));
		} else {
			pref.removeFavorite(param(uh, "location"));
		}
		// saveIfChanged is called after either change, and the favorites HTML is rebuilt in both
		// cases.
		pref.saveIfChanged();
		rh.append(helper.htmlForFavorites(generator, uh));
	}

	private static void undoOrRedo(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, boolean undo)
			throws DinaaException, IOException
	{
		// Undo and redo need an editable current widget. With no current widget, editable throws
		// before anything changes.
		editable(uh, helper.getCurrentWidget());
		if (undo) {
			helper.undo();
		} else {
			helper.redo();
		}
		rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, helper.getCurrentWidget()));
	}

	private static void unlockWidget(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdWidget widget)
			throws DinaaException, IOException
	{
		// No editable check is made before unlocking, unlike lockWidget. current then reloads the
		// widget by name and shows it.
		widget.getProject().unlockWidget(generator, uh, widget);
		current(generator, uh, helper, rh, widget.getFullyQualifiedName());
	}

	private static void lockWidget(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdWidget widget)
			throws DinaaException, IOException
	{
		// Locking requires that the user may edit the widget's root. The layout pane is then
		// redrawn for the helper's current widget.
		editable(uh, widget);
		widget.getProject().lockWidget(generator, uh, widget, helper);
		rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, helper.getCurrentWidget()));
	}

	private static void deleteScratchWidget(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh,
			String fullyQualifiedWidgetName) throws DinaaException, IOException
	{
		// After the scratch version is deleted, current looks the widget up by name again and
		// shows whatever version the user now gets.
		helper.deleteScratchWidget(uh, fullyQualifiedWidgetName);
		current(generator, uh, helper, rh, fullyQualifiedWidgetName);
	}

	/** Check the page (the check corrects duplicate ids) and save it when the user may edit it. */
	private static void checkWidgetDefinition(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh,
			WbdWidget root) throws DinaaException, IOException
	{
		rh.append(helper.checkWidgetDefinitionJS(generator, uh, root));
		// The check's Javascript is always returned. The save is done only when the user may edit
		// the root.
		if (root.mayEdit(uh)) {
			helper.saveAsRequired(uh);
		}
	}

	private static void setShowGrid(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh)
			throws DinaaException, IOException
	{
		// Only the exact value "true" turns the grid on. The layout pane is redrawn so the change
		// shows.
		helper.setShowGrid(param(uh, "value").equals("true"));
		rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, helper.getCurrentWidget()));
	}

	private static void setTemporarySimpleMode(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh)
			throws DinaaException, IOException
	{
		helper.setTemporarySimpleMode(param(uh, "value").equals("true"));
		rh.append(helper.javascriptToUpdateLayoutPane(generator, uh, helper.getCurrentWidget()));
	}

	private static void writeFile(String path, String content) throws WbdException
	{
		File file = new File(path);
		// Missing parent folders are created first. FileWriter writes with the platform's default
		// charset, and an IOException becomes a WbdException.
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
		// A missing file yields an HTML message instead of an error.
		if (!file.exists()) {
			return "<div class=\"ttdesigner-message\">" + XData.htmlString(noFileMessage) + "</div>";
		}
		try (InputStream in = new FileInputStream(file)) {
			// The content is HTML-escaped, so page source and error text show as text.
			return "<pre class=\"ttdesigner-file\">" + XData.htmlString(XData.loadStringFromReader(in)) + "</pre>";
		} catch (IOException e) {
			throw new WbdException("Cannot read " + path + ": " + e);
		}
	}

	private static String layoutPaneHtml(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdWidget widget)
			throws WbdException, IOException
	{
		// The pane's HTML is followed by a script element with its setup Javascript, so one reply
		// both draws the pane and prepares it.
		return helper.htmlForLayoutEditorPane(generator, uh, widget)
				+ "<script>\n" + helper.javascriptToSetUpLayoutEditorPane(generator, uh, widget) + "</script>\n";
	}

	/** Make the widget at "location" the current one and show its controller's edit pane. */
	private static void editPane(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdWidget widget)
			throws ServletException, IOException, DinaaException
	{
		// The widget becomes current before its controller renders the edit pane.
		helper.setCurrentWidget(uh, widget);
		widget.getController().showEditPane(generator, helper, uh, rh, widget);
	}

	private static void row(WbdRenderHelper rh, String label, String value)
	{
		// Both label and value are escaped. Rows that carry input markup call renderPropertyRow
		// directly instead.
		rh.renderPropertyRow(XData.htmlString(label), XData.htmlString(value));
	}

	private static void navpointPane(WbdRenderHelper rh, Navpoint np) throws WbdException
	{
		rh.renderPropertyStartTable(null);
		row(rh, "Id", np.getId());
		row(rh, "Type", np.getType().getCode());
		rh.renderPropertyRow("Label", "<input class=\"designer-savable-navpoint\" name=\"label\" navpointId=\""
				+ XData.htmlString(np.getId()) + "\" value=\"" + XData.htmlString(np.getLabel()) + "\"/>");
		// getPageWidget fills the editable field. getFinalPageWidget, when not empty, adds a link
		// that selects that widget in the tree.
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
		// A null list leaves the pane empty.
		if (sections == null) {
			return;
		}
		for (PageDataSection section : sections) {
			// The widget reads the file of the section's name as given, not lower-cased as getName()
			String name = section.getWidget().getFinalProperty(generator, "pageDataSection");
			String content = "";
			// A section without a file gets an empty editor.
			File file = new File(np.getPagedataFilename(name));
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					content = XData.loadStringFromReader(in);
				} catch (IOException e) {
					throw new WbdException("Cannot read " + file + ": " + e);
				}
			}
			// The content is escaped with textareaString for the textarea, and every other value
			// with htmlString.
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
		// The page is generated first, so the file read below comes from this generation.
		np.generateProductionPage(generator, uh, null);
		rh.append(fileContent(generator.fileForGeneratedPage(np.getNavpointInitialUrl()).getPath(), "No page was generated."));
	}

	/** The navpoint's page as generated for the site, in a frame. */
	private static void testPane(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh, Navpoint np) throws WbdException
	{
		// The page is generated before the frame points at it under the web app's /n/ path with
		// the navpoint id.
		np.generateProductionPage(generator, uh, null);
		rh.append("<iframe class=\"ttdesigner-test-frame\" src=\"" + WbdCache.getWebappPrefix() + "/n/"
				+ XData.htmlString(np.getId()) + "\"></iframe>");
	}

	/** The errors of the navpoint's last page generation. */
	private static void errorPane(WbdRenderHelper rh, Navpoint np) throws WbdException
	{
		// The error file is found from the navpoint's id. Without one the pane says there are no
		// errors.
		rh.append(fileContent(np.getNavpointGenerationErrorFilename(np.getId()), "No errors."));
	}

	/** The versions of a widget, newest first. The diff of the two newest follows it. */
	private static void versionsPane(WbdRenderHelper rh, WbdWidget widget) throws WbdException
	{
		rh.append("<table class=\"ttdesigner-versions\"><tr><th>Version</th><th>Status</th><th>Date</th><th>Summary</th></tr>");
		// listReverseOrder gives the newest version first. Each row carries its version as an
		// attribute as well as in its first cell.
		for (WbdWidget version : widget.getProject().findWidgetVersions(widget.getFullyQualifiedName()).listReverseOrder()) {
			rh.append("<tr version=\"" + XData.htmlString(version.getVersion()) + "\"><td>" + XData.htmlString(version.getVersion())
					+ "</td><td>" + XData.htmlString(version.getStatus().getDescription()) + "</td><td>" + XData.htmlString(version.updateTime())
					+ "</td><td>" + XData.htmlString(version.getWidgetSummary()) + "</td></tr>");
		}
		rh.append("</table>");
	}

	/** The versions pane of a widget, written to the response, then the diff of its two newest versions. */
	private static UimResult versionsAndDiffPane(UimHelper uh, DesignerHelper helper, WbdRenderHelper rh, WbdWidget widget)
			throws DinaaException, IOException
	{
		versionsPane(rh, widget);
		// The table is written straight to the response with a UTF-8 HTML content type, before
		// diffWidget is called with empty versions.
		uh.getResponse().setContentType("text/html; charset=UTF-8");
		uh.getResponse().getWriter().print(rh.toString());
		return helper.diffWidget(uh, widget.getFullyQualifiedName(), "", "");
	}

	/** The widgets of one package of a project. */
	private static void widgetList(WbdGenerator generator, WbdRenderHelper rh, WbdLibrary project, String packageName) throws WbdException
	{
		if (project == null) {
			throw new WbdException("Unknown project");
		}
		rh.append("<div class=\"ttdesigner-widget-list\">");
		// Deleted widgets and those of other packages are skipped. The package name must match
		// exactly, so an empty package lists only widgets whose package name is empty.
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
		// seq is zero-based: 0 selects the first extra tab. A seq past the last tab, or a negative
		// one, throws.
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
		// Unreferenced widgets are listed by full path, escaped.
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
			// The referrer is shown by full path for a widget, by id for a navpoint, and by
			// String.valueOf for anything else.
			String fromText = from instanceof WbdWidget ? ((WbdWidget) from).fullPath()
					: from instanceof Navpoint ? ((Navpoint) from).getId() : String.valueOf(from);
			rh.append(XData.htmlString(fromText + " -> " + bad.getReferenceType() + " " + bad.getId()) + "<br/>");
		}
		rh.append("</div>");
	}
}
