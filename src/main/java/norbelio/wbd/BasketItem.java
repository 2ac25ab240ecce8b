package norbelio.wbd;

/**
 * A widget in the designer's basket (clipboard), waiting to be placed somewhere else.
 */
public class BasketItem {

	private String location;
	private WbdWidget widget;

	/**
	 * @param generator
	 * @param location		The designer location of the item, "basket_" + the widget's name.
	 * @param widget		The (detached) widget.
	 */
	public BasketItem(WbdGenerator generator, String location, WbdWidget widget) {
		this.location = location;
		this.widget = widget;
	}

	public String getLocation() {
		return location;
	}

	public WbdWidget getWidget() {
		return widget;
	}

	/**
	 * The URL of the widget's toolbox icon.
	 */
	public String getIcon(WbdGenerator generator) throws WbdException {
		return widget.getController().toolboxIcon(generator, widget);
	}

	/**
	 * The controller's label for the widget (or its short name), followed by the widget's path
	 * when longForm is set.
	 */
	public String getLabel(WbdGenerator generator, boolean longForm) throws WbdException {
		String label = widget.getController().getLabel(widget);
		if (label == null || label.equals("")) {
			label = widget.getShortName();
		}
		return longForm ? label + " (" + widget.fullPath() + ")" : label;
	}
}
