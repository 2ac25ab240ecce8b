/*
 * Shows the label of one question, taken from the form definition. The designer, preview and JSP
 * entry points all call one private render method, and a flag marks designer mode. The question is
 * found by its enclosing section plus the questionName property defined in init.
 */
package norbelio.forms.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.forms.IFormField;
import norbelio.forms.WbdForm;
import norbelio.forms.WbdFormException;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * Renders the label for a question.
 */
public class WbdLabelWidget extends WbdWidgetController {

	/**
	 * This widget contributes no code inserters.
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		// No code to insert
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Label";
	}

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		// questionName is the only property defined here, and render uses it to find the field.
		instance.defineProperty(new WbdStringProperty("questionName", null, "Question Name", ""));
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh) throws WbdException {
		// Designer mode, so a missing field is shown to the designer.
		render(generator, instance, ud, rh, true);
	}
	private void render(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh, boolean isDesigner) throws WbdException {
		try {
			// Find the definition of the form 
			WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
			
			// Find the section in which we appear
			String sectionName = WbdSectionWidget.findTheSectionName(instance);
			// Outside a section there is nothing to look up, so a notice is written and rendering
			// stops.
			if (sectionName == null) {
				rh.append("This question widget must be placed within a questionnaire.");
				return;
			}
		
			// Find the field within the section
			String fieldName = instance.getProperty("questionName", null);
			
			// Find the form field definition
			IFormField field = form.findField(sectionName, fieldName);
			// Only the designer sees a missing field, shown as its name in bold with "?". Preview
			// and JSP output nothing.
			if (field == null) {
				// If the field doesn't exist in the form, print the name (this shouldn't happen)
				if (isDesigner) {
					rh.append("<b>" + XData.htmlString(fieldName) + "?</b>");
				}
				
			} else {
	
				String label = field.getLabel();
				rh.append("<span class=\"ttqLabel\">");
				// The field's label is written inside a span with class ttqLabel.
				rh.append(label);		
				rh.append("</span>");
			}
		
		} catch (WbdFormException e) {
			// The form exception is wrapped so render fits the WbdException signature.
			throw new WbdException(e);
		}
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh) throws WbdException {
		// Preview mode hides missing fields.
		render(generator, instance, ud, rh, false);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance,
			UimHelper ud, WbdRenderHelper rh) throws Exception {
		// JSP output follows the same path as preview, so missing fields are hidden.
		render(generator, instance, ud, rh, false);
	}
}
