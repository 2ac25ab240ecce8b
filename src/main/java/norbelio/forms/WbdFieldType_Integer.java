/*
 * Integer field type drawn as an HTML number input three characters wide. The designer places the
 * field id in the value. The preview emits an empty input carrying an escaped element id derived
 * from the form widget, section and field. JSP output repeats the designer markup exactly.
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
public class WbdFieldType_Integer extends WbdFieldType
{
	public WbdFieldType_Integer(IFieldValueGetter fieldValueGetter) {
		super(fieldValueGetter);
	}

	@Override
	public String getDescription() {
		return "Integer value";
	}

	@Override
	public void initialise(XData def) {
		// Nothing to do
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, WbdForm myForm, String sectionId, 
			String fieldId) {
		// The field id fills the value attribute, so the designer box shows which field it
		// represents.
		rh.append("<input type=\"number\" class=\"ttqInteger\" value=\"" + fieldId + "\" size=\"3\" onmousedown='return true;'>");
	}

	@Override
	public void renderForJsp(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, WbdForm myForm, String sectionId,
			String fieldId) throws WbdException {
		// For now, render it the same as the designer shows it.
		this.renderForDesigner(generator, instance, ud, rh, myForm, sectionId, fieldId);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, WbdForm myForm, String sectionId, 
			String fieldId) throws WbdException {
		// The form widget is looked up first because the element id depends on it as well as on
		// the section and field ids.
		WbdWidget formWidget = WbdFormWidget.findTheFormWidgetInstance(instance);
		String elementId = WbdFormWidget.htmlElementIdForField(formWidget, sectionId, fieldId);
		rh.append("<input id=\"" + XData.htmlString(elementId) + "\" type=\"number\" value=\"" + "\" size=\"3\" onmousedown='return true;' class=\"ttqInteger\">");
	}	
}
