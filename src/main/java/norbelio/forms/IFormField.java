package norbelio.forms;

import com.dinaa.ui.UimData;

import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdWidget;

/**
 * A field of a form. Subclasses supply the label and the widget used to display the field;
 * the value getter supplies the JSP code that reads the field's value from the production helper.
 * While a form is evaluated on the server, a field may also carry the user's answer, which the
 * rules compare.
 */
public abstract class IFormField {

	private String name;
	private IFieldValueGetter fieldValueGetter;
	private String answer = null;

	public IFormField(String name, IFieldValueGetter fieldValueGetter) {
		this.name = name;
		this.fieldValueGetter = fieldValueGetter;
	}

	public String getName() {
		return name;
	}

	public abstract String getLabel();

	/**
	 * The fully qualified name of the library widget used to display this field.
	 */
	public abstract String getPreferredWidget();

	/**
	 * Java code, to be placed in a JSP scriptlet, that declares "value" with the field's value.
	 */
	public String getCodeForJspToGetFieldValueFromProductionHelper(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh, WbdForm form, String sectionName, String fieldName) throws WbdException {
		return fieldValueGetter.getCodeForJspToGetTheFieldValueFromTheProductionHelper(generator, instance, ud, rh, form, sectionName, fieldName);
	}

	/**
	 * Java code, to be placed in a JSP scriptlet, that declares "keyValues", or null if there is none.
	 */
	public String getCodeForJspToGetKeyValuesFromProductionHelper(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh, WbdForm form, String sectionName, String fieldName) throws WbdException {
		return fieldValueGetter.getCodeForJspToGetTheKeyValuesFromTheProductionHelper(generator, instance, ud, rh, form, sectionName, fieldName);
	}

	/**
	 * The user's answer, or null if none has been given.
	 */
	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
