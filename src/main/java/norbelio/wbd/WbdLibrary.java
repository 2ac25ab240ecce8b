package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.repository.NorbeLio;

/**
 * A library (project) of widgets, along with its navpoints and request handlers.
 */
public class WbdLibrary implements Comparable<WbdLibrary> {

	static Logger logger = LoggerFactory.getLogger(WbdLibrary.class);

	private static final String REQUEST_HANDLER_SUFFIX = ".handler.xml";
	public static final String PREVENT_INSTALL_MARKER_FILE = "norbelio_install_prohibited_protectedByDesigner";

	private static final String PROJECT_CONFIG_FILENAME = "project.xml";
	private static final String PROPERTY_CONFIG_FILENAME = "properties.xml";
	private static final String NAVPOINT_FILE_SUFFIX = ".xml";

	public enum WbdProjectType {
		WEB_DESIGN_PROJECT, EXTENSION_PROJECT
	}

	private String _projectName = "";
	private WbdProjectType _projectType;

	private List<WbdLibrary> includedProjects = new ArrayList<WbdLibrary>();
	private Map<String, String> projectProperty = new HashMap<String, String>();

	/*
	 * Map of request handlers for this project, keyed by the request handler id
	 * (see WbdWidget.getRequestHandlerId()).
	 */
	private Map<String, WbdRequestHandler> requestHandlers = new HashMap<String, WbdRequestHandler>();

	private volatile boolean configIsLoaded = false;
	private volatile boolean navpointsAreLoaded = false;

	Vector<Navpoint> navPointRootsZOZ = null;
	Hashtable<String, Navpoint> navPointIndexZOZ = null;

	// These keep track of any new or edited navpoints, so they can be saved.
	private HashSet<String> dirtyNavpoints = null;

	// List of infoBlock navpoints
	Hashtable<String, Navpoint> infoblockNavpoints = null;

	private volatile boolean widgetsAreLoaded = false;

	/**
	 * Maps each fully qualified widget name to all of its known versions. A list can be present
	 * but empty, for example in production or straight after addWidgetVersionListIfNew.
	 */
	private Map<String, WidgetVersionList> widgetVersions_hidden = new HashMap<String, WidgetVersionList>();

	/**
	 * Get the versions of a particular widget in the project.
	 *
	 * @param fullyQualifiedName
	 * 			The fully qualified widget name of the widget e.g. com.example.widgets.MyWidget
	 * @return
	 * @throws WbdException
	 */
	private WidgetVersionList getVersionListForWidget(String fullyQualifiedName) throws WbdException {
		// The first call triggers a full load of the widgets folder. Returns null when the name is
		// unknown in this project; included projects are not searched here.
		checkWidgetsLoaded();
		WidgetVersionList list = widgetVersions_hidden.get(fullyQualifiedName);
		return list;
	}

	/**
	 * Get a list of the available versions of all widgets in the project.
	 *
	 * @return
	 * @throws WbdException
	 */
	private Iterable<WidgetVersionList> getListsOfVersionsForAllWidgets() throws WbdException {
		checkWidgetsLoaded();
		return widgetVersions_hidden.values();
	}

	/**
	 * Add the known versions of a widget.
	 *
	 * @param fullyQualifiedName
	 * @param versionList
	 * @throws WbdException
	 */
	private void addListOfVersionsForWidget(String fullyQualifiedName, WidgetVersionList versionList) throws WbdException {
		checkWidgetsLoaded();
		widgetVersions_hidden.put(fullyQualifiedName, versionList);
	}

	/**
	 * Remove the known versions of a widget.
	 *
	 * @param fullyQualifiedName
	 * @throws WbdException
	 */
	private void removeListOfVersionsForWidget(String fullyQualifiedName) throws WbdException {
		checkWidgetsLoaded();
		widgetVersions_hidden.remove(fullyQualifiedName);
	}

	/**
	 * Get a list of all widgets in the project.
	 *
	 * @return
	 * @throws WbdException
	 */
	private Iterable<String> getListOfWidgetsWithVersionList() throws WbdException {
		checkWidgetsLoaded();

		Set<String> keySet = widgetVersions_hidden.keySet();
		return keySet;
	}
	
	/**
	 * Add a particular version of a widget to the project.
	 * 
	 * @param widget
	 * @throws WbdException
	 */
	public void addWidget_internal(WbdWidget widget) throws WbdException {
	
		// This goes to the map directly rather than through the checked helpers, so it can be
		// called while widgets are still loading without starting another load.
		String fullyQualifiedName = widget.getFullyQualifiedName();
		WidgetVersionList versionList = widgetVersions_hidden.get(fullyQualifiedName);
		if (versionList == null) {
			versionList = new WidgetVersionList();
			widgetVersions_hidden.put(fullyQualifiedName, versionList);
		}
		versionList.add(widget);
	}

	/**
	 * Perpare the list of versions of a widget if it is new.
	 *
	 *
	 * @return	True, if a new entry was added to the list.
	 */
	public boolean addWidgetVersionListIfNew(String fullyQualifiedWidgetName) {
		
		// This is called from checkWidgetsLoaded while widgetsAreLoaded is still false. Going
		// through checkWidgetsLoaded here would re-enter the lock this thread already holds and
		// start the load again, so the map is used directly.
		WidgetVersionList versionList = widgetVersions_hidden.get(fullyQualifiedWidgetName);
		if (versionList == null) {
			WidgetVersionList versions = new WidgetVersionList();
			widgetVersions_hidden.put(fullyQualifiedWidgetName, versions);
			return true;
		}
		return false;
	}
	
	/**
	 * Both stay null until checkConfigLoaded reads properties.xml. getGitPromoteRules hides the
	 * null rules list behind an empty list.
	 */
	private String gitPromoteDirectory = null;
	private List<GitPromoteRule> gitPromoteRules = null;

	/**
	 * Construct a WbdLibrary for a project.
	 *
	 * @param projectName	The project name, such as "toolbox", "advertising" or "company".
	 * @param type			The project type
	 */
	WbdLibrary(String projectName, WbdProjectType type) {
		_projectName = projectName;
		_projectType = type;
	}


	/**
	 * Check if the config has been loaded. Config will include included
	 * projects and configuration properties.
	 *
	 * @throws WbdException
	 */
	public void checkConfigLoaded() throws WbdException {
		if (configIsLoaded) {
			return;
		}

		// The flag is tested again inside the lock because another thread may have finished
		// loading while this one waited. For an extension project nothing is read, but the config
		// still counts as loaded.
		synchronized(this) {

			// In case another thread load it while we were waiting
			if (configIsLoaded) {
				return;
			}

			// First make sure the project definitions are loaded
			try {
				// The project definitions must exist before included projects can be looked up by
				// name below.
				WbdCache.initialiseIfNecessary();
			} catch (DinaaException e) {
				throw new WbdException(e);
			}

			// Check it's a web design project
			if (_projectType == WbdProjectType.WEB_DESIGN_PROJECT) {

				// Check if there's a project definition file
				String path = getProjectFolder() + "/" + PROJECT_CONFIG_FILENAME;
				File file = new File(path);
				if (file.exists()) {
					FileInputStream reader = null;
					try {

						reader = new FileInputStream(file);
						XData def = new XData(reader, true);
						ArrayList<WbdLibrary> tmpList = new ArrayList<WbdLibrary>();
						// includeProject elements keep their file order. That order sets the
						// search order in findWidget, getWidget and findRequestHandler.
						XNodes includedProjects = def.getNodes("/*/includeProject");
						while (includedProjects.next()) {

							String projectName = includedProjects.getText(".");
							// A project that names itself is skipped, so lookups never search the
							// same project twice.
							if (projectName.equals(_projectName)) {
								// Exclude ourself from the list
								continue;
							}
							// Names that WbdCache does not know are dropped without a warning.
							WbdLibrary project = WbdCache.getProject(projectName);
							if (project != null) {
								tmpList.add(project);
							}
						}
						// The field is replaced only after the whole file has parsed. If parsing
						// fails, the earlier (empty) list stays in place and the exception
						// propagates.
						this.includedProjects = tmpList;
					} catch (Exception e) {
						throw new WbdException("Error reading project definition file:\n" + path + ":\n" + e.toString());
					} finally {
						if (reader != null) {
							try {reader.close(); } catch(IOException e) {}
						}
					}
				}

				// Check if there's a property definition file
				String propertyPath = getProjectFolder() + "/" + PROPERTY_CONFIG_FILENAME;
				File propFile = new File(propertyPath);
				if (propFile.exists()) {
					FileInputStream reader = null;
					try {

						reader = new FileInputStream(propFile);
						XData def = new XData(reader, true);
						HashMap<String, String> propMap = new HashMap<String, String>();
						// Every direct child of properties becomes an entry, tag name to text,
						// including gitPromote and gitPromoteDirectory. When a tag is repeated,
						// the last value wins.
						XNodes properties = def.getNodes("/properties/*");
						while (properties.next()) {
							String name = properties.getCurrentNodeTag();
							String value = properties.getText(".");
							propMap.put(name, value);
						}
						projectProperty = propMap;

						// Also get the details for git promotion
						List<GitPromoteRule> rules = new ArrayList<GitPromoteRule>();
						XNodes list = def.getNodes("/properties/gitPromote");
						while (list.next()) {
							String label = list.getText("./label");
							String sourceBranch = list.getText("./sourceBranch");
							String destinationBranch = list.getText("./destinationBranch");
							String backgroundColor = list.getText("./backgroundColor");
							String requiredRole = list.getText("./requiredRole");
							GitPromoteRule gitPromoteRule = new GitPromoteRule(label, sourceBranch, destinationBranch, backgroundColor, requiredRole);
							rules.add(gitPromoteRule);
						}
						gitPromoteRules = rules;
						// Promotion rules are only kept if a gitPromoteDirectory is given and
						// exists on disk. Otherwise the list is emptied, but gitPromoteDirectory
						// keeps whatever text was read.
						if (rules.size() > 0) {
							gitPromoteDirectory = def.getText("/properties/gitPromoteDirectory").trim();
							if (gitPromoteDirectory.equals("")) {
								logger.warn("gitPromoteDirectory not specified in properties.xml");
								logger.warn("\n\nPLEASE NOTE: Synchronization menu options removed.\n"); 
								gitPromoteRules = new ArrayList<GitPromoteRule>();
							} else {
								File gpdFile = new File(gitPromoteDirectory);
								// The path is resolved as given, so a relative value depends on
								// the process working directory.
								if (!gpdFile.exists()) {
									logger.warn("gitPromoteDirectory specified in properties.xml: unknown directory " + gitPromoteDirectory);
									logger.warn("\n\nPLEASE NOTE: Synchronization menu options removed.\n"); 
									gitPromoteRules = new ArrayList<GitPromoteRule>();
								}
							}
						}

					} catch (Exception e) {
						throw new WbdException("Error reading project definition file:\n" + propertyPath + ":\n" + e.toString());
					} finally {
						if (reader != null) {
							try {reader.close(); } catch(IOException e) {}
						}
					}
				}
			}

			// Caching, so we don't keep checking the disk
			configIsLoaded = true;
		}
	}


	/**
	 * Render a toolbox for displaying the widgets in the library.
	 * Note that only one version of each zone is currently displayed.
	 *
	 * @param generator		Used to select the version of each widget.
	 * @return
	 * @throws WbdException
	 */
	public String render(WbdGenerator generator) throws WbdException {

		// Work out which version of each zone will be rendered
		WbdVersionSelector vs = generator.getVersionSelector();

		WbdRenderHelper buf = new WbdRenderHelper();
		buf.renderLibraryStartTable();

		// Redner the library, in two columns
		boolean isEmpty = true;		// Will be set to false, once the library contians at least one widget.

		// Get the list of widgets to display, in order
		Vector<WbdWidget> sortedList = new Vector<WbdWidget>();
		// Widgets for which the selector picks no version are left out of the toolbox.
		for (WidgetVersionList versions : getListsOfVersionsForAllWidgets()) {
			WbdWidget widget = vs.select(versions);
			if (widget != null) {
				sortedList.add(widget);
			}
		}
		// The sort uses WbdWidget's natural ordering.
		Collections.sort(sortedList);

		// Render them in order
		int cnt = -1;
		for (WbdWidget widget : sortedList) {

			// Exclude some widgets from the toolbox
			if (_projectName.equals("toolbox")
					&& (widget.getFullyQualifiedName().equals("page")
							|| widget.getFullyQualifiedName().equals("zone")
							|| widget.getFullyQualifiedName().equals("cropImage")
							|| widget.getFullyQualifiedName().equals("info"))) {
				continue;
			}

			// Render the widget in two columns.
			cnt++;
			// cnt starts at -1, so the first shown widget gets 0 and goes in the left column.
			// Widget 1 closes the row, widget 2 opens the next one, and so on. Excluded toolbox
			// widgets do not use up a cell.
			if (cnt % 2 == 0) {
				buf.append("<tr>");

				// Left column
				buf.append("<td>&nbsp;&nbsp;</td>");
				buf.append("<td>");
				widget.renderForToolbox(generator, buf);
				buf.append("</td>");
			} else {
				// Right column
				buf.append("<td></td>");
				buf.append("<td>");
				widget.renderForToolbox(generator, buf);
				buf.append("</td>");
				buf.append("</tr>");
			}
			isEmpty = false;
		}

		if (isEmpty) {
			// This also happens when every widget was excluded or none had a selected version.
			buf.renderLibraryMsg("empty library");
		} else {
			buf.renderLibraryHorizontalLine();
		}
		buf.renderLibraryEndTable();

		// Return the HTML
		return buf.toString();
	}

	/**
	 * Remove a particular version of a widget from the project.
	 *
	 * @param widget
	 * 			The widget to be removed from the project.
	 * @throws WbdException
	 */
	public void removeWidget_internal(WbdWidget widget) throws WbdException {

		String fullyQualifiedName = widget.getFullyQualifiedName();
		WidgetVersionList versionList = getVersionListForWidget(fullyQualifiedName);
		// When the last version goes, the whole name is dropped, so widgetNameAlreadyUsed and
		// getWidgetNames stop reporting it.
		if (versionList != null) {
			versionList.remove(widget);
			if (versionList.isEmpty()) {
				removeListOfVersionsForWidget(fullyQualifiedName);
			}
		}
	}

	/**
	 * Get a list of all projects that this one includes (not including this
	 * one).
	 *
	 * @return
	 *
	 * @throws WbdException
	 */
	public Iterable<WbdLibrary> getIncludedProjects() throws WbdException {
		// The returned list is the live field, not a copy.
		checkConfigLoaded();
		return includedProjects;
	}

	/**
	 * Get a list of all projects that this one includes, including this
	 * one itself. This is useful when searching for a widget.
	 *
	 * @return
	 *
	 * @throws WbdException
	 */
	public Iterable<WbdLibrary> getIncludedProjectsIncludingMe() throws WbdException {
		checkConfigLoaded();

		// Build a new list, including 'me'
		ArrayList<WbdLibrary> list = new ArrayList<WbdLibrary>();
		// This project comes first, so it takes precedence over included projects when the result
		// is searched in order.
		list.add(this);
		for (WbdLibrary p : includedProjects) {
			list.add(p);
		}

		return list;
	}

	/**
	 * Get the map of properties, if one has been specified.
	 *
	 * @return
	 * @throws WbdException
	 */
	public Map<String, String> getProjectProperty() throws WbdException {
		checkConfigLoaded();
		return projectProperty;
	}


	/**
	 * Return the value of a configuration property
	 *
	 * @param propName
	 * @return
	 *
	 * @throws WbdException
	 */
	public String getProperty(String propName) throws WbdException {
		checkConfigLoaded();
		// Returns null for a property that properties.xml does not define, or when the project has
		// no properties.xml.
		return projectProperty.get(propName);
	}


	/**
	 * Find an instance of a widget in a project, based on the fully qualified widget
	 * name and the selected version.
	 * <p>
	 * If the widget is not found in this project, then the widget with this
	 * name and version will be searched for in included projects.
	 * @param generator
	 * 			The generator for the web site we're generating. Used to decide which versions
	 *            of each widget to use.
	 *
	 * @param fullyQualifiedWidgetName
	 * 			The fully qualified name of the widget. For example, 'com.example.widgets.mywidget'.
	 * @return	The matching widget, or null if not found.
	 * @throws WbdException
	 */
	public WbdWidget findWidget(WbdGenerator generator, String fullyQualifiedWidgetName) throws WbdException {

		// Work out which version of each zone will be rendered
		WbdVersionSelector vs = generator.getVersionSelector();

		// The third argument has no effect on the result.
		return findWidget(vs, fullyQualifiedWidgetName, true);
	}

	/**
	 * Find an instance of a widget in a project, based on the fully qualified widget
	 * name and the selected version.
	 * <p>
	 * If the widget is not found in this project, then the widget with this
	 * name and version will be searched for in included projects.
	 *
	 * @param vs								Used to select the version of the widget.
	 * @param fullyQualifiedWidgetName
	 * 					The fully qualified name of the widget. For example, 'com.example.widgets.mywidget'.
	 * @return	The matching widget, or null if not found.
	 * @throws WbdException
	 */
	public WbdWidget findWidget(WbdVersionSelector vs, String fullyQualifiedWidgetName) throws WbdException {
		return findWidget(vs, fullyQualifiedWidgetName, true);
	}

	/**
	 * Find an instance of a widget in a project, based on the fully qualified widget
	 * name and the selected version.
	 * <p>
	 * If the widget is not found in this project, then the widget with this
	 * name and version will be searched for in included projects.
	 *
	 * @param vs
	 * 				Used to select the version of the widget.
	 * @param fullyQualifiedWidgetName
	 * 				The fully qualified name of the widget. For example, 'com.example.widgets.mywidget'.
	 * @param hideDeletedWidgets
	 * 				Currently unused.
	 * @return	The matching widget, or null if not found.
	 * @throws WbdException
	 */
	public WbdWidget findWidget(WbdVersionSelector vs, String fullyQualifiedWidgetName, boolean hideDeletedWidgets) throws WbdException {

		// Look for the widget in this project
		checkConfigLoaded();
		WidgetVersionList versionList = getVersionListForWidget(fullyQualifiedWidgetName);

		// If not found, look in included projects
		if (versionList == null) {
			// The search is one level deep and uses file order; the first included project that
			// has the name wins.
			for (WbdLibrary includedProject : includedProjects) {
				versionList = includedProject.getVersionListForWidget(fullyQualifiedWidgetName);
				if (versionList != null) {
					break;
				}
			}
		}

		// See if we now found it.
		if (versionList == null) {
			// A widget that exists but has no version chosen by the selector also returns null,
			// from vs.select.
			return null;
		}

		// Select the version to use
		return vs.select(versionList);
	}


	/**
	 * Check if the name of a widget is already being used,
	 * either in this project or any project it includes.
	 *
	 * @param fullyQualifiedWidgetName
	 * @return
	 * @throws WbdException
	 */
	public boolean widgetNameAlreadyUsed(String fullyQualifiedWidgetName) throws WbdException {
		// The comparison ignores case, so "a.b.MyWidget" clashes with "A.B.MYWIDGET".
		String newFqwnUC = fullyQualifiedWidgetName.toUpperCase();
		for (WbdLibrary project : getIncludedProjectsIncludingMe()) {
			for (String existingFqwn : project.getListOfWidgetsWithVersionList()) {
				String existingFqwnUC = existingFqwn.toUpperCase();
				if (newFqwnUC.equals(existingFqwnUC)) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Find an instance of a widget in a project, based on it's id.
	 *
	 * @param generator
	 * @param id
	 * @return
	 * @throws WbdException
	 */
	public WbdWidget findWidget(WbdGenerator generator, WidgetId id) throws WbdException {
		// A null root means the root widget was not found. The nested part is only looked up
		// inside the root that was found.
		WbdWidget root = findWidget(generator, id.getFullyQualifiedNameOfRoot());
		if (root == null) {
			return null;
		}
		String descendentId = id.getNestedWidgetName();
		// A null or empty nested name refers to the root widget itself.
		if (descendentId == null || descendentId.equals("")) {
			return root;
		} else {

			WbdWidget descendent = root.findDescendant(descendentId);
			return descendent;
		}
	}


	/**
	 * Find an instance of a widget in a project, based on it's id,
	 * and the selected version.
	 * <p>
	 * If the widget is not found in this project, then the widget with this
	 * name and version will be searched for in included projects.
	 *
	 * @param vs
	 * @param id
	 * @return
	 * @throws WbdException
	 */
	public WbdWidget findWidget(WbdVersionSelector vs, WidgetId id) throws WbdException {
		WbdWidget root = findWidget(vs, id.getFullyQualifiedNameOfRoot());
		if (root == null) {
			return null;
		}
		String descendentId = id.getNestedWidgetName();
		if (descendentId == null || descendentId.equals("")) {
			return root;
		} else {

			WbdWidget descendent = root.findDescendant(descendentId);
			return descendent;
		}
	}


	/**
	 * Find an instance of a widget in a project, based on it's id,
	 * and the selected version.
	 * <p>
	 * If the widget is not found in this project, then the widget with this
	 * name and version will be searched for in included projects.
	 *
	 * @param vs
	 * @param id
	 * @param hideDeletedWidgets 	Passed on when looking up the root widget.
	 * @return
	 * @throws WbdException
	 */
	public WbdWidget findWidget(WbdVersionSelector vs, WidgetId id, boolean hideDeletedWidgets) throws WbdException {
		WbdWidget root = findWidget(vs, id.getFullyQualifiedNameOfRoot(), hideDeletedWidgets);
		if (root == null) {
			return root;
		}
		String descendentId = id.getNestedWidgetName();
		if (descendentId == null || descendentId.equals("")) {
			return root;
		} else {

			WbdWidget descendent = root.findDescendant(descendentId);
			return descendent;
		}
	}

	/**
	 * Get the names of the widgets in the library. It can optionally also get
	 * the names of widgets in projects that have been included in this one.
	 *
	 * @param includeIncludedProjects
	 * @return
	 * @throws WbdException
	 */
	public Iterable<String> getWidgetNames(boolean includeIncludedProjects) throws WbdException {
		// A set is used, so a name in both this project and an included one is listed once.
		Set<String> set = new HashSet<String>();

		// Add the names of the widgets for this project
		for (String fullyQualifiedWidgetName : getListOfWidgetsWithVersionList()) {
			set.add(fullyQualifiedWidgetName);
		}

		// Now add the widgets from any included projects
		if (includeIncludedProjects) {
			// Only direct includes are added. The includes of an included project are not
			// followed.
			for (WbdLibrary includedProject : includedProjects) {
				for (String fullyQualifiedWidgetName : includedProject.getListOfWidgetsWithVersionList()) {
					set.add(fullyQualifiedWidgetName);
				}
			}
		}
		return set;
	}


	/**
	 * Get all versions of a particular widget.
	 *
	 * @param fullyQualifiedWidgetName
	 *            e.g. "mypackage.submodule3.MenuLine"
	 * @return The details of the matching widget, or null if the widget is not
	 *         known.
	 * @throws WbdException
	 */
	public WidgetVersionList findWidgetVersions(String fullyQualifiedWidgetName) throws WbdException {

		// Look for the widget in this project
		WidgetVersionList versionList = getVersionListForWidget(fullyQualifiedWidgetName);
		// This project wins; included projects are tried in file order only when it has no list
		// for the name.
		if (versionList != null) {
			return versionList;
		}

		// If not found, look in included projects
		for (WbdLibrary includedProject : includedProjects) {
			versionList = includedProject.getVersionListForWidget(fullyQualifiedWidgetName);
			if (versionList != null) {
				return versionList;
			}
		}
		return null;
	}


	/**
	 * Get a specific version of a widget. If the widget is not found in this
	 * project, the included projects are searched.
	 *
	 * @param fullyQualifiedWidgetName
	 *            e.g. "mypackage.submodule3.MenuLine"
	 * @param version
	 *            e.g. "24ed95283373fde0a5379ac6274f02a4c6812cf6"
	 * @return The details of the matching widget, or null if the widget is not
	 *         known.
	 * @throws WbdException
	 */

	public WbdWidget getWidget(String fullyQualifiedWidgetName, String version) throws WbdException {

		// Look for the widget in this project
		WidgetVersionList versionList = getVersionListForWidget(fullyQualifiedWidgetName);

		// If not found, look in included projects
		if (versionList == null) {
			for (WbdLibrary includedProject : includedProjects) {
				versionList = includedProject.getVersionListForWidget(fullyQualifiedWidgetName);
				if (versionList != null) {
					break;
				}
			}
		}

		// See if we now found it.
		if (versionList == null) {
			// Returns null both for an unknown name and, through versionList.findWidget, for an
			// unknown version.
			return null;
		}

		// Select the version to use
		WbdWidget widget = versionList.findWidget(version);
		return widget;
	}

	/**
	 * Get an iterator over the selected versions of all widgets.
	 * Note, a project includes other projects, so this can get widgets
	 * in other projects as well.
	 *
	 * @param includeIncludedProjects	Should widgets from other included projects be merged in to
	 *									the list.
	 * @return
	 * @throws WbdException
	 */
	public Iterable<WbdWidget> getWidgets(WbdGenerator generator, boolean includeIncludedProjects) throws WbdException {
		// The config is loaded first so that includedProjects is filled before the second overload
		// reads it.
		checkConfigLoaded();
		WbdVersionSelector vs = generator.getVersionSelector();
		return getWidgets(vs, includeIncludedProjects);
	}

	/**
	 * Get an iterator over the selected versions of all widgets.
	 * Note, a project includes other projects, so this can get widgets
	 * in other projects as well.
	 *
	 * @param vs						The version selector to use.
	 * @param includeIncludedProjects	Should widgets from other included projects be merged in to
	 *									the list.
	 * @return
	 * @throws WbdException
	 */
	public Iterable<WbdWidget> getWidgets(WbdVersionSelector vs, boolean includeIncludedProjects) throws WbdException {
		checkConfigLoaded();

		// This is keyed by fully qualified name, so each name appears once.
		Map<String, WbdWidget> widgets = new HashMap<String, WbdWidget>();
		for (WidgetVersionList widgetVersions : getListsOfVersionsForAllWidgets()) {

			// Select the version of the widget to use.
			WbdWidget widget = vs.select(widgetVersions);
			if (widget != null) {
				String fullyQualifiedName = widget.getFullyQualifiedName();
				widgets.put(fullyQualifiedName, widget);
			}
		}

		// Should we also add the included projects?
		if (includeIncludedProjects) {
			// Included projects are added after this project. When a name is duplicated, the
			// widget from the last included project that has it replaces earlier ones. Note that
			// findWidget prefers this project instead.
			for (WbdLibrary includedProject : includedProjects) {
				for (WidgetVersionList widgetVersions : includedProject.getListsOfVersionsForAllWidgets()) {
					WbdWidget widget = vs.select(widgetVersions);
					if (widget != null) {
						String fullyQualifiedName = widget.getFullyQualifiedName();
						widgets.put(fullyQualifiedName, widget);
					}
				}
			}
		}
		return widgets.values();
	}


	/**
	 * Get a list of the widgets in the library, in alphabetical order.
	 *
	 * @param generator
	 * @param includeIncludedProjects	Should included projects be merged in?
	 * @return
	 * @throws WbdException
	 */
	public Iterable<WbdWidget> getWidgetsInAlphabeticOrder(WbdGenerator generator, boolean includeIncludedProjects) throws WbdException {
		WbdVersionSelector vs = generator.getVersionSelector();
		return getWidgetsInAlphabeticOrder(vs, includeIncludedProjects);
	}


	/**
	 * Get a list of the selected versions of widgets, in alphabetical order.
	 *
	 * @param vs							The version selected to use
	 * @param includeIncludedProjects		Should included projects be merged in?
	 * @return
	 * @throws WbdException
	 */
	public Iterable<WbdWidget> getWidgetsInAlphabeticOrder(WbdVersionSelector vs, boolean includeIncludedProjects) throws WbdException {

		ArrayList<WbdWidget> list = new ArrayList<WbdWidget>();
		// The result is copied into a list so it can be sorted; the map values from getWidgets
		// cannot be sorted in place.
		for (WbdWidget w : getWidgets(vs, includeIncludedProjects)) {
			list.add(w);
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Get a list of all widgets that are template widgets. These
	 * can be cloned by the designer.
	 *
	 * @param generator
	 * @return
	 * @throws WbdException
	 */
	public Iterable<WbdWidget> getWidgetsCreatedByCloning(WbdGenerator generator) throws WbdException {
		WbdVersionSelector vs = generator.getVersionSelector();
		return getWidgetsCreatedByCloning(vs);
	}
	
	/**
	 * Get a list of all widgets that are template widgets. These
	 * can be cloned by the designer.
	 *
	 * @param vs
	 * @return
	 * @throws WbdException
	 */
	public Iterable<WbdWidget> getWidgetsCreatedByCloning(WbdVersionSelector vs) throws WbdException {

		ArrayList<WbdWidget> list = new ArrayList<WbdWidget>();
		// Template widgets from included projects are offered for cloning as well.
		for (WbdWidget w : getWidgets(vs, true)) {
			if (w.getType() == WidgetType.TEMPLATE) {
				list.add(w);
			}
		}
		Collections.sort(list);
		return list;
	}


	/**
	 * Get a list of package names.
	 *
	 * @param vs
	 * @param filter
	 * @param includeIncludedProjects
	 * @return
	 * @throws WbdException
	 */
	public Iterable<String> getPackageNames(WbdVersionSelector vs, String filter, boolean includeIncludedProjects) throws WbdException {
		ArrayList<String> list = new ArrayList<String>();
		// The widgets arrive sorted, so equal package names are next to each other. Comparing with
		// the previous name is enough to drop duplicates.
		String previous = "";
		for (WbdWidget w : getWidgetsInAlphabeticOrder(vs, includeIncludedProjects)) {
			String packageName = w.getPackageName();
			if (packageName.equals(previous)) {
				continue;
			}
			// A null or empty filter accepts every package. Otherwise the filter is a plain
			// substring match, so "ex" matches "com.example".
			if (filter == null || filter.equals("") || packageName.indexOf(filter) >= 0) {
				list.add(packageName);
			}
			previous = packageName;
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Get the project name.
	 *
	 * @return
	 */
	public String getProjectName() {
		return _projectName;
	}


	/**
	 * Get the project type (i.e. web design project or extension project).
	 *
	 * @return
	 */
	public WbdProjectType getProjectType() {
		return _projectType;
	}


	/**
	 * Save any widget that has been edited and may be edited by this user.
	 *
	 * @param generator
	 * @param uh
	 * @throws DinaaException
	 * @throws IOException
	 */
	protected void saveAsRequired(WbdGenerator generator, UimHelper uh) throws DinaaException, IOException {

		// Every version the user may edit is saved, not only the version the selector would
		// choose.
		for (WidgetVersionList versionList : getListsOfVersionsForAllWidgets()) {
			for (WbdWidget w : versionList.listSorted()) {
				if (w.mayEdit(uh)) {
					w.saveIfRequired(generator);
				}
			}
		}
	}

	/**
	 * Check that the widgets are loaded. Throws an exception if the
	 * widgets directory does not exist.
	 *
	 * @throws WbdException
	 */
	public void checkWidgetsLoaded() throws WbdException {

		// Setting this to true makes every call rescan the widgets folder.
		boolean alwaysLoad = false;

		if (alwaysLoad || !widgetsAreLoaded) {
			// Synchronise to avoid more than one process loading the config concurrently.
			synchronized(this) {

				// Check if was loaded while we were waiting
				if (alwaysLoad || !widgetsAreLoaded) {	// double checking !widgetsAreLoaded before and after acquiring lock

					logger.debug("**** Loading widgets for project " + _projectName);

					// Get the packages directory for this project
					File packagesDir = new File(getPackagesFolder());
					// A project with no widgets folder fails here, and so does every lookup that
					// goes through checkWidgetsLoaded.
					if (!packagesDir.isDirectory()) {
						throw new WbdException("Unknown widgets directory: " + packagesDir.getAbsolutePath());
					}

					// Optionally only hang on to widgets in packages that start with the
					// project name.
					String prefix = null;
					if (_projectType == WbdProjectType.WEB_DESIGN_PROJECT) {
						prefix = _projectName + ".";
					}
					prefix = null;		// Load widgets from all packages

					// Load any packages in the correct naming format.
					for (File packageDir : packagesDir.listFiles()) {
						if (!packageDir.isDirectory()) {
							continue;
						}

						// Directory names use underscores for dots, so com_example_widgets becomes
						// com.example.widgets. Every underscore turns into a dot, so a package
						// name can never keep an underscore.
						String packageName = underscoresToDots(packageDir.getName());
						if (prefix != null && !packageName.startsWith(prefix)) {
							logger.warn("Ignoring package directory without project name as suffix: " + packageDir.getAbsolutePath());
							continue;
						}

						for (File widgetDir : packageDir.listFiles()) {
							if (!widgetDir.isDirectory()) {
								continue;
							}

							// The directory name should be the short name of the widget.
							String widgetName = widgetDir.getName();
							// Hidden directories (leading dot) are skipped as well as CVS.
							if (widgetName.equals("CVS") || widgetName.startsWith(".")) {
								// Ignore a 'CVS' directory.
								continue;
							}
							// For example, package com.example.widgets with directory MyWidget
							// gives com.example.widgets.MyWidget.
							String fullyQualifiedWidgetName = packageName + "." + widgetName;

							// The first directory seen for a name wins. Its version list is
							// created here, before any versions are loaded into it.
							if (!addWidgetVersionListIfNew(fullyQualifiedWidgetName)) {
								// Ignore any later widget directories that override an existing one.
								logger.info("Ignoring over-ridden widget definition:" + widgetDir.getAbsolutePath());
								continue;
							}

							for (File versionDir : widgetDir.listFiles()) {
								if (!versionDir.isDirectory()) {
									continue;
								}

								// These should be the versions -- a SHA1 hash
								String version = versionDir.getName();
								// Only the directory names are checked here. Any other directory
								// is treated as a version.
								if (version.equals("CVS") || version.startsWith(".") || version.startsWith("_")) {
									// Ignore a 'CVS' directory, and silently ignore directories starting with
									// underscore.
									continue;
								}
								// In production the name is registered with an empty version list,
								// and versions are not loaded here.
								if (!WbdCache.isProduction()) {
									// Widget versions are not loaded here in production
									WbdWidget.loadWidgetIntoProject(this, fullyQualifiedWidgetName, version);
								}
							}

							// Loading request handlers
							for (File file : widgetDir.listFiles()) {
								if (!file.isFile()) {
									continue;
								}

								// Request handler definition files are named <method>.handler.xml
								String handlerName = file.getName();
								if (handlerName.endsWith(REQUEST_HANDLER_SUFFIX)) {
									// For example, "save.handler.xml" gives method "save".
									handlerName = handlerName.substring(0, handlerName.length() - REQUEST_HANDLER_SUFFIX.length());

									loadRequestHandler(fullyQualifiedWidgetName, handlerName, file);
								}
							}

						}
					}

					// Mark it as loaded
					widgetsAreLoaded = true;
				}
			}

		}
	}

	public void checkNavpointsLoaded() throws WbdException {
		// Only web design projects have navpoints; asking an extension project is an error rather
		// than an empty result.
		if (getProjectType() != WbdProjectType.WEB_DESIGN_PROJECT) {
			throw new WbdException("Cannot load navpoints for non-webdesign project: " + getProjectName());
		}

		boolean alwaysLoad = false;

		if (alwaysLoad || !navpointsAreLoaded) {
			// Synchronise to avoid more than one process loading the config concurrently.
			synchronized(this) {

				// Check if was loaded while we were waiting
				if (alwaysLoad || !navpointsAreLoaded) {	// double checking !navpointsAreLoaded before and after acquiring lock

					logger.debug("**** Loading navpoints for project " + _projectName);
					// These collections are created fresh on each load, so anything added before
					// the load is replaced.
					navPointRootsZOZ = new Vector<Navpoint>();
					navPointIndexZOZ = new Hashtable<String, Navpoint>();
					infoblockNavpoints = new Hashtable<String, Navpoint>();
					dirtyNavpoints = new HashSet<String>();

					// Find the navpoints directory for this project
					File navpointsDir = new File(getNavpointsFolder());
					if (!navpointsDir.exists()) {
						// Project has no navpoints
						navpointsAreLoaded = true;
						return;
					}

					try {

						// Scan the directory for any navpoint xml files
						for (File file : navpointsDir.listFiles()) {
							// Each .xml file directly under navpoints holds one or more root
							// trees. Subdirectories are not scanned.
							String filename = file.getName();

							// Ignore files that do not end in .xml
							if (!file.isFile() || !filename.endsWith(NAVPOINT_FILE_SUFFIX)) {
								continue;
							}
							// A failure in one file is logged at the inner catch and the next file
							// is still loaded. Roots already added from the failing file are kept.
							logger.info("  loading " + file.getAbsolutePath());

							// The filename should be the id of the root navpoint, plus '.xml'
							String name = filename.substring(0, filename.length() - NAVPOINT_FILE_SUFFIX.length());

							// The root of the tree should be identified by the id of the root navpoint.
							// e.g. "articles"
							String id = name;

							// This will be prepended to all descendents, so they can have unique ids
							// e.g. "articles-"
							String idPrefix = id + "-";

							try {

								// Load the file
								FileInputStream reader = new FileInputStream(file);
								// The stream is closed whether or not the parse succeeds.
								XData def;
								try {
									def = new XData(reader, true);
								} finally {
									reader.close();
								}

								// Add to the list of roots
								XNodes nodes = def.getNodes("/*");
								// Each top-level element is loaded as a root. In articles.xml, a
								// child with id "news" is stored as "articles-news". The root is
								// indexed twice: under its prefixed XML id by loadNavPoint, and
								// under the file name "articles" just below.
								while (nodes.next()) {

									// This one is a root of the tree. The children of this one will be added automatically.
									Navpoint root = loadNavPoint(null, idPrefix, nodes);

									// The root is identified by the file name rather than the prefixed id.
									root.setId_internal(id);

									// Add to the index
									navPointIndexZOZ.put(name, root);

									// Add to the list of roots
									navPointRootsZOZ.add(root);
								}

							} catch (Exception e) {
								logger.error("Error loading navigation points from config file: " + file.getAbsolutePath(), e);
							}
						}

					} catch (Exception e) {
						logger.error("Error loading navpoints", e);
					}

					// Give a newId to any navpoints that don't have one yet, above the highest newId in use.
					for (Navpoint root : navPointRootsZOZ) {
						long highestNewId = root.highestNewId();
						root.setMissingNewIds(highestNewId + 1);
					}

					// Mark it as loaded
					navpointsAreLoaded = true;
				}
			}

		}
	}

	/**
	 * Load a navpoint from disk. This method is called recursively
	 * to load all children as well.
	 * @param parent	The parent Navpoint. Will be null for the root.
	 * @param idPrefix	This should be prepended to any descendants so that it is guaranteed
	 * 					to have a unique id. For example "articles-"
	 * @param nodes		The XData which has set the context to the elements representing this Navpoint.
	 * @return
	 * @throws DinaaException
	 */
	private Navpoint loadNavPoint(Navpoint parent, String idPrefix, XNodes nodes) throws DinaaException {

		// Load the properties of this navpoint
		String id = nodes.getText("id");
		// An unknown type code is passed on to NavpointType.findType as it stands.
		String typeCode = nodes.getText("type");
		NavpointType type = NavpointType.findType(typeCode);
		String label = nodes.getText("label");
		String url = nodes.getText("url");
		String seoBooster = nodes.getText("fakeUrl");
		String canonicalUrl = nodes.getText("canonicalUrl");
		String pageTitle = nodes.getText("pageTitle");
		String descriptionMetatag = nodes.getText("descriptionMetatag");
		String keywordMetatag = nodes.getText("keywordMetatag");
		String useSslStr = nodes.getText("useSSL");
		// This and the other Y/N flags are true when the text starts with Y or y, so "yes", "Y"
		// and "Yellow" all count. A missing element counts as false.
		boolean useSSL = (useSslStr != null  &&  useSslStr.toUpperCase().startsWith("Y"));
		String tileLeft = nodes.getText("tileLeft");
		String tileRight = nodes.getText("tileRight");
		String tileAbove = nodes.getText("tileAbove");
		String tileBelow = nodes.getText("tileBelow");
		String manufacturers = nodes.getText("manufacturers");
		String categories = nodes.getText("categories");
		String productIds = nodes.getText("productIds");
		String pageWidget = nodes.getText("pageWidget");
		String samePageStr = nodes.getText("childrenUseSamePage");
		boolean childrenUseSamePage = (samePageStr != null  &&  samePageStr.toUpperCase().startsWith("Y"));
		String requiresLoginStr = nodes.getText("requiresLogin");
		boolean requiresLogin = (requiresLoginStr != null  &&  requiresLoginStr.toUpperCase().startsWith("Y"));
		String temporarilyDisableStr = nodes.getText("temporarilyDisable");
		boolean temporarilyDisable = (temporarilyDisableStr != null  &&  temporarilyDisableStr.toUpperCase().startsWith("Y"));
		String notes = nodes.getText("notes");
		String newIdStr = nodes.getText("newId");
		// -1 marks "no newId yet". Such navpoints are numbered after the load. A non-numeric value
		// throws NumberFormatException, which drops the rest of that file.
		long newId = -1;
		if (!newIdStr.equals("")) {
			newId = Integer.parseInt(newIdStr);
		}
		String onlyContainsAliasesStr = nodes.getText("onlyContainsAliases");
		String linkedNavpoint = nodes.getText("linkedNavpoint");
		Map<String, String> properties = new HashMap<String, String>();

		// We have a map/properties...
		XNodes nodesprop = nodes.getNodes("./properties/*");
		while (nodesprop.next()) {
			String name = nodesprop.getCurrentNodeTag();
			String value = nodesprop.getText(".");
			properties.put(name, value);
		}

		// Force the id to be unique by prepending the prefix.
		id = idPrefix + id;

		// Create this navpoint. The children are loaded below.
		Navpoint np = new Navpoint(this,
				parent, id, newId, type, label, url, seoBooster,
				canonicalUrl, pageTitle, descriptionMetatag, keywordMetatag, useSSL,
				tileLeft, tileRight, tileAbove, tileBelow,
				categories, manufacturers, productIds, pageWidget, childrenUseSamePage, requiresLogin, notes,
				temporarilyDisable, linkedNavpoint, properties);

		// Add to the list of available follow-on navpoints.
		navPointIndexZOZ.put(id, np);

		// Add to infoblock list, if it's an infoblock
		if (np.getType() == NavpointType.INFO) {
			// Infoblocks are keyed by the prefixed id, the same key used in navPointIndexZOZ.
			infoblockNavpoints.put(np.getId(), np);
		}

		// This is read for roots only, and unlike the other flags it is case-sensitive: "y" does
		// not count.
		if (parent == null) {
			np.setOnlyContainsAliases(onlyContainsAliasesStr.startsWith("Y"));
		}

		// Now do all of the children
		XNodes children = nodes.getNodes("./navpoint");
		// Children get the same file prefix as the root, not one built from their parent's id, so
		// ids must be unique within the whole file.
		while (children.next()) {
			loadNavPoint(np, idPrefix, children);
		}

		return np;
	}


	/**
	 * Create a new navpoint under parent, or as a root navpoint if 'parent' is null.
	 * @param parent
	 * @return
	 * @throws WbdException
	 */
	public Navpoint newNavpoint(Navpoint parent) throws WbdException {

		checkNavpointsLoaded();

		// Find a navpoint label that's not already used.
		for (int i = 0; ; i++) {

			// Make up a label for this navpoint
			String suffix = (i == 0)? "": " " + i;
			// The labels tried are "New Navpoint", then "New Navpoint 1", "New Navpoint 2" and so
			// on. A root gets "New Navpoint" at once, because only a parent's children are
			// checked.
			String newLabel = "New Navpoint" + suffix;

			// Check if this label is already used in the sub-tree
			boolean alreadyUsed = false;
			if (parent != null) {
				for (Navpoint np : parent.getChildren()) {
					if (np.getLabel().equals(newLabel)) {
						alreadyUsed = true;
						break;
					}
				}
			}
			if (alreadyUsed) {
				continue;
			}

			// Create this navpoint.
			Navpoint navPoint = new Navpoint(parent == null ? this : parent.getProject(), parent);
			// A new root is added to the roots list, which is what saveNavpoints walks. A child is
			// linked to its parent through the Navpoint constructor.
			if (parent == null) {
				navPointRootsZOZ.add(navPoint);
			}

			// Add to the list of available follow-on navpoints.
			navPointIndexZOZ.put(navPoint.getId(), navPoint);

			// Add to infoblock list, if it's an infoblock
			if (navPoint.getType() == NavpointType.INFO) {
				infoblockNavpoints.put(navPoint.getId(), navPoint);
			}


			// Set the properties of the navpoint
			navPoint.setLabel(newLabel);

			return navPoint;
		}
	}

	/**
	 * Find the navpoint with a particular id.
	 *
	 * @param id		The id of the navpoint
	 * @param ignoreDisabledNavpoints	true to ignore disabled navpoints
	 * @return
	 * @throws WbdException
	 */
	public Navpoint findNavPoint(String id, boolean ignoreDisabledNavpoints) throws WbdException {
		// A null id returns null before any loading happens.
		if (id == null) {
			return null;
		}
		checkNavpointsLoaded();
		Navpoint navpoint = navPointIndexZOZ.get(id);
		if (navpoint != null) {
			// With the flag set, a temporarily disabled navpoint looks the same as a missing one.
			if (ignoreDisabledNavpoints) {
				if (navpoint.isTemporarilyDisabled()) {
					// Pretend it does not exist
					return null;
				}
			}
		}
		return navpoint;
	}
	
	/**
	 * Return an iterator over the root navpoints.
	 * 
	 * @return
	 * @throws WbdException
	 */
	public Iterable<Navpoint> rootNavPoints() throws WbdException {
		checkNavpointsLoaded();
		// This returns the live collection, which newNavpoint and removeNavpoint change.
		return navPointRootsZOZ;
	}
	
	/**
	 * Return an iterator over all navpoints.
	 * 
	 * @return
	 * @throws WbdException
	 */
	public Iterable<Navpoint> allNavPoints() throws WbdException {
		checkNavpointsLoaded();
		return navPointIndexZOZ.values();
	}
	
	/**
	 * Reorder the children of a navpoint based on an order string.
	 * 
	 * @param parentId
	 * @param order
	 * @throws WbdException
	 */
	public void reorderNavpoints(String parentId, String order) throws WbdException {

		// Marking the parent dirty before saving means its tree is written by the save below.
		Navpoint parent = findNavPoint(parentId, false);
		parent.orderChildren(order);
		parent.markDirty(); // the order has changed
		saveNavpoints();
	}

	/**
	 * Check any list of navpoints that may be affected by changes to a navpoint.
	 * @param navPoint
	 * @throws WbdException
	 */
	public void navpointPropertiesMightHaveChanged(Navpoint navPoint) throws WbdException {
		checkNavpointsLoaded();

		// If the type has changed, make sure this navpoint is in the correct list
		if (navPoint.getType() == NavpointType.INFO)  {
			// This keeps infoblockNavpoints in step with a type change in either direction.
			// Removing an id that is not there has no effect.
			infoblockNavpoints.put(navPoint.getId(), navPoint);
		} else {
			infoblockNavpoints.remove(navPoint.getId());
		}
	}

	/**
	 * Return an iterator over all infoblock navpoints
	 * 
	 * @return
	 * @throws WbdException
	 */
	public Iterable<Navpoint> allInfoblockNavpoints() throws WbdException {
		checkNavpointsLoaded();
		return infoblockNavpoints.values();
	}

	/**
	 * Mark as dirty one of the roots of a navpoint hierarchy, so that
	 * it will be written out by saveNavpoints().
	 * 
	 * @param rootId
	 * @throws WbdException 
	 */
	public void markNavpointHierarchyDirty(String rootId) throws WbdException {
		checkNavpointsLoaded();
		// The dirty set holds root ids. saveNavpoints writes only roots found in this set.
		dirtyNavpoints.add(rootId);
	}

	/**
	 * Check if a navpoint exists for a widget, and if it does not, create one.
	 * This should only be called for artefacts of type 'info'.
	 * 
	 * @param instance
	 * @return
	 * @throws WbdException
	 */
	public Navpoint checkInfoblockNavpointExists(WbdWidget instance) throws WbdException {
		checkNavpointsLoaded();

		// The id of the sub-hierarchy where infoblock navpoints are placed.
		String infoblockNavpointsRoot = "infoblock";

		// There should be a navpoint for this infoblock
		if (instance.getController() instanceof InfoWidget) {
			// The widget's full path is used as the navpoint label and page widget. The navpoint
			// id is "infoblock-" plus that path, for example "infoblock-a.b.Info".
			String widgetId = instance.fullPath();
			String navpointId = infoblockNavpointId(instance.fullPath());
			if (navpointId == null) {
				// No navpoint for this instance location
				return null;
			}

			// See if we already have a navpoint for this instance.
			Navpoint navpoint = navPointIndexZOZ.get(navpointId);
			// A lookup by the computed id means calling this again for the same widget returns the
			// existing navpoint and writes nothing.
			if (navpoint == null) {

				// We don't it yet. Find the sub-hierarchy
				Navpoint root = findNavPoint(infoblockNavpointsRoot, false);
				// Infoblock navpoints are only created automatically once a navpoint with id
				// "infoblock" exists.
				if (root == null) {
					// Has not been set up yet, so no dynamic addition of infobblocks
					// until it's created.
					return null;
				}
				
				// Create it automatically
				String label = widgetId;
				String pageWidget = widgetId;
				navpoint = new Navpoint(this, root, navpointId, -1,
						NavpointType.INFO, label, "", "", "",
						"", "", "",	false,
						"", "", "", "",
						"", "", "", pageWidget, false, false, "",
						false, "", new HashMap());
				// The new navpoint is put in the index and in the infoblock table straight away,
				// so later calls find it without reloading.
				navPointIndexZOZ.put(navpoint.getId(), navpoint);

				// Add to infoblock list, since it's an infoblock
				infoblockNavpoints.put(navpoint.getId(), navpoint);

				// The save below writes only trees whose root id is in the dirty set.
				root.markDirty();
				saveNavpoints();
			}
			return navpoint;
		} else {
			throw new WbdException("Widget is not an infoblock: " + instance.fullPath());
		}
	}

	private static String infoblockNavpointId(String widgetId) {
		// For example, "x.y.Z" becomes "infoblock-x.y.Z".
		String navpointId = "infoblock-" + widgetId;
		return navpointId;
	}

	/**
	 * Check if a navpoint exists for a widget, and if it does not, create one.
	 * 
	 * @param instance
	 * @return
	 * @throws WbdException
	 */
	public Navpoint checkAutomaticNavpointExistsIfRequired(WbdWidget instance) throws WbdException {

		// Automatic navpoints live in the web design project. For an extension project this method
		// refuses.
		if (_projectType != WbdProjectType.WEB_DESIGN_PROJECT) {
			throw new WbdException("Internal Error 99283766");
		}
		WbdLibrary webdesignProject = this;

		// If this widget automatically gets a navpoint, this will give it's name
		// e.g. sharedZones
		WbdWidgetController widgetController = instance.getController();
		String autoNavpointGroup = widgetController.getAutoNavpointGroup();
		// Only controllers that report a group get a navpoint; currently that means "ajaxZones" or
		// "sharedZones", and any other value throws.
		if (autoNavpointGroup == null) {
			return null;			// No navpoint for this widget
		}
		
		// The navpoint type will give it an icon
		NavpointType navpointType = null;
		if (autoNavpointGroup.equals("ajaxZones")) {
			navpointType = NavpointType.AJAX_ZONE;
		} else if (autoNavpointGroup.equals("sharedZones")) {
			navpointType = NavpointType.SHARED_ZONE;
		} else {
			throw new WbdException("Unexpected value returned by widgetController.getAutoNavpointGroup(): " + autoNavpointGroup);
		}
		
	 	WbdLibrary project = instance.getProject();
	 	String projectName = project.getProjectName();
		checkNavpointsLoaded();
		
		// The widget's own project must have a navpoint named after it here, for example
		// "toolbox", and a group under it, for example "toolbox-sharedZones". Either one missing
		// is an error, not an empty result.
		Navpoint projectHierarchy = webdesignProject.findNavPoint(projectName, false);
		if (projectHierarchy == null) {
			throw new WbdException("Missing navpoint hierarchy for project " + projectName);
		}
		
		// This should be the sub-hierarchy for the resource that the widget represents
		String groupNavpointId = projectName + "-" + autoNavpointGroup;		// e.g. toolbox-sharedZones
		Navpoint groupNavpoint = webdesignProject.findNavPoint(groupNavpointId, false);
		if (groupNavpoint == null) {
			throw new WbdException("Missing navpoint: " + groupNavpointId);
		}
		
	 	String widgetId = instance.getFullyQualifiedName();
	 	// The result of checkFullyQualifiedWidgetName is what goes into the id, label and page
	 	// widget.
	 	widgetId = WbdWidget.checkFullyQualifiedWidgetName(widgetId);
		
		// See if we already have a navpoint for this instance.
		String navpointId = groupNavpointId + "-" + widgetId;	// e.g. toolbox-sharedZones-com.dinaa.something
		// The id has the form group-widget, for example "toolbox-sharedZones-com.example.Zone". An
		// existing navpoint is returned unchanged.
		Navpoint navpoint = navPointIndexZOZ.get(navpointId);
		if (navpoint == null) {
			// Create it automatically
			String label = widgetId;
			String pageWidget = widgetId;
			navpoint = new Navpoint(this, groupNavpoint, navpointId, -1,
					navpointType, label, "", "", "",
					"", "", "",	false,
					"", "", "", "",
					"", "", "", pageWidget, false, false, "",
					false, "", new HashMap());
			navPointIndexZOZ.put(navpoint.getId(), navpoint);

			// Add to infoblock list, if it's an infoblock
			if (navpointType == NavpointType.INFO) {
				infoblockNavpoints.put(navpoint.getId(), navpoint);
			}

			// Only the group's tree is marked dirty and saved.
			groupNavpoint.markDirty();
			webdesignProject.saveNavpoints();
		}
		return navpoint;
	}


	/**
	 * Remove a navpoint. It must not have children. This picks a new current
	 * node for the website, but nobody is expected to use this. They should management
	 * a list of selected nodes themselves.
	 *
	 * @param id			The id of the navpoint to remove.
	 * @return				Navpoint that we pick for them
	 * @throws WbdException
	 */
	public Navpoint removeNavpoint(String id) throws WbdException {
		checkNavpointsLoaded();

		// Just in case
		Navpoint np = navPointIndexZOZ.get(id);
		// Removing an id twice is not an error; the second call returns null.
		if (np == null) {
			// Already removed
			return null;
		}
		// Only leaf navpoints can be removed, so no orphaned children are ever left in the index.
		if (np.hasChildren(false)) {
			throw new WbdException("Cannot delete a navpoint with children");
		}
		Navpoint parent = np.getParent();

		// Indicate that this hierarchy needs to be rewritten.
		WbdCache.markNavpointHierarchyDirty(np.getRoot().getId());

		// Make up a reasonable navpoint to be selected
		Navpoint newCurrentNavpoint = null;
		boolean passedIt = false;
		// The next sibling is preferred, then the nearest earlier sibling, then the parent. A root
		// has no parent, so removing it returns null.
		if (parent != null) {
			for (Navpoint tmp : parent.getChildren()) {
				if (passedIt) {
					// Next one in the hierarchy
					newCurrentNavpoint = tmp;
					break;
				} else if (tmp == np) {
					// We have found the one that's going away
					passedIt = true;
				} else {
					// Haven't found the one being removed yet. Make this
					// our one of choice
					newCurrentNavpoint = tmp;
				}
			}
		}
		if (newCurrentNavpoint == null) {
			newCurrentNavpoint = parent;
		}

		// Remove
		navPointIndexZOZ.remove(np.getId());
		// A root is removed from the roots list, a child from its parent. Either way it is also
		// removed from the index above and from the infoblock table below.
		if (parent == null) {
			navPointRootsZOZ.remove(np);
		} else {
			parent.removeChild_internal(np);
		}

		// If we remove an infoblock was can break it's link.
		infoblockNavpoints.remove(np.getId());

		// Return our pick for the new current node.
		return newCurrentNavpoint;
	}


	/**
	 * Write out the navigation points to a file.
	 *
	 * @throws WbdException
	 */
	public void saveNavpoints() throws WbdException {

		checkNavpointsLoaded();

		// Synchronise to avoid multiple writes to the config file at the same time.
		synchronized(navPointRootsZOZ) {

			// This lock is on the roots collection, not on this library, so it does not block
			// checkWidgetsLoaded or checkConfigLoaded.
			for (Navpoint np : navPointRootsZOZ) {
				if (!dirtyNavpoints.contains(np.getId())) {
					// The tree for this navpoint has not been modified.
					continue;
				}

				try {
					// navpoints/<rootId>.xml
					String path = getNavpointsFolder() + "/" + np.getId() + NAVPOINT_FILE_SUFFIX;
					// The tree is written to <root>.xml.new first. Then <root>.xml.safe is
					// deleted, the current file becomes .safe, and .new becomes the current file.
					// A failure at any step leaves a complete earlier copy on disk.
					String newPath = path + ".new";
					String backupPath = path + ".safe";

					// Work out what's the next newId
					long nextNewId = np.highestNewId() + 1;

					// This only writes one Navpoint, which includes all it's children.
					new File(getNavpointsFolder()).mkdirs();
					FileOutputStream os = new FileOutputStream(newPath);
					try {
						Writer writer = XData.getOutputWriter(os, true);
						PrintWriter pw = new PrintWriter(writer);
						np.saveToFile(pw, 0, nextNewId);
						pw.close();
					} finally {
						os.close();
					}

					// Move the file to it's correct location
					File file = new File(path);
					File newFile = new File(newPath);
					File backupFile = new File(backupPath);
					// A failure here, or at either rename, throws before the dirty set is cleared,
					// so every dirty tree is written again on the next save.
					if (backupFile.exists()) {
						if (!backupFile.delete()) {
							throw new WbdException("Could not remove obsolete backup file " + backupPath);
						}
					}
					if (file.exists()) {
						if (!file.renameTo(backupFile)) {
							throw new WbdException("Could not move " + path + " to " + backupPath);
						}
					}
					// If this rename fails, the last saved tree is only in the .safe file.
					if (!newFile.renameTo(file)) {
						throw new WbdException("Could not move " + newPath + " to " + path);
					}
				} catch (Exception e) {
					logger.error("Could not save hierarchy for Navpoint tree " + np.getNewId(), e);
					// Trees after the failing one are not written during this call.
					throw new WbdException("Could not save hierarchy for Navpoint tree " + np.getNewId() + ": " + e);
				}
			}
			// Clear the 'dirty' flag
			dirtyNavpoints.clear();
		}
	}



	/**
	 * Get the folder where this project's files are stored.
	 *
	 * @return
	 */
	public final String getProjectFolder() {
		if (_projectType == WbdProjectType.WEB_DESIGN_PROJECT) {
			// The base directory from NorbeLio is joined directly to the project name, with no
			// separator added here.
			return NorbeLio.getWebdesignProjectsDir() + _projectName;
		} else {
			return NorbeLio.getExtensionProjectsDir() + _projectName;
		}
	}

	/**
	 * Get the folder where the navpoint files are stored.
	 *
	 * @return
	 * @throws WbdException
	 */
	public final String getNavpointsFolder() throws WbdException {
		String path = getProjectFolder() + "/navpoints";
		return path;
	}

	public final String getPagedataFolder() throws WbdException {

		String path = getProjectFolder() + "/pagedata";
		File dir = new File(path);
		// mkdir creates only the last level; the project folder must already exist.
		if (!dir.exists()) {
			dir.mkdir();
		}
		return path;
	}

	public final String getPackagesFolder() throws WbdException {
		String path = getProjectFolder() + "/widgets";
		return path;
	}

	/**
	 * Get the folder where a package is stored. Note that dots are replaced by underscores --
	 * e.g. /widgets/com_example_rpg_package.
	 *
	 * @param packageName
	 * @return
	 * @throws WbdException
	 */
	public final String getPackageFolder(String packageName) throws WbdException {
		// For example, "com.example.rpg" gives <project>/widgets/com_example_rpg.
		String path = getProjectFolder() + "/widgets/" + dotsToUnderscores(packageName);
		return path;
	}

	/**
	 * Get the widget folder.
	 *
	 * @param fullyQualifiedWidgetName
	 * @return
	 * @throws WbdException
	 */
	public final String getWidgetFolder(String fullyQualifiedWidgetName) throws WbdException {

		// Split the fully qualified name into the package and the name.
		int pos = fullyQualifiedWidgetName.lastIndexOf(".");
		// The name is split at the last dot. "com.example.widgets.MyWidget" gives the package
		// com.example.widgets and the widget MyWidget, so the path is
		// widgets/com_example_widgets/MyWidget. A name with no dot is rejected.
		if (pos < 0) {
			throw new WbdException("Invalid fully qualified widget name (no dot): " + fullyQualifiedWidgetName);
		}
		String packageName = fullyQualifiedWidgetName.substring(0, pos);
		String widgetName = fullyQualifiedWidgetName.substring(pos + 1);

		String path = getProjectFolder() + "/widgets/" + dotsToUnderscores(packageName) // com_example_myproject_widgets
				+ "/" + widgetName; // MySpecialWidget
		return path;
	}

	/**
	 * Get a widget version folder.
	 *
	 * @param fullyQualifiedWidgetName
	 * @param version
	 * @return
	 * @throws WbdException
	 */
	public String getWidgetVersionFolder(String fullyQualifiedWidgetName, String version) throws WbdException {

		// Split the fully qualified name into the package and the name.
		int pos = fullyQualifiedWidgetName.lastIndexOf(".");
		if (pos < 0) {
			throw new WbdException("Invalid fully qualified widget name (no dot): " + fullyQualifiedWidgetName);
		}
		String packageName = fullyQualifiedWidgetName.substring(0, pos);
		String widgetName = fullyQualifiedWidgetName.substring(pos + 1);

		String path = getProjectFolder() + "/widgets/" + dotsToUnderscores(packageName) // com_example_myproject_widgets
				+ "/" + widgetName // MySpecialWidget
				+ "/" + version; // 237d7d55a5e9d5e6eee52a447373f66c6e935632
		return path;
	}

	/**
	 * Get the theme versions folder.
	 * 
	 * @param fullyQualifiedWidgetName
	 * @param version
	 * @return
	 * @throws WbdException
	 */
	public String getThemeVersionFolder(String fullyQualifiedWidgetName, String version) throws WbdException {
		if (getProjectType() != WbdProjectType.WEB_DESIGN_PROJECT) {
			throw new WbdException("Project is not a web design project: " + toString());
		}

		// Split the fully qualified name into the package and the name.
		int pos = fullyQualifiedWidgetName.lastIndexOf(".");
		if (pos < 0) {
			throw new WbdException("Invalid fully qualified widget name (no dot): " + fullyQualifiedWidgetName);
		}
		String packageName = fullyQualifiedWidgetName.substring(0, pos);
		String widgetName = fullyQualifiedWidgetName.substring(pos + 1);

		String path = getProjectFolder() + "/themes/" + dotsToUnderscores(packageName) // com_example_myproject_widgets
				+ "/" + widgetName; // MySpecialWidget
		return path;
	}

	/**
	 * Replace the dots (.) in a package name with underscores (_).
	 *
	 * @param packageName
	 * @return
	 */
	public static String dotsToUnderscores(String packageName) {
		// Every dot is replaced, so "a.b.c" becomes "a_b_c".
		char[] arr = packageName.toCharArray();
		for (int i = arr.length - 1; i >= 0; i--) {
			if (arr[i] == '.') {
				arr[i] = '_';
			}
		}
		return new String(arr);
	}

	/**
	 * Replace the underscores (_) in a package name with dots (.).
	 *
	 * @param packageName
	 * @return
	 */
	public static String underscoresToDots(String packageName) {
		// Every underscore is replaced, so "a_b_c" becomes "a.b.c".
		char[] arr = packageName.toCharArray();
		for (int i = arr.length - 1; i >= 0; i--) {
			if (arr[i] == '_') {
				arr[i] = '.';
			}
		}
		return new String(arr);
	}

	/**
	 * Convert the library to a string.
	 *
	 * @return
	 */
	@Override
	public String toString() {
		String s = "Project " + _projectName;
		if (_projectType == WbdProjectType.WEB_DESIGN_PROJECT) {
			s += "  (web design)";
		} else if (_projectType == WbdProjectType.EXTENSION_PROJECT) {
			s += "  (extension)";
		}
		return s;
	}


	/**
	 * Compare one library to another to allow them to be sorted in a list.
	 *
	 * @param other
	 * @return
	 */
	@Override
	public int compareTo(WbdLibrary other) {
		// Ordering ignores case and uses only the project name, so two libraries of different
		// types with the same name compare as equal.
		return _projectName.compareToIgnoreCase(other._projectName);
	}

	/**
	 * Find any widgets in a project that link to another one.
	 *
	 * @param generator
	 * @param callback
	 * @throws WbdException
	 */
	public void findReferences(WbdGenerator generator, FindReferenceCallback callback) throws WbdException {
		WbdVersionSelector vs = generator.getVersionSelector();
		findReferences(vs, callback);
	}


	/**
	 * Find any widgets in a project that link to another one.
	 *
	 * @param vs
	 * @param callback
	 * @throws WbdException
	 */
	public void findReferences(WbdVersionSelector vs, FindReferenceCallback callback) throws WbdException {
		for (WidgetVersionList versionList : getListsOfVersionsForAllWidgets()) {

			// Select the version of the widget to use.
			WbdWidget widget = vs.select(versionList);
			if (widget == null || widget == null) {
				continue;
			}
			widget.findReferences(callback);
		}
	}


	/**
	 * Get the base name of a project, e.g. "toolbox" if passed "toolbox.main".
	 *
	 * @param packageName
	 * @return
	 * @throws WbdException
	 */
	@Deprecated
	public static String getProjectNameFromPackageOrWidgetNameZZZ(String packageName) throws WbdException {
		String tmp = packageName;
		// Returns everything before the first dot, so "toolbox.main.Widget" gives "toolbox". A
		// name with no dot throws.
		int pos = tmp.indexOf(".");
		if (pos < 0) {
			throw new WbdException("Invalid package name: " + packageName);
		}
		return tmp.substring(0, pos);
	}

	/**
	 * Check if this project has any widgets.
	 *
	 * @return
	 * @throws WbdException
	 */
	public boolean isEmpty() throws WbdException {
		// Version lists can exist with no versions in them, so the project counts as empty unless
		// some list actually holds a widget.
		for (WidgetVersionList versions : getListsOfVersionsForAllWidgets()) {
			for (@SuppressWarnings("unused") WbdWidget w : versions.listSorted()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if the project contains a package with this name.
	 *
	 * @param vs
	 * @param packageName
	 * @return
	 * @throws WbdException
	 */
	public boolean packageExists(WbdVersionSelector vs, String packageName) throws WbdException {
		// This looks through included projects too, and only at the version each widget's selector
		// picks.
		for (WbdWidget w : getWidgets(vs, true)) {
			if (w.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Load a request handler for a particular method on a widget
	 * @param widgetId
	 * @param method
	 * @param file
	 */
	public void loadRequestHandler(String widgetId, String method, File file) {

		String className = "";
		String key = "";

		// Read the config file
		FileInputStream is = null;
		XData def;
		try {
			is = new FileInputStream(file);
			// Read and parse errors are logged and the handler is skipped; they never reach the
			// caller.
			def = new XData(is);
		} catch (Exception e) {
			logger.error("Error reading request handler definition:\n");
			logger.error("Specified in " + file.getAbsolutePath());
			logger.error("Error is " + e.getMessage());
			return;
		} finally {
			if (is != null) {
				try {is.close(); } catch(IOException e) {}
			}
		}

		// Instantiate the class that handles the request
		try {
			// Configuration
			def.checkParsed();
			className = def.getText("/*/class");

			// Instantiate the class that handles this request
			key = WbdWidget.getRequestHandlerId(widgetId, method);
	        Class<?> pluginClass;
			// The handler class must be on the classpath and have a public no-argument constructor
			// for newInstance to succeed.
			pluginClass = Class.forName(className);
	        Object plugin = pluginClass.newInstance();
	        if (!(plugin instanceof WbdRequestHandler)) {

	        	// This plugin is of the wrong type.
	        	logger.error("Invalid request handler type: " + className + "\n");
	        	logger.error("Specified in " + file.getAbsolutePath());
	        	logger.error("Request handler " + key + " will be ignored.");
	        	return;
			}
	        WbdRequestHandler handler = (WbdRequestHandler) plugin;
	        // A later handler file with the same widget and method replaces the earlier one.
	        requestHandlers.put(key, handler);
	        logger.debug("Registering request handler: " + key + " --> " + className);
			return;

		} catch (Exception e) {
        	logger.error("");
        	logger.error("Error instantiating request handler: " + className);
        	logger.error("Specified in " + file.getAbsolutePath());
        	logger.error("Error is " + e);
        	logger.error("Request handler " + key + " will be ignored.");
			return;
		}

	}

	/**
	 * Find the request handler for a particular widget and method.
	 *
	 * @param key		As obtained by WbdWidget.getRequestHandlerId()
	 * @return			The WbdRequestHandler to use, or null if not loaded.
	 * @throws DinaaException
	 */
	public WbdRequestHandler findRequestHandler(String key) throws DinaaException {

		// Find any request handlers defined in this project
		checkConfigLoaded();
		checkWidgetsLoaded();
		// This project's handlers win over those of included projects. Included projects are tried
		// in file order.
		WbdRequestHandler handler = requestHandlers.get(key);
		if (handler != null) {
			return handler;
		}

		// Check included projects
		for (WbdLibrary includedProject : includedProjects) {
			// The included project's widgets are loaded first, so its map holds its handlers.
			includedProject.checkWidgetsLoaded();
			handler = includedProject.requestHandlers.get(key);
			if (handler != null) {
				return handler;
			}
		}
		return null;
	}

	/**
	 * Get a colour name for use in the web designer. For example,
	 * this may be used to indicate a web page under development is
	 * placed in a special colour to indicate that fact.
	 *
	 * @param themeName	The theme. E.g. 'color'
	 * @return			The colour to use indicating the status, or null if
	 * 					this theme is not known.
	 */
	public String getThemeValue(String themeName) {

		// Only "color" is known; every other theme name returns null.
		if (themeName.equals("color")) {
			return "yellow";
		} else {
			return null;
		}
	}


	/**
	 * Make a clone of a widget.
	 * @param generator
	 * @param ud
	 * @param widget
	 * @param newPackageName
	 * @param newWidgetName
	 * @return
	 * @throws WbdException
	 */
	public WbdWidget cloneWidget(WbdGenerator generator, UimData ud, WbdWidget widget, String newPackageName, String newWidgetName) throws WbdException {

		String fullyQualifiedWidgetName = widget.getFullyQualifiedName();
		String newFullyQualifiedWidgetName = newPackageName + "." + newWidgetName;

		// Make sure this is a web design project...
		if (getProjectType() != WbdProjectType.WEB_DESIGN_PROJECT) {
			throw new WbdException("Cloning is only possible in a web design project (i.e. not "
					+ getProjectName() + ")");
		}

		// Make sure the new name corresponds to a current package within the main project.
		boolean foundPackage = false;
		WbdVersionSelector vs = generator.getVersionSelector();
		// The target package must already hold a widget in this project itself. Packages that
		// exist only in included projects are refused.
		for (String pkg : getPackageNames(vs, null, false)) {
			if (newPackageName.equals(pkg)) {
				foundPackage = true;
				break;
			}
		}
		if (!foundPackage) {
			throw new WbdException("Attempt to clone into a package that's not in the main project (i.e. \"" + newPackageName + "\")");
		}

		// Make sure we're not attempting to clone a widget to itself
		// These sort of errors should really be checked in the GUI.
		if (newFullyQualifiedWidgetName.equals(fullyQualifiedWidgetName)) {
			throw new WbdException("Cannot clone a widget to it's own name: " + fullyQualifiedWidgetName);
		}

		// Make sure there's not another widget with this name
		WidgetVersionList versionList = findWidgetVersions(newFullyQualifiedWidgetName);
		// Versions marked DELETED or MOVED do not block the new name; any other status does.
		if (versionList != null) {
			for (WbdWidget w : versionList.listSorted()) {
				WbdWidgetStatus status = w.getStatus();
				if (status == WbdWidgetStatus.DELETED || status == WbdWidgetStatus.MOVED) {
					// Ignore this version
				} else {
					throw new WbdException("A widget with this name already exists: " + newFullyQualifiedWidgetName);
				}
			}
		}

		System.out.println("Cloning " + fullyQualifiedWidgetName + " to " + newFullyQualifiedWidgetName);

		// First we'll just clone the current version
		String oldPath = widget.getWidgetVersionDirectory();
		String newVersion = WbdWidget.myScratchVersion(ud);
		// The clone always starts as this user's scratch version of the new name.
		String newPath = getWidgetVersionFolder(newFullyQualifiedWidgetName, newVersion);

		// Clone the files in the directory.
		duplicateFiles(oldPath, newPath, true);

		// Load the widget, so everyone can see it.
		WbdWidget newWidget = WbdWidget.loadWidgetIntoProject(this, newFullyQualifiedWidgetName, newVersion);

		// Clone should now be a root widget, with no parent version
		if (newWidget.getType() == WidgetType.TEMPLATE) {
			// A cloned template becomes an ordinary root widget. setDirty makes sure the change
			// reaches disk in the save below.
			newWidget.setType(WidgetType.ROOT);
			newWidget.setDirty();
		}
		String parentVersion = newWidget.getParentVersion();
		// An empty parent version means the clone does not point back at the widget it was copied
		// from.
		if (!parentVersion.equals("")) {
			newWidget.setParentVersion("");
			newWidget.setDirty();
		}

		// Clean up some files in the directory.
		newWidget.saveIfRequired(generator);
		File newDir = new File(newPath);
		// These files are deleted after the save, because the clone starts with its own status
		// file and no undo or redo history.
		File[] statusFiles = newDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("status=")
				|| name.startsWith("undo.xml.")
				|| name.startsWith("redo.xml.");
			}
		});
		for (File f : statusFiles) {
			f.delete();
		}

		// Write a status file.
		String userCode = ud.getCredentials().getUserName();
		String ipAddress = DesignerUIM.getLocalIpAddr(ud);
		WidgetStatusHistory widgetStatus = new WidgetStatusHistory(WbdWidgetStatus.SCRATCH);
		widgetStatus.setComments("Cloned from " + fullyQualifiedWidgetName + " to " + newFullyQualifiedWidgetName);
		widgetStatus.setChangeTime(System.currentTimeMillis());
		widgetStatus.setIpAddress(ipAddress);
		widgetStatus.setUserName(userCode);
		// The file name carries the status, as in "status=" plus the SCRATCH code, and the
		// contents hold the history entry.
		String newStatusPath = newPath + "/" + "status=" + WbdWidgetStatus.SCRATCH.getCode();
		try {
			PrintWriter pw = new PrintWriter(newStatusPath);
			pw.append("<widgetStatus>\n");
			pw.append(widgetStatus.xmlElement());
			pw.append("</widgetStatus>\n");
			pw.close();
		} catch (IOException e) {
			logger.error("Could not create status file: " + newStatusPath, e);
			// Carry on. Nothing else we can do.
		}

		// If the cloned widget had a different name, the cloned css and js files may have the wrong name.
		String oldWidgetName = widget.getShortName();
		// Only the script and stylesheet named after the widget are renamed. Failed renames are
		// ignored.
		if (!oldWidgetName.equals(newWidgetName)) {

			// Rename 'OldWidgetName.js' to 'NewWidgetName.js'
			String jsPath = newPath + "/" + oldWidgetName + ".js";
			File jsFile = new File(jsPath);
			if (jsFile.exists()) {
				String newJsPath = newPath + "/" + newWidgetName + ".js";
				jsFile.renameTo(new File(newJsPath));
			}

			// Rename 'OldWidgetName.css' to 'NewWidgetName.css'
			String cssPath = newPath + "/" + oldWidgetName + ".css";
			File cssFile = new File(cssPath);
			if (cssFile.exists()) {
				String newCssPath = newPath + "/" + newWidgetName + ".css";
				cssFile.renameTo(new File(newCssPath));
			}
		}
		
		// Publish files to the web directory
		newWidget.getController().publishToWebDirectory(generator, newWidget);

		// Return the new widget
		return newWidget;
	}



	/**
	 * Move a widget to a new package and/or name.
	 * @param generator
	 * @param ud
	 * @param widget
	 * @param newLibraryName
	 * @param newWidgetName
	 * @return
	 * @throws WbdException
	 */
	public WbdWidget moveWidget(WbdGenerator generator, UimData ud, WbdWidget widget, String newLibraryName, String newWidgetName) throws WbdException {

		String oldFullyQualifiedWidgetName = widget.getFullyQualifiedName();
		String newFullyQualifiedWidgetName = newLibraryName + "." + newWidgetName;

		// Make sure- this is actually a web design project...
		String methodName = getClass().getName() + ".moveWidget()";
		String errIntro = "Error in " + methodName
				+ ", moving " + oldFullyQualifiedWidgetName
				+ " to " + newFullyQualifiedWidgetName;
		String oldProjectName = widget.getProject().getProjectName();
		// The widget being moved must live in this project or in one it directly includes, and
		// that project must be a web design project.
		WbdLibrary oldProject = findProject(oldProjectName);
		if (oldProject == null) {
			String err = errIntro
					+ " - the original location is not in a project under project "
					+ getProjectName() + " (" + oldProjectName + ")";
			throw new WbdException(err);
		}
		if (oldProject.getProjectType() != WbdProjectType.WEB_DESIGN_PROJECT) {
			String err = errIntro
					+ " - the original location is not a web design project";
			throw new WbdException(err);
		}

		// Make sure the new name corresponds to a current package within the main project.
		WbdVersionSelector vs = generator.getVersionSelector();
		WbdLibrary newProject = null;
		for (WbdLibrary project : getIncludedProjectsIncludingMe()) {
			for (String pkg : project.getPackageNames(vs, null, false)) {
				if (newLibraryName.equals(pkg)) {
					newProject = project;
					break;
				}
			}
			if (newProject != null) {
				break;
			}
		}
		if (newProject == null) {
			String err = errIntro
					+ " - the new location is not in a package in a project under project "
					+ getProjectName() + " (" + newLibraryName + ")";
			throw new WbdException(err);
		}
		if (newProject.getProjectType() != WbdProjectType.WEB_DESIGN_PROJECT) {
			String err = errIntro
					+ " - the new location is not a web design project ("
					+ newProject.getProjectName() + ")";
			throw new WbdException(err);
		}

		// Make sure we're not attempting to move a widget to itself
		// These sort of errors should really be checked in the GUI.
		if (newFullyQualifiedWidgetName.equals(oldFullyQualifiedWidgetName)) {
			throw new WbdException(
					"Widget cannot be moved to the same name: "
					+ oldFullyQualifiedWidgetName);
		}

		// Check that the new widget doesn't already exist
		WbdWidget widgetInNewLocationThatIsDeleted = null;
		// A widget already at the new name blocks the move unless it is deleted.
		for (WbdWidget w : newProject.getWidgets(generator, false)) {
			if (w.getFullyQualifiedName().equals(newFullyQualifiedWidgetName)) {
				if (!w.isDeleted()) {
					throw new WbdException(
							"Cannot move widget - a widget with this name already exists");
				}
				// 'w' is deleted, so the move may go ahead.
				widgetInNewLocationThatIsDeleted = w;
				break;
			}
		}

		System.out.println("Moving " + widget.fullPath() + " to "
				+ newLibraryName + "." + newWidgetName);

		// Move the files in the directory.
		boolean error = false;
		String errmsg = "";
		String ip = DesignerUIM.getLocalIpAddr(ud);
		String username = ud.getCredentials().getUserName();

		// First unpublish the widget as it's web name changes
		widget.getController().unpublishToWebDirectory(generator, widget);
		
		// Record the move in the status of each existing widget version, then
		// move the directories.
		ArrayList<WbdWidget> versionList = new ArrayList<WbdWidget>();
		// The versions are copied to a separate list first, so the loop works from a fixed list
		// while versions are loaded under the new name. The widget was unpublished above, before
		// any directory moves.
		for (WbdWidget versionOfWidget : oldProject
				.findWidgetVersions(oldFullyQualifiedWidgetName).listSorted()) {
			versionList.add(versionOfWidget);
		}
		File newParentDir = null;
		for (WbdWidget versionOfWidget : versionList) {

			String versionDirPath = versionOfWidget.getWidgetVersionDirectory();
			File versionDir = new File(versionDirPath);
			File parentDir = versionDir.getParentFile();

			// If the 'moved' status file exists, skip this one
			String moveStatusFilePath = versionDirPath + "/status=moved";
			File moveStatusFile = new File(moveStatusFilePath);
			// A version whose directory already holds status=moved is left where it is.
			if (moveStatusFile.exists()) {
				// This version has already been moved.
				continue;
			}

			// Record the move in the status history of this version.
			WbdWidgetStatus newStatus = versionOfWidget.getStatus();
			String logMsg = "Moved from " + oldFullyQualifiedWidgetName
					+ " to " + newFullyQualifiedWidgetName;
			// The status itself stays the same; only a history entry saying where the version
			// moved is added.
			versionOfWidget.setStatus(newStatus, logMsg, ip, username);

			// If the widget name has changed, we have to rename some files
			String oldWidgetName = widget.getShortName();
			// This compares against the short name of the widget being moved, not the short name
			// of each version.
			if (!oldWidgetName.equals(newWidgetName)) {

				// Rename 'OldWidgetName.js' to 'NewWidgetName.js'
				String jsPath = versionDirPath + "/" + oldWidgetName + ".js";
				File jsFile = new File(jsPath);
				if (jsFile.exists()) {
					String newJsPath = versionDirPath + "/" + newWidgetName + ".js";
					jsFile.renameTo(new File(newJsPath));
				}

				// Rename 'OldWidgetName.css' to 'NewWidgetName.css'
				String cssPath = versionDirPath + "/" + oldWidgetName + ".css";
				File cssFile = new File(cssPath);
				if (cssFile.exists()) {
					String newCssPath = versionDirPath + "/" + newWidgetName + ".css";
					cssFile.renameTo(new File(newCssPath));
				}
			}
			
			// Move to another directory in the new project
			String newVersion = versionOfWidget.getVersion();
			String newVersionDirPath = newProject.getWidgetVersionFolder(
					newFullyQualifiedWidgetName, newVersion);
			File newVersionDir = new File(newVersionDirPath);
			// The new widget directory is created once, for the first version moved. All versions
			// share that parent.
			if (newParentDir == null) {
				newParentDir = newVersionDir.getParentFile();
				if (!newParentDir.isDirectory()) {
					newParentDir.mkdir();
				}
			}
			// A failed rename is recorded in errmsg and reported, and the move stops there.
			if (!versionDir.renameTo(newVersionDir)) {
				error = true;
				errmsg += "An error occured midway through moving a widget.";
				errmsg += "Directories could not be moved between these locations:";
				errmsg += " - " + parentDir.getAbsolutePath();
				errmsg += " - " + newParentDir.getAbsolutePath();
				errmsg += "Please manually correct the error.";
				throw new WbdException(errIntro + ": " + errmsg);
			}

			// The old instance is detached from its project before the version is loaded under the
			// new name.
			versionOfWidget.setProject(null); // remove the widget instance
												// from the old project
			WbdWidget.loadWidgetIntoProject(newProject,
					newFullyQualifiedWidgetName, newVersion);
		}

		// Build a pseudo status directory for the old location, so that people
		// listing versions in the old directory will know it has moved.
		String tmpVersion = "temporary";
		// A pseudo version is built under the old name, first in a directory named "temporary". It
		// is renamed below, after its hash is known.
		String tmpVersionDirPath = oldProject.getWidgetVersionFolder(
				oldFullyQualifiedWidgetName, tmpVersion);
		File tmpVersionDir = new File(tmpVersionDirPath);
		tmpVersionDir.mkdir();
		String statusFile = tmpVersionDirPath + "/status=moved";
		try {
			PrintWriter pw = new PrintWriter(statusFile);
			pw.println("<widgetStatus>");
			pw.println("  <statusHistory>");
			pw.println("    <timeChanged>" + System.currentTimeMillis()
					+ "</timeChanged>");
			pw.println("    <status>moved</status>");
			pw.println("    <comment>Moved to " + newFullyQualifiedWidgetName
					+ "</comment>");
			pw.println("    <userCode>" + username + "</userCode>");
			pw.println("    <ipAddress>" + ip + "</ipAddress>");
			pw.println("  </statusHistory>");
			pw.println("</widgetStatus>");
			pw.close();
		} catch (IOException e) {
			error = true;
			errmsg += "Could not create file at " + statusFile + ": "
					+ e.toString();
			throw new WbdException(e);
		}
		// Add a dummy file to change the hash of the pseudo directory
		String dummyFile = tmpVersionDirPath + "/moved";
		// The hash ignores status= files, so the status file alone would give the same hash on
		// every move. This file includes the move time, so each move gets its own hash.
		try {
			PrintWriter pw = new PrintWriter(dummyFile);
			Date now = new Date();
			pw.println("Widget moved from " + oldFullyQualifiedWidgetName
					+ " to " + newFullyQualifiedWidgetName + " at "
					+ now.toString());
			pw.close();
		} catch (IOException e) {
			error = true;
			errmsg += "Could not create file at " + dummyFile + ": "
					+ e.toString();
			throw new WbdException(e);
		}

		// Rename the pseudo directory based on it's hash
		String hash = getHashFromContentsOfWidgetVersionDirectory(tmpVersionDirPath);

		// Replace the first character of the hash with an 'm', so the directory
		// name can't be mistaken for a normal version.
		String movedVersion = "m" + hash.substring(1);
		// The hash stays 40 characters long, with its first character replaced by "m". So
		// "3fa2..." becomes "mfa2...".
		String movedVersionDirPath = oldProject.getWidgetVersionFolder(
				oldFullyQualifiedWidgetName, movedVersion);
		File movedVersionDir = new File(movedVersionDirPath);
		if (!tmpVersionDir.renameTo(movedVersionDir)) {
			error = true;
			errmsg += "Could not rename " + tmpVersionDirPath + " to "
					+ movedVersionDirPath;
		}
		// Loading the pseudo version makes the old name show the move in its version list.
		WbdWidget.loadWidgetIntoProject(oldProject,
				oldFullyQualifiedWidgetName, movedVersion);

		// Publish widget to the web directory.
		WbdWidget newWidget = newProject.getWidget(newFullyQualifiedWidgetName, widget.getVersion());
		// The new widget is looked up by the version of the widget that was passed in, so that
		// version must have been among those just moved.
		newWidget.getController().publishToWebDirectory(generator, newWidget);


		// Find any widgets that refer to the moved one, and alter their references.
		String oldLocation = widget.fullPath();
		String newLocation = newWidget.fullPath();
		// References are rewritten in the widgets every cached project selects, not just in this
		// project's widgets.
		for (WbdLibrary project : WbdCache.getProjects()) {
			for (WbdWidget w : project.getWidgets(generator, false)) {
				w.replaceReferenceRecursive(oldLocation, newLocation);
			}
		}

		// Return the new widget
		return newWidget;
	}


	/**
	 * Remove the lock on a widget so it can be edited again.
	 * <p>
	 * The widget will be duplicated to a scratch version.
	 *
	 * @param generator
	 * @param ud
	 * @param widget
	 * @throws WbdException
	 */
	public void unlockWidget(WbdGenerator generator, UimData ud, WbdWidget widget) throws WbdException {

		String fullyQualifiedWidgetName = widget.getFullyQualifiedName();

		// Check this is a web design project...
		WbdLibrary project2 = widget.getProject();
		// Only widgets in web design projects can be unlocked.
		if (project2.getProjectType() != WbdProjectType.WEB_DESIGN_PROJECT) {
			throw new WbdException("Trying to unlock widget in non web design project: " + fullyQualifiedWidgetName);
		}

		System.out.println("Unlocking " + fullyQualifiedWidgetName);

		// Just clone the current version
		String oldPath = widget.getWidgetVersionDirectory();
		// myScratchVersion is called twice. Both calls must return the same name, or the load will
		// not find the copied files.
		String newPath = getWidgetVersionFolder(fullyQualifiedWidgetName, WbdWidget.myScratchVersion(ud));
		duplicateFiles(oldPath, newPath, true);
		WbdWidget newWidget = WbdWidget.loadWidgetIntoProject(this, fullyQualifiedWidgetName, WbdWidget.myScratchVersion(ud));
		String parentVersion = widget.getVersion();
		// The scratch copy records the version it was unlocked from as its parent version.
		newWidget.setParentVersion(parentVersion);

		// Clone should now have a scratch status
		String userCode = ud.getCredentials().getUserName();
		String ipAddress;
		// The IP address comes from the underlying request, so ud must be a UimHelper or a
		// JspHelper; any other type throws.
		if (ud instanceof UimHelper) {
			UimHelper uh = (UimHelper) ud;
			ipAddress = DesignerUIM.getLocalIpAddr(uh.getRequest());
			WbdLock.writeMyLock(uh, fullyQualifiedWidgetName);
		} else if ((Object) ud instanceof JspHelper) {
			JspHelper jh = (JspHelper) (Object) ud;
			ipAddress = DesignerUIM.getLocalIpAddr(jh.getRequest());
		} else {
			logger.error("Internal error getting IP address");
			throw new WbdException("Internal error getting IP address");
		}
		// The copy has no status file of its own yet: its history starts here.
		newWidget.setStatus(WbdWidgetStatus.SCRATCH, "Edit", ipAddress, userCode);

		// Test for changed definitions
		newWidget.saveIfRequired(generator);
		
		// Publish files to the web directory
		newWidget.getController().publishToWebDirectory(generator, newWidget);
	}

	/**
	 * Check the state of a widget. If it has changes to a read-only version that
	 * corresponds to one already in the Version table, switch across to that one
	 * instead.
	 *
	 * @param generator
	 * @param ud
	 * @param widget
	 * @throws DinaaException
	 * @throws IOException
	 */
	public void lockWidget(WbdGenerator generator, UimData ud, WbdWidget widget, DesignerHelper helper) throws DinaaException, IOException {

		String fullyQualifiedWidgetName = widget.getFullyQualifiedName();
		WbdLibrary project2 = widget.getProject();

		System.out.println("Locking out " + fullyQualifiedWidgetName);

		WidgetVersionList widgetVersions = project2.findWidgetVersions(fullyQualifiedWidgetName);

		String oldPath = widget.getWidgetVersionDirectory();

		// Test for changed definitions
		WbdWidget newWidget = null;
		// Undo and redo files are deleted before hashing. The hash already skips them, so this is
		// what removes them from a version about to be locked.
		removeUndoRedo(oldPath);
		String testSha1 = getHashFromContentsOfWidgetVersionDirectory(oldPath);

		// If some version already has this content hash, nothing needs saving.
		if (widgetVersions.findWidget(testSha1) == null) {

			// This does not yet exist. Save all files.
			widget.setDirty();
			helper.setCurrentWidget(ud, widget);
			helper.setCurrentSelectorWidget(widget);
			// ud is cast to UimHelper here and again below, so a plain UimData of any other type
			// fails with ClassCastException.
			helper.saveAsRequired((UimHelper) ud);

			// Recalculate the hash now that the files have been saved, and
			// use it as the version number.
			removeUndoRedo(oldPath);
			// The save above can rewrite files, so the hash is taken again. This second value is
			// the version name that is used.
			String newVersion = getHashFromContentsOfWidgetVersionDirectory(oldPath);
			// The scratch version's directory takes the content hash as its version name. This
			// only works while no other version already has that hash.
			widgetVersions.giveScratchWidgetAVersionNumber_internal(widget.getVersion(), newVersion);
			newWidget = WbdWidget.loadWidgetIntoProject(this, fullyQualifiedWidgetName, newVersion);

		} else {

			// This already exists. We'll just create a new instance using
			// the existing version.
			newWidget = WbdWidget.loadWidgetIntoProject(this, fullyQualifiedWidgetName, testSha1);
		}
		
		// The current widget should be set to the real version
		helper.setCurrentWidget(ud, newWidget);
		helper.setCurrentSelectorWidget(newWidget);
		// Setting and saving the current widget again points the designer at the instance that was
		// just loaded.
		helper.saveAsRequired((UimHelper) ud);
		
		// Publish widget to the web directory.
		newWidget.getController().publishToWebDirectory(generator, newWidget);
		WbdLock.removeMyLocks(ud, fullyQualifiedWidgetName);
	}


	/**
	 * Get the GIT promotion directory, if one was specified. Note that this is
	 * directory for the GIT project, not this web design project.
	 *
	 * @return
	 * @throws WbdException
	 */
	public String getGitPromoteDirectory() throws WbdException {
		checkConfigLoaded();
		return gitPromoteDirectory;
	}


	/**
	 * Get the list of GIT promotion rules that are known the the project.
	 *
	 * @return
	 * @throws WbdException
	 */
	public Iterable<GitPromoteRule> getGitPromoteRules() throws WbdException {
		checkConfigLoaded();
		// Before properties.xml has been read, or when a project has none, this is an empty list
		// rather than null.
		if (gitPromoteRules == null) {
			return (new ArrayList<GitPromoteRule>());
		} else {
			return gitPromoteRules;
		}
	}

	/**
	 * Produces a 40-character hex SHA-1 over the contents of the plain files in one directory.
	 * Subdirectories and file names do not contribute, and the files are taken in the order
	 * listFiles returns them.
	 */
	private String getHashFromContentsOfWidgetVersionDirectory(String path) {
		String hashText = "";

		// Calculate the hash of contents of the folder specified
		File oldFolder = new File(path);
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();		// can't happen
		}

		// Looks at files in the folder
		for (File ofile : oldFolder.listFiles()) {
			if (ofile.isFile()) {
				String oldname = ofile.getName();
				// Status, parent version, thumbnail, undo and redo files are left out. Changing
				// only those files never changes a widget's version.
				if (oldname.equals("CVS") || oldname.startsWith(".")
					|| oldname.equals("THUMBNAIL.png") || oldname.startsWith("parentVersion=") || oldname.startsWith("status=")
					|| oldname.startsWith("undo.xml") || oldname.startsWith("redo.xml")) {
					continue;		// ignore CVS, .filenames, THUMBNAIL.png, parentVersion=, status=, undo.xml, redo.xml
				}

				BufferedInputStream is = null;
				long length = ofile.length();
				try {
					is = new BufferedInputStream(new FileInputStream(ofile));
					byte[] arr = new byte[(int)length];
					int len = is.read(arr);
					// Only the bytes actually read are hashed; an empty file adds nothing.
					if (len > 0) {
						m.update(arr, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {}
					}
				}
			}
		}
		byte[] digest = m.digest();
		// The value is read as positive, so its hex text has no sign. Leading zero bytes are
		// dropped, though, so a digest that starts with 0x0a gives 39 characters, which are padded
		// back to 40.
		BigInteger bigInt = new BigInteger(1, digest);
		hashText = bigInt.toString(16);

		// Now we have a hash, so left padding the digest with zeros
		while (hashText.length() < 40) {
			hashText = "0" + hashText;
		}

		return hashText;
	}

	/**
	 * Returns "" for directories and for the same ignored names as the directory hash. Otherwise
	 * it returns the 40-character SHA-1 of this one file.
	 */
	private static String getFileHashText(File nFile) {
		String hashText = "";
		MessageDigest m = null;
		BufferedInputStream is = null;

		try {
			m = MessageDigest.getInstance("SHA-1");
			// Non-files return before any stream is opened, so the finally block has nothing to
			// close.
			if (!nFile.isFile()) {
				return "";
			}

			String oldname = nFile.getName();

			if (oldname.equals("CVS") || oldname.startsWith(".")
					|| oldname.equals("THUMBNAIL.png") || oldname.startsWith("parentVersion=") || oldname.startsWith("status=")
					|| oldname.startsWith("undo.xml") || oldname.startsWith("redo.xml")) {
				return "";		// ignore CVS, .filenames, THUMBNAIL.png, parentVersion=, status=, undo.xml, redo.xml
			}

			long length = nFile.length();
			is = new BufferedInputStream(new FileInputStream(nFile));

			byte[] arr = new byte[(int)length];
			int len = is.read(arr);
			if (len > 0) {
				m.update(arr, 0, len);
			}

		} catch (NoSuchAlgorithmException e) {
			logger.error("Error getting hash value", e);
		} catch (IOException e) {
			logger.error("Error getting hash value", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		// If the file cannot be read, the digest covers whatever was added before the error,
		// possibly nothing.
		byte[] digest = m.digest();
		BigInteger bigInt = new BigInteger(1, digest);
		hashText = bigInt.toString(16);

		// Now we have a hash, so left padding the digest with zeros
		while (hashText.length() < 40) {
			hashText = "0" + hashText;
		}

		return hashText;
	}

	/**
	 * Copies only the plain files at the top level, skipping CVS, hidden names and THUMBNAIL.png.
	 * mkdirs creates any missing parents of the target.
	 */
	private void duplicateFiles(String oldPath, String newPath, Boolean copyUndoRedo) throws WbdException {
		File oldFolder = new File(oldPath);
		File newFolder = new File(newPath);
		newFolder.mkdirs();

		for (File ofile : oldFolder.listFiles()) {
			if (ofile.isFile()) {
				String oldname = ofile.getName();
				if (oldname.equals("CVS") || oldname.startsWith(".")
						|| oldname.equals("THUMBNAIL.png") || oldname.startsWith("status=")) {
					continue;		// ignore CVS, .filenames, THUMBNAIL.png, the status (a copy starts its own)
				}

				// Undo and redo files are skipped only when copyUndoRedo is false. Both callers
				// pass true.
				if (!copyUndoRedo && (oldname.startsWith("undo.xml") || oldname.startsWith("redo.xml")) ) {
					continue;		// ignore them
				}

				File nfile = new File(newPath + File.separator
						+ ofile.getName());

				BufferedInputStream is = null;
				BufferedOutputStream os = null;
				try {
					is = new BufferedInputStream(new FileInputStream(ofile));
					os = new BufferedOutputStream(new FileOutputStream(nfile));

					byte[] arr = new byte[4096];
					int len;
					// A file with the same name in the target directory is overwritten.
					while ((len = is.read(arr)) > 0) {
						os.write(arr, 0, len);
					}
				} catch (IOException e) {
					throw new WbdException("Unable to move file from "
							+ ofile.getAbsolutePath() + " to " + nfile.getAbsolutePath()
							+ ": " + e.toString());
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {}
					}
				}
			}
		}
	}

	/**
	 * Deletes numbered history files such as undo.xml.3. A file named exactly undo.xml or redo.xml
	 * is kept.
	 */
	public void removeUndoRedo(String oldPath) throws WbdException {

		File oldFolder = new File(oldPath);
		for (File ofile : oldFolder.listFiles()) {
			if (ofile.isFile()) {
				String filename = ofile.getName();
				if (filename.startsWith("undo.xml.")) {
					ofile.delete();
				}

				if (filename.startsWith("redo.xml.")) {
					ofile.delete();
				}
			}
		}
	}


	/**
	 * Find a project given it's name. If this project includes it, we'll return
	 * the instance beloning to this one. Otherwise we return null.
	 *
	 * @param projectName
	 * @return
	 */
	public WbdLibrary findProject(String projectName) {
		// Only this project and its direct includes are found; deeper includes give null.
		if (projectName.equals(_projectName)) {
			return this;
		}
		for (WbdLibrary p : includedProjects) {
			if (p._projectName.equals(projectName)) {
				return p;
			}
		}
		return null;
	}
}
