package norbelio.image;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the output of an external process (e.g. ImageMagick's convert) line by line until the end
 * of the stream, so the process never blocks on a full pipe. Each line is logged with the type
 * prefix ("ERROR", "OUTPUT") and, when a redirect stream is given, written to it. The redirect
 * stream is closed at the end.
 */
public class StreamGobbler extends Thread {
	private static Logger logger = LoggerFactory.getLogger(StreamGobbler.class);

	private InputStream in;
	private String type;
	private OutputStream redirect;

	public StreamGobbler(String name, InputStream in, String type, OutputStream redirect) {
		super(name + "-" + type);
		this.in = in;
		this.type = type;
		this.redirect = redirect;
		setDaemon(true);
	}

	@Override
	public void run() {
		PrintWriter out = (redirect == null) ? null : new PrintWriter(redirect);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				if (out != null) {
					out.println(line);
				}
				logger.debug(getName() + " " + type + "> " + line);
			}
		} catch (IOException e) {
			logger.error("Error reading " + type + " of " + getName() + ": " + e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
