package norbelio.wbd;

import com.dinaa.data.XData;

/**
 * Property holding the id of another widget. render shows the id as a link that calls
 * TtTree.selectNode for that widget's tree node, findReferences reports the id as a widget
 * reference, and getDisplayMode hides the row when the value is null or a toolbox. id.
 */
public class WbdLinkWidgetProperty extends WbdProperty {
	
	public WbdLinkWidgetProperty(final String name, final WbdChildIndex index, final String label, final String stringValue) {
		super(name, index, label, stringValue);
    }

	@Override
	public WbdLinkWidgetProperty cloneIt() {
		WbdLinkWidgetProperty property = new WbdLinkWidgetProperty(getName(), getIndex(), getLabel(), getValue());
		return property;
	}

	@Override
	public void render(final WbdRenderHelper buf, final String location, final boolean readonly) {
		String label = getLabel();
		String linkedWidgetId = getValue();
		if (linkedWidgetId == null) {
			linkedWidgetId = "-";
		}

		String html = "";
		// Ids starting with "toolbox." or "common." are shown as plain escaped text. Any other id,
		// including the "-" placeholder used for null, becomes a link.
		if (linkedWidgetId.startsWith("toolbox.") || linkedWidgetId.startsWith("common.")) {
			html += XData.htmlString(linkedWidgetId);
		} else {
			// The node id is "widget/" plus the id. It is quoted for the JavaScript string and
			// then HTML-escaped, because it sits inside the onclick attribute.
			String nodeId = XData.htmlString(XData.quotedString("widget/" + linkedWidgetId));
			html += "<a href=\"#\" class=\"designer-property-link\" onclick=\"return TtTree.selectNode('" + nodeId + "', null);\">";
			html += XData.htmlString(linkedWidgetId);
			html += "</a>";
		}
		buf.renderPropertyRow(label, html);
	}
	@Override
	public void findReferences(WbdWidget widgetContainingProperty, FindReferenceCallback callback) {
		String value = getValue();
		// Null and empty values report nothing to the callback. Any other value, including
		// toolbox. and common. ids, is reported.
		if (value == null || value.equals("")) {
			return;
		}
		callback.referencesWidget(widgetContainingProperty, value);
	}
	@Override
	public DisplayMode getDisplayMode() {
		// Hide this property if it is not set or starts with toolbox., as it is then not linked to a widget.
		String value = getValue();
		// An empty string or a "common." id still returns DISPLAY, so only null and "toolbox."
		// values are hidden.
		if (value == null || value.startsWith("toolbox.")) {
			return DisplayMode.HIDE;
		}
		return DisplayMode.DISPLAY;
	}
}
