/*
 * Models one lock file in the designer.locks config folder of the current webapp's top layer. The
 * whole lock is encoded in the file name as designerId-username-timestamp-ipaddr-widgetName, and
 * the file itself is empty. Static helpers build such names for the current user: the designer id
 * comes from WbdCache, the username from the credentials, the address from the request and the
 * time from the clock. Other helpers create or delete these files and scan the folder, parsing
 * each chosen file name back into a WbdLock through the constructor. writeMyLock and removeMyLocks
 * call ControllerPoller.periodicallyCheckLocksAsyncronously after changing the files.
 */
package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import norbelio.repository.TProject;
import norbelio.repository.NorbeLio;

/**
 * Store information about one of the Mosaic locks.
 */
public class WbdLock {

	private static final String LOCKFILE_SUBDIR = "designer.locks";
	
	// These are all defined in the filename
	private String designerId;	private long timestamp = 0;
	private String username;
	private String ipaddr;
	private String fullyQualifiedWidgetName;
	
	
	/**
	 * Parses the file name from left to right, cutting off one part at each dash. For example,
	 * "d1-jo-bloggs-1700-host-page.menu" gives designerId "d1", username "jo-bloggs" (found
	 * through usernameEnd), timestamp 1700, ipaddr "host" and widget "page.menu". A missing dash
	 * throws WbdException, while a non-numeric timestamp leaves it at 0.
	 */
	public WbdLock(File file) throws WbdException
	{
		String name = file.getName();
		
		// designerId
		int pos = name.indexOf("-");
		if (pos < 0) {
			throw new WbdException("Invalid lock filename: " + file.getAbsolutePath());
		}
		designerId = name.substring(0, pos);
		name = name.substring(pos + 1);
		
		// username
		pos = usernameEnd(name);
		if (pos < 0) {
			throw new WbdException("Invalid lock filename: " + file.getAbsolutePath());
		}
		username = name.substring(0, pos);
		name = name.substring(pos + 1);
		
		// timestamp - ipaddr
		pos = name.indexOf("-");
		if (pos < 0) {
			throw new WbdException("Invalid lock filename: " + file.getAbsolutePath());
		}
		try {
			timestamp = Long.parseLong(name.substring(0, pos));
		}
		catch(NumberFormatException ex) {
			// Keep the default timestamp
		}
		name = name.substring(pos + 1);
		
		// ipaddr - widget
		pos = name.indexOf("-");
		if (pos < 0) {
			throw new WbdException("Invalid lock filename: " + file.getAbsolutePath());
		}
		ipaddr = name.substring(0, pos);
		name = name.substring(pos + 1);
		
		// widget
		fullyQualifiedWidgetName = name;
	}
	
	
	/**
	 * Walks the dashes from right to left and returns the first one whose remainder matches
	 * digits-part-rest, so a username that contains dashes stays whole. In
	 * "jo-bloggs-1700-host-page.menu" this is the dash before 1700. If no dash fits, it falls back
	 * to the first dash, or returns -1 when there is none.
	 */
	private static int usernameEnd(String name)
	{
		for (int pos = name.lastIndexOf("-"); pos >= 0; pos = name.lastIndexOf("-", pos - 1)) {
			if (name.substring(pos + 1).matches("\\d+-[^-]+-.+")) {
				return pos;
			}
		}
		return name.indexOf("-");
	}
	
	
	/**
	 * Any exception from looking up the webapp or its config directory is wrapped in WbdException.
	 */
	public static String getLocksFolder() throws WbdException
	{
		try {
			TProject layer = NorbeLio.getCurrentWebapp().getTopLayer();
			String directory = layer.configDirectory(LOCKFILE_SUBDIR, true);
			return directory;
		}
		catch(Exception ex) {
			throw new WbdException(ex);
		}
	}
	
	
	/**
	 * Each call stamps the current time, so names for the same widget differ from call to call.
	 * Lookups therefore match on the widget suffix and on designer id plus username, not on the
	 * full name. getLocalAddr gives the server interface that received the request.
	 */
	public static String getMyLockFilename(UimHelper uh, String fullyQualifiedWidgetName)
	{
		HttpServletRequest request = uh.getRequest(); 
		String designerId = getMyDesignerId(uh);
		String ipaddr = request.getLocalAddr();
		String username = getMyUsername(uh);
		long timestamp = System.currentTimeMillis();
			
		return getLockFilename(designerId, username, timestamp, ipaddr, fullyQualifiedWidgetName);
	}

	private static String getLockFilename(String designerId, String username, long timestamp, String ipaddr, String fullyQualifiedWidgetName)
	{
		return lockfilePrefix(designerId, username) + timestamp + "-" + ipaddr + lockfileSuffix(fullyQualifiedWidgetName);
	}

	public static String getLockPath(
			String designerId, String username, long timestamp, String ipaddr,
			String fullyQualifiedWidgetName) throws WbdException
	{
		String filename = getLocksFolder();
		filename += File.separator + getLockFilename(designerId, username, timestamp, ipaddr, fullyQualifiedWidgetName);
		return filename;
	}
	/**
	 * Rebuilds the path from the parsed fields. It matches the file that was read only when that
	 * file's timestamp parsed as a number, because a bad timestamp was replaced by 0.
	 */
	public String getLockPath() throws WbdException
	{
		String filename = getLocksFolder();
		filename += File.separator + getLockFilename(designerId, username, timestamp, ipaddr, fullyQualifiedWidgetName);
		return filename;
	}
	
	private static String lockfilePrefix(String designerId, String username)
	{
		String prefix = designerId + "-" + username + "-";
		return prefix;
	}
	private static String lockfileSuffix(String fullyQualifiedWidgetName)
	{
		String suffix = "-" + fullyQualifiedWidgetName;
		return suffix;
	}

	public static String getMyLockPath(UimHelper ud, String fullyQualifiedWidgetName) throws WbdException
	{
		String filename = getLocksFolder();
		filename += File.separator + getMyLockFilename(ud, fullyQualifiedWidgetName);
		return filename;
	}

	
	/**
	 * Write this user's lock file for a widget just unlocked, and share it with the controller.
	 */
	public static void writeMyLock(UimHelper uh, String fullyQualifiedWidgetName) throws WbdException
	{
		try {
			// createNewFile returns false, without throwing, when the file already exists. That
			// result is ignored here.
			new File(getMyLockPath(uh, fullyQualifiedWidgetName)).createNewFile();
		}
		catch(IOException ex) {
			throw new WbdException(ex);
		}
		ControllerPoller.periodicallyCheckLocksAsyncronously(true);
	}

	/**
	 * Remove this user's lock files of a widget locked again or discarded, and tell the controller.
	 */
	public static void removeMyLocks(UimData ud, String fullyQualifiedWidgetName) throws WbdException
	{
		// includeMine is true so that the user's own files are listed. Every file for this widget
		// with a matching designer id and username is then deleted, whatever its timestamp, and
		// delete's result is ignored.
		for (WbdLock lock : getWidgetLocks(ud, fullyQualifiedWidgetName, true)) {
			if (lock.belongsToUser(getMyDesignerId(ud), getMyUsername(ud))) {
				new File(lock.getLockPath()).delete();
			}
		}
		ControllerPoller.periodicallyCheckLocksAsyncronously(true);
	}

	public static Vector<WbdLock> getWidgetLocks(UimData ud,
			String fullyQualifiedWidgetName, boolean includeMine) throws WbdException
	{
		Vector<WbdLock> list = new Vector<WbdLock>();
		
		// Open the locks folder
		File locksFolder = new File(getLocksFolder());
		if (!locksFolder.exists()) {
			locksFolder.mkdir();
		}
		

		String currentDesignerId  = getMyDesignerId(ud);
	  	String currentUsername = getMyUsername(ud);
		String suffix = lockfileSuffix(fullyQualifiedWidgetName);
		
		// Get all the files in the folder
		for(File f : locksFolder.listFiles()) {
			if (f.isFile()) {
				String name = f.getName();
				int len = name.length();
				// A file counts only if its name ends with "-" plus the widget name and is longer
				// than that suffix.
				if (len > suffix.length() && name.endsWith(suffix)) {
					// A matching name that cannot be parsed throws WbdException and ends the whole
					// scan, so no list is returned.
					WbdLock lock = new WbdLock(f);
					if (includeMine || !lock.belongsToUser(currentDesignerId, currentUsername)) {
						list.add(lock);	
					}
				}
			}
		}
		
		return list;
	}
	
	public static Vector<WbdLock> getAllWidgetLocks(UimData ud, boolean includeMine) throws WbdException
	{
		Vector<WbdLock> list = new Vector<WbdLock>();
		
		// Open the locks folder
		File locksFolder = new File(getLocksFolder());


		String currentDesignerId  = getMyDesignerId(ud);
	  	String currentUsername = getMyUsername(ud);
		
		// Get all the files in the folder
		for(File f : locksFolder.listFiles()) {
			if (f.isFile()) {
				// Every regular file is parsed, with no suffix filter, so one badly named file
				// throws and ends the scan.
				WbdLock lock = new WbdLock(f);
				if (includeMine || !lock.belongsToUser(currentDesignerId, currentUsername)) {
					list.add(lock);	
				}
			}
		}
		
		return list;
	}

	/**
	 * Both fields must match, so the same username under another designer id counts as another
	 * user's lock.
	 */
	private boolean belongsToUser(String requiredDesignerId, String requiredUsername)
	{
		return (designerId.equals(requiredDesignerId) && username.equals(requiredUsername));
	}

	
	private static String getMyUsername(UimData ud)
	{
		String username = ud.getCredentials().getUserName();
		return username;
	}
	
	/**
	 * ud is not used. The id comes from WbdCache, not from the request.
	 */
	private static String getMyDesignerId(UimData ud)
	{
		return WbdCache.getDesignerId();
	}


	public String getDesignerId()
	{
		return designerId;
	}


	public String getUsername()
	{
		return username;
	}


	public long getTimestamp()
	{
		return timestamp;
	}


	public String getIpaddr()
	{
		return ipaddr;
	}


	public String getFullyQualifiedWidgetName()
	{
		return fullyQualifiedWidgetName;
	}
}
