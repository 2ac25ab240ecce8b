/*
 * A widget for a plain text field bound to a form question through its "questionName" property,
 * which init defines. The designer shows a text input holding the field name, and the preview
 * shows an empty input whose id comes from the enclosing form widget, section and field. JSP
 * output goes through a snippet that is given the field's value-fetching code. The widget adds no
 * code inserters and reports an unknown size.
 */
package norbelio.forms.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.forms.IFormField;
import norbelio.forms.WbdForm;
import norbelio.forms.WbdFormException;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

public class ZZZMyFieldWidget extends WbdWidgetController {

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "MyField";
	}
	
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
	}
	
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}
	
	/**
	 * Called to initialise the widget instance
	 * @throws WbdException 
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		// Every render method reads this property back with getProperty("questionName", null).
		instance.defineProperty(new WbdStringProperty("questionName", null, "Field name", ""));
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		String fieldName = instance.getProperty("questionName", null);
		// The designer input shows the configured name as its value, HTML-escaped, after a literal
		// "[WHOOPY]" prefix.
		rh.append("[WHOOPY]" + "<input type=\"text\" class=\"ttqAnswer\" value=\"" + XData.htmlString(fieldName) + "\" onmousedown='return true;'>");
	}	

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		// The preview never calls findField, so it renders the input even when no field matches
		// the property.
		String sectionName = WbdSectionWidget.findTheSectionName(instance);
		String fieldName = instance.getProperty("questionName", null);
		
		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		String id = WbdFormWidget.htmlElementIdForField(formWidget, sectionName, fieldName);
		
		// The id is escaped before it goes into the attribute; no value is shown in the preview.
		rh.append("[WHOOPY]" + "<input id=\"" + XData.htmlString(id) + "\" type=\"text\" class=\"ttqAnswer\">");
	}

	/**
	 * Render the text field, getting its value from the production helper / business logic.
	 * @throws WbdException 
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {
				
		// Find the form we need to display.
		try
		{
			// The try covers the lookup and snippet steps, so a WbdFormException raised in them is
			// rethrown as WbdException.
			WbdForm form = WbdFormWidget.findTheFormDefinition(generator, ud, instance);
			String sectionName = WbdSectionWidget.findTheSectionName(instance);
			String fieldId = instance.getProperty("questionName", null);
	        IFormField field = form.findField(sectionName, fieldId);
	        // When no field matches, nothing is emitted for the live page.
	        if (field == null) {
	        	return;
	        }
	        // The name returned by the field, not the raw property value, is what the value code
	        // and the snippet receive.
	        String fieldName = field.getName();

			String codeToGetTheFieldValue = field.getCodeForJspToGetFieldValueFromProductionHelper(generator, instance, ud, rh, form, sectionName, fieldName);  
	        SnippetParam[] params = new SnippetParam[]{
	                new SnippetParam("codeToGetTheFieldValue", codeToGetTheFieldValue, true),
	                new SnippetParam("fieldName", fieldName)
	        };
	        // Unlike the preview, the snippet gets no element id, only the value code and the
	        // field name.
	        rh.renderSnippet(generator, instance, "core.forms_zzzMyField.jsp", params);
		}
		catch (WbdFormException fe) {
			throw new WbdException(fe);
		}
	}
    
}
