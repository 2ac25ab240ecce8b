package norbelio.wbd;

import com.dinaa.data.XData;

/**
 * A property that will be displayed as a text area.
 */
public class WbdRichTextProperty extends WbdProperty
{

	/**
	 * Constructs a property for a field on a widget.
	 * @param name
	 * @param index
	 * @param label
	 * @param value
	 */
	public WbdRichTextProperty(String name, WbdChildIndex index, String label, String value)
	{
		super(name, index, label, value);
	}

	/**
	 * Render this property onto the property panel as a text area field,
	 * or as plain text if it is read only.
	 */
	@Override
	public void render(WbdRenderHelper rh, String location, boolean readOnly)
	{
		String name = getName();
		String label = rh.escapeHtml(getLabel());
		String value = getValue();
		// A null value is shown as an empty field rather than the text "null".
		if (value == null)
			value = "";
		
		if (readOnly) {
			// Read-only values are shown as escaped plain text after a non-breaking space.
			rh.renderPropertyRow(label, "&nbsp;" + XData.htmlString(value));
			
		} else {
			// applied css style, class name for fields
			String htmlString = rh.escapeHtml(value);
			String html = "<textarea class=\""
					+ "text ui-widget-content ui-corner-all"
					+ " " + "designer-savable-property"
					+ "\""
					+ " type=\"text\" "
					+ " name=\"" + rh.escapeHtml(name) + "\""
					+ " location=\"" + rh.escapeHtml(location) + "\""
					+ ">"
					 + htmlString
					+ "</textarea>";
			rh.renderPropertyRow(label, html);
		}
	}
	
	@Override
	public WbdProperty cloneIt()
	{
		// The copy has the same name, index, label and value, but as a new property object.
		return new WbdRichTextProperty(getName(), getIndex(), getLabel(), getValue());
	}

}
