package norbelio.wbd;

/**
 * A zone shared between pages. It gets a navpoint of its own in the project's "sharedZones"
 * navpoint group, so it can also be generated as a page fragment.
 */
public class SharedZoneWidget extends ZoneWidget {

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Shared zone";
	}

	@Override
	public String getAutoNavpointGroup() {
		return "sharedZones";
	}
}
