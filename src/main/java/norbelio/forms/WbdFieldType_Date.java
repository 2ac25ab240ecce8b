/*
 * Date field type drawn as an HTML date input. The designer puts the field id in the input's
 * value. The preview renders an empty input whose escaped id comes from the form widget, section
 * and field. JSP output reuses the designer markup unchanged, so generated pages show the field id
 * as the value.
 */
package norbelio.forms;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

import norbelio.forms.widgets.WbdFormWidget;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdWidget;

@Deprecated
public class WbdFieldType_Date extends WbdFieldType
{
	
	public WbdFieldType_Date(IFieldValueGetter fieldValueGetter) {
		super(fieldValueGetter);
	}

	@Override
	public String getDescription() {
		return "Date value";
	}

	/**
	 * No settings are read from the definition.
	 */
	@Override
	public void initialise(XData def) {
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, WbdForm myForm, String sectionId, 
			String fieldId) {
		rh.append("<input type=\"date\" class=\"ttqDate\" value=\"" + fieldId + "\" onmousedown='return true;'>");
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, WbdForm myForm, String sectionId, 
			String fieldId) throws WbdException {
		
		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		String elementId = WbdFormWidget.htmlElementIdForField(formWidget, sectionId, fieldId);
		// In the preview the value attribute is left empty, and only the element id is escaped.
		rh.append("<input id=\"" + XData.htmlString(elementId) + "\" type=\"date\" value=\"" + "\" onmousedown='return true;' class=\"ttqDate\">");
	}
	
	@Override
	public void renderForJsp(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh, WbdForm form,
			String sectionId, String fieldId) throws WbdException {
		// For now, just render the HTML shown in the designer
		this.renderForDesigner(generator, instance, ud, rh, form, sectionId, fieldId);
	}

}
