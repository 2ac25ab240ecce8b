/*
 * Renders a vertical-alignment property as three links: top, middle and bottom. The link that
 * matches the current value is marked as selected. Cloning copies the name, index, label and value
 * into a new instance.
 */
package norbelio.wbd;

public class WbdValignProperty extends WbdProperty {
	
	
	/**
	 * This creates a "valign" property.
	 * 
	 * @param name
	 * @param index
	 * @param label
	 * @param value
	 */
	public WbdValignProperty(String name, WbdChildIndex index, String label, String value) {
		super(name, index, label, value);
	}
	
	
	@Override
	public void render(WbdRenderHelper buf, String location, boolean readOnly) {
	
		// Render the HTML
		String name = getName();
		String label = getLabel();
		String value = getValue();
		String tclass = "designer-property-radio";
		String mclass = "designer-property-radio";
		String bclass = "designer-property-radio";
		String tvalue = "top";
		String mvalue = "middle";
		String bvalue = "bottom";
		// Matching is exact and case-sensitive, so a value such as "Top" or "" leaves all three
		// links unselected.
		if(value.equals("top")) {
			tclass = "designer-property-radio-selected";
			tvalue = "";
		}
		if(value.equals("middle")) {
			mclass = "designer-property-radio-selected";
			mvalue = "";
		}
		if(value.equals("bottom")) {
			bclass = "designer-property-radio-selected";
			bvalue = "";
		}
		
		// Read only means there is no javascript to respond to clicks
		if(!readOnly) {
			// Read-only links keep only their base or selected class. For example, a read-only
			// "middle" gives the middle link just designer-property-radio-selected.
			tclass += " designer-savable-radio-property";
			mclass += " designer-savable-radio-property";
			bclass += " designer-savable-radio-property";
		} 
		String html = "&nbsp;";
		// Every link has the same name and location and its own fixed value, so the selected link
		// differs only by its class.
		html += "  <a href='#' class=\"" + tclass + "\" location=\"" + location + "\" "
				+ "name=\"" + name + "\" "
				+ "value=\"top\">top</a>";
		html += "  <a href='#' class=\"" + mclass + "\" location=\"" + location + "\" "
				+ "name=\"" + name + "\" "
				+ "value=\"middle\">middle</a>";
		html += "  <a href='#' class=\"" + bclass + "\" location=\"" + location + "\" "
				+ "name=\"" + name + "\" "
				+ "value=\"bottom\">bottom</a>";
		buf.renderPropertyRow(label, html);
	}

	
	@Override
	public WbdValignProperty cloneIt() {
		return new WbdValignProperty(this.getName(), this.getIndex(), this.getLabel(), this.getValue());
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
	}
}
