package norbelio.wbd;

/**
 * The slot of a child widget, or of a cell property, inside a container widget. For example
 * "0" for the single cell of a zone, the insertion point name in rich text, or "textblock-2".
 * An index whose string is "" means no index at all (the widget itself).
 */
public class WbdChildIndex {

	private String indexStr;

	public WbdChildIndex(String indexStr) {
		this.indexStr = (indexStr == null) ? "" : indexStr;
	}

	public String getIndexStr() {
		return indexStr;
	}

	/**
	 * Two indexes are equal when their strings are, so a new instance finds a stored child.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof WbdChildIndex) && ((WbdChildIndex) obj).indexStr.equals(indexStr);
	}

	@Override
	public int hashCode() {
		return indexStr.hashCode();
	}

	@Override
	public String toString() {
		return indexStr;
	}
}
