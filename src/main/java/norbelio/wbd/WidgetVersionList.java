package norbelio.wbd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * All the loaded versions of one widget (one root WbdWidget per version directory).
 * A WbdVersionSelector picks the one to use.
 */
public class WidgetVersionList {

	private List<WbdWidget> versions = new ArrayList<WbdWidget>();

	/**
	 * Add a version, replacing a loaded version of the same name (reloaded after undo or lock).
	 */
	public synchronized void add(WbdWidget widget) {
		WbdWidget old = findWidget(widget.getVersion());
		if (old != null) {
			versions.remove(old);
		}
		versions.add(widget);
	}

	/**
	 * Remove this very version object (a newer object for the same version stays).
	 */
	public synchronized void remove(WbdWidget widget) {
		versions.remove(widget);
	}

	public synchronized boolean isEmpty() {
		return versions.isEmpty();
	}

	/**
	 * @return the version with this name, or null.
	 */
	public synchronized WbdWidget findWidget(String version) {
		for (WbdWidget w : versions) {
			if (w.getVersion().equals(version)) {
				return w;
			}
		}
		return null;
	}

	/**
	 * A copy of the versions, oldest first. Versions are ordered by the time they were made (see
	 * creationTime); scratch versions come last.
	 */
	public synchronized Iterable<WbdWidget> listSorted() {
		List<WbdWidget> list = new ArrayList<WbdWidget>(versions);
		final Map<WbdWidget, Long> times = new IdentityHashMap<WbdWidget, Long>();
		for (WbdWidget w : list) {
			times.put(w, w.isScratchWidget() ? Long.MAX_VALUE : creationTime(w));
		}
		Collections.sort(list, new Comparator<WbdWidget>() {
			@Override
			public int compare(WbdWidget w1, WbdWidget w2) {
				int rv = times.get(w1).compareTo(times.get(w2));
				return (rv != 0) ? rv : w1.compareTo(w2);
			}
		});
		return list;
	}

	/**
	 * A copy of the versions, newest first.
	 */
	public Iterable<WbdWidget> listReverseOrder() {
		List<WbdWidget> list = new ArrayList<WbdWidget>();
		for (WbdWidget w : listSorted()) {
			list.add(0, w);
		}
		return list;
	}

	/**
	 * Check in a scratch version: its status becomes PENDING, its directory is renamed to the
	 * new version (the hash of its contents) and it leaves this list. The caller then loads the
	 * new version.
	 */
	public synchronized void giveScratchWidgetAVersionNumber_internal(String scratchVersion, String newVersion) throws WbdException {
		WbdWidget scratch = findWidget(scratchVersion);
		if (scratch == null) {
			throw new WbdException("Unknown scratch version " + scratchVersion);
		}
		String ipAddress = scratch.getStatusHistory().get(0).getIpAddress();
		scratch.setStatus(WbdWidgetStatus.PENDING, "Checked in", ipAddress, scratch.getScratchUser());

		File dir = new File(scratch.getWidgetVersionDirectory());
		File newDir = new File(scratch.getProject().getWidgetVersionFolder(scratch.getFullyQualifiedName(), newVersion));
		if (!dir.renameTo(newDir)) {
			throw new WbdException("Could not rename " + dir.getAbsolutePath() + " to " + newDir.getAbsolutePath());
		}
		versions.remove(scratch);
	}

	/**
	 * When a version was made: its oldest status history entry that is not the scratch copy's
	 * (the check in), else its directory's time.
	 */
	private static long creationTime(WbdWidget w) {
		List<WidgetStatusHistory> history = w.getStatusHistory();
		long time = 0;
		for (int i = history.size() - 1; i >= 0 && time == 0; i--) {
			if (history.get(i).getStatus() != WbdWidgetStatus.SCRATCH) {
				time = history.get(i).getChangeTime();
			}
		}
		if (time == 0 && w.getProject() != null) {
			try {
				time = new File(w.getWidgetVersionDirectory()).lastModified();
			} catch (WbdException e) {
				// Leave it unknown
			}
		}
		return time;
	}
}
