package norbelio.wbd;

import com.dinaa.xpc.XpcSecurity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import norbelio.repository.NorbeLio;
import norbelio.repository.RepositoryException;
import norbelio.repository.TProject;

/**
 * The designer preferences of one user. They are kept as a properties file, named
 * after the user, in the "designer.preferences" folder of the top layer's config
 * directory.
 */
public class UserPreferences
{
	private static final String PREFERENCES_SUBDIR = "designer.preferences";
	private static final int MAX_RECENT_WIDGETS = 10;

	/**
	 * The colours used to draw the grid lines and cells in the layout editor.
	 * Both vary with the nesting depth of the widget, so nested widgets can be
	 * told apart.
	 */
	public enum ColorScheme {
		STANDARD(new String[] { "#8fa9d6", "#d6a98f", "#8fd6a9" }, new String[] { "#f3f6fb", "#fbf6f3", "#f3fbf6" }),
		GREY(new String[] { "#a0a0a0", "#c8c8c8" }, new String[] { "#f6f6f6", "#ececec" });

		private String[] lineColors;
		private String[] cellColors;

		private ColorScheme(String[] lineColors, String[] cellColors) {
			this.lineColors = lineColors;
			this.cellColors = cellColors;
		}

		public String getLineColor(int depth) {
			return lineColors[Math.abs(depth) % lineColors.length];
		}

		public String getCellColor(int depth) {
			return cellColors[Math.abs(depth) % cellColors.length];
		}
	}

	private File file;
	private Properties values = new Properties();
	private boolean changed = false;

	/**
	 * Load the preferences of the user with these credentials (none yet gives the defaults).
	 */
	public UserPreferences(XpcSecurity credentials) throws RepositoryException
	{
		TProject layer = NorbeLio.getCurrentWebapp().getTopLayer();
		String directory = layer.configDirectory(PREFERENCES_SUBDIR, true);
		file = new File(directory, credentials.getUserName() + ".properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				throw new RepositoryException("Cannot read user preferences " + file + ": " + e);
			}
		}
	}

	/**
	 * Write the preferences to disk if they have changed since they were loaded or last saved.
	 */
	public void saveIfChanged() throws WbdException
	{
		if (!changed) {
			return;
		}
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, "Designer preferences");
			changed = false;
		} catch (IOException e) {
			throw new WbdException("Cannot save user preferences " + file + ": " + e);
		}
	}

	private void set(String name, String value)
	{
		if (!value.equals(values.getProperty(name))) {
			values.setProperty(name, value);
			changed = true;
		}
	}

	private List<String> getList(String name)
	{
		List<String> list = new ArrayList<String>();
		for (String item : values.getProperty(name, "").split(",")) {
			if (!item.equals("")) {
				list.add(item);
			}
		}
		return list;
	}

	private boolean getFlag(String name)
	{
		return "true".equals(values.getProperty(name));
	}

	/**
	 * Remember a widget the user has opened, most recent first.
	 */
	public void addRecentWidget(String fullPath)
	{
		List<String> recent = getList("recentWidgets");
		recent.remove(fullPath);
		recent.add(0, fullPath);
		while (recent.size() > MAX_RECENT_WIDGETS) {
			recent.remove(recent.size() - 1);
		}
		set("recentWidgets", String.join(",", recent));
	}

	public Iterable<String> getRecentWidgets()
	{
		return getList("recentWidgets");
	}

	public String getCurrentProject()
	{
		return values.getProperty("currentProject", "");
	}

	public void setCurrentProject(String projectName)
	{
		set("currentProject", projectName);
	}

	public void addFavorite(String fullyQualifiedWidgetName)
	{
		List<String> favorites = getList("favorites");
		if (!favorites.contains(fullyQualifiedWidgetName)) {
			favorites.add(fullyQualifiedWidgetName);
			set("favorites", String.join(",", favorites));
		}
	}

	public void removeFavorite(String fullyQualifiedWidgetName)
	{
		List<String> favorites = getList("favorites");
		favorites.remove(fullyQualifiedWidgetName);
		set("favorites", String.join(",", favorites));
	}

	/**
	 * The user's favorite widgets, as found in the generator's project, sorted.
	 * Names that are no longer found are skipped.
	 */
	public List<WbdWidget> getFavorites(WbdGenerator generator) throws WbdException
	{
		List<WbdWidget> list = new ArrayList<WbdWidget>();
		for (String name : getList("favorites")) {
			WbdWidget widget = generator.getProject().findWidget(generator, name);
			if (widget != null) {
				list.add(widget);
			}
		}
		Collections.sort(list);
		return list;
	}

	public boolean isShowClipboardAsList()
	{
		return getFlag("showClipboardAsList");
	}

	public boolean isShowFavoritesAsList()
	{
		return getFlag("showFavoritesAsList");
	}

	public boolean preV8LayoutEditing()
	{
		return getFlag("preV8LayoutEditing");
	}

	public boolean showDebugProperties()
	{
		return getFlag("showDebugProperties");
	}

	public int getGridLineWidth()
	{
		return Integer.parseInt(values.getProperty("gridLineWidth", "1"));
	}

	public ColorScheme getCurrentColorScheme()
	{
		return ColorScheme.valueOf(values.getProperty("colorScheme", ColorScheme.STANDARD.name()));
	}
}
