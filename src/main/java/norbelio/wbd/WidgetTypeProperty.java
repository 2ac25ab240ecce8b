package norbelio.wbd;

/**
 * A designer page property holding the fully qualified name of the widget being edited. It
 * is shown read-only, with the widget's controller.
 */
public class WidgetTypeProperty extends WbdProperty {

	private DesignerHelper helper;

	public WidgetTypeProperty(String name, DesignerHelper helper) {
		super(name, null, "Widget", "");
		this.helper = helper;
	}

	@Override
	public void render(WbdRenderHelper rh, String location, boolean readOnly) {
		String value = getValue();
		String html = "&nbsp;" + rh.escapeHtml(value == null ? "" : value);
		WbdWidget widget = helper.getCurrentWidget();
		if (widget != null && widget.getController() != null) {
			html += " (" + rh.escapeHtml(widget.getController().getClass().getSimpleName()) + ")";
		}
		rh.renderPropertyRow(getLabel(), html);
	}

	@Override
	public WidgetTypeProperty cloneIt() {
		WidgetTypeProperty property = new WidgetTypeProperty(getName(), helper);
		property.setValue(getValue());
		return property;
	}
}
