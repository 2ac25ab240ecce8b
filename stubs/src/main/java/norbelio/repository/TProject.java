package norbelio.repository;

/*
 * Stand-in for the platform's repository module: a project layer with its config directory.
 */

import java.io.File;

/**
 * A project layer of the web app.
 */
public class TProject
{
	private final File configDir;

	TProject(File configDir)
	{
		this.configDir = configDir;
	}

	/**
	 * The absolute path of a sub-directory of this layer's config directory, without a
	 * trailing separator.
	 *
	 * @param subdirectory	e.g. "questions/types"
	 * @param create		create the directory when it does not exist
	 */
	public String configDirectory(String subdirectory, boolean create) throws RepositoryException
	{
		File dir = new File(configDir, subdirectory);
		if (create && !dir.isDirectory() && !dir.mkdirs()) {
			throw new RepositoryException("Cannot create config directory " + dir);
		}
		return dir.getAbsolutePath();
	}
}
