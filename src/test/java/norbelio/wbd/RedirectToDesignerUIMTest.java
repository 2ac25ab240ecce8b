package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

/**
 * After signing in (/ttsvr/login), a user lands in the designer, or in the menu when the startup
 * option menuOption is exactly "menu".
 */
class RedirectToDesignerUIMTest {

	@Test
	void aSignedInUserLandsInTheDesigner() throws Exception {
		WebApp.start();
		DesignerUIMTest.Browser b = new DesignerUIMTest.Browser(null);
		b.get("/ttsvr/login?user=max&menuOption=classic");
		assertEquals(302, b.status, b.body);
		b.get(new URL(b.location).getPath());
		assertEquals(200, b.status, b.body);
		assertTrue(b.body.contains("norbelio/designer/designer.js"), b.body);
	}

	@Test
	void theStartupOptionMenuLeadsToTheMenu() throws Exception {
		WebApp.Reply signIn = WebApp.post("/ttsvr/login", "user=mia&menuOption=menu");
		assertEquals(200, signIn.status, signIn.body);
		assertTrue(signIn.body.contains("<h1>Menu of mia</h1>"), signIn.body);
	}
}
