/*
 * Records one widget's sync state: its path, its version and its direction. It also holds a local
 * WbdWidget that a caller may attach later. Sorting orders widgets by path only.
 */
package norbelio.wbd;

public class WbdSyncWidget implements Comparable<WbdSyncWidget> {
	private String widgetPath;
	private String version;
	private WbdSyncList.SyncDirection direction;
	private WbdWidget localWidget;
	
	
	public WbdSyncWidget(String widgetPath, String version, WbdSyncList.SyncDirection direction) {
		this.widgetPath = widgetPath;
		this.version = version;
		this.direction = direction;
	}

	public String getWidgetPath() {
		return widgetPath;
	}
	public String getVersion() {
		return version;
	}
	public WbdSyncList.SyncDirection getDirection() {
		return direction;
	}

	/**
	 * Stays null until set, because the constructor leaves it empty.
	 */
	public void setLocalWidget(WbdWidget widgetVersion) {
		localWidget = widgetVersion;
	}
	public WbdWidget getLocalWidget() {
		return localWidget;
	}

	// ----------------------------------------------------------
	//   Implement the Comparable interface
	// ----------------------------------------------------------
	
	/**
	 * Compare this object against another WbdSyncWidget, to sort the list
	 * for display.
	 */
	@Override
	public int compareTo(WbdSyncWidget o) {
		String path1 = this.widgetPath;
		String path2 = o.widgetPath;
		
		// This is case-sensitive String order, so "b.Menu" sorts before "b.menu". Version and
		// direction take no part.
		return path1.compareTo(path2);
	}
}
