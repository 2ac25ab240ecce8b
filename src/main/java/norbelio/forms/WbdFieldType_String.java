/*
 * Free-text field type drawn as a text input. The designer shows the escaped field id as the
 * value. The preview emits an empty input with an escaped id derived from the form widget, section
 * and field. JSP output fills the fieldType_String.jsp snippet with the field name and with code
 * from the base class that reads the field's current value.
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
public class WbdFieldType_String extends WbdFieldType
{
	public WbdFieldType_String(IFieldValueGetter fieldValueGetter) {
		super(fieldValueGetter);
	}

	@Override
	public String getDescription() {
		return "String";
	}

	@Override
	public void initialise(XData def) throws WbdFormException {
		// Nothing to do
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh,
			WbdForm myForm, String sectionId, 
			String fieldId) throws WbdException {
		rh.append("<input type=\"text\" class=\"ttqAnswer\" value=\"" + XData.htmlString(fieldId) + "\" onmousedown='return true;'>");
	}
		
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh,
			WbdForm form, String sectionId, 
			String fieldId) throws WbdException {
	
		WbdWidget w = WbdFormWidget.findTheFormWidgetInstance(instance);
		String elementId = WbdFormWidget.htmlElementIdForField(w, sectionId, fieldId);

		// No value attribute is written, so the preview input starts empty.
		rh.append("<input id=\"" + XData.htmlString(elementId) + "\" type=\"text\" class=\"ttqAnswer\">");
	}

	@Override
	public void renderForJsp(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh,
			WbdForm form, String sectionId,
			String fieldId) throws WbdException
	{
		// We'll render it to use the production stuff.
		
		String codeToGetTheFieldValue = super.getCodeForJspToGetFieldValueFromProductionHelper(
				generator, instance, ud, rh, form, sectionId, fieldId);
		
		// These are the same two named parameters the boolean type passes, so both templates share
		// their substitution names.
		SnippetParam[] params = new SnippetParam[] {
			new SnippetParam("codeToGetTheFieldValue", codeToGetTheFieldValue, true),
			new SnippetParam("fieldName", fieldId)
		};
		rh.renderSnippet(generator, instance, "fieldType_String.jsp", params);
	}

}
