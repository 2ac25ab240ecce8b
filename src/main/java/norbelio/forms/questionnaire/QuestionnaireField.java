package norbelio.forms.questionnaire;

import norbelio.forms.IFieldValueGetter;
import norbelio.forms.IFormField;
import norbelio.forms.WbdFieldType;

/**
 * This is a field contained in a questionnaire. It is very similar to a WbdField.
 *
 */
public class QuestionnaireField extends IFormField {
	
	// The type of response the question requires.
	private WbdFieldType fieldType;
	// The question's full text
	private String label;
	
	/**
	 * Create a new QuestionnaireField.
	 * @param name
	 * @param qt
	 * @param label
	 * @param fieldValueGetter
	 */
	public QuestionnaireField(
				String name,
				WbdFieldType qt,
				String label,
				IFieldValueGetter fieldValueGetter) {
		
		// The name is the question's filename without ".xml". The label is kept separately because
		// getLabel is overridden.
		super(name, fieldValueGetter);
		this.fieldType = qt;
		this.label = label;
		return;
	}
	

	// Return the question's full text when the JSP asks for the label.
	@Override
	public String getLabel() {
		return label;
	}
	
	
	
	/**
	 * This is the instance QuestionCache created and initialised for this question alone.
	 */
	public WbdFieldType getType() {
		return fieldType;
	}


	/**
	 * Return the widget used to display the question
	 */
	@Override
	public String getPreferredWidget() {
		// Every question renders with the plain field widget, whatever its response type.
		return "core.forms.field";
	}
}
