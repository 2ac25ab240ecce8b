package norbelio.wbd;

/**
 * Selects the newest approved version of a widget, as used to build a production site; none
 * once the widget has been deleted.
 */
public class VersionSelector_latestApproved implements WbdVersionSelector {

	@Override
	public WbdWidget select(WidgetVersionList versions) {
		for (WbdWidget w : versions.listReverseOrder()) {
			if (!w.isScratchWidget() && w.getStatus() == WbdWidgetStatus.APPROVED) {
				return w;
			} else if (!w.isScratchWidget() && w.getStatus() == WbdWidgetStatus.DELETED) {
				return null;
			}
		}
		return null;
	}
}
