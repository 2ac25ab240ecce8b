package norbelio.wbd;

/**
 * Selects the newest version of a widget, scratch versions included. The pseudo-version a
 * move leaves behind is only chosen when there is nothing else.
 */
public class VersionSelector_latest implements WbdVersionSelector {

	@Override
	public WbdWidget select(WidgetVersionList versions) {
		WbdWidget moved = null;
		for (WbdWidget w : versions.listReverseOrder()) {
			if (w.getStatus() != WbdWidgetStatus.MOVED) {
				return w;
			}
			if (moved == null) {
				moved = w;
			}
		}
		return moved;
	}
}
