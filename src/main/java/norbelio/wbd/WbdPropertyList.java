package norbelio.wbd;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import com.dinaa.data.XData;

/**
 * The properties of a widget (or of a designer page), in the order they were defined. A
 * property is identified by its name and index.
 */
public class WbdPropertyList implements WbdProperties {

	private List<WbdProperty> properties = new ArrayList<WbdProperty>();

	public WbdPropertyList() {
	}

	/**
	 * Add a property. A property already defined with the same name and index is replaced,
	 * keeping its place in the list.
	 */
	public void defineProperty(WbdProperty property) {
		for (int i = 0; i < properties.size(); i++) {
			WbdProperty p = properties.get(i);
			if (matches(p, property.getName(), property.getIndex())) {
				properties.set(i, property);
				return;
			}
		}
		properties.add(property);
	}

	/**
	 * @return the property, or null if there is none with this name and index.
	 */
	public WbdProperty getPropertyObject(String name, WbdChildIndex index) {
		for (WbdProperty p : properties) {
			if (matches(p, name, index)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The same as getPropertyObject.
	 */
	public WbdProperty getProperty(String name, WbdChildIndex index) {
		return getPropertyObject(name, index);
	}

	/**
	 * @return the value of the property, or null if there is no such property.
	 */
	public String getPropertyValue(String name, WbdChildIndex index) {
		WbdProperty p = getPropertyObject(name, index);
		return (p == null) ? null : p.getValue();
	}

	/**
	 * All the properties, of the widget and of its cells.
	 */
	public Iterable<WbdProperty> getProperties() {
		return properties;
	}

	public void writeProperties(PrintWriter pw, int indent, WbdChildIndex index) {
		String pad = WbdWidgetController.indentStr(indent);
		for (WbdProperty p : properties) {
			if (!p.isSaveToFile() || !sameIndex(p.getIndex(), index)) {
				continue;
			}
			String value = p.getValue();
			pw.println(pad + "<" + p.getName() + ">" + XData.xmlFmt(value == null ? "" : value) + "</" + p.getName() + ">");
		}
	}

	private static boolean matches(WbdProperty p, String name, WbdChildIndex index) {
		return p.getName().equals(name) && sameIndex(p.getIndex(), index);
	}

	/**
	 * A null index and an index whose string is "" both mean the widget itself.
	 */
	private static boolean sameIndex(WbdChildIndex i1, WbdChildIndex i2) {
		String s1 = (i1 == null) ? "" : i1.getIndexStr();
		String s2 = (i2 == null) ? "" : i2.getIndexStr();
		return s1.equals(s2);
	}
}
