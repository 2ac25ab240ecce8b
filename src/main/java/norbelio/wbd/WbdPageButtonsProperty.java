/*
 * Property whose rendering ignores its value and the readonly flag and emits a full-width row
 * holding one empty 2px-high table cell.
 */
package norbelio.wbd;

public class WbdPageButtonsProperty extends WbdProperty {
	
	public WbdPageButtonsProperty(final String name, final String label, final String stringValue) {
		// Passes null as the index, which is why cloneIt has no index to copy.
		super(name, null, label, stringValue);
    }

	@Override
	public WbdProperty cloneIt() {
		WbdProperty property = new WbdPageButtonsProperty(getName(), getLabel(), getValue());
		return property;
	}

	@Override
	public void render(final WbdRenderHelper rh, final String location, final boolean readonly) {
		StringBuffer html = new StringBuffer();
		html.append("<table cellspacing='0' cellpadding='0' width='100%'>\n");
		html.append(" <tr>\n");
		html.append("  <td style='height:2px'></td>\n");
		html.append(" </tr>\n");
		html.append("</table>\n");
		rh.renderPropertyFullRow(html.toString());
	}
	
}
