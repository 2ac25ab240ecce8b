package norbelio.forms;

import com.dinaa.ui.UimData;

import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdWidget;

/**
 * Says how the value of a field is obtained from the production helper, by returning Java code
 * that is pasted into a JSP scriptlet (the helper is available there as "formList").
 */
public interface IFieldValueGetter {

	/**
	 * Code declaring "String value", or null if there is nothing to add.
	 */
	String getCodeForJspToGetTheFieldValueFromTheProductionHelper(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh, WbdForm form, String sectionName, String fieldName) throws WbdException;

	/**
	 * Code declaring "String[] keyValues", or null if there is nothing to add.
	 */
	String getCodeForJspToGetTheKeyValuesFromTheProductionHelper(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh, WbdForm form, String sectionName, String fieldName) throws WbdException;
}
