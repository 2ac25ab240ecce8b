/*
 * Tests fetch site-prefixed URLs from the running web app and compare the result with the plain
 * navpoint page. Two tests edit the shipped multiTenantByUrl.xml and call the reload navpoint to
 * pick up the change. Each of those restores the file and reloads again in finally, so later tests
 * see the shipped sites.
 */
package norbelio.multitenant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.Browser;
import norbelio.testsupport.WebApp;

/**
 * Sites chosen by the URL (/ttsvr/site/<selector>/n/<navpoint>), as set in
 * home/conf/multiTenantByUrl.xml of the shipped settings.
 */
class MultiTenantByUrlInterceptorTest {

	/** The page of a navpoint as shown without a site, without the session id in its links. */
	static String page(String body) {
		// Removes ";jsessionid=..." from links so pages fetched in different sessions compare
		// equal; MultiTenantInterceptorTest uses it too.
		return body.replaceAll(";jsessionid=[\\w.-]+", "");
	}

	@Test
	void aKnownSiteShowsItsNavpointAndItsMappedNavpoint() throws Exception {
		String about = page(WebApp.get("/ttsvr/n/about").body);
		WebApp.Reply r = WebApp.get("/ttsvr/site/acme/n/about");
		assertEquals(200, r.status);
		assertEquals(about, page(r.body));

		// Site beta maps its home to about
		r = WebApp.get("/ttsvr/site/beta/n/home");
		assertEquals(200, r.status);
		assertEquals(about, page(r.body));
	}

	@Test
	void anUnknownSiteOrANavpointOutsideTheSiteIsNotFound() throws Exception {
		assertEquals(200, WebApp.get("/ttsvr/n/products").status);
		// The products navpoint works without a site but is not listed for acme, so under acme it
		// is not found.
		assertEquals(404, WebApp.get("/ttsvr/site/acme/n/products").status);
		assertEquals(404, WebApp.get("/ttsvr/site/nosuch/n/home").status);
	}

	@Test
	void theReloadNavpointReadsTheSettingsAgain() throws Exception {
		Path file = Paths.get(System.getProperty("wbd.home", "target/wbd-home"), "home/conf/multiTenantByUrl.xml");
		String original = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		// A request under acme comes first, then gamma must still be unknown before the file is
		// edited.
		WebApp.get("/ttsvr/site/acme/n/about");
		assertEquals(404, WebApp.get("/ttsvr/site/gamma/n/about").status);
		try {
			// Renames site beta to gamma in the settings; after the reload gamma serves about and
			// beta is gone.
			Files.write(file, original.replace("<selector>beta</selector>", "<selector>gamma</selector>").getBytes(StandardCharsets.UTF_8));
			WebApp.Reply r = WebApp.get("/ttsvr/site/gamma/n/norbelio.multitenant.reload");
			assertEquals(200, r.status);
			assertEquals("Multi-tenant definitions have been reloaded.", r.body);
			assertEquals(200, WebApp.get("/ttsvr/site/gamma/n/about").status);
			assertEquals(404, WebApp.get("/ttsvr/site/beta/n/about").status);
		} finally {
			// Restores the file and reloads through acme, which both versions of the file define,
			// so other tests see the shipped sites.
			Files.write(file, original.getBytes(StandardCharsets.UTF_8));
			WebApp.get("/ttsvr/site/acme/n/norbelio.multitenant.reload");
		}
	}

	@Test
	void aNavpointLinkOnASitePageStaysInTheSite() throws Exception {
		Path file = Paths.get(System.getProperty("wbd.home", "target/wbd-home"), "home/conf/multiTenantByUrl.xml");
		String original = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		try {
			// the page's dynamic text links to about
			Files.write(file, original.replace("<navpoint><id>about</id></navpoint>",
					"<navpoint><id>about</id></navpoint><navpoint><id>demo-text</id></navpoint>").getBytes(StandardCharsets.UTF_8));
			WebApp.get("/ttsvr/site/acme/n/norbelio.multitenant.reload");
			String page = WebApp.get("/ttsvr/site/acme/n/demo-text").body;
			// The link in the page keeps the /ttsvr/site/acme prefix instead of pointing at the
			// plain /ttsvr/n/about.
			assertTrue(page.contains("Dynamic text from page data&nbsp;<a href=\"/ttsvr/site/acme/n/about"), page);
		} finally {
			Files.write(file, original.getBytes(StandardCharsets.UTF_8));
			WebApp.get("/ttsvr/site/acme/n/norbelio.multitenant.reload");
		}
	}

	@Test
	void aMappedNavpointShowsItsDestinationsGeneratedPage() throws Exception {
		File jsp = new File(System.getProperty("wbd.home", "target/wbd-home"), "webapps/ttsvr/navpoints/about.jsp");
		try {
			Browser designer = new Browser("mia");
			// A signed-in designer opening the test pane of about in project ttdemo generates
			// navpoints/about.jsp, which the next assertion checks exists.
			designer.op("setCurrentProject&project=ttdemo");
			designer.op("showTestPane&navpointId=about");
			assertTrue(jsp.isFile());
			String about = page(WebApp.get("/ttsvr/n/about").body);
			assertTrue(about.contains("We are a small demo shop."), about);
			assertEquals(about, page(WebApp.get("/ttsvr/site/beta/n/home").body));
		} finally {
			// Deletes the generated JSP so later tests do not find it.
			jsp.delete();
		}
	}
}
