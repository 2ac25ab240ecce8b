/*
 * Generates the JSP code that fetches an array-valued property from the current record of a POJO
 * production helper, for fields shown as dropdowns. The record class is read from the recordType
 * property on the enclosing form widget.
 */
package norbelio.forms.widgets;

import com.dinaa.ui.UimData;

import norbelio.forms.IFieldValueGetter;
import norbelio.forms.WbdForm;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdWidget;

public class FieldValueGetter_PojoComboBox implements IFieldValueGetter{

	@Override
	public String getCodeForJspToGetTheFieldValueFromTheProductionHelper(
			WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh, WbdForm form, String sectionName,
			String fieldName) throws WbdException {
		WbdWidget formWidgetInstance = WbdFormWidget.findTheFormWidgetInstance(instance);
		String recordClass = formWidgetInstance.getProperty(PojoFormWidget.PROPERTY_RECORD_CLASS, null);
		
		if (recordClass != null && !recordClass.equals("")) {
			// Use the production helper to get the current form's initial value
			StringBuffer buf = new StringBuffer();
			buf.append("IFormPojoProductionHelper l = (IFormPojoProductionHelper) formList;\n");
			buf.append(recordClass + " r = (" + recordClass + ") l.getCurrentRecord();\n");
			// For a field Colours this emits String[] value = r.getColours();, declaring value as
			// an array rather than a single string.
			buf.append("String[] value = r.get" + fieldName + "();\n");
			return buf.toString();
		}
		// An unset or empty record class yields this text instead of JSP code.
		return "Undefined production helper";	}

	@Override
	public String getCodeForJspToGetTheKeyValuesFromTheProductionHelper(
			WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh, WbdForm form, String sectionName,
			String fieldName) throws WbdException {
		return null;
	}

}
