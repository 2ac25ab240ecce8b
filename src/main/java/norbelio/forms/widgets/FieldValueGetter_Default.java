package norbelio.forms.widgets;

import com.dinaa.ui.UimData;

import norbelio.forms.IFieldValueGetter;
import norbelio.forms.WbdForm;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdWidget;

/**
 * This class specifies how the value of a field is to be obtained from the production helper.
 */
public class FieldValueGetter_Default implements IFieldValueGetter {

	/*
	 * (non-Javadoc)
	 * @see norbelio.forms.IFieldValueGetter#getCodeForJspToGetTheFieldValueFromTheProductionHelper(norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.WbdRenderHelper, norbelio.forms.WbdForm, java.lang.String, java.lang.String)
	 */
	@Override
	public String getCodeForJspToGetTheFieldValueFromTheProductionHelper(
			WbdGenerator generator,
			WbdWidget instance,
			UimData ud,
			WbdRenderHelper rh,
			WbdForm form,
			String sectionName,
			String fieldName) {
		
		// Use the production helper to get the current form's initial value
		return "" +
			"String value = formList.getFieldValue(\"" + fieldName + "\");";
	}

	/*
	 * (non-Javadoc)
	 * @see norbelio.forms.IFieldValueGetter#getCodeForJspToGetTheKeyValuesFromTheProductionHelper(norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.WbdRenderHelper, norbelio.forms.WbdForm, java.lang.String, java.lang.String)
	 */
	@Override
	public String getCodeForJspToGetTheKeyValuesFromTheProductionHelper(
			WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh, WbdForm form, String sectionName,
			String fieldName) throws WbdException {
		// Default fields supply no key-value code. The value code returns a JSP statement, not a
		// value. For field "email" it is: String value = formList.getFieldValue("email"); with the
		// name inserted between quotes as is.
		return null;
	}

}
