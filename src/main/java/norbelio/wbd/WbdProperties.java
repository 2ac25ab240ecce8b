package norbelio.wbd;

import java.io.PrintWriter;

/**
 * The properties of a widget, as far as saving them is concerned.
 * 
 * @see WbdPropertyList
 */
public interface WbdProperties {

	/**
	 * Write the properties of one cell (or of the widget itself when index is null) that are
	 * to be saved, each as an element named after the property, one per line.
	 * 
	 * @param pw
	 * @param indent - the nesting level of the elements.
	 * @param index - the cell, or null.
	 */
	void writeProperties(PrintWriter pw, int indent, WbdChildIndex index);
}
