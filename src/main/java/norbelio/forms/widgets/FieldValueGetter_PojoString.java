/*
 * Generates JSP code for the string fields of a POJO form. One snippet reads the field's value
 * from the current record, and another reads the key values from the production helper. Both emit
 * code only when the enclosing form widget has a recordType set.
 */
package norbelio.forms.widgets;

import com.dinaa.ui.UimData;

import norbelio.forms.IFieldValueGetter;
import norbelio.forms.WbdForm;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdWidget;

public class FieldValueGetter_PojoString implements IFieldValueGetter {

	@Override
	public String getCodeForJspToGetTheFieldValueFromTheProductionHelper(
			WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh, WbdForm form, String sectionName,
			String fieldName ) throws WbdException {
		WbdWidget formWidgetInstance = WbdFormWidget.findTheFormWidgetInstance(instance);
		String recordClass = formWidgetInstance.getProperty(PojoFormWidget.PROPERTY_RECORD_CLASS, null);
		
		if (recordClass != null && !recordClass.equals("")) {
			// Use the production helper to get the current form's initial value
			StringBuffer buf = new StringBuffer();
			// The generated code expects a JSP variable formList holding the production helper,
			// and casts it to IFormPojoProductionHelper.
			buf.append("IFormPojoProductionHelper l = (IFormPojoProductionHelper) formList;\n");
			buf.append(recordClass + " r = (" + recordClass + ") l.getCurrentRecord();\n");
			// For a field Name this emits String value = r.getName();.
			buf.append("String value = r.get" + fieldName + "();\n");
			return buf.toString();
		}
		// No record class means no code, and this text is returned instead.
		return "Undefined production helper";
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
		WbdWidget formWidgetInstance = WbdFormWidget.findTheFormWidgetInstance(instance);
		String recordClass = formWidgetInstance.getProperty(PojoFormWidget.PROPERTY_RECORD_CLASS, null);
		
		if (recordClass != null && !recordClass.equals("")) {
			// Use the production helper to get the key values
			StringBuffer buf = new StringBuffer();
			// The key-value snippet ignores fieldName and names its variable pj, distinct from the
			// l declared by the value snippet, so both can appear in the same scope.
			buf.append("IFormPojoProductionHelper pj = (IFormPojoProductionHelper) formList;\n");
			buf.append("String[] keyValues = pj.getKeyValues();\n");
			return buf.toString();
		}
		return "Undefined production helper";
	}

}
