/*
 * Builds a one-section form definition from fields named after the elements of a hard-coded sample
 * XML document. getForm queries every grandchild of the root and adds a simple field for each one,
 * wrapping XDataException in WbdException. No production helper is named, because both helper
 * methods return null.
 */
package norbelio.forms.widgets;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;

import norbelio.forms.IFieldValueGetter;
import norbelio.forms.WbdForm;
import norbelio.forms.WbdSection;
import norbelio.forms.WbdSimpleField;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdWidget;

/**
 * Form widget that builds its field list from sample XML.
 */
public class XpcFormWidget extends WbdFormWidget {

	// Implement methods required by WbdWidgetController
	
	@Override
	public String getId(WbdWidget instance) throws WbdException {
		// Returns the fixed id "formWidget" for every instance.
		return "formWidget";
	}

	/**
	 * The sample holds a single record, so its four child tag names become the form's fields.
	 */
	private XData hereIsAnExampleXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("<select>");
		buf.append(" <record>");
		buf.append("  <firstName>Fred</firstName>");
		buf.append("  <surname>Smith</surname>");
		buf.append("  <addr1>102 Victoria Close</addr1>");
		buf.append("  <addr2>Higginville</addr2>");
		buf.append(" </record>");
		buf.append("</select>");
		return new XData(buf);
	}

	@Override
	public WbdForm getForm(WbdGenerator generator, WbdWidget instance, UimData uimData) throws WbdException {
		
		IFieldValueGetter fieldValueGetter;
		
		// Build the fields from the example XML
		WbdForm form = new WbdForm("xml");
		WbdSection section = form.addSection("section", 0);
		XData xml = hereIsAnExampleXml();
		try
		{
			XNodes nodes = xml.getNodes("/*/*/*");
			while (nodes.next()) {
				String name = nodes.getCurrentTagName();
				// A fresh getter is created for each field rather than shared.
				fieldValueGetter = new FieldValueGetter_Default();
				section.addField(new WbdSimpleField(name, name, "core.forms.field", fieldValueGetter)); 
			}

		} catch (XDataException e) {
			throw new WbdException(e);
		}
		
		return form;
	}

	@Override
	public String getProductionHelperName(WbdWidget instance, UimData ud) {
		// Both helper methods return null, and callers receive no helper class name or params.
		return null;
	}

	@Override
	public SnippetParam[] getProductionHelperParams(WbdWidget instance, UimData ud) {
		return null;
	}

}
