package norbelio.wbd;

/**
 * Selects the newest version of a widget that is not a scratch version. A move's
 * pseudo-version is only chosen when there is nothing else.
 */
public class VersionSelector_latestNonScratch implements WbdVersionSelector {

	private boolean includeDeleted;

	/**
	 * @param includeDeleted	If false, a widget whose newest version is deleted (or moved away)
	 * 							is not selected at all.
	 */
	public VersionSelector_latestNonScratch(boolean includeDeleted) {
		this.includeDeleted = includeDeleted;
	}

	@Override
	public WbdWidget select(WidgetVersionList versions) {
		WbdWidget moved = null;
		for (WbdWidget w : versions.listReverseOrder()) {
			if (w.isScratchWidget()) {
				continue;
			}
			if (w.getStatus() != WbdWidgetStatus.MOVED) {
				return (w.isDeleted() && !includeDeleted) ? null : w;
			}
			if (moved == null) {
				moved = w;
			}
		}
		return includeDeleted ? moved : null;
	}
}
