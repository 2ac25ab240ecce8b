/*
 * Checks that each of three servlet screens renders the same HTML as the navpoint page it stands
 * for. It fetches both through the test web app and compares the bodies whole.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

/**
 * HomePageUIM, TestPageUIM and MobileUIM show a navpoint of the demo project as /ttsvr/n/&lt;id&gt; does.
 */
class NavpointScreensTest {

	/**
	 * Fetches a servlet screen by its class name under norbelio.wbd and fails unless it answers
	 * 200, so a broken screen shows its body in the failure message.
	 */
	private static String screen(String uim) throws Exception {
		WebApp.Reply r = WebApp.get("/ttsvr/servlet/norbelio.wbd." + uim);
		assertEquals(200, r.status, r.body);
		return r.body;
	}

	private static String page(String navpointId) throws Exception {
		return WebApp.get("/ttsvr/n/" + navpointId).body;
	}

	@Test
	void homePageFollowsTheAliasChainToItsLastNavpoint() throws Exception {
		String home = page("home");
		assertTrue(home.contains("<title>Home</title>"), home);
		assertEquals(home, screen("HomePageUIM"));
	}

	@Test
	void testPageAndMobileShowTheirNavpoints() throws Exception {
		String testPage = page("norbelio-testPage");
		assertTrue(testPage.contains("<title>Test page</title>"), testPage);
		assertEquals(testPage, screen("TestPageUIM"));
		// MobileUIM shows whichever navpoint navTestsPage names (a system property overrides wbd.conf)
		assertEquals(testPage, screen("MobileUIM"));
		// The property is cleared in finally so that later tests see the navpoint named in
		// wbd.conf again, even when the assertion fails.
		System.setProperty("navTestsPage", "about");
		try {
			assertEquals(page("about"), screen("MobileUIM"));
		} finally {
			System.clearProperty("navTestsPage");
		}
	}
}
