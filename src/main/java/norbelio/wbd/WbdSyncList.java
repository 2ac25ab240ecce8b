package norbelio.wbd;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the projects to sync, keyed by project name, plus the state of the whole sync: offline,
 * and whether there are incoming changes.
 */
public class WbdSyncList {
	
	public enum SyncDirection { FROM_CONTROLLER, TO_CONTROLLER };

	// This table contains the list of projects
	private Hashtable<String, WbdSyncProject> list = new Hashtable<String, WbdSyncProject>();
	/**
	 * Cached name-sorted copy of the projects. Null means it is rebuilt on the next projects()
	 * call. findProject clears it whenever it adds a project.
	 */
	private Vector<WbdSyncProject> sortedList = null;
	private boolean haveIncomingChanges;
	
	private boolean isOffline = false;
	private String offlineReason = "";

	
	
	
	/**
	 * Get a sorted vector of synch projects. If the list is modified later,
	 * this vector will not be updated.
	 * @return
	 */
	public Vector<WbdSyncProject> projects() {
		if(sortedList == null) {
			// Make up a sorted list
			Vector<WbdSyncProject> newList = new Vector<WbdSyncProject>();
			for(WbdSyncProject p : list.values())
				newList.add(p);
			Collections.sort(newList);
			sortedList = newList;  // Safe to update the member variable
		}
		return sortedList;
	}
	
	public void setHaveIncomingChanges(boolean val) {
		this.haveIncomingChanges = val;
	}
	public boolean haveIncomingChanges() {
		return this.haveIncomingChanges;
	}

	
	public void setOffline(String reason) {
		isOffline = true;
		// Drops a leading "java.net." so that "java.net.ConnectException" is shown as
		// "ConnectException". The reason must not be null.
		if(reason.startsWith("java.net.")) {
			reason = reason.substring("java.net.".length());
		}
		offlineReason = reason;
	}
	public boolean isOffline() {
		return isOffline;
	}
	public String getOfflineReason() {
		return offlineReason;
	}


	/**
	 * Returns null when the name is unknown and createIfNotFound is false.
	 */
	public WbdSyncProject findProject(String projectName, boolean createIfNotFound) {
		WbdSyncProject project = list.get(projectName);
		if(project == null && createIfNotFound) {
			project = new WbdSyncProject(projectName);
			list.put(projectName, project);
			sortedList = null;
		}
		return project;
	}
	
	
}
