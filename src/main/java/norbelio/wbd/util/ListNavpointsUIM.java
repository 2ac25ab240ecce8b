/*
 * Answers a request with a plain-text list of navpoint ids for a named project, printing one
 * "navpoint=" line for each. The ids come from a recursive walk of either every root navpoint or
 * the comma-separated navpoints the caller names. They are gathered into a set, so overlapping
 * subtrees yield each id once. The set is then sorted, or shuffled when a shuffle parameter is
 * present, and the output ends with a COMPLETION-MARKER line. Unknown or disabled requested
 * navpoints are reported as "error=" lines without stopping the listing.
 */
package norbelio.wbd.util;

import com.dinaa.DinaaException;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.ServletUiModule;
import norbelio.wbd.Navpoint;
import norbelio.wbd.NavpointType;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdLibrary;

/**
 * A UIM used to list the navpoints for given project (or subtree of a project).
 *
 */
public class ListNavpointsUIM extends ServletUiModule {

	private static final long serialVersionUID = 2538193200964470829L;
	static Logger logger = LoggerFactory.getLogger(ListNavpointsUIM.class);

	public ListNavpointsUIM() throws UiModuleException {
		super();
	}

	public UimResult appServletCode(HttpServletRequest req, HttpServletResponse res, UimHelper uh)
			throws ServletException, IOException, DinaaException {

		res.setContentType("text/plain");  
         
        PrintWriter pw = res.getWriter();
    	// The cache is initialised before any project lookup.
    	WbdCache.initialiseIfNecessary();
        
		// Get the project parameter
		String projectParam = uh.getRequestValue("project");
		if (projectParam == null || projectParam.equals("")) {
			// A missing or empty project parameter prints the usage text and sets a 400 status.
			return syntax(pw, res, true);
		}
		WbdLibrary project = WbdCache.getProject(projectParam);
		if (project == null) {
			res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			pw.println("Unknown project '" + projectParam + "'.");
			return null;
		}
		// Any value turns shuffling on, even an empty one; only a missing parameter keeps the
		// sorted order.
		boolean shuffle = (uh.getRequestValue("shuffle") != null);
		// Navpoints are loaded before rootNavPoints or findNavPoint are used below.
		project.checkNavpointsLoaded();
		
		// Get the list of navpoints.
		String navpointsParam = uh.getRequestValue("navpoints");
		HashSet<String> list = new HashSet<>();
		if (navpointsParam == null || navpointsParam.equals("")) {
			for (Navpoint np : project.rootNavPoints()) {
				addToList_recursively(list, np);
			}
		} else {
			// Each id is trimmed, so "a, b" looks up "a" and "b".
			String navpoints[] = navpointsParam.split(",");
			for (String navpointId : navpoints) {
				navpointId = navpointId.trim();
				Navpoint np = project.findNavPoint(navpointId, false);
				if (np == null) {
					// Errors share the output stream with the navpoint lines and appear before
					// them, and no error status is set here.
					pw.println("error=Unknown navpoint: '" + navpointId + "'");
					continue;
				}
				if (np.isTemporarilyDisabled()) {
					// Don't generate this navpoint
					pw.println("error=Navpoint is disabled: '" + navpointId + "'");
					continue;
				}
				addToList_recursively(list, np);
			}
		}

		// Get the list into an ordered list
		List<String> list2 = new ArrayList<String>();
		for (String navpointId : list) {
			list2.add(navpointId);
		}
		if (shuffle) {
			Collections.shuffle(list2);
		} else {
			// Natural String order applies, so "n10" sorts before "n9".
			Collections.sort(list2);
		}
		
		// Dump out the list of names
		for (String navpointId : list2) {
			pw.println("navpoint=" + navpointId);
		}
		
		// Only this path writes the marker; the early returns above end without it.
		pw.println("COMPLETION-MARKER");
		return null;
	}

	
	/**
	 * Adds a navpoint's id only when its type requires generation and it is not disabled, but
	 * always descends into its children. An excluded parent can therefore still contribute its
	 * enabled descendants.
	 */
	private void addToList_recursively(Set<String> list, Navpoint np) {

		NavpointType npt = np.getType();
		
		boolean addThisNavpoint = npt.requiresGenerate() && !np.isTemporarilyDisabled();
		if (addThisNavpoint) {
			list.add(np.getId());
		}
		
		for (Navpoint child : np.getChildren()) {
			addToList_recursively(list, child);
		}

	}
	
	/**
	 * Prints the usage text and returns null like the main method; the 400 status is set only when
	 * wasError is true.
	 */
	private UimResult syntax(PrintWriter pw, HttpServletResponse res, boolean wasError) {
		/*      80 chars wide   1         2         3         4         5         6         7         8         */
		/*					  12345678901234567890123456789012345678901234567890123456789012345678901234567890  */
		pw.println("ListNavpointsUIM"							);
		pw.println(""										);
		pw.println("Parameters:"								);
		pw.println(""										);
		pw.println(" project - [mandatory] the project containing the navpoints."					);
		pw.println(""										);
		pw.println(" shuffle  - [optional] shuffle the list (no value required)"						);
		pw.println(""										);
		pw.println(""										);
		if (wasError) {
			res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
		return null;
	}


}
