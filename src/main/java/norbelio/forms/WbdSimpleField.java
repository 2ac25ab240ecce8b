/*
 * Form field that simply keeps a fixed label and preferred widget name, passing the name and value
 * getter up to IFormField.
 */
package norbelio.forms;

public class WbdSimpleField  extends IFormField {

	private String label;
	private String preferredWidget;
	
	public WbdSimpleField(String name, String label, String preferredWidget, IFieldValueGetter fieldValueGetter) {
		super(name, fieldValueGetter);
		this.label = label;
		this.preferredWidget = preferredWidget;
	}
	
	@Override
	public String getLabel() {
		return label;
	}
	
	@Override
	public String getPreferredWidget() {
		return preferredWidget;
	}
}
