package norbelio.wbd;

import java.io.File;
import java.util.TreeSet;

/**
 * A property naming one of the snippet files of a widget. The designer offers the snippet
 * files of the widget's primitive widget whose names start with the prefix and end with the
 * suffix. The value is the file name without the suffix.
 */
public class WbdSnippetProperty extends WbdProperty {

	private WbdWidget instance;
	private String prefix;
	private String suffix;

	/**
	 * @param name
	 * @param index
	 * @param label
	 * @param value - the snippet name, without the suffix.
	 * @param instance - the widget whose snippet files are offered.
	 * @param prefix - the start of the file names offered, or null for any.
	 * @param suffix - the end of the file names offered, e.g. ".html", or null for any.
	 */
	public WbdSnippetProperty(String name, WbdChildIndex index, String label, String value, WbdWidget instance, String prefix, String suffix) {
		super(name, index, label, value);
		this.instance = instance;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	@Override
	public void render(WbdRenderHelper rh, String location, boolean readOnly) {
		String value = getValue();
		if (value == null)
			value = "";
		TreeSet<String> names = (readOnly || !isEditable()) ? new TreeSet<String>() : snippetNames();
		if (names.isEmpty()) {
			// Nothing to choose from: show it as a string property
			WbdStringProperty p = new WbdStringProperty(getName(), getIndex(), getLabel(), value);
			p.setEditable(isEditable());
			p.render(rh, location, readOnly);
			return;
		}
		if (!value.equals(""))
			names.add(value);
		StringBuffer html = new StringBuffer("<select class=\"ui-widget-content ui-corner-all designer-savable-property\" "
				+ "name=\"" + getName() + "\" location=\"" + location + "\">");
		html.append("<option value=\"\"></option>");
		for (String n : names) {
			String htmlName = rh.escapeHtml(n);
			html.append("<option value=\"" + htmlName + "\"" + (n.equals(value) ? " selected=\"selected\"" : "") + ">" + htmlName + "</option>");
		}
		html.append("</select>");
		rh.renderPropertyRow(getLabel(), html.toString());
	}

	/**
	 * The names of the matching snippet files in the primitive widget's directory, without the
	 * suffix. Empty if the directory cannot be found.
	 */
	private TreeSet<String> snippetNames() {
		TreeSet<String> names = new TreeSet<String>();
		String[] files;
		try {
			WbdGenerator generator = new WbdGenerator(new VersionSelector_latest(), WbdGenerator.GenerationMode.DESIGN, instance.getProject());
			files = new File(instance.findPrimitiveWidget(generator).getWidgetVersionDirectory()).list();
		} catch (Exception e) {
			return names;
		}
		for (String f : (files == null) ? new String[0] : files) {
			if ((prefix == null || f.startsWith(prefix)) && (suffix == null || f.endsWith(suffix))) {
				names.add(suffix == null ? f : f.substring(0, f.length() - suffix.length()));
			}
		}
		return names;
	}

	@Override
	public WbdSnippetProperty cloneIt() {
		return new WbdSnippetProperty(getName(), getIndex(), getLabel(), getValue(), instance, prefix, suffix);
	}
}
