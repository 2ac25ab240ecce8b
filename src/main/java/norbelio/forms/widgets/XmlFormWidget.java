/*
 * Supplies a form definition whose fields come from a built-in sample XML record, and names the
 * production helper class used for generated pages. getForm parses the sample and reads only the
 * first record under the root. It adds one simple field per child element of that record to a
 * single section, using the tag name for both of the first two constructor arguments. XML query
 * failures are rethrown as WbdException.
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
import norbelio.forms.example.ExampleFormProductionHelper;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdWidget;

public class XmlFormWidget extends WbdFormWidget {

	@Override
	public WbdForm getForm(WbdGenerator generator, WbdWidget instance, UimData uimData) throws WbdException {
		
		// Create and return an example form
		WbdForm form = new WbdForm("xml");
		WbdSection section = form.addSection("section", 0);
		XData xml = hereIsAnExampleXml();
		try {
			XNodes recordNodes = xml.getNodes("/*/*");
			if (recordNodes.next()) {
				XNodes fieldNodes = recordNodes.getNodes("./*");
				while (fieldNodes.next()) {
					String name = fieldNodes.getCurrentTagName();
					// Each field gets its own getter instance.
					IFieldValueGetter fieldValueGetter = new FieldValueGetter_Default();
					section.addField(new WbdSimpleField(name, name, "core.forms.field", fieldValueGetter));
				}
			}
			return form;
		} catch (XDataException e) {
			// Wrapping keeps XDataException out of the signature, which declares only
			// WbdException.
			throw new WbdException(e);
		}
	}

	@Override
	public String getId(WbdWidget instance) throws WbdException {
		return "formWidget";
	}

	private XData hereIsAnExampleXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<select>");
		xml.append(" <record>");
		xml.append("  <firstName>Fred</firstName>");
		xml.append("  <surname>Smith</surname>");
		xml.append("  <addr1>102 Victoria Close</addr1>");
		xml.append("  <addr2>Higginville</addr2>");
		xml.append(" </record>");
		xml.append("</select>");
		return new XData(xml);
	}

	@Override
	public String getProductionHelperName(WbdWidget instance, UimData ud) {
		return ExampleFormProductionHelper.class.getName();
	}
	
	@Override
	public SnippetParam[] getProductionHelperParams(WbdWidget instance, UimData ud) {
		// Returns an empty array, so callers get no extra helper params.
		return new SnippetParam[0];
	}
}
