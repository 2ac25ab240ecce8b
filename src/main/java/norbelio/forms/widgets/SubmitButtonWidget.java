/*
 * Renders a form's submit button in three modes. In the designer it is a disabled button, in
 * preview a plain button, and in a JSP a real submit input. Each mode reads the label property and
 * falls back to "Submit" when it is empty. The JSP mode also derives the element id from the root
 * form widget, the enclosing section and the questionName property.
 */
package norbelio.forms.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;

/**
 * The form is submitted when the user clicks on this button.
 * 
 */
public class SubmitButtonWidget extends WbdFieldWidgetController {
	
	/**
	 * Property key read by all three render methods.
	 */
	private static final String PROPERTY_LABEL = "label";

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		// The palette name is fixed and does not depend on the instance.
		return "Submit button";
	}

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		// Inherited properties are defined first, then the label property is added.
		super.init(instance);
		// Its own data
		instance.defineProperty(new WbdStringProperty(PROPERTY_LABEL, null, "Label", ""));
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
	
		// ---- Question label ----
		String label = instance.getProperty(PROPERTY_LABEL, null);
		// A null or empty label shows as "Submit".
		if (label == null || label.equals("")) {
			label = "Submit";
		}
		// Disabled, so clicking it in the designer has no effect; the label is HTML-escaped.
		rh.append("<input type=\"button\" value=\"" + XData.htmlString(label) + "\" disabled=\"disabled\"/>\n");
	}
	
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
	
		// ---- Question label ----
		String label = instance.getProperty(PROPERTY_LABEL, null);
		if (label == null || label.equals("")) {
			label = "Submit";
		}
		// type="button" instead of submit, so the preview never submits a form.
		rh.append("<input type=\"button\" value=\"" + XData.htmlString(label) + "\"/>\n");
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {
		
		// Find the section in which we appear
		String sectionName = WbdSectionWidget.findTheSectionName(instance);
	
		// Find the field within the section
		String fieldName = instance.getProperty("questionName", null);
		
		// Find the root form widget
		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		
		// Uses the same id helper as the field widgets, built from the root form widget, the
		// section and the field name.
		String id = WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);
		
		// ---- Question label ----
		String label = instance.getProperty(PROPERTY_LABEL, null);
		if (label == null || label.equals("")) {
			label = "Submit";
		}
		// The name is the question name, so on submit the request carries that name with the label
		// as its value.
		rh.append("<input id=\"" + XData.htmlString(id) + "\" name=\"" + XData.htmlString(fieldName) + "\" value=\"" + XData.htmlString(label) + "\" type=\"submit\" class=\"ttqSubmit\">");

	}
}
