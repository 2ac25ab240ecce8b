package norbelio.repository;

/*
 * Stand-in for the platform's repository module: the runtime environment of this server.
 * Everything comes from one settings file, <wbd.home>/norbelio.properties, whose
 * directories are relative to the wbd.home system property (default "target/wbd-home").
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.norbelio.filemap.IFileGroupAdaptor;
import com.norbelio.xdata.XD;
import com.norbelio.xdata.XDException;
import com.norbelio.xdata.XSelector;

/**
 * Static access to the directories, file groups and data dictionary of the runtime.
 */
public final class NorbeLio
{
	static Logger logger = LoggerFactory.getLogger(NorbeLio.class);

	private static final String SETTINGS_FILENAME = "norbelio.properties";

	private static File home;
	private static Properties settings;
	private static XD dataDictionary;

	private NorbeLio()
	{
	}

	private static synchronized Properties settings()
	{
		if (settings == null) {
			home = new File(System.getProperty("wbd.home", "target/wbd-home")).getAbsoluteFile();
			Properties p = new Properties();
			File file = new File(home, SETTINGS_FILENAME);
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				logger.error("Cannot read " + file + ": " + e);
			}
			settings = p;
		}
		return settings;
	}

	private static String setting(String name)
	{
		String value = settings().getProperty(name);
		if (value == null) {
			throw new IllegalStateException("Missing setting '" + name + "' in " + new File(home, SETTINGS_FILENAME));
		}
		return value.trim();
	}

	/**
	 * The directory a setting names, relative to wbd.home, created when missing.
	 */
	private static File directory(String name)
	{
		String relativePath = setting(name);
		File dir = new File(home, relativePath);
		dir.mkdirs();
		return dir;
	}

	/**
	 * The folder of web design projects, ending with a separator.
	 */
	public static String getWebdesignProjectsDir()
	{
		return directory("webdesignProjectsDir").getPath() + File.separator;
	}

	/**
	 * The folder of extension projects, ending with a separator.
	 */
	public static String getExtensionProjectsDir()
	{
		return directory("extensionProjectsDir").getPath() + File.separator;
	}

	/**
	 * The servlet container's webapps directory, without a trailing separator.
	 */
	public static String getWebappsDir()
	{
		return directory("webappsDir").getPath();
	}

	/**
	 * The development root holding the layers (<layer>/src), without a trailing separator.
	 */
	public static String getDevelDir()
	{
		return directory("develDir").getPath();
	}

	/**
	 * The name of the web app (its context path without the slash).
	 */
	public static String getWebapp()
	{
		return setting("webapp");
	}

	public static NorbeLioMode getMode()
	{
		return NorbeLioMode.valueOf(setting("mode"));
	}

	/**
	 * Forget the settings and the data dictionary; they are read again when next used.
	 */
	public static synchronized void flushCache()
	{
		settings = null;
		dataDictionary = null;
	}

	public static TWebapp getCurrentWebapp() throws RepositoryException
	{
		return new TWebapp(new TProject(directory("configDir")));
	}

	/**
	 * A named group of files: the directory named by the setting fileGroup.<groupName>.
	 */
	public static IFileGroupAdaptor getFileGroup(String groupName) throws IOException
	{
		String dir = settings().getProperty("fileGroup." + groupName);
		if (dir == null) {
			throw new IOException("Unknown file group " + groupName);
		}
		return new DirectoryFileGroup(new File(home, dir.trim()));
	}

	/**
	 * Look an entity up in the data dictionary (the file named by the setting dataDictionary,
	 * in the config directory).
	 *
	 * @param type			the kind of entity, e.g. "D" for a table or "V" for a view
	 * @param database		the database name
	 * @param entityName	the entity name
	 * @return the entity, or null when the dictionary has no such entity
	 */
	public static DDEntity findEntity(String type, String database, String entityName) throws RepositoryException
	{
		try {
			for (XSelector db : dataDictionary().foreach("./database")) {
				if (!db.getString("@name").equals(database)) {
					continue;
				}
				for (XSelector entity : db.foreach("./entity")) {
					if (entity.getString("@name").equals(entityName) && entity.getString("@type").equals(type)) {
						List<DDAttribute> attributes = new ArrayList<DDAttribute>();
						for (XSelector attribute : entity.foreach("./attribute")) {
							Map<String, String> properties = new LinkedHashMap<String, String>();
							for (XSelector property : attribute.foreach("./*")) {
								properties.put(property.currentName(), property.getString("."));
							}
							attributes.add(new DDAttribute(attribute.getString("@name"), properties));
						}
						return new DDEntity(attributes);
					}
				}
			}
			return null;
		} catch (XDException e) {
			throw new RepositoryException("Cannot read the data dictionary: " + e.getMessage());
		}
	}

	private static synchronized XD dataDictionary() throws RepositoryException
	{
		if (dataDictionary == null) {
			File file = new File(directory("configDir"), setting("dataDictionary"));
			try (InputStream in = new FileInputStream(file)) {
				dataDictionary = new XD(in);
			} catch (IOException | XDException e) {
				throw new RepositoryException("Cannot read data dictionary " + file + ": " + e.getMessage());
			}
		}
		return dataDictionary;
	}

	/**
	 * A file group that is one directory.
	 */
	private static class DirectoryFileGroup implements IFileGroupAdaptor
	{
		private final File dir;

		DirectoryFileGroup(File dir)
		{
			this.dir = dir;
		}

		public String fileDescription(String relativePath)
		{
			return new File(dir, relativePath).getPath();
		}

		public boolean isFile(String relativePath)
		{
			return new File(dir, relativePath).isFile();
		}

		public InputStream openForReading(String relativePath) throws IOException
		{
			return new FileInputStream(new File(dir, relativePath));
		}
	}
}
