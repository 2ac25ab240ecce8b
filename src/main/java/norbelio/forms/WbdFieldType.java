/*
 * Abstract base for a form field type. Subclasses describe themselves, read settings from an XData
 * definition in initialise, and emit HTML for three targets: the designer canvas, the preview, and
 * generated JSP. The shared helper at the end asks the value getter given at construction for JSP
 * code that fetches the field's value, which subclasses embed in their JSP output.
 */
package norbelio.forms;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdWidget;

/**
 * Represents a fieldType in the form.xml - eg string fieldType.
 */
public abstract class WbdFieldType {
	
	/**
	 * Type name, reached only through the getter and setter; no constructor assigns it, so it
	 * stays null until setType is called.
	 */
	private String type;
	
	@Deprecated
	private IFieldValueGetter fieldValueGetter;
	
	@Deprecated
	public WbdFieldType(IFieldValueGetter fieldValueGetter) {
		this.fieldValueGetter = fieldValueGetter;
	}
	
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	
	public abstract String getDescription();

	public abstract void initialise(XData def) throws WbdFormException;

	public abstract void renderForDesigner(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, WbdForm myForm, String sectionId, 
			String fieldId) throws WbdException;
	
	public abstract void renderForPreview(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, WbdForm myForm, String sectionId, 
			String fieldId) throws WbdException;
	
	public abstract void renderForJsp(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper rh, WbdForm myForm, String sectionId, 
			String fieldId) throws WbdException;
	
	@Deprecated
	public String getCodeForJspToGetFieldValueFromProductionHelper(WbdGenerator generator, WbdWidget widget,
			UimData uimData, WbdRenderHelper rh,
			WbdForm form,
			String pageName, String fieldId) throws WbdException
	{
		return fieldValueGetter.getCodeForJspToGetTheFieldValueFromTheProductionHelper(
				generator, widget,
				uimData, rh,
				form, pageName,	fieldId);
	}
}
