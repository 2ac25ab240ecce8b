package norbelio.wbd;

/**
 * Show how you can sort widgets into a list, based on a label implemented in the target language.
 * This will usually need widget.getController().getLabel(widget)
 */
public class WidgetLabelSorter implements Comparable<WidgetLabelSorter> {
	
	private WbdWidget widget;
	private String label;

	public WidgetLabelSorter(WbdWidget widget) throws WbdException {
		this.widget = widget;
		// The label is read once here, so later label changes do not affect ordering. Comparison
		// is case-sensitive.
		this.label = widget.getController().getLabel(widget);
	}
	
	@Override
	public int compareTo(WidgetLabelSorter o) {
		return label.compareTo(o.label);
	}

	public WbdWidget getWidget() {
		return widget;
	}
}
