package norbelio.wbd;

import java.io.File;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One widget and its versions, keyed by version folder name.
 */
public class WbdWidgetDirectory  {
	static Logger logger = LoggerFactory.getLogger(WbdWidgetDirectory.class);
	
	
	/** This file contains properties describing the widget */
	protected static final String INDEX_FILENAME = "index.properties";

	
	private String name;
	private String fullpath;
	private HashMap<String,WbdWidgetVersionDirectory> versions = new HashMap<String,WbdWidgetVersionDirectory>();
	private File widgetDir;
	
	

	/**
	 * This constructor populates all the versions of a widget.
	 * @param packageName
	 * @param widgetName
	 * @param widgetDir A folder in which each subfolder is a version
	 * for the widget.
	 */
	protected WbdWidgetDirectory(String packageName, String widgetName, File widgetDir) {
		this.fullpath = packageName + "." + widgetName;
		this.name = widgetName;
		this.widgetDir = widgetDir;
		System.out.println("+++> " + fullpath);
		// widgetDir must be a readable directory. Otherwise listFiles returns null and this loop
		// throws NullPointerException.
		for(File versionDir : widgetDir.listFiles()) {

			if(!versionDir.isDirectory())
				continue;
			
			// See if it has an index
			String indexPath = versionDir.getAbsolutePath() + File.separator + INDEX_FILENAME;
			File indexFile = new File(indexPath);
			// Only subfolders holding an index.properties file count as versions. Other entries
			// are skipped without notice.
			if(!indexFile.isFile())
				continue;
			
			// It is a valid version. Remember it.
			try {
				// The folder name is the version id. A version whose constructor throws is
				// reported and left out.
				String versionId = versionDir.getName();
				WbdWidgetVersionDirectory version = new WbdWidgetVersionDirectory(this, versionId);
				versions.put(versionId, version);
			} catch(Exception e) {
				logger.error("Skipping version " + versionDir.getAbsolutePath(), e);
			}
		}
	}
	
	
	public String getName() {
		return name;
	}

	public String getAbsolutePath() {
		return widgetDir.getAbsolutePath();
	}


}
