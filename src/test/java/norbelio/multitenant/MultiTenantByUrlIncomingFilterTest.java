/*
 * Checks, via the echo servlet that prints the path and request attributes, that a
 * /site/<selector>/ prefix is stripped and recorded as attributes.
 */
package norbelio.multitenant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class MultiTenantByUrlIncomingFilterTest {

	@Test
	void siteSelectorIsTakenFromTheUrlAndOtherUrlsPassOnUnchanged() throws Exception {
		String passedOn = WebApp.get("/ttsvr/site/acme").body;
		assertTrue(passedOn.startsWith("path=/site/acme") && !passedOn.contains("MultiTenantByUrl_Value"), passedOn);

		WebApp.Reply r = WebApp.get("/ttsvr/site/acme/test/echo/page");
		assertEquals(200, r.status);
		assertTrue(r.body.contains("path=/test/echo/page"), r.body);
		assertTrue(r.body.contains("MultiTenantByUrl_Value=acme"), r.body);
		assertTrue(r.body.contains("MultiTenantByUrl_ReplacedUrl=/ttsvr/site/acme/"), r.body);
	}
}
