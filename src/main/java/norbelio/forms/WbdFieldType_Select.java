/*
 * Select field type whose options are read from the definition XML and kept in insertion order.
 * Until initialise runs, the description and preview see an empty list. The designer and JSP
 * output always show the same fixed three-option list. The preview writes one escaped option per
 * loaded entry under an id derived from the form widget, section and field.
 */
package norbelio.forms;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;

import java.util.Vector;

import norbelio.forms.widgets.WbdFormWidget;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdWidget;

@Deprecated
public class WbdFieldType_Select extends WbdFieldType
{
	/**
	 * Only initialise fills this list; calling it twice appends the options again rather than
	 * replacing them.
	 */
	private Vector<Option> options = new Vector<Option>();
	
	public WbdFieldType_Select(IFieldValueGetter fieldValueGetter) {
		super(fieldValueGetter);
	}
	
	public class Option
	{
		private String value;
		private String label;
		
		Option(String value, String label)
		{
			this.value = value;
			this.label = label;
		}
		
		public String getValue()
		{
			return value;
		}
		
		public String getLabel()
		{
			return label;
		}
	}

	@Override
	public String getDescription() {
		// Options with values yes and no give "Select (yes, no)". sep is empty before the first
		// entry, so no leading comma appears, and an empty list gives "Select ()".
		String s = "Select (";
		String sep = "";
		for (Option o : options) {
			s += sep + o.value;
			sep = ", ";
		}
		s += ")";
		return s;
	}
	
	public Iterable<Option> getOptions()
	{
		return options;
	}

	@Override
	public void initialise(XData def) throws WbdFormException {
		try {
			// Each option child of the root supplies its value and label text. Any failure is
			// wrapped in WbdFormException, and options added before the failure stay in the list.
			XNodes nodes = def.getNodes("/*/option");
			while (nodes.next()) {
				String value = nodes.getText("value");
				String label = nodes.getText("label");
				Option option = new Option(value, label);
				options.add(option);
			}
		} catch (Exception e) {
			throw new WbdFormException(e);
		}
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh,
			WbdForm myForm, String sectionId, 
			String fieldId) {
		rh.append("<select onmousedown=\"return true;\" class=\"ttqSelect\">");
		rh.append("<option value=\"abc\">ABC</option>");
		rh.append("<option value=\"def\">DEF</option>");
		rh.append("<option value=\"ghi\">GHI</option>");
		rh.append("</select>");
	}

	@Override
	public void renderForJsp(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh,
			WbdForm myForm, String sectionId,
			String fieldId) throws WbdException
	{
		// For now, we'll render it what the designer will see.
		this.renderForDesigner(generator, instance, ud, rh, myForm, sectionId, fieldId);
	}


	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh,
			WbdForm form, String sectionId, String fieldId) throws WbdException
	{
		WbdWidget w = WbdFormWidget.findTheFormWidgetInstance(instance);
		String elementId = WbdFormWidget.htmlElementIdForField(w, sectionId, fieldId);

		rh.append("<select id=\"" +
				XData.htmlString(elementId) +
				"\" onmousedown='return true;' class=\"ttqSelect\">\n");
		for (Option option : getOptions()) {
			rh.append("<option value=\"" +
					XData.htmlString(option.getValue()) +
					"\">" +
					XData.htmlString(option.getLabel()) +
					"</option>\n");
		}
		rh.append("</select>");
	}

}
