package norbelio.wbd;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The projects known to this designer and to the controller, sorted by name, for the
 * libraries page. Made by WbdControllerClient.getProjectList.
 */
public class WbdProjectList implements Iterable<WbdProject> {
	private Hashtable<String, WbdProject> list = new Hashtable<String, WbdProject>();
	private String offlineReason = null;

	/**
	 * Returns null when the name is unknown and createIfNotFound is false.
	 */
	public WbdProject findProject(String name, boolean createIfNotFound) {
		WbdProject project = list.get(name);
		if (project == null && createIfNotFound) {
			project = new WbdProject(name);
			list.put(name, project);
		}
		return project;
	}

	/**
	 * The projects in order of name.
	 */
	@Override
	public Iterator<WbdProject> iterator() {
		Vector<WbdProject> sorted = new Vector<WbdProject>(list.values());
		java.util.Collections.sort(sorted);
		return sorted.iterator();
	}

	/**
	 * Why the controller's projects could not be read (the "java.net." prefix stripped), or null.
	 */
	public String getOfflineReason() {
		return offlineReason;
	}
	public void setOffline(String reason) {
		offlineReason = reason.startsWith("java.net.") ? reason.substring("java.net.".length()) : reason;
	}
}
