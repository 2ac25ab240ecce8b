package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;
import com.dinaa.xpc.XpcSecurity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import com.sksamuel.diffpatch.DiffMatchPatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.repository.RepositoryException;
import norbelio.repository.NorbeLio;
import norbelio.repository.NorbeLioMode;

/**
 * This class handles things for the Web Designer user interface.
 */
public class DesignerHelper
{
    static Logger logger = LoggerFactory.getLogger(DesignerHelper.class);
    
    @Deprecated
	public enum DesignerPage { 
		NAVPOINTS("navpoints"), 	// Zoom in on navpoints
		WIDGET_SELECTOR("widgets"), 	// Pick a widget
		DESIGNER("designer"), 		// Edit individal widgets
		LAYOUT("layout"), 		// Edit individal widgets
		PREVIEW("preview"), 		// Preview before going live
		INFORMATION("information"),	// Look at information about a widget
		CONTROLLER("controller"), 	// Controller
		GENERATED_SITE("generatedSite"),
		@Deprecated BUNDLES("bundles");
		
		private String page;

		private DesignerPage(String text) {
			page = text;
		}

		public static DesignerPage findPage(String pageName)
		{
			for (DesignerPage v : values()) {
				if (v.getPage().equals(pageName)) {
					return v;
				}
			}
			
			// Default
			return DESIGNER;
		}
		
		public String getPage() {
			return page;
		}
	};
	
	/*
	 * 	Node keys are used for many things, so we use prefixes to identify the
	 *  different sort of nodes.
	 */
	public static String TREE_KEY_NAVPOINT = "navpoint/";
	public static String TREE_KEY_WEBDESIGN_PROJECTS = "wd/";
	public static String TREE_KEY_WDPROJECT = "wdproject/";
	public static String TREE_KEY_EXTENSION_PROJECTS = "ep/";
	public static String TREE_KEY_EXTNPROJECT = "extnproject/";
	public static String TREE_KEY_DATA_SOURCES = "ds/";
	public static String TREE_KEY_XDS = "xds/";
	public static String TREE_KEY_PACKAGE = "package/";
	public static String TREE_KEY_WIDGET = "widget/";

    private WbdLibrary currentProject = null;
    private WbdWidget currentWidget = null;
    private WbdWidget propertyEditWidget = null;
    private boolean showGrid = false;
    private boolean temporarySimpleMode = false;
    private WbdWidget currentSelectorWidget;
    private WbdPropertyList properties = new WbdPropertyList();
    private int scrollX = 0, scrollY = 0;
    private ArrayList<BasketItem> basketItems = new ArrayList<BasketItem>();
    private ArrayList<BasketItem> favoriteItems = new ArrayList<BasketItem>();
    private ArrayList<String> historyStack = new ArrayList<String>();
    private int historyIndex = -1;
    
    @Deprecated
    private DesignerPage currentPage = DesignerPage.DESIGNER;
    private DesignerPage previousPage = DesignerPage.DESIGNER;
	public static final String VARIABLE_DESIGNER_HELPER = "designer-helper";
    

    
    /**
	 * Get the current DesignerHelper object from the HTTP session.
	 * 
	 * @param ud
	 * @return
	 * @throws WbdException 
	 * @throws ServletException 
	 */
	public static DesignerHelper getHelper(final UimData ud)
			throws WbdException, ServletException {
		DesignerHelper helper = (DesignerHelper) ud
				.getValue(VARIABLE_DESIGNER_HELPER);
		if (helper == null) {
			helper = new DesignerHelper();
			ud.setValue(VARIABLE_DESIGNER_HELPER, helper);
		}
		return helper;
	}

    /**
	 * @throws ServletException 
     */
    public DesignerHelper() throws ServletException, WbdException
    {
		// Define the properties applicable to each page
		properties.defineProperty(new WbdPageButtonsProperty("buttons", "Buttons", "abc"));
        properties.defineProperty(new WidgetTypeProperty("widgetName", this));
        properties.defineProperty(new WbdStringProperty("id", null, "Id", "12701"));
    }

    public WbdWidget getCurrentWidget()
    {
    	return currentWidget;
    }
    
    public void setCurrentWidget(UimData ud, WbdWidget widget) throws WbdException
    {
    	if (widget == null) {
    		// Clear the selected widget from the layout editor
	    	currentWidget = null;
    	} else {
	    	// Set the selected widget to show in the layout editor
	    	currentWidget = widget;
	    	setPageProperty("", "widgetName", widget.getFullyQualifiedName());
	    	addRecentWidget(ud, widget);
    	}
    }
    
    public void setCurrentSelectorWidget(WbdWidget widget) throws WbdException
    {
    	if (widget == null) {
    		// Clear the selection widget from the selector editor
	    	currentSelectorWidget = null;
    	} else {
	    	// Set the selected widget to show in the selector editor
	    	currentSelectorWidget = widget;
    	}
    }
    
    public WbdWidget getCurrentSelectorWidget()
    {
    	return currentSelectorWidget;
    }
    
    private void addRecentWidget(UimData ud, WbdWidget widget) throws WbdException
    {
		UserPreferences pref = getUserPreferences(ud);
		if (pref != null) {
			String fullPath = widget.fullPath();
			pref.addRecentWidget(fullPath);
			pref.saveIfChanged();
		}
    }
    
	public Iterable<String> getRecentWidgets(UimData ud) throws WbdException
	{
		UserPreferences pref = getUserPreferences(ud);
		if (pref != null) {
			return pref.getRecentWidgets();
		} else {
			return new Vector<String>();
		}
	}
    
    /**
     * Generate the javascript needed to handle a specified widget's properties.
     * 
     * @param generator
     * @param ud
     * @param widgetId
     * @throws WbdException
     */
	public void renderWidgetProperties(WbdGenerator generator, UimData ud, WbdRenderHelper buf, String widgetId, boolean displayOnly) throws WbdException
	{
		WidgetId id = new WidgetId(widgetId);
		WbdLibrary project = getProject(ud);
		WbdWidget instance = project.findWidget(generator, id);
		WbdWidgetController controller = instance.getController();
		setPropertyEditWidget(instance);
		controller.renderProperties(generator, ud, buf, instance, id, displayOnly);
	}
	

    public void setPageProperty(String location, String name, String value) throws WbdException
    {
    	if (name.equals("widgetName")) {
    	}
    	
		WbdProperty property = properties.getPropertyObject(name, null);
		if (property == null) {
			throw new WbdException("Unknown page property: " + name);
		}
		property.setValue(value);
    }
    
    public String getPageProperty(String name) throws WbdException
    {
    	return properties.getPropertyValue(name, null);
    }
    
	public void renderPageProperties(UimData ud, WbdRenderHelper buf)
			throws WbdException {
    	WbdWidget widget = currentWidget;
    	if (widget == null) {
    		return;
    	}

    	String fqn = widget.getFullyQualifiedName();
    	String version = widget.getVersion();
    	if (widget.isScratchWidget()) {
    		version = "scratch";
    	}
    	
    	/*
    	 * Check if there are other users editing this widget.
    	 */
    	String me = ud.getCredentials().getUserName();
    	WbdLibrary project = widget.getProject();
		WidgetVersionList widgetVersions = project.findWidgetVersions(fqn);
    	boolean iHaveAScratchVersion = false;
    	Vector<String> localUsersEditingThisWidget = new Vector<String>();
    	for (WbdWidget tmp: widgetVersions.listSorted()) {
    		if (tmp.isScratchWidget()) {
    			String user = tmp.getScratchUser();
    			if (user.equals(me)) {
    				iHaveAScratchVersion = true;
    			} else {
    				localUsersEditingThisWidget.add(user);
    			}
    		}
    	}
    	Vector<WbdLock> otherUsersEditingThisWidget = null;
    	try {
    		otherUsersEditingThisWidget = WbdLock.getWidgetLocks(ud, fqn, false);
		} catch (WbdException e) {
			logger.error("Error checking locks: " + e.toString());
			otherUsersEditingThisWidget = new Vector<WbdLock>();
		}
    	
    	/*
    	 * Render the widget 
    	 */
    	String statusCode = widget.getStatus().getCode();
		String nameStyle = fqn.length() < 20 ? "wbdPageNameProperty" : "wbdPageNameProperty_compressed";
		buf.append("<table id='id-designer-menubar-properties-table' cellpadding='0' cellspacing='0'>");
		buf.append("  <tr>");
		buf.append("    <td class='wbdPropertyName'>Name:</td>");
		buf.append("    <td width=\"3\" nowrap></td>");
		buf.append("    <td class='" + nameStyle + "'>" + XData.htmlString(fqn) + "&nbsp;</td>");
		buf.append("</tr>");
		if (widget.isDeleted()) {
			buf.append("  <tr><td class='wbdPropertyName' align=\"right\">Version:</td>");
			buf.append("      <td></td>");
			buf.append("      <td class='wbdPropertyErrorZZ' nowrap>" + XData.htmlString(version) + " &nbsp;&nbsp;&nbsp;--- not available ---");
			buf.append("  </td></tr><tr><td class='wbdPropertyNameZZ' align=\"right\">Status:</td><td/><td class='wbdPropertyError'>" + XData.htmlString(statusCode) + "</td></tr>");
			buf.append("      </td></tr>");
		} else if (iHaveAScratchVersion) {
			buf.append("  <tr><td class='wbdPropertyName' align=\"right\">Version:</td>");
			buf.append("      <td></td>");
			buf.append("      <td class='wbdPageProperty' nowrap>" + XData.htmlString(version));
			buf.append("      </td></tr>");
		} else {
			buf.append("  <tr>");
			buf.append("   <td class='wbdPropertyName' align=\"right\">Version:</td>");
			buf.append("   <td></td>");
			buf.append("   <td class='wbdPageProperty' nowrap>" + XData.htmlString(version) + "</td>");
			buf.append("  </tr>");
			buf.append("  <tr>");
			buf.append("   <td class='wbdPropertyName' align=\"right\">Status:</td>");
			buf.append("   <td></td>");
			buf.append("   <td class='wbdPageProperty'>" + XData.htmlString(statusCode) + "</td>");
			buf.append("  </tr>");
		}
		buf.append("</table>");
		
		/*
		 * Show warning if other users are editing this widget.
		 */
		if (otherUsersEditingThisWidget.size() > 0 ||localUsersEditingThisWidget.size() > 0) {
			buf.append("<br><span class='wbdPropertyError'>");
			if (iHaveAScratchVersion) {
				buf.append("&nbsp;&nbsp;Warning - other users are also editing this widget:");
			} else {
				buf.append("&nbsp;&nbsp;Users editing this widget:");
			}
			buf.append("</span>");
			buf.append("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">");
			buf.append(" <tr><td height=\"1\"></td></tr>");
			buf.append(" <tr class='wbdPropertyError'>");
			buf.append("  <td width=\"15\" nowrap></td>");
			buf.append("  <td><u>User</u></td>");
			buf.append("  <td><u>Designer</u></td>");
			buf.append("  <td><u>Ip address</u></td>");
			buf.append("  <td><u>Last checked</u></td>");
			buf.append(" </tr>");
	    	for (WbdLock lock: otherUsersEditingThisWidget) {
	    		String timeSinceChecked = ageText(lock.getTimestamp());
				String ipaddr = lock.getIpaddr();
	    		buf.append(" <tr class='wbdPropertyError'>");
	    		buf.append("  <td></td>");
	    		buf.append("  <td>" + lock.getUsername() + "</td>");
	    		buf.append("  <td>" + lock.getDesignerId() + "</td>");
	    		buf.append("  <td>" + ipaddr + "</td>");
	    		buf.append("  <td>" + timeSinceChecked + "</td>");
	    		buf.append(" </tr>");
	    	}
	    	for (String user: localUsersEditingThisWidget) {
	    		buf.append(" <tr class='wbdPropertyError'>");
	    		buf.append("  <td></td>");
	    		buf.append("  <td>" + user + "</td>");
	    		buf.append("  <td>this designer</td>");
	    		buf.append("  <td>-</td>");
	    		buf.append("  <td>now</td>");
	    		buf.append(" </tr>");
	    	}
			buf.append("</table>");
		}    	
    }

	public void saveAsRequired(UimHelper uh) throws DinaaException, IOException
	{
    	WbdVersionSelector vs = new VersionSelector_latest();
    	WbdLibrary project = getProject(uh);
    	WbdGenerator generator = new WbdGenerator(vs, WbdGenerator.GenerationMode.DESIGN, project);
		project.saveAsRequired(generator, uh);

		/*
		 *  Save any created or modified included projects 
		 */
		for (WbdLibrary includedProject: project.getIncludedProjects()) {
			includedProject.saveAsRequired(generator, uh);
		}
	}
    

    /**
     * Get the current project for this session. The current project is often
     * used when no other project is specified (along with a package name).
     * 
     */
    public WbdLibrary getProject(UimData ud) throws WbdException
    {
    	/*
    	 *  If no project has been selected yet, use the one from the user
    	 *  preferences (or the default).
    	 */
    	if (currentProject == null) {
	    	String project = "ttdemo";
	    	try {
		    	UserPreferences pref = getUserPreferences(ud);
		    	String tmpProject = pref.getCurrentProject();
		    	if (tmpProject != null && !tmpProject.equals("")) {
		    		project = tmpProject;
		    	}
	    	} catch (Exception e) {
	    		// ignore
	        }
	    	setCurrentProject(ud, project);
		}
    	return currentProject;
    }

    /**
     * Delete a widget.
     * @param widget The widget to delete
     * 
     * Note: This does nothing about usage in other widgets, that needs to be
     * done before calling this function.
     * @throws WbdException 
     * @throws IOException 
     */
    public void deleteWidget(WbdWidget widget) throws WbdException, IOException
    {
		WbdLibrary project = widget.getProject();
		if (project != null) {
			
			project.removeWidget_internal(widget);
		}
		widget.setParent(null, null);
		
		if (this.currentWidget == widget) {
			this.currentWidget = null;
		}
    }
    

    /**
	 * Publish all pages to the design web directory on this system. This web
	 * directory is used when previewing pages in the designer, rather than on
	 * the website itself.
     * @throws WbdException 
     */
    public void publishAllToDesignWebDir(UimData ud) throws WbdException
    {
    	WbdVersionSelector vs = new VersionSelector_latest();
    	WbdLibrary project = getProject(ud);
    	WbdGenerator generator = new WbdGenerator(vs, WbdGenerator.GenerationMode.DESIGN, project);	
    	for (WbdLibrary project2: project.getIncludedProjectsIncludingMe())
    	{
			WbdCache.publishWebContent(project2);
			for (WbdWidget widget : project2.getWidgets(generator, true))
			{
				WbdWidgetController controller = widget.getController();
				controller.publishToWebDirectory(generator, widget);
			}
    	}
    }

    /**
	 * Add a widget to the Basket. 
     * The basket is a set of widgets that the user may want to use some, or
     * all of, in a different page.
     * @throws WbdException 
     */
    public void addToBasket(WbdGenerator generator, WidgetId location, WbdWidget widget) throws WbdException
    {
    	/*
    	 * If the widget being moved is a root widget (generally a whole page) then
    	 * make a copy of it.
    	 */
    	if (widget.isRoot()) {
        	String fullyQualifiedName = widget.getFullyQualifiedName();
        	
        	// Make sure this root widget is not already in the basket
        	boolean found = false;
    		for (BasketItem item: basketItems) {
    			WbdWidget instance = item.getWidget();
    			String tmpFQN = instance.getFullyQualifiedName();
    			if (tmpFQN.equals(fullyQualifiedName)) {
    				found = true;
    				break;
    			}
    		}
    		if (found) {
    			// Leave it as it is
    			return;
    		}
    		
    		// Make a copy of this widget to add to the basket
    		widget = new WbdWidget(widget);
    		
    	} else {
    		/*
    		 *  This is not a root widget (hence part of a page), so detach it
    		 *  from its parent and give it a new widget ID within the root widget.
    		 */
    		int i = 0;
			sigh:
	    	while (true) {
	        	String tmpId = "" + i;
	        	
	        	// See if this id is unique
	    		boolean found = false;
	    		for (BasketItem item: basketItems) {
	    			WbdWidget instance = item.getWidget();
	    			String idWithinRoot = instance.getIdWithinRootWidget();
	    			if (idWithinRoot.equals(tmpId)) {
	    				found = true;
	    				break;
	    			}
	    		}
	    		if (!found) {
	    			widget.setIdWithinRootWidget(i);
	    			widget.setParent(null, null);
	    			break sigh;
	    		}
	    		
	    		// Keep looking
	    		i++;
	    	}
    	}
		
		/*
		 * If this widget is being edited, clear it.
		 */
		if (widget == this.currentWidget) {
			this.currentWidget = null;
		}

		/*
		 * Add the widget to the basket.
		 */
		String fullPath = "basket_" + widget.getFullyQualifiedName();
		basketItems.add(new BasketItem(generator, fullPath, widget));
    }

    /**
     * Return the items in the basket.
     * @return
     */
    public Collection<BasketItem> getBasketItems() 
    {
		return basketItems;
    }

    
    /**
     * Take an item out of the basket.
     * 
     * @param widgetId	The widget id of the item to be taken out of the basket
     * @return The WbdWidget in the basket, or null if not found
     * @throws WbdException
     */
    public WbdWidget findAndRemoveFromBasket(WidgetId widgetId, boolean retainIfToolbox) throws WbdException
    {
    	String fullPath = widgetId.fullPath();
    	for (BasketItem item: basketItems) {
    		WidgetId tmpId = new WidgetId(item.getWidget().getFullyQualifiedName());
    		tmpId.setPrefix("basket");
    		String tmpPath = tmpId.fullPath();
    		if (tmpPath.equals(fullPath)) {
    			
    			basketItems.remove(item);
    			return item.getWidget();
    		}
    	}
    	
    	// Not found
    	return null;
    }
    
    public void moveWidgetAndRemoveFromBasket(WbdGenerator generator, UimData ud, WbdWidget widget, String newLibraryName, String newWidgetName) throws WbdException
    {
		/*
		 * See if the widget to be moved is open in the library editor. If so,
		 * we will need to switch to the new name, and re-render the selector.
		 */
		WbdLibrary project = getProject(ud);
		WbdWidget newWidget = project.moveWidget(generator, ud, widget, newLibraryName, newWidgetName);
		String oldLocation = widget.fullPath();

		// Remove the basket item associated with the old location
		for (BasketItem item: basketItems) {
			if (item.getLocation().equals("basket_lib!" + oldLocation)) {
				// Found it
				basketItems.remove(item);
				break;
			}
		}
		
		// See if the old widget is being edited in the Layout pane
		String currentLocation = "";
		WbdWidget currentWidget = getCurrentWidget();
		if (currentWidget != null) {
			currentLocation = currentWidget.fullPath();
		}
		if (currentLocation.equals(oldLocation)) {
			setCurrentWidget(ud, newWidget);
		}
		
		// See if the old widget is being edited in the Library pane
		String currentSelectorLocation = "";
		WbdWidget currentSelectorWidget = getCurrentSelectorWidget();
		if (currentSelectorWidget != null) {
			currentSelectorLocation = currentSelectorWidget.fullPath();
		}
		if (currentSelectorLocation.equals(oldLocation)) {
			setCurrentSelectorWidget(newWidget);
		}
   }
    
	public void flushCaches(UimHelper uh) throws DinaaException
	{
		/*
		 * Save the project and widget that's being edited, then flush the attached caches.
		 */
		String projectName = (currentProject == null ? null : currentProject.getProjectName());
		currentProject = null;
		
	    String widgetName = (currentWidget == null ? null : currentWidget.getFullyQualifiedName());
	    currentWidget = null;
	    
	    // Clear the caches
		WbdCache.flush();
		NorbeLio.flushCache();

		// Initialise the cache, and restore the project and widget
		WbdCache.initialiseIfNecessary();

		if (projectName != null) {
			currentProject = WbdCache.getProject(projectName);
		}
	    if (widgetName != null && currentProject != null) {
	    	WbdVersionSelector vs = new VersionSelector_user(uh, true);
	    	currentWidget = currentProject.findWidget(vs, widgetName);
	    }
	}

	/**
	 * Check the cache for out of date objects. Currently this does nothing.
	 * 
	 * @throws WbdException 
	 */
	public void checkCache() throws WbdException
	{
		return;
	}


	/**
	 * Undo the last change to a widget
	 * 
	 * @throws WbdException
	 */
	public void undo() throws WbdException
	{
		/*
		 * Find the widget being undone
		 */
		if (currentWidget == null) {
			return;
		}
		WbdWidget undoWidget = currentWidget;
		if (!undoWidget.canUndo()) {
			return;
		}
		
		/*
		 * Remove the widget from the project, then move files about for the undo.
		 */
		String fullyQualifiedWidgetName = undoWidget.getFullyQualifiedName();
		WbdLibrary project = undoWidget.getProject();
		project.removeWidget_internal(undoWidget);
		clearCachedLinks(fullyQualifiedWidgetName);
		undoWidget.moveConfigFilesForUndo();
		
		/*
		 * Load the new current version of the widget, and show it in the Designer.
		 */
		WbdWidget newWidget = WbdWidget.loadWidgetIntoProject(project, fullyQualifiedWidgetName, undoWidget.getVersion());
		currentWidget = newWidget;
	}

	/**
	 * Redo an undo
	 * 
	 * @throws WbdException
	 */
	public void redo() throws WbdException
	{
		/*
		 * Find the widget being redone
		 */
		if (currentWidget == null) {
			return;
		}
		WbdWidget redoWidget = currentWidget;
		if (!redoWidget.canRedo()) {
			return;
		}
		
		/*
		 * Remove the widget from the project, then move files about for the redo.
		 */
		String fullyQualifiedWidgetName = redoWidget.getFullyQualifiedName();
		WbdLibrary project = redoWidget.getProject();
		project.removeWidget_internal(redoWidget);
		clearCachedLinks(fullyQualifiedWidgetName);
		redoWidget.moveConfigFilesForRedo();
		
		/*
		 * Load the new current version of the widget, and show it in the Designer.
		 */
		WbdWidget newWidget = WbdWidget.loadWidgetIntoProject(project, fullyQualifiedWidgetName, redoWidget.getVersion());
		currentWidget = newWidget;
	}
	
	@Deprecated
	private void clearCachedLinks(String linkedWidgetFullyQualifiedName) throws WbdException
	{
	}

	public void generateNavpointPages(WbdGenerator generator, UimHelper uh) throws WbdException, IOException
	{
		HttpServletResponse response = uh.getResponse();
		PrintWriter pw = response.getWriter();
		response.setContentType("text/plain");
		
		pw.println("Generating Navpoint Pages");
		pw.println("-------------------------");
		pw.println();
		
		/*
		 * See if there is a currently selected widget. It must be a page widget.
		 */
		if (currentWidget == null)
		{
			pw.println("Please edit a page widget first.");
		}
		else if ((currentWidget.getController() instanceof PageWidget) || (currentWidget.getController() instanceof MustachePageWidget))
		{
			/*
			 * Do the business.
			 */
			generateNavpointPagesForWidget(generator, uh, pw, currentWidget);
		}
		else
		{
			/*
			 * Sorry not a page widget
			 */
			pw.println("Sorry, that widget is not a page widget.");
		}
	}

	public int generateNavpointPagesForWidget(WbdGenerator generator, UimHelper uh, PrintWriter pw, WbdWidget widget) throws WbdException
	{
		/*
		 * Generate any navpoints for which this widget is the final page.
		 */
		pw.println("Widget " + currentWidget.fullPath() + ":");
    	int total = 0;
    	WbdLibrary webdesignProject = generator.getProject();
    	for (Navpoint np: webdesignProject.rootNavPoints()) {
    		if (!np.isHierarchyOfAliases()) {
        		total = generateNavpointForWidgetRecursive(generator, uh, pw, widget, np, total, 20);
    		}
    	}
    	
    	/*
    	 * Display totals.
    	 */
		pw.println();
    	if (total == 0)
    	{
    		pw.println("No navpoints use that page widget");
    	}
    	else
    	{
    		pw.println("" + total + " navpoint(s) generated");
    	}
		pw.println();
		return total;
	}
	
	/**
	 * Generate the page for a navpoint
	 * @param generator
	 * @param pw
	 * @param widget		The widget we are looking for
	 * @param np			The current navpoint
	 * @param tally			The number of widgets generated so far
	 * @param limit			The maximum number to generate this pass
	 * @return				The number of generated pages so far
	 * @throws WbdException
	 */
	private static int generateNavpointForWidgetRecursive(WbdGenerator generator, UimHelper uh, PrintWriter pw, WbdWidget widget, Navpoint np, int tally, int limit)
					throws WbdException
	{
		String widgetPath = widget.fullPath();
		if (np.getType() == NavpointType.PAGE) {
			String navpointPageWidget = np.getFinalPageWidget();
			if (navpointPageWidget != null) {
				if (navpointPageWidget.equals(widgetPath))
				{
					// Found one
					tally++;
					String id = np.getId();
					pw.println("    - " + id + " (" + np.getPath() + ")");
					pw.flush();
					System.out.println("Generating navpoint " + id + " (" + np.getPath() + ")");
					
					np.generateProductionPage(generator, uh, widget);
				}
			}
		}
		
		for (Navpoint child: np.getChildren()) {
    		if (tally >= limit) {
    			break;
    		}
			tally = generateNavpointForWidgetRecursive(generator, uh, pw, widget, child, tally, limit);
		}
		
		/*
		 *  Return the tally.
		 */
		return tally;
	}

	/**
	 * Save the current state of the layout pane (edit mode).
	 * 
	 * Various things are stored as parameters in the UIM request.
	 *
	 * @param uh		Used to get parameters from the Request
	 */
	public void saveCurrentState(UimHelper uh)
	{
		/*
		 * Get values from the request (set during the submit event).
		 */
		String currentState = uh.getRequestValue("currentState");
		if (currentState == null || currentState.equals("")) {
			return;
		}
		String[] arr = currentState.split(",");
		int index = -1;
		
		// Scroll X
		index++;
		if (arr.length > index && !arr[index].equals("null")) { // 0
			try {
				scrollX = Integer.parseInt(arr[index]);
			} catch (NumberFormatException e) {
			}
		}
		
		// Scroll Y
		index++;
		if (arr.length > index && !arr[index].equals("null")) { // 1
			try {
				scrollY = Integer.parseInt(arr[index]);
			} catch (NumberFormatException e) {
			}
		}
	}
	

	
	public int getScrollX()
	{
		return scrollX;
	}

	public int getScrollY()
	{
		return scrollY;
	}
	
	public void setPropertyEditWidget(WbdWidget widget)
	{
		this.propertyEditWidget = widget;
	}

	public WbdWidget getPropertyEditWidget()
	{
		return propertyEditWidget;
	}

	public CodeInserterList getCodeInserters(WbdGenerator generator, UimData ud) throws WbdException
	{
		return Navpoint.getCodeInserters(generator, this.currentWidget, ud);
	}
	
	/**
	 * Display the specified designer page.
	 * @param uh 
	 * @param page
	 * @return
	 * @throws IOException 
	 * @throws ServletException 
	 * @throws DinaaException 
	 */
	@Deprecated
	public UimResult displayPage(UimHelper uh, DesignerPage page) throws DinaaException, ServletException, IOException
	{
		previousPage = currentPage;
		currentPage = page;
		
		if (page == DesignerPage.NAVPOINTS)
			return uh.forwardToPage("navpointPage");
		
		if (page == DesignerPage.WIDGET_SELECTOR)
			return uh.forwardToPage("selectWidgetPage");
		
		if (page == DesignerPage.DESIGNER || page == DesignerPage.LAYOUT) {
			return gotoWidgetSpecificDesignPage(uh);
		}	
		
		if (page == DesignerPage.PREVIEW)
			return uh.forwardToPage("livePage");
		
		if (page == DesignerPage.INFORMATION)
			return uh.forwardToPage("widgetDetails");
		
		if (page == DesignerPage.BUNDLES) {
			WbdProjectList projectList = WbdControllerClient.getProjectList(uh);
			uh.setValue("projectList", projectList);
			return uh.forwardToPage("libraries");
		}
		
		if (page == DesignerPage.CONTROLLER) {
			WbdSyncList sync = WbdControllerClient.getSyncList(uh, false);
			uh.setValue("syncList", sync);
			return uh.forwardToPage("controller");
		}
		
		if (page == DesignerPage.GENERATED_SITE)
			return uh.forwardToPage("generatedSite");
		
		
		return null;
	}

	/**
	 *  Reload the current widget and forward to the designer page.
	 * @param uh
	 * @return
	 * @throws DinaaException
	 * @throws ServletException
	 * @throws IOException
	 */
	private UimResult gotoWidgetSpecificDesignPage(UimHelper uh) throws DinaaException, ServletException, IOException {
		
		// Reload the current widget, just in case anything's changed
		VersionSelector_user vs = new VersionSelector_user(uh, true);
		WbdWidget currentWidget = getCurrentWidget();
		if (currentWidget != null)
		{
			String fullyQualifiedWidgetName = currentWidget.getFullyQualifiedName();
			WbdLibrary project = getProject(uh);
			WbdWidget newCurrentWidget = project.findWidget(vs, fullyQualifiedWidgetName);
			if (newCurrentWidget != currentWidget) {
				setCurrentWidget(uh, newCurrentWidget);
				currentWidget = newCurrentWidget;
			}
		}
		return uh.forwardToPage("designer");
	}

	public UimResult displayPreviousPage(UimHelper uh) throws DinaaException, ServletException, IOException
	{
		return displayPage(uh, previousPage);
	}

	public UimResult displaySamePage(UimHelper uh) throws DinaaException, ServletException, IOException
	{
		return displayPage(uh, currentPage);
	}

	public DesignerPage currentPage()
	{
    	return currentPage;
	}

	
	/**
	 * Delete any files belonging to the current user's scratch version of a widget.
	 * 
	 * @param uh
	 * @param fullyQualifiedWidgetName
	 * @throws WbdException 
	 */
	public void deleteScratchWidget(UimHelper uh, String fullyQualifiedWidgetName) throws WbdException
	{
		/*
		 *  Find the scratch wiget
		 */
		WbdLibrary project = getProject(uh);
		WidgetVersionList versionList = project.findWidgetVersions(fullyQualifiedWidgetName);
		String version = WbdWidget.myScratchVersion(uh);
		WbdWidget scratchWidget = versionList.findWidget(version);
		if (scratchWidget == null) {
			throw new WbdException("Can't find scratch widget for " + fullyQualifiedWidgetName + ", " + version);
		}
		
		/*
		 * Delete any files belonging to the widget
		 */
		String path = scratchWidget.getWidgetVersionDirectory();
		File dir = new File (path);
		for (File file: dir.listFiles()) {
			file.delete();
		}
		dir.delete();
		WbdLock.removeMyLocks(uh, fullyQualifiedWidgetName);
		
		/*
		 * Unlink it from the project
		 */
		scratchWidget.setProject(null);
		
		// Selected page is being edited?
		if (scratchWidget == this.currentWidget) {
			setCurrentWidget(uh, null);
		}
	}
	
	/**
	 * Currently does nothing.
	 * 
	 * @param uh
	 * @return
	 * @throws IOException
	 * @throws WbdException
	 */
	public UimResult checkProjectSubscriptionChange(UimHelper uh, String projectName, String change) throws IOException, WbdException{
		return null;
	}
		
	
	public UimResult changeProjectSubscriptions(UimHelper uh, String todo) throws DinaaException, ServletException, IOException{
		return null;
	}
	
	private void subscribeToProject(UimHelper uh, String projectName) throws DinaaException
	{
	}
	
	private void unsubscribeFromProject(UimHelper uh, String projectName) throws WbdException, RepositoryException
	{
	}
	
	/**
	 * Recursively delete a folder
	 * @param dir
	 */
	private void deleteFolder(File dir) {
		logger.info("- deleting directory " + dir.getAbsolutePath());
		for (File child: dir.listFiles()) {
			if (child.isDirectory()) {
				deleteFolder(child);
			} else {
				child.delete();
			}
		}
		dir.delete();
	}


	/**
	 * Check the page widget to see if it has duplicate ids (or other errors).
	 * If duplicates are found, the widget is corrected, so make sure it gets
	 * saved.
	 * 
	 * @param generator
	 * @param uh
	 * @param root
	 * @return Javascript to show the result to the user.
	 * @throws IOException 
	 * @throws WbdException 
	 */
	public String checkWidgetDefinitionJS(WbdGenerator generator, UimHelper uh, WbdWidget root) throws WbdException, IOException {
	    String error = root.checkWidgetHierarchy(generator, uh);
	    
	    // Generate error report in the portal
	    String title;
	    String errorHtml;
	    if (error == null) {
	        title = "Check completed.";
	        errorHtml = "No duplicates were found.";
	    } else {
	        title = "Errors found and corrected";
	        errorHtml = error;
	        
	        if (!root.mayEdit(uh)) {
	            // Let the user know that the changes won't be saved to disk.
	            errorHtml += "<br/><br/>Note: Check out the widget to allow corrections to be made.";
	        }
	    }
	    String javascript = DesignerHelper.javascriptToShowAnErrorDialog(title, errorHtml);
	    return javascript;
	}

	/**
	 * Update the current locks for this user.
	 * 
	 * Locks are used to communicate back to the user what other widgets
	 * users are editing.
	 * 
	 * @param uh
	 * @throws WbdException 
	 */
	public void updateLocks(UimHelper uh) throws WbdException
	{
		ControllerPoller.periodicallyCheckLocksAsyncronously(true);
	}
	
	/**
	 * Return the age of a timestamp, as english text.
	 * 
	 * @param timeMillis		Timestamp in ms
	 * @return
	 */
    public static String ageText(long timeMillis) {
    	long now = System.currentTimeMillis();
    	
    	long age = now - timeMillis;
  		long ageSeconds = age / 1000;
  		long ageMinutes = ageSeconds / 60;
		long ageHours = ageMinutes / 60;
		long ageDays = ageHours / 24;
		long ageWeeks = ageDays / 7;
		long ageMonths = (long) (ageDays / 30.4);
		long ageYears = ageDays / 365;
		String ago = "";
		if (age < 0) {
			return "future";
		} else if (ageSeconds < 60) {
			ago = "" + ageSeconds + " seconds ago";
		} else if (ageMinutes < 240) {
			ago = "" + ageMinutes + " minutes ago";
		} else if (ageHours < 48) {
			ago = "" + ageHours + " hours ago";
		} else if (ageDays < 28) {
			ago = "" + ageDays + " days ago";
		} else if (ageWeeks < 12) {
			ago = "" + ageWeeks + " weeks ago";
		} else if (ageMonths < 24) {
			ago = "" + ageMonths + " months ago";
		} else {
			ago = "" + ageYears + " years ago";
		}
	    return ago;
    }
    
    /**
     * Return the differences between 2 different versions of the widget
     * 
     * @param uh
     * @param fullyQualifiedWidgetName
     * @param version1
     * @param version2
     * @return
     * @throws WbdException
     * @throws IOException
     */
    public UimResult diffWidget(UimHelper uh, String fullyQualifiedWidgetName, String version1, String version2) throws WbdException, IOException {
        WbdLibrary project = getProject(uh);
        WidgetVersionList versions = project.findWidgetVersions(fullyQualifiedWidgetName);
        WbdWidget[] arr = new WbdWidget[2];
        if (version2 != null && !version2.equals("")) {
            if (version1 == null || version1.equals("")) {
                arr[0] = versions.findWidget(version2);
                // Find the previous Version
                for (WbdWidget w : versions.listReverseOrder()) {
                    if (w.isScratchWidget() && !w.mayEdit(uh)) {
                        continue;
                    }
                    if (!w.getVersion().equals(version2)) {
                        arr[1] = w;
                        break;
                    }
                }
            } else {
                // Version is given
                arr[0] = versions.findWidget(version1);
                arr[1] = versions.findWidget(version2);
            }
        } else {
            if (version1 == null || version1.equals("")) {
                int i = 1;
                for (WbdWidget w : versions.listReverseOrder()) {
                    if (w.isScratchWidget() && !w.mayEdit(uh)) {
                        continue;
                    }
                    arr[i] = w;
                    if(i-- <=0)
                        break;
                }
            } else {
                arr[0] = versions.findWidget(version1);
                // Find the previous Version
                for (WbdWidget w : versions.listReverseOrder()) {
                    if (w.isScratchWidget() && !w.mayEdit(uh)) {
                        continue;
                    }
                    if (!w.getVersion().equals(version1)) {
                        arr[1] = w;
                        break;
                    }
                }
            }
        }
        String text1 = "";
        if (arr[0] != null) {
            String path = arr[0].getWidgetVersionDirectory() + File.separator + "conf.xml";
            try (InputStream inputStream = new FileInputStream(path)) {
                text1 = XData.loadStringFromReader(inputStream);
            }
        }
        String text2 = "";
        if (arr[1] != null) {
            String path = arr[1].getWidgetVersionDirectory() + File.separator + "conf.xml";
            try (InputStream inputStream = new FileInputStream(path)) {
                text2 = XData.loadStringFromReader(inputStream);
            }
        }
        DiffMatchPatch differ = new DiffMatchPatch();
        LinkedList<DiffMatchPatch.Diff> diffMain = differ.diff_main(text1, text2);
        int inserts = 0;
        int deletes = 0;
        for (DiffMatchPatch.Diff d : diffMain) {
            if (d.operation == DiffMatchPatch.Operation.INSERT) {
                inserts++;
            } else if (d.operation == DiffMatchPatch.Operation.DELETE) {
                deletes++;
            }
        }
        // Generate HTML
        String html = "";
        if (arr[0] == null) {
            html += "New widget.<br/><br/>";
        } else if (arr[1] == null) {
            html += "<br><br>Being deleted<br/><br/>";
        } else {
            html += arr[0].getVersion() + " -> " + arr[1].getVersion();
            if (inserts == 0 && deletes == 0) {
                html += "<br><br>No changes.<br>";
            } else {
                html += "&nbsp;&nbsp;&nbsp;&nbsp;(";
                html += inserts + " inserts, ";
                html += deletes + " deletes)<br><br>";
                differ.diff_cleanupSemantic(diffMain);
                html += formatDiff(diffMain);
            }
        }
        HttpServletResponse res = uh.getResponse();
        PrintWriter pw = res.getWriter();
        res.setContentType("text/html");
        pw.println(html);
        return null;
    }

    /**
     * Accepts a linked list of diffs returned by {@link DiffMatchPatch}
     * and formats an HTML output.
     */
    private String formatDiff(LinkedList<DiffMatchPatch.Diff> diffs) {
           StringBuilder html = new StringBuilder();
           html.append("<pre class=\"diff\">");
           int i = 0;

           for (DiffMatchPatch.Diff aDiff : diffs) {
               String text = aDiff.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<BR>");
               switch (aDiff.operation) {
               case INSERT:
                   html.append("<span class=\"diffInsert\" STYLE=\"zbackground:#A6FFA6;\" TITLE=\"i=").append(i).append("\">").append(text).append("</span>");
                   break;
               case DELETE:
                   html.append("<span class=\"diffDelete\" STYLE=\"zbackground:#FFA6A6;\" TITLE=\"i=").append(i).append("\">").append(text).append("</span>");
                   break;
               case EQUAL:
                   html.append("<span TITLE=\"i=").append(i).append("\">").append(text).append("</span>");
                   break;
               default:
                   break;
               }
               if (aDiff.operation != DiffMatchPatch.Operation.DELETE) {
                   i += aDiff.text.length();
               }
           }
           html.append("</pre>");
           return html.toString();
       }

    
	/**
	 * @param showGrid the showGrid to set
	 */
	public void setShowGrid(boolean showGrid)
	{
		this.showGrid = showGrid;
	}

	/**
	 * @return the showGrid
	 */
	public boolean getShowGrid()
	{
		return showGrid;
	}

    /**
     * Get the children of a tree node.
     * 
     * @param generator
     * @param uh
     * @param rh
     * @param key		The key of the parent node
     * @return
     * @throws DinaaException
     */
    public UimResult getTreeChildren(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh, String key) throws DinaaException
    {
    	/*
    	 * Generate a JSON string representing the children of the specified
    	 * parent key.
    	 */
    	HashSet<String> expandedKeys = new HashSet<String>();
    	String res = treeChildrenJSON(generator, uh, rh, null, null, expandedKeys, key);
    	rh.append(res);
    	
    	// Nothing more for UIM to do
    	return null;
    }
    
    /**
     * Return a set of children for the tree
     * 
     * @param generator
     * @param uh
     * @param rh
     * @param activeKey		The node to be activated (probably the selected widget)
     * @param focusedKey	The node to receive focus
     * @param expandedKeys	All the nodes that should be shown expanded
     * @param parentKey		The key of the parent node
     * @return
     * @throws DinaaException
     */
    public String treeChildrenJSON(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh, String activeKey, String focusedKey, HashSet<String> expandedKeys, String parentKey) throws DinaaException
    {
    	WbdLibrary project = getProject(uh);
		String res = "";
		res += "[";
		String sep = "";
		
		if (parentKey.startsWith(TREE_KEY_NAVPOINT)) {
			String navpointId = parentKey.substring(TREE_KEY_NAVPOINT.length());
			Navpoint parent = project.findNavPoint(navpointId, false);
			if (parent != null) {
				for (Navpoint child: parent.getChildren()) {
					String childKey = TREE_KEY_NAVPOINT + child.getId();
					res += sep;
					res += treeChild(generator, uh, rh, null, null, expandedKeys, child.getLabel(), childKey, child.hasChildren(false), child.getPageWidget(), "tt-tree-navpoint", true);
					sep = ",\n";
				}
			}
			
		} else if (parentKey.startsWith(TREE_KEY_WEBDESIGN_PROJECTS)) {
	    	String projectName = project.getProjectName();
	    	String childKey = TREE_KEY_WDPROJECT + projectName;
			res += sep + treeChild(generator, uh, rh, activeKey, focusedKey, expandedKeys, projectName, childKey, true, null, "tt-tree-wdproject", true);
			sep = ",";
	    	
			for (WbdLibrary p: project.getIncludedProjects()) {
				if (p.getProjectType() == WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT) {
					projectName = p.getProjectName();
					childKey = TREE_KEY_WDPROJECT + projectName;
					res += sep + treeChild(generator, uh, rh, activeKey, focusedKey, expandedKeys, projectName, childKey, true, null, "tt-tree-wdproject", true);
					sep = ",";
				}
			}
			
		} else if (parentKey.startsWith(TREE_KEY_EXTENSION_PROJECTS)) {
	    	String projectName = project.getProjectName();
	    	
			for (WbdLibrary p: project.getIncludedProjects()) {
				if (p.getProjectType() == WbdLibrary.WbdProjectType.EXTENSION_PROJECT) {
					projectName = p.getProjectName();
					String childKey = TREE_KEY_EXTNPROJECT + projectName;
					res += sep + treeChild(generator, uh, rh, activeKey, focusedKey, expandedKeys, projectName, childKey, true, null, "tt-tree-extnproject", true);
					sep = ",";
				}
			}

		} else if (parentKey.startsWith(TREE_KEY_DATA_SOURCES)) {
			// One node for each included extension project
			String projectName = project.getProjectName();
			
			for (WbdLibrary p: project.getIncludedProjects()) {
				if (p.getProjectType() == WbdLibrary.WbdProjectType.EXTENSION_PROJECT) {
					projectName = p.getProjectName();
					String childKey = TREE_KEY_XDS + projectName;
					res += sep + treeChild(generator, uh, rh, activeKey, focusedKey, expandedKeys, projectName, childKey, true, null, "tt-tree-xdsproject", true);
					sep = ",";
				}
			}
			
		} else if (parentKey.startsWith(TREE_KEY_WDPROJECT) || parentKey.startsWith(TREE_KEY_EXTNPROJECT)) {
			String requiredProjectName;
			String packageClass;
			if (parentKey.startsWith(TREE_KEY_WDPROJECT)) {
				requiredProjectName = parentKey.substring(TREE_KEY_WDPROJECT.length());
		    	packageClass = "tt-tree-wdpackage";
			} else {
				requiredProjectName = parentKey.substring(TREE_KEY_EXTNPROJECT.length());
		    	packageClass = "tt-tree-extnpackage";
			}
			WbdLibrary project2 = WbdCache.getProject(requiredProjectName);
	    	
			// Go through the widgets in alphabetic order, adding each new package.
			String previousPackage = "";
			for (WbdWidget widget: project2.getWidgetsInAlphabeticOrder(generator, false)) {
		    	String name = widget.getFullyQualifiedName();
		    	int pos = name.lastIndexOf(".");
				String packageName = name.substring(0, pos);
		    	if (packageName.equals(previousPackage)) {
		    		// We've already processed this package
		    		continue;
		    	}
		    	
		    	/*
		    	 * This is a new package, add it to the menu.
		    	 */
	    		previousPackage = packageName;
				String title = packageName;
		    	String childKey = TREE_KEY_PACKAGE + requiredProjectName + "/" + packageName;
				res += sep;
				res += treeChild(generator, uh, rh, activeKey, focusedKey, expandedKeys, title, childKey, true, null, packageClass, true);
				sep = ",";
			}
			
		} else if (parentKey.startsWith(TREE_KEY_PACKAGE)) {
			String packageKey = parentKey.substring(TREE_KEY_PACKAGE.length());
			int pos = packageKey.indexOf("/");
			String projectName = packageKey.substring(0, pos);
			String requiredPackage = packageKey.substring(pos + 1);

			WbdLibrary project2 = WbdCache.getProject(projectName);
			if (project2 != null) {
		    	/*
		    	 * Generate the widgets for this package (immediate children).
		    	 */
				String prefix = requiredPackage + ".";
				int prefixLen = prefix.length();
				for (WbdWidget w: project2.getWidgetsInAlphabeticOrder(generator, true)) {
					if (w.isDeleted()) {
						continue;
					}
			    	String fullyQualifiedName = w.getFullyQualifiedName();
			    	if (!fullyQualifiedName.startsWith(prefix)) {
			    		// Not in required package
			    		continue;
			    	}
			    	
					// Leaf node
					WidgetType type = w.getType();
					if (type != WidgetType.TEMPLATE && type != WidgetType.SILENT_PRIMITIVE) {
						WbdWidgetController controller = w.getController();
						String styleclass = null;
						if (controller instanceof CropImageWidget) {
							styleclass = "tt-tree-image";
						} else if (controller instanceof FrameWidget) {
						    styleclass = "tt-tree-frame";
                        } else if (controller instanceof PageWidget || controller instanceof MustachePageWidget) {
							styleclass = "tt-tree-page";
						} else if (controller instanceof ZoneWidget || controller instanceof SharedZoneWidget) {
							styleclass = "tt-tree-zone";
						} else if (controller instanceof StylesheetWidget) {
							styleclass = "tt-tree-stylesheet";
                        } else {
							styleclass = "tt-tree-widget";
						}
						String title = fullyQualifiedName.substring(prefixLen);
				    	String childKey = TREE_KEY_WIDGET + fullyQualifiedName;
						res += sep;
						res += treeChild(generator, uh, rh, activeKey, focusedKey, expandedKeys, title, childKey, false, w.fullPath(), styleclass, true);
						sep = ",";
					}
				}
			}
		}
		res += "]";
		return res;
	}

    /**
     * Initially load the tree contents. This is the set of items
     * at the root of the tree.
     * 
     * @param generator
     * @param uh
     * @param rh
     * @param activeKey
     * @param focusedKey
     * @param expandedKeyList
     * @throws DinaaException
     */
	public void treeReloading(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh, String activeKey, String focusedKey, String expandedKeyList) throws DinaaException
	{
    	HashSet<String> expandedKeys = new HashSet<String>();
		for (String key: expandedKeyList.split(",")) {
			expandedKeys.add(key);
		}
    	
		/*
		 * Generate the tree
		 */
		String res = "[";
				
    	/* 
    	 * Navigation (Navpoints)
    	 */
		WbdLibrary project = getProject(uh);
		int numRoots = 0;
		for (Navpoint root: project.rootNavPoints()) {
			numRoots++;
		}
		for (Navpoint root: project.rootNavPoints()) {
	    	String id = root.getId();
	    	String key = TREE_KEY_NAVPOINT + id;
	    	String label = "Navpoints";
	    	if (numRoots > 1) {
	    		label += " for project " + id;
	    	}
			res += treeChild(generator, uh, rh, activeKey, focusedKey, expandedKeys, label, key, true, null, "tt-tree-navpoint-title", false) + ",\n";
		}
		
		/*
		 * User configurable items (Page widgets...)
		 * 
		 * These are not shown to users in simple mode.
		 */
		boolean userIsSimple = getUserSimpleMode(uh);
		if (!userIsSimple) {
	    	res += treeChild(generator, uh, rh, activeKey, focusedKey, expandedKeys, "Web Design Assets", TREE_KEY_WEBDESIGN_PROJECTS, true, null, "tt-tree-wdprojects-title", false) + ",\n";
	    	res += treeChild(generator, uh, rh, activeKey, focusedKey, expandedKeys, "Widgets", TREE_KEY_EXTENSION_PROJECTS, true, null, "tt-tree-extnprojects-title", false) + ",\n";
		
			/*
			 * Misc configuration
			 */
			res += "{";
			res += "    \"title\": \"Configuration\",";
			res += "    \"isFolder\":true,";
			res += "    \"icon\":false,";
			res += "    \"addClass\":\"tt-tree-config-title\",";
			res += "\"nocomma\": null";
			res += " }";
				
		} else {
			// Get rid of the ",\n" after the end of the navpoint.
			int pos = res.lastIndexOf(",");
			res = res.substring(0, pos);
		}
		res += "]";
		rh.append(res);
	}

	private String treeChild(WbdGenerator generator, UimHelper uh,
			WbdRenderHelper rh, String activeKey, String focusedKey,
			HashSet<String> expandedKeys, String title, String key,
			boolean hasChildren, String widgetId, String styleclass, boolean showIcon) throws DinaaException
	{
		String res = "";
		
		// Convert title to HTML
		String titleHTML = XData.htmlString(title);
		
		// Include attributes
		res += "{ \"title\": \"" + XData.quotedString(titleHTML) + "\", \"key\": \"" + XData.quotedString(key) + "\"";
		if (styleclass != null) {
			res += ", \"addClass\": \"" + XData.quotedString(styleclass) + "\"";
		}
		
		if (focusedKey != null && key.equals(focusedKey)) {
			// Give focus to this node
			res += ", \"focus\": true";
		}
		if (!showIcon) {
			res += ", \"icon\": false";
		}

		if (hasChildren) {
			if (expandedKeys.contains(key)) {
				// Show this key expanded, and render its children
				res += ", \"isFolder\": true";
				res += ", \"isLazy\": false";
				res += ", \"children\": " + treeChildrenJSON(generator, uh, rh, activeKey, focusedKey, expandedKeys, key);
			} else {
				// Tell dynatree to create a parent, and load children when the user expands it
				res += ", \"isFolder\": true";
				res += ", \"isLazy\": true";
			}
		}
		if (widgetId != null) {
			res += ", \"widgetId\": \"" + XData.quotedString(widgetId) + "\"";
		}
		res += "}";
		return res;
	}
 
	/**
	 * Get a JSON obect which contains the parents of a specified key.
	 * 
	 * @param uh
	 * @param key
	 * @return
	 * @throws WbdException
	 */
	public String treeNodeParentsJSON(UimHelper uh, String key) throws WbdException
	{
		if (key.startsWith(TREE_KEY_NAVPOINT)) {
			/*
			 * Find the parent navpoints from the navpoint.
			 */
			String navpointId = key.substring(TREE_KEY_NAVPOINT.length());
			WbdLibrary project = getProject(uh);
			Navpoint navpoint = project.findNavPoint(navpointId, false);
			if (navpoint == null) {
				// This navpoint no longer exists
				logger.warn("treeNodeParentsJSON() being asked for unknown navpoint " + navpointId);
				return "[]";
			}
			String sep = "";
			String json = "[\n";
			for (Navpoint parent = navpoint.getParent(); parent != null; parent = parent.getParent()) {
				json += sep + "\"" + TREE_KEY_NAVPOINT + parent.getId() + "\"";
				sep = ",\n";
			}
			json += "\n]";
			return json;
			
		} else if (key.startsWith(TREE_KEY_WIDGET)) {
			/*
			 * Given a fully qualified name of a widget, find the keys of its package,
			 * project and project list.
			 */
			String fullyQualifiedWidgetName = key.substring(TREE_KEY_WIDGET.length());
			WbdLibrary project = getProject(uh);
			WbdVersionSelector vs = new VersionSelector_user(uh, true);
			WbdWidget instance = project.findWidget(vs, fullyQualifiedWidgetName);
			if (instance == null) {
				// This widget no longer exists
				return "[]";
			}
			String projectName = instance.getProject().getProjectName();
			String packageName = instance.getPackageName();
			
			if (instance.getProject().getProjectType() == WbdLibrary.WbdProjectType.EXTENSION_PROJECT) {
				String json = "[\n";
				/* package */
				json += "\"" + TREE_KEY_PACKAGE + projectName + "/" + packageName + "\",\n";
				/* extension package */
				json += "\"" + TREE_KEY_EXTNPROJECT + projectName + "\",\n";
				/* projects */
				json += "\"" + TREE_KEY_EXTENSION_PROJECTS + "\"\n";
				json += "]";
				return json;
			}
			else
			{
				String json = "[\n";
				/* package */
				json += "\"" + TREE_KEY_PACKAGE + projectName + "/" + packageName + "\",\n";
				/* web_design package */
				json += "\"" + TREE_KEY_WDPROJECT + projectName + "\",\n";
				/* projects */
				json += "\"" + TREE_KEY_WEBDESIGN_PROJECTS + "\"\n";
				json += "]";
				return json;
			}
			
		}
		
		/*
		 * Unknown key
		 */
		return "[]";
	}
	
	
	/*
	 **********************************************************************
	 *  Designer tabs
	 **********************************************************************
	 */

	/**
	 * Generate HTML for a set of tabs for a specific key.
	 * 
	 * @param generator
	 * @param uh
	 * @param rh
	 * @param key
	 * @param selectedHistoryIndex
	 * @return
	 * @throws WbdException
	 */
	public UimResult loadDesignerTabs(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh, String key, int selectedHistoryIndex) throws WbdException
	{
		WbdLibrary project = getProject(uh);
		int index = historyIndex -1;
		int stacksize = historyStack.size();
		String current = index > 0 && index < stacksize ? historyStack.get(index++) : "";
		if(selectedHistoryIndex>=0 && selectedHistoryIndex<historyStack.size() && historyStack.get(selectedHistoryIndex).equals(key))
		{
			historyIndex = selectedHistoryIndex;
		}
		else
		{
			if(current==null || !key.equals(current) )
			{
				while(historyIndex>=0 && historyStack.size()>historyIndex+1)
				{
					historyStack.remove(historyIndex + 1);
				}
				int lastElementIndex = historyStack.size()-1;
				String lastElement = lastElementIndex>=0? historyStack.get(lastElementIndex)
						: "";
				if(!key.equals(lastElement))
					historyStack.add(key);
				historyIndex++;
			}
		}
		if(historyIndex >= historyStack.size())
		{
			historyIndex = historyStack.size()-1;
		}
		
		/*
		 *  Get the server URL - we will be using this a lot.
		 */
		String serverUrl = uh.serverUrl();
		
		WbdWidget currentWidget = null;
		if (key.startsWith(TREE_KEY_NAVPOINT)) {
			String navpointId = key.substring(TREE_KEY_NAVPOINT.length());
			Navpoint navpoint = project.findNavPoint(navpointId, false);
			
			if (navpoint==null) // failed to get id
				return null;
			String pageWidgetId = navpoint.getPageWidget();
			NavpointType type = navpoint.getType();
			boolean typeHasNoPage = type==NavpointType.GROUP
	                || type==NavpointType.EXTERNAL
					|| type==NavpointType.ALIAS
	                || type==NavpointType.AJAX_ZONE
	                || type==NavpointType.SHARED_ZONE;
			if (pageWidgetId.equals("")) { // get inherited page widget.
				pageWidgetId = navpoint.getInheritedPageWidget(); 
			}
			if (!pageWidgetId.equals("") && !typeHasNoPage) {

                /*
                 *  The page specific CSS and Javascript snippets are named
                 *  after the page widget.
                 */
                int pos = pageWidgetId.lastIndexOf(".");
                String widgetName = pos<0 ? pageWidgetId : pageWidgetId.substring(pos + 1);
                String cssSnippet = widgetName + ".css";
                String jsSnippet = widgetName + ".js";
                
                /*
                 * See if there were errors generating this navpoint
                 */
                String errorPath = navpoint.getNavpointGenerationErrorFilename(navpointId);
                File errorFile = new File(errorPath);
            	String extraErrorClass = errorFile.exists() ? "class=\"ttdesigner-tab-has-errors\"" : "";
            	
                PagedataSectionList sectionList = navpoint.widgetsPagedataSections(generator);
				boolean showPagedataTab = sectionList != null && sectionList.size() > 0;
                
				// Load simple mode user preferences.
				boolean userIsSimple = getUserSimpleMode(uh);
				/*
				 *  List the tabs
				 */
				rh.append("<div id=\"id-ttDesigner-tabs\">");

		        rh.append("<ul>");
		    	rh.append("\t<li id='id-ttEditor-tab-editPage'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showEditPane&location=" + pageWidgetId +  "\"> Edit Page </a></li>");
		    	rh.append("\t<li id='id-ttEditor-tab-navpoint'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showNavpointPane&navpointId=" + navpointId + "\"> Navpoint </a></li>");
		    	if(showPagedataTab && !userIsSimple)
		    	{
		    	    rh.append("\t<li id='id-ttEditor-tab-pagedata'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showPagedataPane&navpointId=" + navpointId + "\"> Page data </a></li>");
		    	}
		    	rh.append("\t<li id='id-ttEditor-tab-testPage'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showTestPane&navpointId=" + navpointId +  "\"> Test Page </a></li>");
		        rh.append("\t<li id='id-ttEditor-tab-errors'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showErrorPane&navpointId=" + navpointId +  "\" " + extraErrorClass + "> Errors </a></li>");
		    	if (!userIsSimple) {
	
			    	
			        rh.append("\t<li id='id-ttEditor-tab-source'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showSourcePane&navpointId=" + navpointId +  "\"> Source </a></li>");
			    	rh.append("\t<li id='id-ttEditor-tab-versions'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showVersionsPane&location=" + pageWidgetId + "\"> Versions </a></li>");
			    	if (uh.getCredentials().hasRole(DesignerRole.EDIT_JAVASCRIPT.getRoleCode())) {
				        rh.append("\t<li id='id-ttEditor-tab-page-javascript'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showSnippetPane&widget=" + pageWidgetId + "&snippet=" +
				                		jsSnippet + "\"> Page Javascript </a></li>");
			    	}
			    	if (uh.getCredentials().hasRole(DesignerRole.EDIT_CSS.getRoleCode())) {
			        	// Edit page specific CSS
				        rh.append("\t<li id='id-ttEditor-tab-page-css'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showSnippetPane&widget=" + pageWidgetId + "&snippet=" +
				                		cssSnippet + "\"> Page CSS </a></li>");
			    	}
		    	}
		        rh.append("</ul>");
		    	rh.append("</div>");
			} else {
				/*
				 *  This navpoint has no page, just show the navpoint tab.
				 */
				rh.append("<div id=\"id-ttDesigner-tabs\">");
		        rh.append("<ul>");
		    	rh.append("\t<li id='id-ttEditor-tab-navpoint'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showNavpointPane&navpointId=" + navpointId + "\"> Navpoint </a></li>");
		        rh.append("</ul>");
		    	rh.append("</div>");
			}
			
		} else if (key.startsWith(TREE_KEY_WDPROJECT) ||
				key.startsWith(TREE_KEY_EXTNPROJECT)||
				key.startsWith(TREE_KEY_PACKAGE)) {
			WbdLibrary mainProject = getProject(uh);
			WbdLibrary selectedProject = mainProject;
			String projectName = null;
			String packageName = null;
			WbdVersionSelector vs = new VersionSelector_user(uh, true);
			if (key.startsWith(TREE_KEY_WDPROJECT)) {
				projectName = key.substring(TREE_KEY_WDPROJECT.length());
			} else if (key.startsWith(TREE_KEY_EXTNPROJECT)) {
				projectName = key.substring(TREE_KEY_EXTNPROJECT.length());
			} else if (key.startsWith(TREE_KEY_PACKAGE)) {
				String tmp = key.substring(TREE_KEY_PACKAGE.length());
				int pos = tmp.indexOf("/");
				projectName = tmp.substring(0, pos);
				packageName = tmp.substring(pos + 1);
			}
			selectedProject = mainProject.findProject(projectName);
			rh.append("<div id=\"id-ttDesigner-tabs\">");
	        rh.append("<ul>");
	        String filter = null;
	        boolean includeIncludedProjects = false;
	        for (String pkg: selectedProject.getPackageNames(vs, filter, includeIncludedProjects)) {
	        	if (packageName != null && !pkg.equals(packageName)) {
	        		// Only show the requested package
	        		continue;
	        	}
		        rh.append("\t<li><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=widgetList&project=" + selectedProject.getProjectName() + "&package=" + pkg + "\">" + XData.xmlFmt(pkg) + "</a></li>");
	        }
	        rh.append("</ul>");
	    	rh.append("</div>");
			
		} else if (key.startsWith(TREE_KEY_WIDGET)) {
			String fullyQualifiedWidgetName = key.substring(TREE_KEY_WIDGET.length());
			WbdWidget widget = project.findWidget(generator, fullyQualifiedWidgetName);
			if (widget == null) // widget no longer exists
				return null;
			
			// See whether a widget or a page
			String editLabel = "Edit";
			if (widget.getType() == WidgetType.PRIMITIVE) {
				editLabel = "Preview";
			}
			
			/*
			 *  List the tabs
			 */
			rh.append("<div id=\"id-ttDesigner-tabs\">");
	        rh.append("<ul>");
	        
	    	rh.append("\t<li id='id-ttEditor-tab-editPage'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showEditPane&location=" + fullyQualifiedWidgetName + "\"> " + editLabel + " </a></li>");
	    	rh.append("\t<li id='id-ttEditor-tab-usage'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showUsagePane&key=" + key + "\"> Usage </a></li>");
	    	rh.append("\t<li id='id-ttEditor-tab-versions'><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showVersionsPane&location=" + fullyQualifiedWidgetName + "\"> Versions </a></li>");
	    	
	    	/*
	    	 * Show snippets for this widget
	    	 */
	    	String prefix = widget.getShortName() + "_";
    		for (WbdEditableSnippet editableSnippet: widget.getEditableSnippets()) {
    			String snippet = editableSnippet.getName();
    			String label = snippet;
    			if (label.startsWith(prefix)) {
    				label = label.substring(prefix.length());
    			}
    			
    			/*
    			 * The original snippet may only be edited in the workbench.
    			 */
    			boolean hasTheme = editableSnippet.getThemes().iterator().hasNext();
    			boolean isWorkbench = NorbeLio.getMode() == NorbeLioMode.ECLIPSE;
                boolean mayEditOriginal = isWorkbench;
    			if (mayEditOriginal) {
		    		String href = serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM";
		    		href += "?op=showSnippetPane";
		    		href += "&widget=" + fullyQualifiedWidgetName;
		    		href += "&snippet=" + snippet;
		    		String label2 = label;
		    		if (hasTheme) {
		    			label2 = label + " (original)";
		    		}
			        rh.append("\t<li id='id-ttEditor-tab-page-css'><a href=\"" + href + "\"> " + label2 + " </a></li>");
    			}
    			
	    		/*
	    		 * If there are variations of this snippet,
	    		 * add the option to edit them.
	    		 */
	    		for (String themeName: editableSnippet.getThemes()) {
	    			boolean themeSnippetExist = false;
	        		if (themeName.equals("project")) {
	        			String themeValue = "";
	        			String label2 = "";
	        			if (project.getProjectType() == WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT){
	            			themeValue = project.getProjectName();
	            			label2 = label + " (project=" + themeValue + ")";
	            	        String path = widget.getSnippetPath(generator, snippet, themeName, themeValue);
	            	        File file = new File(path);
	            	        if(file.exists())
	            	        	themeSnippetExist = true;
	        			}
	        			
			    		String href = serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM";
			    		href += "?op=showSnippetPane";
			    		href += "&widget=" + fullyQualifiedWidgetName;
			    		href += "&snippet=" + snippet;
			    		href += "&themeName=" + themeName;
			    		href += "&themeValue=" + themeValue;
			    		String styleclass = themeSnippetExist ? "ttdesigner-tab-bold" : "ttdesigner-tab-dimmed";
				        rh.append("\t<li id='id-ttEditor-tab-page-css'><a href=\"" + href + "\"  themeName=\""+themeName+"\" themeValue=\""+themeValue+"\" class=\"" + styleclass + "\"> " + label2 + " </a></li>");
	        		} else {
	        			String themeValue = "xyz";
	        			if (themeName.equals("color")) {
	        				themeValue = "yellow";
	        			}
	        			
	        			String label2 = label + " (" + themeName + "=" + themeValue + ")";
			    		String href = serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM";
			    		href += "?op=showSnippetPane";
			    		href += "&widget=" + fullyQualifiedWidgetName;
			    		href += "&snippet=" + snippet;
			    		href += "&themeName=" + themeName;
			    		href += "&themeValue=" + themeValue;
				        rh.append("\t<li id='id-ttEditor-tab-page-css'><a href=\"" + href + "\"> " + label2 + " </a></li>");
	        		}
	    	}
    	}
	    	
	    	// Add any additional tabs specified by the extended controller
    		int cnt = 0;
	    	for (ExtraWidgetTab tab: widget.getExtraTabs()) {
	    		String label = tab.getLabel();
		        rh.append("\t<li><a href=\"" + serverUrl + "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=showExtraTabPane&location=" + fullyQualifiedWidgetName + "&seq=" + cnt + "\"> " + label + " </a></li>");
		        cnt++;
	    	}
	    	

	        rh.append("</ul>");
	    	rh.append("</div>");
		}

		rh.append("<script>"+javascriptToUpdateInfoInMenuBar(generator, uh, currentWidget)+"</script>");
		// nothing to return
		return null;
	}
	

	public String loadDesignerRoles(UimHelper uh) throws WbdException
	{
		// Get the current user credentials
		XpcSecurity credentials = uh.getCredentials();
		
		StringBuilder buf = new StringBuilder();
		boolean canApprove = credentials.hasRole(DesignerRole.APPROVE.getRoleCode());
		boolean canEditNavpoint = credentials.hasRole(DesignerRole.NAVPOINTS.getRoleCode());
		boolean canAddAssets = credentials.hasRole(DesignerRole.ADD_WIDGETS.getRoleCode());
		boolean canMovAssets = credentials.hasRole(DesignerRole.MOVE_WIDGETS.getRoleCode());
		boolean canDelAssets = credentials.hasRole(DesignerRole.DELETE_WIDGETS.getRoleCode());
		boolean canChangeGrid = credentials.hasRole(DesignerRole.CHANGE_GRIDS.getRoleCode());
		boolean canChangeLayout = credentials.hasRole(DesignerRole.CHANGE_LAYOUT.getRoleCode());
		boolean canEditCss = credentials.hasRole(DesignerRole.EDIT_CSS.getRoleCode());
		boolean canEditJS = credentials.hasRole(DesignerRole.EDIT_JAVASCRIPT.getRoleCode());
		boolean canEditJSP = credentials.hasRole(DesignerRole.EDIT_JSP.getRoleCode());
		boolean canEditImage = credentials.hasRole(DesignerRole.IMAGES.getRoleCode());
		boolean canEditSeo = credentials.hasRole(DesignerRole.SEO.getRoleCode());
		boolean userSimpleMode = credentials.hasRole(DesignerRole.DESIGNER_MODE_STD.getRoleCode());
		
		buf.append("{\n");
		buf.append(" \"canEditSeo\": " + (canEditSeo ? "true" : "false") + ",\n");
		buf.append(" \"canEditImage\": " + (canEditImage ? "true" : "false") + ",\n");
		buf.append(" \"canEditJSP\": " + (canEditJSP ? "true" : "false") + ",\n");
		buf.append(" \"canEditJS\": " + (canEditJS ? "true" : "false") + ",\n");
		buf.append(" \"canEditCss\": " + (canEditCss ? "true" : "false") + ",\n");
		buf.append(" \"canChangeLayout\": " + (canChangeLayout ? "true" : "false") + ",\n");
		buf.append(" \"canApprove\": " + (canApprove ? "true" : "false") + ",\n");
		buf.append(" \"canEditNavpoint\": " + (canEditNavpoint ? "true" : "false") + ",\n");
		buf.append(" \"canAddAssets\": " + (canAddAssets ? "true" : "false") + ",\n");
		buf.append(" \"canMovAssets\": " + (canMovAssets ? "true" : "false") + ",\n");
		buf.append(" \"canDelAssets\": " + (canDelAssets ? "true" : "false") + ",\n");
		buf.append(" \"canChangeGrid\": " + (canChangeGrid ? "true" : "false") + ",\n");
		buf.append(" \"userSimpleMode\": " + (userSimpleMode ? "true" : "false") + "\n");
		buf.append("}");
		return buf.toString();
	}

	
	/**
	 * Generate the HTML for the Edit pane.
	 * 
	 * @param generator
	 * @param uh
	 * @param root
	 * @return
	 * @throws WbdException 
	 * @throws IOException 
	 */
	public String htmlForLayoutEditorPane(WbdGenerator generator, UimHelper uh, WbdWidget root) throws WbdException, IOException
	{
		WbdRenderHelper rh = new WbdRenderHelper();
		rh.renderForDesigner(generator, uh, this, root);
        return rh.toString();
	}

	
	/**
	 * Generate the javascript for the page history.
	 * 
	 * @param generator
	 * @param uh
	 * @return
	 * @throws WbdException
	 */
    public String javascriptForHistory(WbdGenerator generator, UimHelper uh) throws WbdException{
    	WbdLibrary project = generator.getProject();
    	
    	String sep = "";
    	String historyDef = "{ history: [ ";
    	for(String key: historyStack)
    	{
			String label = key;
			if (key.startsWith(TREE_KEY_NAVPOINT)) {
				String navpointId = key.substring(TREE_KEY_NAVPOINT.length());
				Navpoint navpoint = project.findNavPoint(navpointId, false);
				if(navpoint != null)
					label = navpoint.getLabel();
			}
			else if (key.startsWith(TREE_KEY_WIDGET)) {
				String fullyQualifiedWidgetName = key.substring(TREE_KEY_WIDGET.length());
				WbdWidget widget = project.findWidget(generator, fullyQualifiedWidgetName);
				if(widget==null)
					label = fullyQualifiedWidgetName;
				else
				{
					WbdWidgetController controller = widget.getController();
					if (controller instanceof PageWidget || controller instanceof MustachePageWidget) {
						label = fullyQualifiedWidgetName + " (page)";
			    	} else if (controller instanceof ZoneWidget) {
			    		label = fullyQualifiedWidgetName + " (zone)";
			    	}else if (controller instanceof SharedZoneWidget) {
			    		label = fullyQualifiedWidgetName + " (shared zone)";
			    	} else if (controller instanceof AjaxZoneWidget) {
			    		label = fullyQualifiedWidgetName + " (ajax zone)";
                    } else if (controller instanceof CropImageWidget) {
			    		label = fullyQualifiedWidgetName + " (image)";
			    	} else if (controller instanceof StylesheetWidget) {
			    		label = fullyQualifiedWidgetName + " (stylesheet)";
			    	} else{
			    		label = fullyQualifiedWidgetName + " (" + controller.getLabel(widget) + ")";
			    	}
				}
			}
			historyDef += sep + "{name: '" + XData.quotedString(label) + "', nodeId: '" + XData.quotedString(key) + "'}";
			sep = ",";
			
    	}
       	historyDef += "], index: "+historyIndex+" }";
       	
    	String js = "TtDesigner.setHistory(" + (historyDef) + ");";
    	return js;
    }
    
    /**
     * Generate the javascript to update information in the menubar.
     * 
     * This can be run when switching between pages (before the new pane is loaded),
     * or when the user re-renders the page, or saves it.
     * 
     * @param generator
     * @param ud
     * @param instance	The widget being shown, or null
     * @return
     * @throws WbdException
     */
    public String javascriptToUpdateInfoInMenuBar(WbdGenerator generator, UimData ud, WbdWidget instance) throws WbdException{
    	if (instance == null) {
    		return "TtDesigner.clearInfo();";
    	}
    	
    	instance = instance.getRoot();
    	String version = instance.getVersion();
    	
    	/*
    	 * See what scratch, released and checked out versions are available.
    	 */
    	String me = ud.getCredentials().getUserName();
        String fullyQualifiedWidgetName = instance.getFullyQualifiedName();
		WidgetVersionList widgetVersions = instance.getProject().findWidgetVersions(fullyQualifiedWidgetName);
        StringBuilder versionList = new StringBuilder();                          
    	versionList.append("[");
    	boolean iHaveAScratchVersion = false;
		int x=0;
		for (WbdWidget tmp: widgetVersions.listSorted()) {
			String user = tmp.getScratchUser();
		    if (versionList.indexOf(tmp.getVersion()) <= 0){ 
		    	String summ = tmp.getWidgetSummary().length() >20? (tmp.getWidgetSummary().substring(0,20)+"..."):tmp.getWidgetSummary();
		    	if(tmp.isScratchWidget()) {
		    		if(user.equals(me)){
		    			if(x!=0) versionList.append(",");
		    			versionList.append("{\"version\":\""); 
		    			versionList.append(tmp.getVersion()); 
			    		versionList.append("\",\"summary\":\""); 
			    		versionList.append(summ); 
			    		versionList.append("\",\"status\":\""); 
			    		versionList.append(tmp.getStatus());
			    		versionList.append("\",\"date\":\""); 
			    		versionList.append(tmp.updateTime()).append("\"}");
			    	}
				} else {
					if(x!=0) versionList.append(",");
		    		versionList.append("{\"version\":\""); 
		    		versionList.append(tmp.getVersion()); 
		    		versionList.append("\",\"summary\":\""); 
		    		versionList.append(summ); 
		    		versionList.append("\",\"status\":\""); 
		    		versionList.append(tmp.getStatus());
		    		versionList.append("\",\"date\":\""); 
		    		versionList.append(tmp.updateTime()).append("\"}");
				}
			}
			x++;
	    	if (tmp.isScratchWidget() && user.equals(me)) {
	    		// This is a scratch version, and I own it
	    		iHaveAScratchVersion = true;
	    	}
		}
    	versionList.append("]");
    	
		StringBuilder statusList = new StringBuilder();                          
		statusList.append("{\n");
		statusList.append("\"statusHistory\": [\n");
		String versionSep = "";
		for (WbdWidget tmp: widgetVersions.listReverseOrder()) {
		    if (statusList.indexOf("\"version\":\"" + tmp.getVersion() + "\"") <= 0){ 
				statusList.append(versionSep + " {\n");
				statusList.append("  \"version\":\"" + tmp.getVersion() + "\",\n");
				statusList.append("  \"data\":\n  [\n");
				String historySep = "";
				Iterable<WidgetStatusHistory> statusHistory = tmp.getStatusHistory();
				for (WidgetStatusHistory history: statusHistory) {
					statusList.append(historySep);
					if (tmp.isScratchWidget() && !tmp.getScratchUser().equals(me)) {
						// Another user has a scratch copy of this, so don't show our attemps to edit it
						continue;
					}
					String comment = history.getComments();
					comment = comment.replaceAll("'", ".");
					statusList.append("    {\n");
					statusList.append("      \"statusCode\":\"" + history.getStatus().getCode() + "\",\n");
					statusList.append("      \"statusDesc\":\"" + history.getStatus().getDescription() + "\",\n");
					statusList.append("      \"comment\":\"" + XData.quotedString(comment) + "\",\n");
					statusList.append("      \"userCode\":\"" + history.getUserName() + "\",\n");
					statusList.append("      \"ipAddress\":\"" + history.getIpAddress() + "\",\n");
					if(history.getChangeTime() == 0){
						statusList.append("      \"changedTime\": " + "\"-\"" + "\n");
					}else {
						SimpleDateFormat df = new SimpleDateFormat("MM/dd HH:mm");
						String changeDate = df.format(new Date(history.getChangeTime()));
						statusList.append("      \"changedTime\": " + "\"" + changeDate + "\"" + "\n");
					}
					statusList.append("    }");
					historySep = ",\n";
				}
				statusList.append("\n  ]\n");
				statusList.append(" }\n");
				versionSep = ",\n";
			}
		}
		statusList.append("]\n}");

		/*
		 * See whether the widget has been deleted
		 */
		boolean isDeleted = instance.isDeleted();
		
		/* 
		 * See what other users are editing
		 */
		String otherUserHtml = htmlForOtherUsers(generator, ud, instance);
    	
		/*
		 * Work out some flags.
		 */
		WbdWidgetController controller = instance.getController();
		String isImageWidget = "false";
        if (controller instanceof CropImageWidget || controller instanceof FrameWidget) {
        	isImageWidget = "false";
        }
        String mayEdit = instance.mayEdit(ud) ? "true" : "false";
        /*
         * Check if the user in is standard or advanced mode
         */
        boolean userSimpleMode = getUserSimpleMode(ud);
        if (userSimpleMode) {
        	mayEdit = "false";
        }
        String ipAddress = "";
        if (ud instanceof UimHelper) {
            UimHelper uh = (UimHelper) ud;
            ipAddress = DesignerUIM.getLocalIpAddr(uh.getRequest());
        } else if ((Object) ud instanceof JspHelper) {
            JspHelper jh = (JspHelper) (Object) ud;
            ipAddress = DesignerUIM.getLocalIpAddr(jh.getRequest());
        } else {
            logger.error("Internal error getting IP address");
            throw new WbdException("Internal error getting IP address");
        }
        
		/*
		 * Render the javascript to update the menubar.
		 */
		StringBuilder buf = new StringBuilder();
		buf.append("TtDesigner.setInfo({\n");
		buf.append(" userCode: '" + XData.quotedString(me) + "',\n");
		buf.append(" ipAddress: '" + XData.quotedString(ipAddress) + "',\n");
		buf.append(" widget: '" + XData.quotedString(fullyQualifiedWidgetName) + "',\n");
		buf.append(" version: '" + XData.quotedString(version) + "',\n");
		buf.append(" status: '" + XData.quotedString(instance.getStatus().getCode()) + "',\n");
		buf.append(" statusDescription: '" + XData.quotedString(instance.getStatus().getDescription()) + "',\n");
		buf.append(" statusList: \"" + XData.quotedString(statusList.toString()) + "\",\n");
		buf.append(" isDeleted: " + (isDeleted ? "true" : "false") + ",\n");
		buf.append(" iHaveAScratchVersion: " + (iHaveAScratchVersion ? "true" : "false") + ",\n");
		buf.append(" isScratchVersion: " + (instance.isScratchWidget() ? "true" : "false") + ",\n");
		buf.append(" versions: \"" + XData.quotedString(versionList.toString()) + "\",\n");
		buf.append(" warning: " + (otherUserHtml == null ? "null,\n" : "\"" + XData.quotedString(otherUserHtml) + "\",\n"));
		buf.append(" mayEdit: " + (mayEdit) + ",\n");
		buf.append(" canUndo: " + (instance.mayEdit(ud) && instance.canUndo() ? "true" : "false") + ",\n");
		buf.append(" canRedo: " + (instance.mayEdit(ud) && instance.canRedo() ? "true" : "false") + ",\n");
		buf.append(" temporarySimpleMode: " + (temporarySimpleMode ? "true" : "false") + ",\n");
		buf.append(" isImageWidget: " + (isImageWidget) + "\n");
		buf.append("});\n");
		return buf.toString();
	}

	public void pendingChildWidget(WbdWidget instance, UimHelper uh, WbdGenerator generator) throws WbdException, IOException
	{
		/*
		 *  Work out which widgets might be considered
		 */
		Vector<WbdWidget> widgets = new Vector<WbdWidget>();
		pendingChildWidget_recursive(instance, uh, generator, widgets);
		
				
		/*
		 *  Reply with a comma separated list of widget names
		 */	
		StringBuilder rh = new StringBuilder();
		for (WbdWidget widget: widgets) {
	    	rh.append(rh.length() == 0 ? "" : ",").append(widget.getFullyQualifiedName());
		}
    	uh.reply(rh.toString());
	}

	/**
	 * Recursively collect the widgets linked from the children of a widget
	 * that have a pending status.
	 * 
	 * @param instance
	 * @param uh
	 * @param generator
	 * @param widgets
	 * @throws WbdException 
	 */
	private void pendingChildWidget_recursive(WbdWidget instance, UimHelper uh,
					WbdGenerator generator, Vector<WbdWidget> widgets) throws WbdException
	{
    	Iterable<WbdChildIndex> childIndexes = instance.getChildIndexes();
    	for (WbdChildIndex childIndex: childIndexes) {
        	WbdWidget childWidget = instance.findChildByIndex(childIndex);
        	
        	// Recursive check the children of this child
        	pendingChildWidget_recursive(childWidget, uh, generator, widgets);
        	
        	// Look at the linked widget (if any)
        	WbdWidgetController controller = childWidget.getController();
        	if ((controller instanceof GridWidget) || (controller instanceof RichTextWidget)) {
        		// These widgets count as children of the parent, not a child being rendered.
        		
        	}  else {
        		WbdWidget widget = childWidget.findLinkedWidget(generator);

        		if (widget != null) {
                	// Include it if it has a pending change
                	WbdWidgetStatus status = widget.getStatus();
                	if (status == WbdWidgetStatus.PENDING) {
                		// Yep, add it to the list
                		widgets.add(widget);
                		
                	}
        		}
        	}
		}
	}


	/**
	 * Get the HTML describing other users editing this widget
	 * @param generator
	 * @param ud
	 * @param instance
	 * @return
	 * @throws WbdException
	 */
	public String htmlForOtherUsers(WbdGenerator generator, UimData ud, WbdWidget instance) throws WbdException {
    	/*
    	 * Check if there are other users editing this widget.
    	 */
    	String me = ud.getCredentials().getUserName();
    	instance.getProject();
    	String fullyQualifiedName = instance.getFullyQualifiedName();
    	WbdLibrary project = getProject(ud);
		WidgetVersionList widgetVersions = project.findWidgetVersions(fullyQualifiedName);
    	Vector<String> localUsersEditingThisWidget = new Vector<String>();
    	for (WbdWidget tmp: widgetVersions.listSorted()) {
    		if (tmp.isScratchWidget()) {
    			String user = tmp.getScratchUser();
    			if (!user.equals(me)) {
    				localUsersEditingThisWidget.add(user);
    			}
    		}
    	}
    	Vector<WbdLock> otherUsersEditingThisWidget = null;
    	try {
    		otherUsersEditingThisWidget = WbdLock.getWidgetLocks(ud, fullyQualifiedName, false);
		} catch (WbdException e) {
			logger.error("Error checking locks: " + e.toString());
			otherUsersEditingThisWidget = new Vector<WbdLock>();
		}
    	
    	/*
    	 * Render the HTML
    	 */
    	StringBuilder buf = null;
		if (otherUsersEditingThisWidget.size() > 0 ||localUsersEditingThisWidget.size() > 0) {
			buf = new StringBuilder();
			buf.append("<table class=\"ttDesigner-menubar-other-users\">");
			buf.append(" <tr>");
			buf.append("  <td>User</td>");
			buf.append("  <td>Location</td>");
			buf.append("  <td>Ip address</td>");
			buf.append("  <td>Last checked</td>");
			buf.append(" </tr>");
	    	for (WbdLock lock: otherUsersEditingThisWidget) {
	    		String timeSinceChecked = ageText(lock.getTimestamp());
				String ipaddr = lock.getIpaddr();
	    		buf.append(" <tr>");
	    		buf.append("  <td>" + lock.getUsername() + "</td>");
	    		buf.append("  <td>" + lock.getDesignerId() + "</td>");
	    		buf.append("  <td>" + ipaddr + "</td>");
	    		buf.append("  <td>" + timeSinceChecked + "</td>");
	    		buf.append(" </tr>");
	    	}
	    	for (String user: localUsersEditingThisWidget) {
	    		buf.append(" <tr>");
	    		buf.append("  <td>" + user + "</td>");
	    		buf.append("  <td>this designer</td>");
	    		buf.append("  <td>-</td>");
	    		buf.append("  <td>now</td>");
	    		buf.append(" </tr>");
	    	}
			buf.append("</table>");
		}
		if (buf == null) {
			return null;
		}
		return buf.toString();
	}

	
	/**
	 * Generate the javascript to update the contents of the Basket.
	 * 
	 * @param generator
	 * @param ud
	 * @return
	 * @throws WbdException
	 */
	public String javascriptToUpdateBasket(WbdGenerator generator, UimData ud) throws WbdException{
		
		String html = htmlForBasket(generator, ud);
		String js = "TtDesigner.setBasketHtml(\"" + XData.quotedString(html) + "\");";
		return js;
	}

	/**
	 * Update the Layout pane - this is sent back to the client via AJAX.
	 * 
	 * Called when a new page is loaded using AJAX,
	 * or once the user submits rearranged widgets.
	 */
	public String javascriptToUpdateLayoutPane(WbdGenerator generator, UimHelper uh, WbdWidget instance) throws WbdException, IOException
	{
		String html = htmlForLayoutEditorPane(generator, uh, instance);
		String js =
				"TtPageSpecificCSS.removeAll();" +	// Remove any page specific CSS from the previous page
				"TtDesigner.setLayoutPaneHtml(\"" + XData.quotedString(html) + "\");"
				+ javascriptToSetUpLayoutEditorPane(generator, uh, instance);
		return js;
	}
	
	public String runJavascriptOnLoad(String javascript)
	{
		return "jQuery(function(){" + javascript + "});";
	}
	public String javascriptToSetupDragAndDrop() throws WbdException{				
		return "TtDesigner.setupDragAndDrop();";
	}
	
	/**
	 * Generate the HTML for the basket pane.
	 * 
	 * @param generator
	 * @param ud
	 * @return
	 * @throws WbdException
	 */
	public String htmlForBasket(WbdGenerator generator, UimData ud) throws WbdException
	{
		UserPreferences pref = getUserPreferences(ud);
		boolean showAsIcons = true;
		if (pref == null || pref.isShowClipboardAsList()) {
			showAsIcons = false;
		}
		StringBuilder buf = new StringBuilder();
		int counter = 0;
		if (showAsIcons) {
			for(BasketItem item: basketItems) {
			    WidgetId widgetId = new WidgetId(item.getWidget().getFullyQualifiedName());
			    widgetId.setPrefix("basket");
				WbdWidget instance = item.getWidget();
				instance.getShortName();
				item.getLocation();
				String icon = item.getIcon(generator);
				String iconId = "basket" + counter++;
				String label = item.getLabel(generator, false);
			            		
		    	buf.append("<div id=\"" + widgetId + "\" class=\"ttClipboardWidget designer-draggable-basket\">\n");
		        buf.append("  <div class=\"widgetDiv tt-clipboard-dragged-div ttz-widget-gradient\" onmouseover=\"this.style.cursor='move';\">\n");
				buf.append("        <img id=\"" + iconId + "\" class=\"wbdLibraryIcon\" src=\"" + icon + "\"/>\n");
		        buf.append("  </div>\n");
				buf.append(XData.htmlString(label));
		        buf.append("</div>\n");
			}
		} else {
			for(BasketItem item: basketItems) {
			    WidgetId widgetId = new WidgetId(item.getWidget().getFullyQualifiedName());
			    widgetId.setPrefix("basket");
				WbdWidget instance = item.getWidget();
				instance.getShortName();
				item.getLocation();
				String icon = item.getIcon(generator);
				String iconId = "basket" + counter++;
				String label = item.getLabel(generator, true);
		    	buf.append("<div id=\"" + widgetId + "\" class=\"ttz-clipboard-outerDiv-lineMode designer-draggable-basket\">\n");
		        buf.append("  <div class=\"ui-corner-all ttz-widget-gradient ttz-clipboard-div-lineMode\" onmouseover=\"this.style.cursor='move';\">\n");
				buf.append("    <img id=\"" + iconId + "\" class=\"ttz-clipboard-img-lineMode\" src=\"" + icon + "\"/>\n");
				buf.append("    <span class=\"ttz-clipboard-text-lineMode\">" + XData.htmlString(label) + "</span>");
				buf.append("  </div>\n");
				buf.append("</div>\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Generate the HTML for the favorites pane.
	 * 
	 * @param generator
	 * @param ud
	 * @return
	 * @throws WbdException
	 */
	public String htmlForFavorites(WbdGenerator generator, UimData ud) throws WbdException
	{
		/*
		 *  Generate a sorted list
		 */
		UserPreferences pref = getUserPreferences(ud);
		List<WbdWidget> sortedList = pref.getFavorites(generator);
		
		
		boolean showAsIcons = true;
		if (pref == null || pref.isShowFavoritesAsList()) {
			showAsIcons = false;
		}
		StringBuilder buf = new StringBuilder();
		int counter = 0;
		if (showAsIcons) {
			for(WbdWidget widget: sortedList) {
				WbdWidgetController controller = widget.getController();
				String icon = controller.toolboxIcon(generator, widget);
				controller.toolboxDescription(generator, widget);
				String location = widget.fullPath();
				String iconId = "icon!" + location;
				location = "lib!" + location;
				String label = widget.getShortName();
				
				buf.append("<div id=\"" + location + "\" class=\"ttClipboardWidget designer-draggable-toolbox\">\n");
		        buf.append("  <div class=\"widgetDiv tt-clipboard-dragged-div ttz-widget-gradient\" onmouseover=\"this.style.cursor='move';\">\n");
				buf.append("        <img id=\"" + iconId + "\" class=\"wbdLibraryIcon\" src=\"" + icon + "\"/>\n");
		        buf.append("  </div>\n");
				buf.append(XData.htmlString(label));
		        buf.append("</div>\n");
			}
		} else {
			for(WbdWidget widget: sortedList) {
				WbdWidgetController controller = widget.getController();
				String icon = controller.toolboxIcon(generator, widget);
				controller.toolboxDescription(generator, widget);
				String location = widget.fullPath();
				String iconId = "icon!" + location;
				location = "lib!" + location;
				String label = widget.getShortName();
				String iconId2 = "basket" + counter++;
				buf.append("<div id=\"" + location + "\" " + "class=\"ttz-favorites-outerDiv-lineMode designer-draggable-toolbox\">\n");
		        buf.append("  <div class=\"ui-corner-all ttz-widget-gradient ttz-favorites-div-lineMode\" onmouseover=\"this.style.cursor='move';\">\n");
				buf.append("    <img id=\"" + iconId2 + "\" class=\"ttz-favorites-img-lineMode\" src=\"" + icon + "\"/>\n");
				buf.append("    <span class=\"ttz-favorites-text-lineMode\">" + XData.htmlString(label) + "</span>");
				buf.append("  </div>\n");
				buf.append("</div>\n");
			}
		}
		return buf.toString();
	}


	/**
	 * Generate the HTML for the CodeMirror editor for a specific snippet of a
	 * widget.
	 * 
	 * @param generator
	 * @param rh
	 * @param instance
	 * @param snippet
	 * @throws WbdException 
	 */
	public void showSnippetPane(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh, WbdWidget instance, String snippet, String themeName, String themeValue) throws WbdException
	{
		checkSnippetName(snippet);
		Iterable<String> snippetOverrides = null;
		boolean provideDefaultCode = false;
		boolean showingOverriddenSnippet;
		
		WbdWidgetController controller = instance.getController();
		String path;
		if ((controller instanceof PageWidget) || (controller instanceof MustachePageWidget) ||
                (controller instanceof ZoneWidget) || (controller instanceof SharedZoneWidget) || (controller instanceof AjaxZoneWidget)) {
			/*
			 * This is a page widget, not a widget.
			 */
			showingOverriddenSnippet = false;
			String name = instance.getShortName();
			String defaultCssSnippet = name + ".css";
			String defaultJsSnippet = name + ".js";
			if (snippet.equals(defaultCssSnippet) || snippet.equals(defaultJsSnippet)) {
				provideDefaultCode = true;
			}
	        path = instance.getWidgetVersionDirectory() + "/" + snippet;
		} else {
			if (themeName != null && !themeName.equals("")) {
				path = instance.getSnippetPath(generator, snippet, themeName, themeValue);
				File file = new File(path);
				String content = "";
				if (file.exists()) {
					// The file exist
					showingOverriddenSnippet = true;
				} else {
					// The file does not exist, show the standard code.
					path = instance.getSnippetPath(generator, snippet, "", "");
					showingOverriddenSnippet = false;
				}
			} else {
				path = instance.getSnippetPath(generator, snippet, "", "");
				showingOverriddenSnippet = false;
			}
			
	        /*
	    	 * List any projects that have their own version of this snippet.
	    	 */
	    	snippetOverrides = findSnippetOverrides(generator, instance, snippet);
		}
        File file = new File(path);
        String content = "";
        if (file.exists()) {
        	// Read the content of the file
			try (FileInputStream is = new FileInputStream(file)) {
				content = XData.loadStringFromReader(is);
			} catch (Exception e) {
				rh.append("<br/><div class=\"designer-error-pane\">");
				rh.append("Error reading snippet file:");
				rh.append("<pre>");
				rh.append(rh.htmlString(e.toString()));
				rh.append("</pre>");
				rh.append("</div>");
				return;
			}
        } else if (provideDefaultCode) {
        	if (snippet.endsWith(".js")) {
				content = "/**\n" +
						" *  Page Javascript - always gets included in this page.\n" +
						" */\n" +
						"\n" +
						"var thisPage = (function() {\n" +
						"  // variables\n" + 
						"  var abc = 123;\n" +
						"\n" +
						"  // object\n" +
						"  return {\n" +
						"    init: function() {\n" +
						"      //alert(\"init()\");\n" +
						"    },\n" +
						"\n" +
						"    //--------\n" +
						"    nocomma: null\n" + 
						"  };\n" +
						"}());\n" +
						"\n" +
						"// Init after the page has loaded\n" +
						"jQuery(thisPage.init);\n";
        	} else if (snippet.endsWith(".css")) {
				content = "/**\n" +
						" *  Page CSS - always gets included in this page.\n" +
						" */\n" +
						"\n" +
						"/* body tag, only in the NorbeLio designer */\n" +
						".body-designer {\n" +
						"}\n";
        	} else {
				content = "";
        	}
        } else {
			// No content
        	content = "";
        }
		/*
		 *  Check the original widget for role permissions
		 */
        boolean hasRole = false;
        XpcSecurity credentials = uh.getCredentials();
        if(snippet.endsWith(".css")){
            hasRole = credentials.hasRole(DesignerRole.EDIT_CSS.getRoleCode());
        }
        else if(snippet.endsWith(".jsp")){
            hasRole = credentials.hasRole(DesignerRole.EDIT_JSP.getRoleCode());
        }
        else if(snippet.endsWith(".html")){
            hasRole = credentials.hasRole(DesignerRole.EDIT_JSP.getRoleCode()) || credentials.hasRole(DesignerRole.EDIT_HTML.getRoleCode());
        }
        else if(snippet.endsWith(".js")){
            hasRole = credentials.hasRole(DesignerRole.EDIT_JAVASCRIPT.getRoleCode());
        }
        else if(snippet.endsWith(".mustache")){
            hasRole = credentials.hasRole(DesignerRole.EDIT_MUSTACHE.getRoleCode());
        }
        else if(snippet.endsWith(".json")){
            hasRole = credentials.hasRole(DesignerRole.EDIT_JSON.getRoleCode());
        }
        else if(snippet.endsWith(".xml")){
            hasRole = credentials.hasRole(DesignerRole.EDIT_XML.getRoleCode());
        }
        
        /*
         * Test for read only.
         */
        String readOnly = instance.mayEdit(uh) ? "false" : "true";
        
        /*
         *  Provide the area where the snippet will be edited.
         */
        String uniqueId = "id-designer-snippet-" + System.currentTimeMillis();
        rh.append("<textarea id=\"" + XData.quotedString(uniqueId) + "\" class=\"ttdesigner-edit-snippet\">" + XData.textareaString(content) + "</textarea>");
	
        
        rh.append("<script>");
        rh.append("jQuery(function(){\n");
	    rh.append("  TtPane_snippet.onLoad(\"" + uniqueId + "\",\n");
	    rh.append("    \"" + XData.quotedString(instance.fullPath()) + "\",\n");
	    rh.append("    \"" + XData.quotedString(snippet) + "\",\n");
	    rh.append("    \"" + XData.quotedString(themeName) + "\",\n");
	    rh.append("    \"" + XData.quotedString(themeValue) + "\",\n");
	    rh.append("    " + readOnly + ",\n");
	    rh.append("    " + showingOverriddenSnippet + ",\n");
	    rh.append("    " + hasRole + ",\n");
	    
        rh.append("    [");
        if (snippetOverrides != null) {
        	String sep = "";
        	for (String project: snippetOverrides) {
        		rh.append(sep + "\"" + project  + "\"");
        		sep = ", ";
        	}
        }
	    rh.append("]\n");
        
	    rh.append("  );\n");
        rh.append("});\n");
        rh.append("</script>\n");	
	}
	
	/**
	 * See if there is any version of this snippet for any project.
	 * 
	 * @param generator
	 * @param instance
	 * @param snippet
	 * @return				A list of all projects with the snippet overridden
	 * @throws WbdException 
	 */
	private Iterable<String> findSnippetOverrides(WbdGenerator generator, WbdWidget instance, String snippet) throws WbdException
	{
		ArrayList<String> projects = new ArrayList<String>();
		for (WbdLibrary project: WbdCache.getProjects()) {
			if (project.getProjectType() != WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT) {
				continue;
			}
        	
			String dir = project.getThemeVersionFolder(instance.getFullyQualifiedName(), null);
			String path = dir + File.separator + "project." + project.getProjectName() + "," + snippet;
			File file = new File(path);
			if (file.exists()) {
				projects.add(project.getProjectName());
			}
		}
		return projects;
	}

	public void saveSnippetContent(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh, WbdWidget instance, String snippet, String themeName, String themeValue, String content) throws WbdException
	{
		checkSnippetName(snippet);
		String path;
		boolean deleteIfEmpty = false;
		WbdWidgetController controller = instance.getController();
		if ((controller instanceof PageWidget) || (controller instanceof MustachePageWidget) ||
                (controller instanceof ZoneWidget) || (controller instanceof SharedZoneWidget) || (controller instanceof AjaxZoneWidget)) {
			/*
			 * This is a page widget, not a widget.
			 */
	        path = instance.getWidgetVersionDirectory() + "/" + snippet;
		} else {
			path = instance.getSnippetPath(generator, snippet, themeName, themeValue);
			if (themeName != null && !themeName.equals("")) {
				deleteIfEmpty = true;
			}
		}
		File file = new File(path);

        /*
         * If the content is empty, delete the file (if themeName is supplied),
         * otherwise write the content.
         */
        if (content.equals("") && deleteIfEmpty) {
        	// No content - delete the file
        	if (file.exists()) {
        		file.delete();
        	}
        } else {
        	// Make sure the directory exists.
        	File directory = file.getParentFile();
			if (!directory.exists()) {
				directory.mkdirs();
			}

        	// Write the content as a file
        	try {
        		FileWriter out = new FileWriter(file);
        		out.write(content);
        		out.close();
        	} catch (Exception e) {
				rh.append("TtDesigner.errorDialog('Error updating snippet', \"" + XData.quotedString(e.toString()) + "\", null);");
        	}
        }
	}

	public void removeSnippet(WbdGenerator generator, UimHelper uh, WbdRenderHelper rh,
			WbdWidget instance, String snippet, String themeName, String themeValue) {
		try {
			checkSnippetName(snippet);
	        String path = instance.getSnippetPath(generator, snippet, themeName, themeValue);
	        File file = new File(path);
	        if (file.exists()) {
	        	file.delete();
	        }
			// empty response
			rh.append("");
        	} catch (Exception e) {
				rh.append("TtDesigner.errorDialog('Error updating snippet', \"" + XData.quotedString(e.toString()) + "\", null);");
        	}
	}

	/**
	 * A snippet name must be a single file name within its folder.
	 */
	private static void checkSnippetName(String snippet) throws WbdException
	{
		if (snippet == null || snippet.equals(".") || snippet.equals("..")
				|| !new File(snippet).getName().equals(snippet)) {
			throw new WbdException("Invalid snippet name: " + snippet);
		}
	}

	/**
	 * Return Javascript to show an error dialog in the designer
	 * 
	 * @param title
	 * @param error
	 * @return
	 */
	public static String javascriptToShowAnErrorDialog(String title, String error) {
		return "jQuery(function(){TtDesigner.errorDialog(\""
				+ XData.quotedString(title) + "\", \"" + XData.quotedString(error)
				+ "\", null);});";
	}

	/**
	 * Set the current project (package).
	 * 
	 * @param ud
	 * @param projectName
	 * @throws WbdException
	 */
    public void setCurrentProject(UimData ud, String projectName) throws WbdException {
    	/*
    	 * Find the project object.
    	 */
    	WbdLibrary tmpProject = WbdCache.getProject(projectName);
    	if (tmpProject == null) {
    		// Project doesn't exist, use the first web design project
    		for (WbdLibrary webDesignProject: WbdCache.getProjects()) {
        		if (webDesignProject.getProjectType() == WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT) {
    	    		tmpProject = webDesignProject;
    	    		break;
        		}
    		}
    	}
    	if (tmpProject == null) {
    		throw new WbdException("This designer installation has no projects");
    	}
    	this.currentProject = tmpProject;
    	
    	/*
    	 *  Clear any current page
    	 */
    	this.currentSelectorWidget = null;
    	this.currentWidget = null;
    	
    	/*
    	 * Save this in the user preferences, so we'll by default pick this
    	 * the next time we start up.
    	 */
    	try {
	    	UserPreferences pref = getUserPreferences(ud);
	    	pref.setCurrentProject(projectName);
	    	pref.saveIfChanged();
    	} catch (Exception e) {
    		// ignore
        }
    }

	public String javascriptToSetUpLayoutEditorPane(WbdGenerator generator, UimHelper uh, WbdWidget instance) throws WbdException
    {

    	String js =
    			// Adjust UI components in the layout editor pane.
    			runJavascriptOnLoad(
    					// Update the menubar.
						javascriptToUpdateInfoInMenuBar(generator, uh, instance)
						// Update history buttons.
						+ javascriptForHistory(generator, uh) + "TtPane_layout.onLoad("
						+ scrollX + ", " + scrollY + ")");

		return js;
	}

	/*
	 **********************************************************************
	 *  Widget finder screen
	 **********************************************************************
	 */
	/**
	 *  Search for widgets and navpoints
	 * @param uh 
	 * @param filter
	 * @param showAssets
	 * @return
	 * @throws WbdException 
	 */
    public String search(UimHelper uh, String filter, boolean showAssets) throws WbdException
    {
        // Normalise the filter.
        filter = filter.trim().toLowerCase();
        
		WbdLibrary project = currentProject;

		/*
		 * Find the matching navpoints.
		 */
		List<Navpoint> navpoints = new ArrayList<Navpoint>();
		HashMap<String, String> navpointDescriptions = new HashMap<String, String>();
    	for (Navpoint np: project.allNavPoints()) {
    		/*
    		 * Generate a description.
    		 */
    		String descriptionMetatag = np.getDescriptionMetatag();
    		String categories = np.getCategories();
    		String keywordMetatag = np.getKeywordMetatag();
    		String label = np.getLabel();
    		String id = np.getId();
    		String newId = Long.toString(np.getNewId());
    		String notes = np.getNotes();
    		String pageTitle = np.getPageTitle();
    		String manufacturers = np.getManufacturers();
    		String pageWidget = np.getPageWidget();
    		String seoBooster = np.getSeoBooster();
    		String canonicalUrl = np.getCanonicalUrl();
    		StringBuilder description = new StringBuilder();
    		if (label.toLowerCase().indexOf(filter) >= 0) {
    			description.append("Label: " + searchHtml(label, filter) + ". ");
    		}
    		if (id.toLowerCase().indexOf(filter) >= 0) {
    			description.append("Id: " + searchHtml(id, filter) + ". ");
    		}
    		if (descriptionMetatag.toLowerCase().indexOf(filter) >= 0) {
    			description.append("Description metatag: " + searchHtml(descriptionMetatag, filter) + ". ");
    		}
    		if (pageTitle.toLowerCase().indexOf(filter) >= 0) {
    			description.append("Page title: " + searchHtml(pageTitle, filter) + ". ");
    		}
    		if (seoBooster.toLowerCase().indexOf(filter) >= 0) {
    			description.append("SEO Booster: " + searchHtml(seoBooster, filter) + ". ");
    		}
    		if (canonicalUrl.toLowerCase().indexOf(filter) >= 0) {
    			description.append("Canonical URL: " + searchHtml(canonicalUrl, filter) + ". ");
    		}
    		if (categories.toLowerCase().indexOf(filter) >= 0) {
    			description.append("Categories: " + searchHtml(categories, filter) + ". ");
    		}
    		if (keywordMetatag.toLowerCase().indexOf(filter) >= 0) {
    			description.append("Keyword metatag: " + searchHtml(keywordMetatag, filter) + ". ");
    		}
    		if (newId.toLowerCase().indexOf(filter) >= 0) {
    			description.append("New Id: " + searchHtml(newId, filter) + ". ");
    		}
    		if (notes.toLowerCase().indexOf(filter) >= 0) {
    			description.append("Notes: " + searchHtml(notes, filter) + ". ");
    		}
    		if (manufacturers.toLowerCase().indexOf(filter) >= 0) {
    			description.append("Manufacturers: " + searchHtml(manufacturers, filter) + ". ");
    		}
    		if (pageWidget.toLowerCase().indexOf(filter) >= 0) {
    			description.append("Page widget: " + searchHtml(pageWidget, filter) + ". ");
    		}
    		if (description.length() > 0) {
    			navpoints.add(np);
    			navpointDescriptions.put(id, description.toString());
    		}
        }
    	
    	/*
    	 * Find any widgets.
    	 */
    	ArrayList<WbdWidget> pages = new ArrayList<WbdWidget>();
    	ArrayList<WbdWidget> images = new ArrayList<WbdWidget>();
    	ArrayList<WbdWidget> stylesheets = new ArrayList<WbdWidget>();
        ArrayList<WbdWidget> frames = new ArrayList<WbdWidget>();
    	ArrayList<WbdWidget> otherWidgets = new ArrayList<WbdWidget>();
    	if (showAssets)
        {
        	WbdVersionSelector vs = new VersionSelector_user(uh, true);
        	boolean checkPackages = (filter.indexOf(".") >= 0);
        	for (WbdWidget w: project.getWidgetsInAlphabeticOrder(vs, true)) {
    			String shortName = w.getShortName();
    			String fullyQualifiedName = w.getFullyQualifiedName();
        		if (shortName.toLowerCase().indexOf(filter) < 0 &&
        				(!checkPackages || fullyQualifiedName.toLowerCase().indexOf(filter) < 0))
        		{
            		// Doesn't match filter
        			continue;
        		}
        		WbdWidgetController controller = w.getController();
        		if (controller instanceof PageWidget || controller instanceof MustachePageWidget) {
        			pages.add(w);
        		} else if (controller instanceof ZoneWidget || controller instanceof SharedZoneWidget || controller instanceof AjaxZoneWidget) {
        			pages.add(w);
        		} else if (controller instanceof CropImageWidget) {
        			images.add(w);
        		} else if (controller instanceof StylesheetWidget) {
        			stylesheets.add(w);
        		} else if (controller instanceof FrameWidget) {
        			frames.add(w);
        		} else {
        			otherWidgets.add(w);
        		}
        	}
        }

		/* 
		 * Draw the pane
		 */
		StringBuilder html = new StringBuilder();
		html.append("<div>");
		html.append("<table>");
		if (navpoints.size() > 0) {
			Collections.sort(navpoints, new SortNavpointsByLabel());
			html.append("<tr>");
			if (showAssets) {
				html.append("<td class=\"designer-search-category\">Navpoints (" + navpoints.size() + ")</td>");
			}
			html.append("<td class=\"designer-search-description\">");
			for (Navpoint np: navpoints) {
				String id = np.getId();
				String label = np.getLabel();
				
				html.append("<div class=\"designer-search-name\" node=\"" + XData.quotedString(TREE_KEY_NAVPOINT + id) + "\" label=\"" + XData.htmlString(label) + "\">");
				html.append(XData.htmlString(np.getLabel()));
				html.append("</div>");
				html.append("<div class=\"designer-search-link\">");
				html.append(XData.htmlString(id));
				html.append("</div>");

				String description = navpointDescriptions.get(id);
				html.append("<div class=\"designer-search-description\">" + description + "</div>");
				
				html.append("<br/>");
			}
			html.append("</td></tr>");
		}
		if (pages.size() > 0) {
			html.append(searchWidgetsHTML("Pages", pages, filter, null));
		}
		if (images.size() > 0) {
			html.append(searchWidgetsHTML("Images", images, filter, null));
		}
		if (frames.size() > 0) {
			html.append(searchWidgetsHTML("Frames", frames, filter, null));
		}
		if (stylesheets.size() > 0) {
			html.append(searchWidgetsHTML("Stylesheets", stylesheets, filter, null));
		}
		if (otherWidgets.size() > 0) {
			html.append(searchWidgetsHTML("Other Widgets", otherWidgets, filter, null));
		}
		html.append("</table>");
		html.append("<div/>");
		return html.toString();
	}

	private String searchWidgetsHTML(String typeLabel, ArrayList<WbdWidget> widgets, String filter, Map<String, String> descriptionText)
	{
		boolean checkPackages = (filter.indexOf('.') >= 0);
		StringBuilder html = new StringBuilder();
		html.append("<tr><td class=\"designer-search-category\">" + typeLabel + " (" + widgets.size() + ")</td><td class=\"designer-search-description\">");
		for (WbdWidget w: widgets) {
			String fqwn = w.getFullyQualifiedName();
			html.append("<div class=\"designer-search-name\" node=\"" + XData.quotedString(TREE_KEY_WIDGET + fqwn) + "\" label=\"" + XData.htmlString(fqwn) + "\" >");
			html.append(XData.htmlString(w.getShortName()));
			html.append("</div>");
			
			if (checkPackages) {
				html.append("<div class=\"designer-search-link\">" + searchHtml(fqwn, filter) + "</div>");
			} else {
    			String name = XData.htmlString(w.getPackageName()) + "." + searchHtml(w.getShortName(), filter);
				html.append("<div class=\"designer-search-link\">" + name + "</div>");
    		}
			
			html.append("<br/>");
		}
		html.append("</td></tr>");
		return html.toString();
	}

	/**
	 * Convert a string to HTML, with each match of the filter wrapped in an em tag.
	 */
	private String searchHtml(String string, String filter)
	{
		if (filter.equals(""))
			return XData.htmlString(string);
		
		filter = filter.toLowerCase();
		String html = XData.htmlString(string);
		StringBuilder html2 = new StringBuilder();
		while (true) {
			int pos = html.toLowerCase().indexOf(filter);
			if (pos < 0) {
				html2.append(html);
				return html2.toString();
			}
			String before = html.substring(0,  pos);
			String match = html.substring(pos, pos + filter.length());
			html = html.substring(pos + filter.length());
			
			html2.append(before);
			html2.append("<em>");
			html2.append(match);
			html2.append("</em>");
		}
	}
/**
	 * Search widgets according to their status.
	 * @param uh
	 * @param filter
	 * @param status
	 * @param isLoadCurrentVersionOnly
	 * @param isLoadScratchVersionOnly
	 * @return
	 * @throws WbdException
	 */
	
	public String searchPerStatus(UimHelper uh, String filter, String status, boolean isLoadCurrentVersionOnly, boolean isLoadScratchVersionOnly) throws WbdException
	{
		WbdLibrary project = currentProject;
		
		/*
		 * Find the matching widgets.
		 */
		ArrayList<WbdWidget> pages = new ArrayList<WbdWidget>();
		ArrayList<WbdWidget> zones = new ArrayList<WbdWidget>();
		ArrayList<WbdWidget> images = new ArrayList<WbdWidget>();
		ArrayList<WbdWidget> stylesheets = new ArrayList<WbdWidget>();
		ArrayList<WbdWidget> frames = new ArrayList<WbdWidget>();
		ArrayList<WbdWidget> otherWidgets = new ArrayList<WbdWidget>();

    	WbdVersionSelector vs = new VersionSelector_user(uh, true);
    	for (WbdWidget w: project.getWidgetsInAlphabeticOrder(vs, true)) {
			String shortName = w.getShortName();
			String fullyQualifiedName = w.getFullyQualifiedName();
    		if (shortName.toLowerCase().indexOf(filter) < 0
    				&& fullyQualifiedName.toLowerCase().indexOf(filter) < 0)
    		{
        		// Doesn't match filter
    			continue;
    		}
    		WbdWidgetController controller = w.getController();
    		if (controller instanceof PageWidget || controller instanceof MustachePageWidget) {
    			pages.add(w);
    		} else if (controller instanceof CropImageWidget) {
    			images.add(w);
    		} else if (controller instanceof StylesheetWidget) {
    			stylesheets.add(w);
    		} else if (controller instanceof FrameWidget) {
    			frames.add(w);
    		} else if (controller instanceof ZoneWidget || controller instanceof SharedZoneWidget || controller instanceof AjaxZoneWidget) {
        			zones.add(w);
    		} else if (controller instanceof WbdWidgetController) {
    			// Other widgets are not listed
    		} else {
    			otherWidgets.add(w);
    		}
    	}

		/* 
		 * Draw the pane
		 */
		StringBuilder html = new StringBuilder();
		html.append("<div>");
		html.append("<table>");
		if (pages.size() > 0) {
			html.append(searchWidgetsHTMLwithVersion("Pages", pages, status, filter, isLoadCurrentVersionOnly, isLoadScratchVersionOnly));
		}
		if (zones.size() > 0) {
			html.append(searchWidgetsHTMLwithVersion("Zones", zones, status, filter, isLoadCurrentVersionOnly, isLoadScratchVersionOnly));
		}
		if (images.size() > 0) {
			html.append(searchWidgetsHTMLwithVersion("Images", images, status, filter, isLoadCurrentVersionOnly, isLoadScratchVersionOnly));
		}
		if (frames.size() > 0) {
			html.append(searchWidgetsHTMLwithVersion("Frames", frames, status, filter, isLoadCurrentVersionOnly, isLoadScratchVersionOnly));
		}
		if (stylesheets.size() > 0) {
			html.append(searchWidgetsHTMLwithVersion("Stylesheets", stylesheets, status, filter, isLoadCurrentVersionOnly, isLoadScratchVersionOnly));
		}
		if (otherWidgets.size() > 0) {
			html.append(searchWidgetsHTMLwithVersion("Other Widgets",otherWidgets, status, filter, isLoadCurrentVersionOnly, isLoadScratchVersionOnly));
		}
		html.append("</table>");
		html.append("<div/>");
		return html.toString();
	}

	
	/**
	 * @param typeLabel
	 * @param widgets
	 * @param filterStatus
	 * @param filter
	 * @return
	 * @throws WbdException 
	 */
	private String searchWidgetsHTMLwithVersion(String typeLabel,
			ArrayList<WbdWidget> widgets, String filterStatus, String filter, boolean isLoadCurrentVersionOnly, boolean isLoadScratchVersionOnly) throws WbdException {

		StringBuilder htmlContent = new StringBuilder();
		ArrayList<WbdWidget> tempWidgets = new ArrayList<>();
		for(WbdWidget widgetSelected : widgets){

			String fqwn = widgetSelected.getFullyQualifiedName();
			boolean isFirstVersionLoaded = false;
			StringBuilder tblV = new StringBuilder();
			 WidgetVersionList widgetVersions = widgetSelected.getProject().findWidgetVersions(widgetSelected.getFullyQualifiedName());
			for(WbdWidget widgetVersion : widgetVersions.listReverseOrder()){
				if( isLoadScratchVersionOnly ? !widgetVersion.isScratchWidget() : 
					(isLoadCurrentVersionOnly && isFirstVersionLoaded) ||
					(widgetVersion.isScratchWidget() && !filterStatus.equals(WbdWidgetStatus.SCRATCH.getCode())) ||
					!widgetVersion.getStatus().getCode().equals(filterStatus)){
					continue;
				}
				isFirstVersionLoaded = true;
				if(tblV.length()==0){
					tblV.append("<p class=\"ui-corner-all ui-state-active\"><table  class=\"search-status-result\">");
					tblV.append("<tr>");
					tblV.append("<th width=\"100\">Changed Time</th>");
					tblV.append("<th width=\"80\">Version</th>");
					tblV.append("<th colspan=\"2\">Status</th>");
					tblV.append("<th width=\"60\">User</th>");
					tblV.append("<th width=\"60\">IP</th>");
					tblV.append("</tr>");
				}
				WidgetStatusHistory mostRecentVersion = widgetVersion.getStatusHistory().get(0);

				tblV.append("<tr>");
				String version = widgetVersion.getVersion();
				String clazz = "designer-search-name";
				String status = mostRecentVersion.getStatus().getDescription();
				String changeTimeStr = "-";
				if (version.length() > 7) {
					version = version.substring(0, 7);
				}
				SimpleDateFormat df = new SimpleDateFormat("MMM dd HH:mm");
				long changeTime = mostRecentVersion.getChangeTime();
				if(changeTime != 0)
					changeTimeStr = df.format(new Date(changeTime));
				tblV.append("<td>").append(changeTimeStr).append("</td>");
				tblV.append(
						"<td align=\"center\" class=\"" + clazz + "\"  " +
						"node=\"" + XData.quotedString(TREE_KEY_WIDGET + fqwn) + "\" " +
						"label=\"" + XData.quotedString(fqwn) + "\" " +
						"version=\"" + widgetVersion.getVersion() + "\">"
						)
				.append(version)
				.append("</td>");
				if(!widgetVersion.isScratchWidget()){
					tblV.append("<td><img src='/ttsvr/norbelio/designer/images/"+mostRecentVersion.getStatus().getCode()+".png' / " +
						"width=\"20px\" height=\"20px\"></td>");
					tblV.append("<td width=\"115\">" + status)
					.append("</td>");
					tblV.append("<td align=\"center\">")
					.append(mostRecentVersion.getUserName())
					.append(" ")
					.append("</td>");
					tblV.append("<td align=\"right\">")
					.append(mostRecentVersion.getIpAddress())
					.append(" ")
					.append("</td>");
				}
				else{
					tblV.append("<td> </td>");
					tblV.append("<td width=\"110\"></td>");
					tblV.append("<td align=\"center\">")
					.append(widgetVersion.getScratchUser())
					.append(" ")
					.append("</td>");
					tblV.append("<td align=\"right\"> </td>");
				}
				tblV.append("</tr>");
			}
			if(!isFirstVersionLoaded){
				tempWidgets.add(widgetSelected);
			}
			if(tblV.length()>0){
				tblV.append("</table></p>");
				htmlContent.append("<div class=\"designer-search-name-disabled\">");
				htmlContent.append(searchHtml(widgetSelected.getShortName(), filter));
				htmlContent.append("</div>");
				htmlContent.append("<div class=\"designer-search-link\">" + searchHtml(fqwn, filter) + "</div>");
				htmlContent.append(tblV.toString());
				htmlContent.append("<br/>");
			}
		}
		StringBuilder html = new StringBuilder();
		html.append("<tr><td class=\"designer-search-category\">" + typeLabel + " (" + (widgets.size() - tempWidgets.size()) + ")</td>" +
				"<td class=\"designer-search-description\">");
		html.append(htmlContent.toString());
		html.append("</td></tr>");
	return html.toString();
	}
	
	
	
	/**
	 * Add a navpoint as a child of the specified parent.
	 * 
	 * @param uh
	 * @param parentId	The id of the parent navpoint.
	 * @return
	 * @throws WbdException 
	 */
	public String addNavpointJSON(UimHelper uh, String parentId) throws WbdException {
		
		// Find the parent navpoint
		WbdLibrary project = getProject(uh);
    	Navpoint parent = project.findNavPoint(parentId, false);
    	
    	// Create the navpoint
		Navpoint navPoint = project.newNavpoint(parent);
		project.saveNavpoints();

		String id = navPoint.getId();
		String label = navPoint.getLabel();
		String json = "" +
			"{\n" +
		    "  \"key\": \"" + TREE_KEY_NAVPOINT + id + "\",\n" +
		    "  \"title\": \"" + label + "\"\n" +
		    "}\n";
		return json;
  }
	

	/**
	 * Move a navpoint relative to a target navpoint.
	 * 
	 * @param uh
	 * @param movedNavpointId
	 * @param targetNavpointId
	 * @param position
	 * @return
	 * @throws WbdException 
	 */
	public String moveNavpointJSON(UimHelper uh, String movedNavpointId, String targetNavpointId, String position) throws WbdException {
		
		// Find the navpoint to be moved
		WbdLibrary project = getProject(uh);
		
		// Don't allow navpoints from different hierachies to be moved
    	Navpoint movedNavpoint = project.findNavPoint(movedNavpointId, false);
    	Navpoint targetNavpoint = project.findNavPoint(targetNavpointId, false);
    	Navpoint oldRoot = movedNavpoint.getRoot();
    	Navpoint newRoot = targetNavpoint.getRoot();
    	if (oldRoot != newRoot) {
    		String json = "{ \"error\": \"Cannot move navpoints between hierarchies.\" }";
    		return json;
    	}
    	
    	/*
    	 * Move the navpoint.
    	 */
    	if (targetNavpoint.isRoot() || position.equals("over")) {
        	movedNavpoint.moveNavpoint(targetNavpoint, -1);
    	} else {
    		/*
    		 *  Working out the index is a pain. It's the index of the target node
    		 *  under its parent, adjusted for the situation where the moved node
    		 *  is currently under the same parent and comes before the target node.
    		 */
    		Navpoint parent = targetNavpoint.getParent();
    		int index = 0;
    		for (Navpoint child: parent.getChildren()) {
    			if (child == targetNavpoint) {
    				break;
    			}
    			if (child != movedNavpoint) {
    				index++;
    			}
    		}
    		if (position.equals("after")) {
    			index++;
    		}
        	movedNavpoint.moveNavpoint(parent, index);
    	}
    	
		String json = "{ \"success\": true }";
		return json;
	}

	/**
	 * Redirect the designer to the specified location.
	 * 
	 * @param uh
	 * @param instance
	 * @return
	 * @throws DinaaException
	 * @throws ServletException
	 * @throws IOException
	 */
	public UimResult doRedirect(UimHelper uh, WbdWidget instance) throws DinaaException, ServletException, IOException {
		
		// The hash part of the URL tells the client what location to go to
		String basicUrl = "/ttsvr/designer";
		String hash = "";
		if (instance != null) {
			String projectName = instance.getProject().getProjectName();
			String widgetName = instance.getFullyQualifiedName();
			hash = "#" + projectName + "/" + TREE_KEY_WIDGET + widgetName;
		}
		String url = basicUrl + hash;
		HttpServletResponse response = uh.getResponse();
		response.sendRedirect(url);

		// Nothing further for UIM to do
		return null;
	}

    /*
	 **********************************************************************
	 *  UserPreferences
	 **********************************************************************
	 */
  
	public static UserPreferences getUserPreferences(UimData ud)
					throws WbdException
	{
		UserPreferences userPreferences = (UserPreferences) ud.getValue("userPreferences");
		if (userPreferences == null) {
			if (!(ud instanceof UimHelper)) {
				throw new WbdException("getUserPreferences - cannot create new preferences without UimHelper");
			}
			UimHelper uh = (UimHelper) ud;
			try {
				userPreferences = new UserPreferences(uh.getCredentials());
			} catch (RepositoryException e) {
				throw new WbdException("Error creating UserPreferences: " + e);
			}
			ud.setValue("userPreferences", userPreferences);
		}
	    return userPreferences;
	}
	
	public static boolean getUserSimpleMode(UimData ud) {
		/*
		 * Check if the user in is standard or advanced mode
		 */
		String simpleModeRoleCode = DesignerRole.DESIGNER_MODE_STD.getRoleCode();
		boolean userSimpleMode = ud.getCredentials().hasRole(simpleModeRoleCode);
		return userSimpleMode;
	}

	public String usagePaneHtml(UimHelper uh) throws WbdException
	{
		String key = uh.getRequestValue("key");
		if (key.startsWith(TREE_KEY_NAVPOINT)) {
			key.substring(TREE_KEY_NAVPOINT.length());
			
		} else if (key.startsWith(TREE_KEY_WIDGET)) {
			String fullyQualifiedWidgetName = key.substring(TREE_KEY_WIDGET.length());
			WbdVersionSelector vs = new VersionSelector_user(uh, true);
			WbdLibrary project = getProject(uh);
			WbdGenerator generator = new WbdGenerator(vs, WbdGenerator.GenerationMode.DESIGN, project);
			
			/*
			 * See where this widget is used.
			 */
			WbdWidget widget = project.findWidget(generator, fullyQualifiedWidgetName);
			WidgetReferences references = new WidgetReferences(generator, widget);
			StringBuilder buf = new StringBuilder();
			
			buf.append("<div id=\"id-ttdesigner-usage-div\" >");
				buf.append("<table cellspacing=\"0\" cellpadding=\"0\">\n");
				buf.append("  <tr>\n");
			
					buf.append("\t\t<td valign=\"top\" class=\"referenceList\" nowrap>\n");
					buf.append("\t\t\t<span class=\"whereUsedHeading\">Referenced by these widgets</span><br/>\n");
					for (String fqwn: references.getReferencesFromWidgets()) {
						buf.append("\t\t\t&nbsp;\n");
						buf.append("\t\t\t<span onclick=\"return TtTree.selectNode('" + XData.htmlString(XData.quotedString(TREE_KEY_WIDGET + fqwn)) + "', null);\" onmouseover=\"this.style.cursor='hand';\">\n");
						buf.append(XData.htmlString(fqwn));
						buf.append("\t\t\t</span>\n");
						buf.append("\t\t\t<br/>\n");
				    }
					buf.append("\t\t</td>\n");
					buf.append("\t\t<td class=\"referenceCol\" nowrap></td>\n");
					buf.append("\t\t<td valign=\"top\" class=\"referenceList\" nowrap>\n");
					buf.append("\t\t\t<span class=\"whereUsedHeading\">Referenced by these navpoints</span><br/>\n");
					for (String navpointId: references.getReferencesFromNavpoints()) {
						buf.append("\t\t\t&nbsp;\n");
						buf.append("\t\t\t<span onclick=\"return TtTree.selectNode('" + XData.htmlString(XData.quotedString(TREE_KEY_NAVPOINT + navpointId)) + "', null);\" onmouseover=\"this.style.cursor='hand';\">\n");
						buf.append(XData.htmlString(navpointId));
						buf.append("\t\t\t</span>\n");
						buf.append("\t\t\t<br/>\n");
				    }
					buf.append("\t\t</td>\n");
				buf.append("\t<td class=\"referenceCol\" nowrap></td>\n");
	
					buf.append("\t<td valign=\"top\" class=\"referenceList\" nowrap>\n");
					buf.append("\t\t<span class=\"whereUsedHeading\">References these widgets</span><br/>\n");
					for (String fqwn: references.getReferencesToWidgets()) {
						buf.append("\t\t&nbsp;\n");
						buf.append("\t\t\t<span onclick=\"return TtTree.selectNode('" + XData.htmlString(XData.quotedString(TREE_KEY_WIDGET + fqwn)) + "', null);\" onmouseover=\"this.style.cursor='hand';\">\n");
						buf.append(XData.htmlString(fqwn));
						buf.append("\t\t\t</span>\n");
						buf.append("\t\t\t<br/>\n");
				    }
				buf.append("\t\t</td>\n");
				buf.append("\t\t<td class=\"referenceCol\" nowrap></td>\n");
				buf.append("\t\t<td valign=\"top\" class=\"referenceList\" nowrap>\n");
				buf.append("\t\t\t<span class=\"whereUsedHeading\">References these navpoints</span><br/>\n");
				for (String navpointId: references.getReferencesToNavpoints()) {
					buf.append("\t\t\t&nbsp;\n");
					buf.append("\t\t\t<span onclick=\"return TtTree.selectNode('" + XData.htmlString(XData.quotedString(TREE_KEY_NAVPOINT + navpointId)) + "', null);\" onmouseover=\"this.style.cursor='hand';\">\n");
					buf.append(XData.htmlString(navpointId));
					buf.append("\t\t\t</span>\n");
					buf.append("\t\t\t<br/>\n");
			    }
				buf.append("\t\t</td>\n");
		    	buf.append("\t</tr>\n");
			buf.append("</table>\n");
			buf.append("<div/>");

			return buf.toString();
		}
		return "";
	}

	public boolean getTemporarySimpleMode() {
		return this.temporarySimpleMode;
	}

	public void setTemporarySimpleMode(boolean mode) {
		this.temporarySimpleMode = mode;
	}

}
