/*
 * Holds a text property and renders it into a property row. A read-only property shows its escaped
 * value as plain text, and an editable one shows a text input. cloneIt copies the name, index,
 * label and value into a new instance.
 */
package norbelio.wbd;

public class WbdStringProperty extends WbdProperty {
	
	
	/**
	 * This creates a  "string" property.
	 * 
	 * @param name
	 * @param index
	 * @param label
	 * @param value
	 */
	public WbdStringProperty(String name, WbdChildIndex index, String label, String value) {
		super(name, index, label, value);
	}
	

	@Override
	public void render(WbdRenderHelper rh, String location, boolean readOnly) {
	
		// Render the HTML
		String name = getName();
		String label = getLabel();
		String value = getValue();
		// A null value renders as empty text rather than the word "null".
		if(value == null)
			value = "";
		
		// A property that is not editable is always shown read-only, whatever the caller passes.
		if(!this.isEditable())
			readOnly = true;
		// The value is escaped once here and used both as the read-only text and as the input's
		// value attribute.
		String htmlValue = rh.escapeHtml(value);
		if(readOnly) {
			rh.renderPropertyRow(label, "&nbsp;" + htmlValue);
			return;
			
		}
		// The input carries the property name and the caller's location as attributes next to its
		// value.
		String html = "<input class=\"text ui-widget-content ui-corner-all designer-savable-property\" type=\"text\"  "
				+ "value=\"" + htmlValue + "\" "
				+ "name=\"" + name + "\" "
				+ "location=\"" + location + "\"" + "/>";
		rh.renderPropertyRow(label, html);
		
	}


	@Override
	public WbdProperty cloneIt() {
		return new WbdStringProperty(this.getName(), this.getIndex(), this.getLabel(), this.getValue());
	}
}
