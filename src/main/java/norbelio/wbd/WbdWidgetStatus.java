package norbelio.wbd;

/**
 * The status of one version of a widget. The code (the lower-case constant name) is used in
 * the name of the version's status file, "status=&lt;code&gt;", and in its history elements.
 */
public enum WbdWidgetStatus {
	SCRATCH("Being edited"),
	PENDING("Waiting for approval"),
	APPROVED("Approved"),
	DELETED("Deleted"),
	MOVED("Moved");

	private String description;

	private WbdWidgetStatus(String description) {
		this.description = description;
	}

	public String getCode() {
		return name().toLowerCase();
	}

	public String getDescription() {
		return description;
	}
}
