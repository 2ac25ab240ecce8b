package norbelio.wbd;

/**
 * A property chosen from a fixed list of options, shown as a row of links with the current
 * one highlighted.
 * <p>
 * The options are a comma separated list of "label:value" items, e.g.
 * "red:#ff0000,blue:#0000ff". The value stored is the part after the colon; an item
 * without a colon is both label and value. Blanks around the items are ignored.
 */
public class WbdRadioTextProperty extends WbdProperty {

	private String options;
	private String[] labels;
	private String[] values;

	public WbdRadioTextProperty(String name, WbdChildIndex index, String label, String options, String value) {
		super(name, index, label, value);
		this.options = options;
		String[] items = options.split(",");
		labels = new String[items.length];
		values = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			int colon = item.indexOf(':');
			labels[i] = (colon < 0) ? item : item.substring(0, colon).trim();
			values[i] = (colon < 0) ? item : item.substring(colon + 1).trim();
		}
	}

	@Override
	public void render(WbdRenderHelper rh, String location, boolean readOnly) {
		String value = getValue();
		if (value == null)
			value = "";
		if (!isEditable())
			readOnly = true;

		// One link per option, each carrying the name, location and its own value, so a click
		// identifies the value to save. Read only links get no savable class, so clicks are
		// not handled.
		StringBuffer html = new StringBuffer("&nbsp;");
		for (int i = 0; i < values.length; i++) {
			String cls = values[i].equals(value) ? "designer-property-radio-selected" : "designer-property-radio";
			if (!readOnly)
				cls += " designer-savable-radio-property";
			html.append("  <a href='#' class=\"" + cls + "\" location=\"" + location + "\" "
					+ "name=\"" + getName() + "\" "
					+ "value=\"" + rh.escapeHtml(values[i]) + "\">" + rh.escapeHtml(labels[i]) + "</a>");
		}
		rh.renderPropertyRow(getLabel(), html.toString());
	}

	@Override
	public WbdRadioTextProperty cloneIt() {
		return new WbdRadioTextProperty(getName(), getIndex(), getLabel(), options, getValue());
	}
}
