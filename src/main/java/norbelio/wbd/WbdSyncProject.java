/*
 * Groups the widget and navpoint sync entries of one named project; WbdSyncList.findProject
 * creates these keyed by name. Entries are appended in call order and are never merged. The two
 * direction checks scan both lists for any entry with the wanted direction. Projects sort by name
 * for display.
 */
package norbelio.wbd;

import java.util.Vector;

public class WbdSyncProject implements Comparable<WbdSyncProject> {
	private Vector<WbdSyncWidget> widgets = new Vector<WbdSyncWidget>();
	private Vector<WbdSyncNavpoint> navpoints = new Vector<WbdSyncNavpoint>();
	private String name;
	
	
	public WbdSyncProject(String name) {
		this.name = name;
	}


	/**
	 * Each call adds a new entry even when the same path is already listed. The entry is returned
	 * so the caller can attach its local widget.
	 */
	public WbdSyncWidget addWidget(String widgetPath, String version, WbdSyncList.SyncDirection direction) {
		WbdSyncWidget item = new WbdSyncWidget(widgetPath, version, direction);
		widgets.add(item);
		return item;
	}
	public WbdSyncNavpoint addNavpoint(String navpointId, String version, WbdSyncList.SyncDirection direction) {
		WbdSyncNavpoint item = new WbdSyncNavpoint(navpointId, version, direction);
		navpoints.add(item);
		return item;
	}

	// ----------------------------------------------------------
	//   Implement the Comparable interface
	// ----------------------------------------------------------
	
	/**
	 * Compare this object against another WbdSyncProject, to sort the list
	 * for display.
	 */
	@Override
	public int compareTo(WbdSyncProject other) {
		return this.name.compareTo(other.name);
	}


	public Iterable<WbdSyncWidget> getWidgets() {
		return widgets;
	}


	public Iterable<WbdSyncNavpoint> getNavpoints() {
		return navpoints;
	}


	/**
	 * Widgets are checked before navpoints, and the first FROM_CONTROLLER entry ends the scan. A
	 * project with no entries returns false.
	 */
	public boolean haveIncomingChanges() {
		for(WbdSyncWidget w : widgets) {
			if(w.getDirection() == WbdSyncList.SyncDirection.FROM_CONTROLLER)
				return true;
		}
		for(WbdSyncNavpoint n : navpoints) {
			if(n.getDirection() == WbdSyncList.SyncDirection.FROM_CONTROLLER)
				return true;
		}
		return false;
	}
	/**
	 * This mirrors haveIncomingChanges. A project can report both incoming and outgoing changes at
	 * once.
	 */
	public boolean haveOutgoingChanges() {
		for(WbdSyncWidget w : widgets) {
			if(w.getDirection() == WbdSyncList.SyncDirection.TO_CONTROLLER)
				return true;
		}
		for(WbdSyncNavpoint n : navpoints) {
			if(n.getDirection() == WbdSyncList.SyncDirection.TO_CONTROLLER)
				return true;
		}
		return false;
	}


	public String getName() {
		return name;
	}
	
}
