/*
 * Calls the JumpToUrlUIM servlet through the test web app. With a url input, the reply is whatever
 * that url serves, here the echo path. Without one, the servlet fails with status 500.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class JumpToUrlUIMTest {

	@Test
	void forwardsToTheUrlInput() throws Exception {
		WebApp.Reply r = WebApp.get("/ttsvr/servlet/norbelio.wbd.JumpToUrlUIM?url=/test/echo/target");
		assertEquals(200, r.status);
		assertTrue(r.body.startsWith("path=/test/echo/target"), r.body);
	}

	@Test
	void aMissingUrlIsAnError() throws Exception {
		WebApp.Reply r = WebApp.get("/ttsvr/servlet/norbelio.wbd.JumpToUrlUIM");
		assertEquals(500, r.status);
		assertTrue(r.body.contains("Missing mandatory input //url"), r.body);
	}
}
