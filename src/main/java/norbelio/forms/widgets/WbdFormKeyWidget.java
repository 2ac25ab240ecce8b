package norbelio.forms.widgets;

import com.dinaa.data.XData;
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
 * Renders a form key field.
 */
public class WbdFormKeyWidget extends WbdFieldWidgetController {

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Form Key Field";
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {

		// Find the definition of the form
		WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);

		// Find the section in which we appear
		String sectionName = WbdSectionWidget.findTheSectionName(instance);

		// Find the field within the section
		String fieldName = instance.getProperty("questionName", null);

		// Look up the form field definition
		form.findField(sectionName, fieldName);

		// The designer and the preview show the field name itself as the text value.
		rh.append("<input type=\"text\" class=\"ttqAnswer\" value=\"" + XData.htmlString(fieldName) + "\" onmousedown='return true;'>");
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {

		// Find the definition of the form
		WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);

		// Find the section in which we appear
		String sectionName = WbdSectionWidget.findTheSectionName(instance);

		// Find the field within the section
		String fieldName = instance.getProperty("questionName", null);

		// Find the root form widget
		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		
		WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);

		// Look up the form field definition
		form.findField(sectionName, fieldName);

		rh.append("<input type=\"text\" class=\"ttqAnswer\" value=\"" + XData.htmlString(fieldName) + "\" onmousedown='return true;'>");
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {

		// The form widget supplies the form name, the form id and the element id below.
		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		
		// Find the definition of the form
		WbdForm formDefinition = WbdFormWidget.findTheFormDefinition(generator, ud, instance);

		// Find the section in which we appear
		String sectionName = WbdSectionWidget.findTheSectionName(instance);

		// Find the field within the section
		String fieldName = instance.getProperty("questionName", null);

		// Find the form field definition
		IFormField field = formDefinition.findField(sectionName, fieldName);

		// Build the form's id
		String formId = formWidget.getIdWithinRootWidget() + "_formId";

		// An unknown field produces no JSP output.
		if (field != null) {

			// Render the question
			String codeToGetTheKeyValues = field.getCodeForJspToGetKeyValuesFromProductionHelper(generator, instance, ud, rh, formDefinition, sectionName, fieldName);
			String codeToGetTheFieldValue = field.getCodeForJspToGetFieldValueFromProductionHelper(generator, instance, ud, rh, formDefinition, sectionName, fieldName);
			String id = WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);
			// For example, form name "order" and field "key" give the parameter "order_key".
			// formId is the form widget's id within the root widget followed by "_formId".
			SnippetParam params[] = new SnippetParam[] {

			// The code to get the value in the production helper
			new SnippetParam("codeToGetTheFieldValue", codeToGetTheFieldValue, true),
			new SnippetParam("codeToGetTheKeyValues", codeToGetTheKeyValues, true),
			new SnippetParam("fieldName", formWidget.getProperty("formName", null) + "_" + fieldName),
			new SnippetParam("formId", formId),
			new SnippetParam("id", id)
			};
			// Uses the dropdown snippet, with the extra key-values and formId parameters.
			rh.renderSnippet(generator, instance, "core.forms_dropField.jsp", params);
		}
	}
}
