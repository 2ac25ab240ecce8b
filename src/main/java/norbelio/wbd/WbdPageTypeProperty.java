/*
 * Property that chooses among three page types, "fixed", "searchResult" and "product". They are
 * rendered as three links styled like radio buttons, and the link for the current value gets the
 * selected class. When the property is editable, each link also gets a savable class. setValue
 * clears the value when the same choice is set again, so selecting the current choice a second
 * time turns it off.
 */
package norbelio.wbd;

public class WbdPageTypeProperty extends WbdProperty {
	
	public WbdPageTypeProperty(final String name, final WbdChildIndex index, final String label, final String value) {
		super(name, index, label, value);
    }
	
	@Override
	public void render(final WbdRenderHelper rh, final String location, final boolean readonly) {
		String name = getName();
		String label = getLabel();
		String value = getValue();


		// value must not be null here, because equals is called on it. A value that matches none
		// of the three, such as "", leaves every link unselected.
		String fclass = (value.equals("fixed") ? "designer-property-radio-selected" : "designer-property-radio");
		String lclass = (value.equals("searchResult") ? "designer-property-radio-selected" : "designer-property-radio");
		String pclass = (value.equals("product") ? "designer-property-radio-selected" : "designer-property-radio");

		// Only editable renders add designer-savable-radio-property. Read-only links carry just
		// the selection class.
		if (!readonly) {
			fclass += " designer-savable-radio-property";
			lclass += " designer-savable-radio-property";
			pclass += " designer-savable-radio-property";
		}
		String html = "&nbsp;";
		html += "  <a href='#' class=\"" + fclass + "\" location=\"" + location + "\" name=\"" + name + "\" value=\"fixed\">Fixed</a>";
		html += "  <a href='#' class=\"" + lclass + "\" location=\"" + location + "\" name=\"" + name + "\" value=\"searchResult\">Search</a>";
		html += "  <a href='#' class=\"" + pclass + "\" location=\"" + location + "\" name=\"" + name + "\" value=\"product\">Product</a>";
		rh.renderPropertyRow(label, html);
	}

	@Override
	public WbdPageTypeProperty cloneIt() {
		WbdPageTypeProperty property = new WbdPageTypeProperty(getName(), getIndex(), getLabel(), getValue());
		return property;
	}
	
    @Override
	public void setValue(String value)
    {
    	// If a value has been set, but it is the same value, unset it.
    	String current = getValue();
    	// For example, with "fixed" stored, setting "fixed" stores "", while setting "product"
    	// replaces it. A null value throws here, because equals is called on it.
    	if (value.equals(current)) {
    		value = "";
    	}
		super.setValue(value);
    }
}
