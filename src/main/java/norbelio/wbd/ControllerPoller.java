package norbelio.wbd;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shares the widget locks of this designer with the other designers, through the controller.
 * <p>
 * A background thread, started by the first call, every POLL_INTERVAL sends the names of this
 * designer's lock files (designer.locks) to
 * <code>http://&lt;controllerUrl&gt;/ttsvr/controller/locks/&lt;designerId&gt;</code>, one a line,
 * and gets back the lock file names of all other designers. Those become the other designers'
 * files in the local locks folder, so WbdLock sees them.
 */
public class ControllerPoller {
	static Logger logger = LoggerFactory.getLogger(ControllerPoller.class);
	private static final long POLL_INTERVAL = 30000;
	private static Thread thread = null;
	private static boolean checkRequested = false;

	/**
	 * Make sure the background exchange runs.
	 * 
	 * @param checkNow	exchange the locks now, rather than at the next interval
	 */
	public static synchronized void periodicallyCheckLocksAsyncronously(boolean checkNow) {
		if (thread == null) {
			thread = new Thread("ControllerPoller") {
				@Override
				public void run() {
					while (true) {
						try {
							checkLocks();
						} catch (Exception e) {
							logger.debug("Cannot exchange locks with the controller: " + e);
						}
						synchronized (ControllerPoller.class) {
							try {
								if (!checkRequested)
									ControllerPoller.class.wait(POLL_INTERVAL);
							} catch (InterruptedException e) {
								return;
							}
							checkRequested = false;
						}
					}
				}
			};
			thread.setDaemon(true);
			thread.start();
		} else if (checkNow) {
			checkRequested = true;
			ControllerPoller.class.notifyAll();
		}
	}

	/**
	 * One exchange of lock files with the controller.
	 */
	private static void checkLocks() throws WbdException, IOException {
		String controllerUrl = WbdCache.getProperty("controllerUrl");
		if (controllerUrl == null || controllerUrl.equals(""))
			return;
		String designerId = WbdCache.getDesignerId();
		File folder = new File(WbdLock.getLocksFolder());
		String prefix = designerId + "-";
		StringBuffer mine = new StringBuffer();
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().startsWith(prefix))
				mine.append(files[i].getName()).append("\n");
		}

		HttpClientParams params = new HttpClientParams();
		params.setConnectionManagerTimeout(30000);
		params.setSoTimeout(30000);
		PostMethod post = new PostMethod("http://" + controllerUrl + "/ttsvr/controller/locks/" + designerId);
		post.setRequestEntity(new StringRequestEntity(mine.toString(), "text/plain", "UTF-8"));
		String reply;
		try {
			int statusCode = new HttpClient(params).executeMethod(post);
			if (statusCode != HttpStatus.SC_OK)
				throw new IOException("Return status=" + statusCode);
			reply = post.getResponseBodyAsString();
		} finally {
			post.releaseConnection();
		}

		// Replace the other designers' lock files with those the controller knows
		Set<String> others = new HashSet<String>();
		for (String name : reply.split("\n")) {
			name = name.trim();
			if (!name.equals("") && !name.startsWith(prefix) && name.indexOf('/') < 0 && name.indexOf('\\') < 0)
				others.add(name);
		}
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && !files[i].getName().startsWith(prefix) && !others.contains(files[i].getName()))
				files[i].delete();
		}
		for (String name : others)
			new File(folder, name).createNewFile();
	}
}
