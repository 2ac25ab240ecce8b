/*
 * Boolean field type drawn as a Yes/No radio pair. The designer puts the field id in the Yes
 * button's value. The preview gives the first button an HTML id derived from the enclosing form
 * widget, section and field. JSP output goes through the fieldType_boolean.jsp snippet, filled
 * with code that reads the field's current value.
 */
package norbelio.forms;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

import norbelio.forms.widgets.WbdFormWidget;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdWidget;

@Deprecated
public class WbdFieldType_Boolean extends WbdFieldType
{
	
	public WbdFieldType_Boolean(IFieldValueGetter fieldValueGetter) {
		super(fieldValueGetter);
	}
	
	@Override
	public String getDescription() {
		return "A boolean value";
	}

	@Override
	public void initialise(XData def) {
		// Nothing to do
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, WbdForm myForm, String sectionId, 
			String fieldId) {
		rh.append("<input type=\"radio\" class=\"ttqRadio\" value=\"Yes (" + fieldId + ")\" onmousedown='return true;'>");
		rh.append("<input type=\"radio\" class=\"ttqRadio\" value=\"No\" onmousedown='return true;'>");
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, WbdForm myForm, String sectionId, 
			String fieldId) throws WbdException {

		// The element id is built from the form widget found for this instance plus the section
		// and field ids, and it is HTML-escaped before going into the attribute.
		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		String elementId = WbdFormWidget.htmlElementIdForField(formWidget, sectionId, fieldId);

		rh.append("<input id=\"" + XData.htmlString(elementId) + "\" type=\"radio\" value=\"Yes (" + ")\" onmousedown='return true;' class=\"ttqRadio\">");
		rh.append("<input type=\"radio\" value=\"No\" onmousedown='return true;' class=\"ttqRadio\">");
	}

	@Override
	public void renderForJsp(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh, WbdForm form,
			String sectionId, String fieldId) throws WbdException
	{
		String codeToGetTheFieldValue = super.getCodeForJspToGetFieldValueFromProductionHelper(
				generator, instance, ud, rh, form, sectionId, fieldId);
	
		// The value-reading code and the field id reach the snippet under the names
		// codeToGetTheFieldValue and fieldName.
		SnippetParam[] params = new SnippetParam[] {
				new SnippetParam("codeToGetTheFieldValue", codeToGetTheFieldValue, true),
				new SnippetParam("fieldName", fieldId)
		};
		rh.renderSnippet(generator, instance, "fieldType_boolean.jsp", params);
	}

}
