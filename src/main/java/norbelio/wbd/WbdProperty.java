package norbelio.wbd;

/**
 * A property of a widget (or of one cell of a container widget, when it has an index).
 * Each subclass knows how to show itself in the designer's property sheet. The value is
 * saved in the widget's XML file unless saveToFile has been turned off.
 * 
 * @see WbdPropertyList
 */
public abstract class WbdProperty {

	/**
	 * Whether the designer shows a property.
	 */
	public static enum DisplayMode {
		/** Always shown. */
		DISPLAY,
		/** Never shown. */
		HIDE,
		/** Shown only when the user has turned on debug properties in the preferences. */
		DEBUG_ONLY
	}

	private String name;
	private WbdChildIndex index;
	private String label;
	private String value;
	private boolean editable = true;
	private DisplayMode displayMode = DisplayMode.DISPLAY;
	private boolean saveToFile = true;

	/**
	 * @param name - the name of the property, also its element name in the widget's XML.
	 * @param index - the cell the property belongs to, or null for a property of the widget.
	 * @param label - the label shown in the designer.
	 * @param value - the initial value.
	 */
	public WbdProperty(String name, WbdChildIndex index, String label, String value) {
		this.name = name;
		this.index = index;
		this.label = label;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public WbdChildIndex getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * A property that is not editable is shown read-only.
	 */
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	/**
	 * False means the property is not written to the widget's XML file.
	 */
	public boolean isSaveToFile() {
		return saveToFile;
	}

	public void setSaveToFile(boolean saveToFile) {
		this.saveToFile = saveToFile;
	}

	/**
	 * Render the property as a row of the designer's property sheet.
	 * 
	 * @param rh
	 * @param location - the widget's id within the page, sent back by the designer when the
	 * 		value is changed.
	 * @param readOnly - show the value without any way to change it.
	 */
	public abstract void render(WbdRenderHelper rh, String location, boolean readOnly);

	/**
	 * A new property of the same kind, with the same name, index, label and value.
	 */
	public abstract WbdProperty cloneIt();

	/**
	 * Tell the callback about any widget or navpoint this property refers to. Most properties
	 * refer to none.
	 * 
	 * @param widgetContainingProperty - passed to the callback as the referring object.
	 * @param callback
	 */
	public void findReferences(WbdWidget widgetContainingProperty, FindReferenceCallback callback) {
	}
}
