/*
 * Renders an integer-valued property as escaped plain text when read-only, or otherwise as a text
 * input marked designer-savable-property. No numeric check is made, so any string value is shown
 * as it is.
 */
package norbelio.wbd;

import com.dinaa.data.XData;

public class WbdIntegerProperty extends WbdProperty {
	
	public WbdIntegerProperty(final String name, final WbdChildIndex index, final String label, final String value) {
		super(name, index, label, value);
    }
	
	@Override
	public void render(final WbdRenderHelper rh, final String location, final boolean readonly) {
		String name = getName();
		String label = getLabel();
		String value = getValue();

		//TODO add validation
		if (value == null) {
			// A null value renders as empty text in both the read-only row and the input.
			value = "";
		}
		if (readonly) {
			rh.renderPropertyRow(label, "&nbsp;" + rh.escapeHtml(value));
			return;
		}

		// XData.quotedString is applied to the value because it sits inside a single-quoted
		// attribute. The name and location attributes carry the property's name and the caller's
		// location.
		String html = "<input class='text ui-widget-content ui-corner-all designer-savable-property'"
				+ " type='text'"
				+ "  value='" + XData.quotedString(value) + "'"
				+ " name=\"" + name + "\" location=\"" + location + "\"/>";
		rh.renderPropertyRow(label, html);
	}

	@Override
	public WbdProperty cloneIt() {
		WbdProperty property = new WbdIntegerProperty(getName(), getIndex(), getLabel(), getValue());
		return property;
	}
}
