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
 * Renders a checkbox field.
 */
public class WbdCheckboxFieldWidget extends WbdFieldWidgetController {

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Checkbox field";
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		
		// Find the definition of the form 
		WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
		
		// Find the section in which we appear
		String sectionName = WbdSectionWidget.findTheSectionName(instance);
	
		// Find the field within the section
		String fieldName = instance.getProperty("questionName", null);
		
		// Find the form field definition
		IFormField field = form.findField(sectionName, fieldName);
		// The designer still shows something for an unknown field, so the widget stays visible and
		// selectable.
		if (field == null) {
			// If the field doesn't exist in the form, print the name (this shouldn't happen)
			rh.append(XData.htmlString(fieldName) + "?");
			
		} else {
			rh.append("<input type=\"checkbox\" class=\"ttqAnswer\" value=\"" + XData.htmlString(fieldName) + "\" onmousedown='return true;'>");
		}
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
		
		// The id comes from the form widget, the section and the field, matching the id scheme
		// used by the other field widgets.
		String id = WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);
		
		// Find the form field definition
		IFormField field = form.findField(sectionName, fieldName);
		// In the preview an unknown field renders nothing at all, unlike in the designer.
		if (field != null) {
			rh.append("<input type=\"checkbox\" id=\"" + XData.htmlString(id) + "\" class=\"ttqAnswer\">");
		}
	}


	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {
		
		// Find the definition of the form 
		WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
		
		// Find the section in which we appear
		String sectionName = WbdSectionWidget.findTheSectionName(instance);
	
		// Find the field within the section
		String fieldName = instance.getProperty("questionName", null);
		
		// Find the form field definition
		IFormField field = form.findField(sectionName, fieldName);
		// An unknown field produces no JSP output.
		if (field != null) {
			
			// Render the question
			String codeToGetTheFieldValue = field.getCodeForJspToGetFieldValueFromProductionHelper(generator, instance, ud, rh, form, sectionName, fieldName);
			SnippetParam params[] = new SnippetParam[] {
					
					// The code to get the value in the production helper
					new SnippetParam("codeToGetTheFieldValue", codeToGetTheFieldValue, true),
					new SnippetParam("fieldName", fieldName)
			};
			// The snippet receives the value-reading code and the field name.
			rh.renderSnippet(generator, instance, "core.forms_checkboxField.jsp", params);
		}
	}	
}
