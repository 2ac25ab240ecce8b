package norbelio.wbd;

/**
 * Size hints of a widget, used to lay out the responsive animator page
 * (see WbdWidgetController.renderForAnimatorPage).
 */
public class WbdSizeInfo {

	/**
	 * How far a width or height can be trusted.
	 */
	public static enum Reliability { RELIABLE, UNRELIABLE, UNKNOWN };

	private int minWidth;
	private int maxWidth;
	private int minHeight;
	private int maxHeight;
	private Reliability widthReliability;
	private Reliability heightReliability;

	private WbdSizeInfo(int width, int height, Reliability reliability) {
		this.minWidth = width;
		this.maxWidth = width;
		this.minHeight = height;
		this.maxHeight = height;
		this.widthReliability = reliability;
		this.heightReliability = reliability;
	}

	/**
	 * Nothing is known about the size.
	 */
	public static WbdSizeInfo unknownSizeInfo() {
		return new WbdSizeInfo(0, 0, Reliability.UNKNOWN);
	}

	/**
	 * The widget is always exactly this size.
	 */
	public static WbdSizeInfo reliableSizeInfo(int width, int height) {
		return new WbdSizeInfo(width, height, Reliability.RELIABLE);
	}

	/**
	 * The size is only a suggestion.
	 */
	public static WbdSizeInfo unreliableSizeInfo(int width, int height) {
		return new WbdSizeInfo(width, height, Reliability.UNRELIABLE);
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public Reliability getWidthReliability() {
		return widthReliability;
	}

	public Reliability getHeightReliability() {
		return heightReliability;
	}

	/**
	 * True if the animator page may show the widget's preview HTML instead of a placeholder.
	 * None of the factories above allow it.
	 */
	public boolean useLiveHtml() {
		return false;
	}
}
