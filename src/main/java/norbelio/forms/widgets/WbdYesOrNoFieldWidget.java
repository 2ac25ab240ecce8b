/*
 * Renders a yes/no question as a pair of radio inputs in three modes: the designer view, the
 * preview, and generated JSP. Each mode finds the enclosing form definition, the section name and
 * the widget's "questionName" property, then looks the field up with form.findField. In the
 * designer the radios are named after the bare field name, and an unmatched field shows as text.
 * In the preview they are named with the element id built from the form widget, section and field.
 * The JSP path passes the field's value-fetching code, the field name and that id to a snippet
 * template.
 */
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

public class WbdYesOrNoFieldWidget extends WbdFieldWidgetController {

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Yes Or No Field";
	}
	
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		
		// Find our form for the designer.
		WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
		
		String sectionName = WbdSectionWidget.findTheSectionName(instance);
		String fieldName = instance.getProperty("questionName", null);
		
		// Find the field with this name on the designer version of the form.
		
		IFormField field = form.findField(sectionName, fieldName);
		// An unmatched name still shows something in the designer: questionName "smoker" with no
		// such field renders the text "smoker?", and an unset property renders "null?" through
		// string concatenation.
		if (field == null) {
			rh.append(fieldName + "?");
		} else {
			// Both radios share one name, so the browser lets only one of Y or N be checked; the
			// name is HTML-escaped with XData.htmlString before it goes into the attribute.
			rh.append("<input name=\""+XData.htmlString(fieldName)+"\" type=\"radio\" class=\"ttqAnswer\" value=\"Y\"> Yes" 
			+ " &nbsp;" +
			"<input name=\""+XData.htmlString(fieldName)+"\" type=\"radio\" class=\"ttqAnswer\" value=\"N\"> No" 
			);
		}
	}	
	
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		
		// Find our form for the designer.
		WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
		
		String sectionName = WbdSectionWidget.findTheSectionName(instance);
		String fieldName = instance.getProperty("questionName", null);

		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		// Preview radios are named with this composite id rather than the bare field name the
		// designer uses, so they match the id the generated page gives the field.
		String id = WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);
		
		// Find the field with this name on the designer version of the form.
		
		IFormField field = form.findField(sectionName, fieldName);
		// Unlike the designer, an unmatched field renders nothing at all in the preview.
		if (field != null) {
			rh.append("<input name=\""+XData.htmlString(id)+"\" type=\"radio\" class=\"ttqAnswer\" value=\"Y\"> Yes" 
			+ " &nbsp;" +
			"<input name=\""+XData.htmlString(id)+"\" type=\"radio\" class=\"ttqAnswer\" value=\"N\"> No" 
			);
		}
	}	
	
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {
		
        WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
        WbdForm formDefinition = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
        String sectionName = WbdSectionWidget.findTheSectionName(instance);
        String fieldName = instance.getProperty("questionName", null);
       
        // Find the field with this name on the live version of the form
		IFormField field = formDefinition.findField(sectionName, fieldName);
		if (field != null) {
			// The field itself supplies the JSP source that reads its value from the production
			// helper; this is the only param built with a third argument of true.
			String codeToGetTheFieldValue = field.getCodeForJspToGetFieldValueFromProductionHelper(generator, instance, ud, rh, formDefinition, sectionName, fieldName);  

			String id = WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);
	        SnippetParam[] params = new SnippetParam[]{
	                new SnippetParam("codeToGetTheFieldValue", codeToGetTheFieldValue, true),
	                new SnippetParam("fieldName", fieldName),
	                new SnippetParam("id", id)
	        };
	        // The markup for the live page comes from this snippet template, filled with the three
	        // params, not from this class.
	        rh.renderSnippet(generator, instance, "core.forms_yesOrNoField.jsp", params);

		}
	}
}
