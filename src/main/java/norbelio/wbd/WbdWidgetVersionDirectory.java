/*
 * Loads the metadata of one widget version from the index.properties file in its directory, which
 * is the widget directory path plus the version id. The constructor calls readIndex at once, so a
 * missing or unreadable file makes construction fail. The getters return the values cached by the
 * last read.
 */
package norbelio.wbd;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages a single version directory of a widget, whose metadata is
 * read from the index.properties file in that directory.
 */
public class WbdWidgetVersionDirectory 
{
	static Logger logger = LoggerFactory.getLogger(WbdWidgetVersionDirectory.class);
	private WbdWidgetDirectory widgetDeclaration;
	private String version;
	
	private String derivedFrom;
	private String label;
	private long commitTime;
	private String commitBy;
	private String commitComment;
	
	
	public WbdWidgetVersionDirectory(WbdWidgetDirectory widgetDirectory, String versionId) throws WbdException
	{
		this.widgetDeclaration = widgetDirectory;
		this.version = versionId;
		
		readIndex();
	}
	
	public void readIndex() throws WbdException
	{
		String indexPath = getIndexPath();
		try {
			Properties prop = new Properties();
			try (FileInputStream in = new FileInputStream(indexPath)) {
				prop.load(in);
			}
			// Keys absent from the file leave these fields null.
			this.derivedFrom = prop.getProperty("derivedFrom");
			this.label = prop.getProperty("label");
			String commitTimeStr = prop.getProperty("commitTime");
			// commitTime is required: a missing or non-numeric value throws NumberFormatException,
			// which is wrapped below.
			this.commitTime = Long.parseLong(commitTimeStr);
			
			this.commitBy = prop.getProperty("commitBy");
			this.commitComment = prop.getProperty("commitComment");
			
		}
		catch (Exception e)
		{
			WbdException exception = new WbdException(e);
			// Copying the stack trace makes the wrapper report where the original failure
			// happened.
			exception.setStackTrace(e.getStackTrace());
			throw exception;
		}
	}
	
	public void writeIndex()
	{
		
	}
	
	
	
	
	public String getAbsolutePath()
	{
		// For example, a widget directory /w/foo and version 3 give /w/foo/3 on Unix.
		return widgetDeclaration.getAbsolutePath() + File.separator + version;
	}

	public String getIndexPath()
	{
		return getAbsolutePath() + File.separator + "index.properties";
	}
	
	
	public String getVersion() 
	{
		return version;
	}

	public String getDerivedFrom() 
	{
		return derivedFrom;
	}

	public String getLabel() 
	{
		return label;
	}

	public long getCommitTime() 
	{
		return commitTime;
	}

	public String getCommitBy() 
	{
		return commitBy;
	}

	public String getCommitComment() 
	{
		return commitComment;
	}
	
	
	
	

}
