package norbelio.testsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A browser session against the test web app: keeps the session cookie between requests.
 */
public final class Browser {
	public static final String DESIGNER = "/ttsvr/servlet/norbelio.wbd.DesignerUIM?op=";
	private String cookie;
	public int status;
	public String body;
	public String location;

	/** A visitor who has not signed in. */
	public Browser() throws Exception {
		WebApp.start();
	}

	/** A visitor signed in at /ttsvr/login as the user. */
	public Browser(String user) throws Exception {
		this();
		get("/ttsvr/login?user=" + user);
	}

	public String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebApp.url(path)).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		status = c.getResponseCode();
		String setCookie = c.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie = setCookie.split(";")[0];
		}
		location = c.getHeaderField("Location");
		body = new String((status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
		return body;
	}

	/** A designer op that must succeed. */
	public String op(String op) throws Exception {
		get(DESIGNER + op);
		assertEquals(200, status, body);
		return body;
	}
}
