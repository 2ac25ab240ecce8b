/*
 * Records one navpoint in a sync list: its id, its version and whether it flows from or to the
 * controller. It also holds an optional local Navpoint that a caller may attach later. Instances
 * sort by id alone.
 */
package norbelio.wbd;

public class WbdSyncNavpoint implements Comparable<WbdSyncNavpoint> {
	
	private String navpointId;
	private String version;
	private WbdSyncList.SyncDirection direction;
	private Navpoint localNavpoint;
	
	
	public WbdSyncNavpoint(String id, String version, WbdSyncList.SyncDirection direction) {
		this.navpointId = id;
		this.version = version;
		this.direction = direction;
	}

	public String getId() {
		return navpointId;
	}
	public String getVersion() {
		return version;
	}
	public WbdSyncList.SyncDirection getDirection() {
		return direction;
	}
	
	/**
	 * Stays null until a caller sets it, because the constructor does not fill it.
	 */
	public void setLocalNavpoint(Navpoint versionOfNavpoint) {
		localNavpoint = versionOfNavpoint;
	}
	public Navpoint getLocalNavpoint() {
		return localNavpoint;
	}
	
	// ----------------------------------------------------------
	//   Implement the Comparable interface
	// ----------------------------------------------------------
	
	/**
	 * Compare this object against another WbdSyncNavpoint, to sort the list
	 * for display.
	 */
	@Override
	public int compareTo(WbdSyncNavpoint o) {
		String path1 = this.navpointId;
		String path2 = o.navpointId;
		
		// This is plain, case-sensitive String order, so "Zeta" sorts before "alpha". Version and
		// direction play no part.
		return path1.compareTo(path2);
	}
}
