package norbelio.wbd;

/**
 * An extra tab shown in the designer for a widget, declared in the widget's
 * definition as &lt;tab&gt;&lt;label/&gt;&lt;url/&gt;&lt;/tab&gt;.
 */
public class ExtraWidgetTab {

	private String label;
	private String url;

	public ExtraWidgetTab(String label, String url) {
		this.label = label;
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The URL of the page shown in the tab.
	 */
	public String getUrl() {
		return url;
	}
}
