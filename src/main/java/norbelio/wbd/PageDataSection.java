/*
 * Holds one named section of page data for a widget, with its data and any error message. The name
 * is lowercased on construction, so a null name throws NullPointerException.
 */
package norbelio.wbd;

import com.dinaa.data.XData;

public class PageDataSection {

	private String name;
	private WbdWidget widget;
	private XData data;
	private String error;

	
	public PageDataSection(String name, WbdWidget widget) {
		this.name = name.toLowerCase();
		this.widget = widget;
	}

	public String getName() {
		return name;
	}

	public WbdWidget getWidget() {
		return widget;
	}

	public void setData(XData data) {
		this.data = data;
	}

	/**
	 * Get the section of the pageData specific to this widget.
	 * 
	 * @return
	 */
	public XData getData() {
		return data;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	public String getError() {
		return error;
	}
}
