package norbelio.wbd;

/**
 * Each instance of a widget can uniquely be identified
 * using a string of the form:
 * 
 * 		prefix!rootWidgetName@nestedWidgetId[index]#propertyName
 * 
 * where only the fully qualified name of the root widget is required.
 * The prefix (e.g. "_below" or "_replace") comes before a "!",
 * the ID of a widget nested within the root widget follows a "@".
 * 
 * If a widget has multiple child instances (i.e. it is in a loop
 * of ViewTags) then it can have a [n] which identifies
 * the n-th instance of the widget.
 */
public class WidgetId {

	private String prefix = "";
	private String fullyQualifiedWidgetNameOfRoot; // Name of top-most widget of the instance
	private String nestedWidgetId = ""; // ID within top-most widget
	private WbdChildIndex index = new WbdChildIndex(""); // Index if in a loop.
	private String propertyName = "";
	
	/**
	 * Parts are removed in a fixed order: prefix up to the first "!", property after the first
	 * "#", index after the first "[", then nested ID after the first "@". Example:
	 * "_below!a.b.c@x[2]#src" gives prefix "_below", property "src", index "2", nested "x" and
	 * root "a.b.c". A null path throws WbdException.
	 */
	public WidgetId(String path) throws WbdException {

		if (path == null) {
			throw new WbdException("path parameter is null");
		}
		int pos;
		
		// If there is a prefix (e.g. "_below!" or "_replace") remove it.
		pos = path.indexOf("!");
		if (pos >= 0) {
			prefix = path.substring(0, pos);
			path = path.substring(pos + 1);
		}
		
		// If the property name is included (e.g. #src), remove it.
		pos = path.indexOf("#");
		if (pos >= 0) {
			propertyName = path.substring(pos + 1);
			path = path.substring(0, pos);
		}
		
		// If the index is included (e.g. [3]), split it into the index and the main segment
		pos = path.indexOf("[");
		// A "[" at position 0 is not taken as an index, and the closing "]" is optional.
		if (pos > 0) {
			String newIndex = path.substring(pos + 1);
			path = path.substring(0, pos).trim();
			if (newIndex.endsWith("]")) {
				newIndex = newIndex.substring(0, newIndex.length() - 1);
			}	
			index = new WbdChildIndex(newIndex);
		}
		
		// If there is a path within the root widget, are seperate it
		pos = path.indexOf("@");
		if (pos >= 0) {
			nestedWidgetId = path.substring(pos + 1);
			path = path.substring(0, pos);
		}
	
		// The first segment is the full name of the root widget.
		fullyQualifiedWidgetNameOfRoot = path;
	}


	/**
	 * Prefix, index and property keep their empty defaults.
	 */
	public WidgetId(WbdWidget instance) {

		if (instance.isRoot()) {
			// The current widget is the root of the instance
			fullyQualifiedWidgetNameOfRoot = instance.getFullyQualifiedName();

		} else {
			// This is not the root of the instance, but a descendant. Work out the root and the widget's ID within that root.
			fullyQualifiedWidgetNameOfRoot = instance.getRoot().getFullyQualifiedName();
			nestedWidgetId = instance.getIdWithinRootWidget();
		}
	}


	public String getPrefix() {
		return prefix;
	}
	
	public String getPropertyName() {
		return propertyName;
	}
	

	public String getFullyQualifiedNameOfRoot() {
		return fullyQualifiedWidgetNameOfRoot;
	}

	public WbdChildIndex getIndex() {
		return index;
	}

	public String getNestedWidgetName() {
		return nestedWidgetId;
	}


	/**
	 * Empty parts are omitted, and parts are written in the order the string constructor parses
	 * them, so the output can be parsed back.
	 */
	public String fullPath() {

		String path = "";
		if (!prefix.equals("")) {
			path = prefix + "!";
		}
		path += fullyQualifiedWidgetNameOfRoot;
		if (!nestedWidgetId.equals("")) {
			path += "@" + nestedWidgetId;
		}
		if (!index.getIndexStr().equals("")) {
			path +=  "[" + index.getIndexStr() + "]" ;
		}
		if (!propertyName.equals("")) {
			path +=  "#" + propertyName;
		}
		return path; 
	}

	
	/**
	 * Null values are stored as "" so the equals checks in fullPath never see null.
	 */
	public void setPrefix(String prefix) {
		this.prefix = (prefix == null) ? "" : prefix;
	}

	
	public void setFullyQualifiedRootWidgetName(String name) {
		this.fullyQualifiedWidgetNameOfRoot = (name == null) ? "" : name; 
	}

	
	public void setNestedWidgetId(String nestedWidgetId) {
		this.nestedWidgetId = (nestedWidgetId == null) ? "": nestedWidgetId;
	}


	public void setIndex(WbdChildIndex newIndex) {
		if (newIndex == null) {
			newIndex = new WbdChildIndex("");
		}
		index = newIndex;
	}
	
	
	public void setPropertyName(String propertyName) {
		this.propertyName = (propertyName == null) ? "": propertyName;
	}
	
	@Override
	public String toString() {
		return fullPath();
	}

}
