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
 * Renders a drop-down field.
 */
public class WbdDropFieldWidget extends WbdFieldWidgetController {

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Dropdown Field";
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

		// Placeholder list showing the field name
		rh.append("<select class=\"ttqAnswer\" onmousedown='return true;'>"+
		          "<option value=''>");
		// For example, fieldName "colour" shows "-- colour items --". This is shown whether or not
		// the field exists in the form.
		rh.append("-- " + fieldName + " items --</option>");
		rh.append("</select>");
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

		// Placeholder list showing the field name
		rh.append("<select class=\"ttqAnswer\" onmousedown='return true;'>"+
		          "<option value=''>");
		// The preview shows the same placeholder as the designer, with no real items.
		rh.append("-- " + fieldName + " items --</option>");
		rh.append("</select>");
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {

		// The form widget is needed below to build the element id.
		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		
		// Find the definition of the form
		WbdForm formDefinition = WbdFormWidget.findTheFormDefinition(generator, ud, instance);

		// Find the section in which we appear
		String sectionName = WbdSectionWidget.findTheSectionName(instance);

		// Find the field within the section
		String fieldName = instance.getProperty("questionName", null);

		// Find the form field definition
		IFormField field = formDefinition.findField(sectionName, fieldName);
		// An unknown field produces no JSP output.
		if (field != null) {

			// Render the question
			String codeToGetTheFieldValue = field.getCodeForJspToGetFieldValueFromProductionHelper(generator, instance, ud, rh, formDefinition, sectionName, fieldName);
			// Passed to the snippet so the rendered element uses the same id scheme as the other
			// field widgets.
			String id = WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);
			SnippetParam params[] = new SnippetParam[] {

			// The code to get the value in the production helper
			new SnippetParam("codeToGetTheFieldValue", codeToGetTheFieldValue, true),
			new SnippetParam("fieldName", fieldName),
			new SnippetParam("id", id)
			};
			// The snippet receives the value-reading code, the field name and the element id.
			rh.renderSnippet(generator, instance, "core.forms_dropField.jsp", params);
		}
	}
}
