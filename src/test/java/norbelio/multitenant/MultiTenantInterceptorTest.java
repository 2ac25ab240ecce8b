package norbelio.multitenant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

/**
 * Sites chosen by the host name the browser asks for, as set in home/conf/multi-tenant.xml
 * of the shipped settings.
 */
class MultiTenantInterceptorTest {

	/** Status and body of a GET sent with that Host header. */
	private static String[] get(String host, String path) throws Exception {
		WebApp.start();
		try (Socket socket = new Socket("127.0.0.1", new URL(WebApp.url("/")).getPort())) {
			OutputStream out = socket.getOutputStream();
			out.write(("GET " + path + " HTTP/1.0\r\nHost: " + host + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = socket.getInputStream();
			String response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			String body = response.substring(response.indexOf("\r\n\r\n") + 4);
			return new String[] { response.substring(9, 12), MultiTenantByUrlInterceptorTest.page(body) };
		}
	}

	@Test
	void theSiteOfTheHostNameShowsItsNavpointsAndMapsOthers() throws Exception {
		String about = MultiTenantByUrlInterceptorTest.page(WebApp.get("/ttsvr/n/about").body);
		String[] r = get("shop1.example.com", "/ttsvr/n/about");
		assertEquals("200", r[0]);
		assertEquals(about, r[1]);

		// shop2 maps its home to about
		r = get("shop2.example.com", "/ttsvr/n/home");
		assertEquals("200", r[0]);
		assertEquals(about, r[1]);
	}

	@Test
	void anUnknownHostOrANavpointOutsideTheSiteIsNotFound() throws Exception {
		assertEquals("404", get("shop1.example.com", "/ttsvr/n/products")[0]);
		assertEquals("404", get("unknown.example.com", "/ttsvr/n/about")[0]);
	}
}
