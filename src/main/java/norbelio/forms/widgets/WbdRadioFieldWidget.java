/*
 * Renders a form field widget as a select element: a placeholder in the designer and preview, and
 * a JSP snippet for the generated page. Each render finds the form definition through
 * WbdFormWidget and the section name through WbdSectionWidget, and takes the field name from the
 * widget's "questionName" property.
 */
package norbelio.forms.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.forms.IFormField;
import norbelio.forms.WbdForm;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdWidget;

/**
 * A widget that displays a radio field.
 */
public class WbdRadioFieldWidget extends WbdFieldWidgetController {

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Radio Field";
	}


	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
		String sectionName = WbdSectionWidget.findTheSectionName(instance);
		String fieldName = instance.getProperty("questionName", null);

		form.findField(sectionName, fieldName);
		// The designer shows a one-option select labelled with the field name rather than real
		// choices; for example, fieldName "colour" gives "-- colour items --".
		rh.append("<select class=\"ttqAnswer\" onmousedown='return true;'>");
		rh.append("<option value=''>-- " + fieldName + " items --</option>");
		rh.append("</select>");
	}


	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {

		// Find the form definition and the selected section and field.
		WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
		String sectionName = WbdSectionWidget.findTheSectionName(instance);
		String fieldName = instance.getProperty("questionName", null);

		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);

		// Get the field definition
		form.findField(sectionName, fieldName);
		// The preview uses the same placeholder markup as the designer.
		rh.append("<select class=\"ttqAnswer\" onmousedown='return true;'>");
		rh.append("<option value=''>-- " + fieldName + " items --</option>");
		rh.append("</select>");
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {
		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		WbdForm formDefinition = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
		String sectionName = WbdSectionWidget.findTheSectionName(instance);
		String fieldName = instance.getProperty("questionName", null);

		// Find the field being edited.
		IFormField field = formDefinition.findField(sectionName, fieldName);
		// If no field in the section has this name, nothing is appended and no snippet is
		// rendered.
		if(field != null) {
			String codeToGetTheFieldValue = field.getCodeForJspToGetFieldValueFromProductionHelper(
					generator, instance, ud, rh, formDefinition, sectionName, fieldName);
			String id = WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);

			// The snippet gets the JSP code that reads the field's current value, the field name,
			// and the HTML element id from the form widget.
			SnippetParam[] params = {
					new SnippetParam("codeToGetTheFieldValue", codeToGetTheFieldValue, true),
					new SnippetParam("fieldName", fieldName),
					new SnippetParam("id", id)
			};

			// The shared drop-field snippet produces the page markup for this widget.
			rh.renderSnippet(generator, instance, "core.forms_dropField.jsp", params);
		}
	}

}
