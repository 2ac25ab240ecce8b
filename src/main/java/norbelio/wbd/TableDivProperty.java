/*
 * Renders a property with three options (none, auto, manual) as a row of designer links and stores
 * the chosen one. render marks the link that matches the current value as selected, and adds the
 * savable class when the row is editable. setValue clears the value when the current option is
 * picked again.
 */
package norbelio.wbd;

/**
 * A property selected from the options none, auto and manual.
 */
public class TableDivProperty extends WbdProperty {

	public TableDivProperty(String name, WbdChildIndex index, String label, String value) {
		super(name, index, label, value);
	}

	@Override
	public void render(WbdRenderHelper buf, String location, boolean readOnly) {
		String name = getName();
		String label = getLabel();
		String value = getValue();
		
		// A value outside the three options, such as "" after a toggle-off, leaves all three links
		// unselected.
		String lclass = (value.equals("none") ? "designer-property-radio-selected" : "designer-property-radio");
		String cclass = (value.equals("auto")  ? "designer-property-radio-selected" : "designer-property-radio");
		String rclass = (value.equals("manual") ? "designer-property-radio-selected" : "designer-property-radio");
		
		// Only editable rows get the savable class, so read-only rows show the selection without
		// offering to save it.
		if (!readOnly) {
			lclass += " designer-savable-radio-property";
			cclass += " designer-savable-radio-property";
			rclass += " designer-savable-radio-property";
		}
		String html = "&nbsp;";
		html += "  <a href='#' class=\""+lclass+"\" location=\"" + location + "\" name=\"" + name + "\" value=\"none\">none</a>";
		html += "  <a href='#' class=\""+cclass+"\" location=\"" + location + "\" name=\"" + name + "\" value=\"auto\">auto</a>";
		html += "  <a href='#' class=\""+rclass+"\" location=\"" + location + "\" name=\"" + name + "\" value=\"manual\">manual</a>";
		
		buf.renderPropertyRow(label, html);
	}
	@Override
	public TableDivProperty cloneIt() {
		return new TableDivProperty(this.getName(), this.getIndex(), this.getLabel(), this.getValue());
	}
	
	@Override
	public void setValue(String value) {
		// Example: with "auto" stored, setValue("auto") stores "", while setValue("manual") stores
		// "manual".
		String current = this.getValue();
		// Selecting the current value again clears it.
		if (value.equals(current)) {
			value = "";
		}
		super.setValue(value);
	}

}
