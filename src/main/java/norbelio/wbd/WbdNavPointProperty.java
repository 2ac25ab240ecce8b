/*
 * Property holding a navpoint id. render looks the id up across loaded projects and shows the
 * navpoint's label or a status text, either as plain text or as a link that calls
 * TtPane_layout.selectNavpointProperty. findReferences reports each non-empty id as a navpoint
 * reference.
 */
package norbelio.wbd;

import com.dinaa.data.XData;

public class WbdNavPointProperty extends WbdProperty {
	
	public WbdNavPointProperty(final String name, final WbdChildIndex index, final String label, final String value) {
		super(name, index, label, value);
    }
	
	@Override
	public void render(final WbdRenderHelper rh, final String location, final boolean readonly) {
		String name = getName();
		String label = getLabel();
		String value = getValue();
		if (value == null) {
			value = "";
		}

		try {
			// desc stays "none" for an empty value. Otherwise it becomes "Unknown navpoint" when
			// no loaded project has the id, "Disabled navpoint" when the navpoint is temporarily
			// disabled, and the navpoint's label in every other case.
			String desc = "none";
			// Normal fixed navpoint
			if (value != null && !value.equals("")) {
				Navpoint np = WbdCache.findNavpointInAnyLoadedProject(value, false);
				if (np == null) {
					desc = "Unknown navpoint";
				}
				else {
					if (np.isTemporarilyDisabled()) {
						desc = "Disabled navpoint";
					}
					else {
						desc = np.getLabel();
					}
				}
			}

			// Display the results
			if (readonly) {
				rh.renderPropertyRow(label, "&nbsp;" + XData.htmlString(desc));
				return;
			}
			String html = "";
			// The value goes through jsStringContent because it sits in a single-quoted JavaScript
			// argument inside a double-quoted onclick attribute.
			html += "<a href=\"#\" class=\"designer-property-link\" onclick=\"return TtPane_layout.selectNavpointProperty(this, '" + location + "','" + name + "','" + jsStringContent(value) + "');\">";
			html += XData.htmlString(desc);
			html += "</a>";
			rh.renderPropertyRow(label, html);
		}
		catch(Exception ex) {
			// A failure during lookup or rendering is printed to standard error instead of being
			// thrown, and the property row is then skipped.
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Encode a value for use inside a quoted JavaScript string within an HTML attribute.
	 */
	private static String jsStringContent(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	public WbdProperty cloneIt() {
		WbdProperty property = new WbdNavPointProperty(getName(), getIndex(), getLabel(), getValue());
		return property;
	}


	@Override
	public void findReferences(WbdWidget widgetContainingProperty, FindReferenceCallback callback) {
		String value = getValue();
		if (value != null && !value.equals("")) {
			callback.referencesNavpoint(widgetContainingProperty, value);
		}
	}

}
