package norbelio.wbd;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility for passing information about editable snippets to the widgets.
 */
public class WbdEditableSnippet {
	
	private String name;
	private List<String> themes = new ArrayList<String>();

	public WbdEditableSnippet(String name) {
		this.name = name;
	}

	protected void addTheme(String theme) {
		themes.add(theme);
	}
	
	public String getName() {
		return name;
	}
	
	public Iterable<String> getThemes() {
		return themes;
	}
}
