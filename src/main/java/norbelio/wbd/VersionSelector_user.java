package norbelio.wbd;

import com.dinaa.ui.UimHelper;

/**
 * Selects the version a designer user works on: the user's own scratch version if there is
 * one, else the newest version that is not a scratch version. Other users' scratch versions
 * are never selected.
 */
public class VersionSelector_user implements WbdVersionSelector {

	private String myScratchVersion;
	private boolean preferMyScratchVersion;
	private WbdVersionSelector nonScratchSelector = new VersionSelector_latestNonScratch(true);

	public VersionSelector_user(UimHelper uh, boolean preferMyScratchVersion) {
		this.myScratchVersion = WbdWidget.myScratchVersion(uh);
		this.preferMyScratchVersion = preferMyScratchVersion;
	}

	@Override
	public WbdWidget select(WidgetVersionList versions) {
		if (preferMyScratchVersion) {
			WbdWidget mine = versions.findWidget(myScratchVersion);
			if (mine != null) {
				return mine;
			}
		}
		return nonScratchSelector.select(versions);
	}
}
