package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

/**
 * After signing in (/ttsvr/login), a user lands in the designer, or in the menu when the startup
 * option menuOption is exactly "menu".
 */
class RedirectToDesignerUIMTest {

	@Test
	void theStartupOptionMenuLeadsToTheMenu() throws Exception {
		WebApp.Reply signIn = WebApp.post("/ttsvr/login", "user=mia&menuOption=menu");
		assertEquals(200, signIn.status, signIn.body);
		assertTrue(signIn.body.contains("<h1>Menu of mia</h1>"), signIn.body);
	}
}
