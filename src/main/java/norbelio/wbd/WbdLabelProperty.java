/*
 * Display-only property: whatever the readonly flag, render shows the value as HTML-escaped text
 * after a non-breaking space. cloneIt returns a copy with the same name, index, label and value.
 */
package norbelio.wbd;

import com.dinaa.data.XData;

public class WbdLabelProperty extends WbdProperty {
	
	public WbdLabelProperty(final String name, final WbdChildIndex index, final String label, final String stringValue) {
		super(name, index, label, stringValue);
    }

	@Override
	public WbdLabelProperty cloneIt() {
		WbdLabelProperty property = new WbdLabelProperty(getName(), getIndex(), getLabel(), getValue());
		return property;
	}

	@Override
	public void render(final WbdRenderHelper rh, final String location, final boolean readonly) {
		String label = getLabel();
		String value = getValue();
		rh.renderPropertyRow(label, "&nbsp;" + XData.htmlString(value));
	}
}
