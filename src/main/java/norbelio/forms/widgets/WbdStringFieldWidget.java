/*
 * Renders a single text answer for a form field, with output chosen by mode. The designer shows a
 * text box, or a textarea for the core.forms.textarea widget, filled with the escaped field name.
 * Preview emits an empty input whose id is built from the enclosing form widget, section name and
 * field name. JSP output renders the fieldType_String.jsp snippet with code that reads the field's
 * value, and only when the form definition contains the field.
 */
package norbelio.forms.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.forms.IFormField;
import norbelio.forms.WbdForm;
import norbelio.forms.WbdFormException;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;

public class WbdStringFieldWidget extends WbdFieldWidgetController
{
	private static final String SNIPPET_PREFIX = "string-";
	private static final String SNIPPET_SUFFIX = ".html";

	@Override
	protected void init(WbdWidget instance)
			throws WbdException {
		// "questionName" links the widget to a form field by name, and "inpCss" supplies the
		// snippet's style class.
		instance.defineProperty(new WbdStringProperty("questionName", null, "Field name", ""));
		instance.defineProperty(new WbdStringProperty("inpCss", null, "Style class", ""));
	}

	@Override
	public String getLabel(WbdWidget instance)
			throws WbdException {
		return "String field";
	}
	
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh)
			throws WbdException {
		try {
			try {
				String fieldName = instance.getProperty("questionName", null);
				String widgetName = instance.getLinkedWidgetName();
				// The same controller serves the textarea widget, so the linked widget name
				// decides which element the designer draws.
				if (widgetName.equals("core.forms.textarea")) {
					rh.append("<textarea class=\"ttqAnswer\" onmousedown='return true;'>" + XData.htmlString(fieldName) + "</textarea>");
				} else {
					rh.append("<input type=\"text\" class=\"ttqAnswer\" value=\"" + XData.htmlString(fieldName) + "\" onmousedown='return true;'>");
				}
				rh.append("</div>");
				
			} catch (WbdFormException e) {
				throw new WbdException(e);
			}
		} catch (Throwable e) {
			throw e;
		}

	}
	
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh)
			throws WbdException {
		try {
			String sectionName = WbdSectionWidget.findTheSectionName(instance);
			String fieldName = instance.getProperty("questionName", null);
			WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
			// The id comes from WbdFormWidget.htmlElementIdForField, so preview inputs line up
			// with the ids that the form widget expects.
			String id = WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);
			rh.append("<input id=\"" + XData.htmlString(id) + "\" type=\"text\" class=\"ttqAnswer\">");
		} catch (WbdFormException e) {
			throw new WbdException(e);
		}
	}
	
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh)
			throws Exception {
		try {
			WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
			String sectionName = WbdSectionWidget.findTheSectionName(instance);
			String fieldId = instance.getProperty("questionName", null);
			String css = instance.getProperty("inpCss", null);

			// Add the answer place
			IFormField field = form.findField(sectionName, fieldId);
			instance.getLinkedWidgetName();
			if (field != null) {
			
				String fieldName = field.getName();
				String codeToGetTheFieldValue = field.getCodeForJspToGetFieldValueFromProductionHelper(generator, instance, ud, rh,
						form, sectionName, fieldName);
				// The value code is passed with the true flag while the name and style class use
				// the plain constructor, so the snippet receives them differently.
				SnippetParam params[] = {
						new SnippetParam("codeToGetTheFieldValue", codeToGetTheFieldValue, true),
						new SnippetParam("fieldName", fieldName),
						new SnippetParam("styleClass", css)};
				rh.renderSnippet(generator, instance, "fieldType_String.jsp", params);
			}

		} catch (WbdFormException e) {
			throw new WbdException(e);
		}				
	}
}
