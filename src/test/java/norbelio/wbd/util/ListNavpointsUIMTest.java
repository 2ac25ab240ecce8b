/*
 * Tests a servlet, through the test web app's GET helper, that lists a project's navpoints as
 * "navpoint=" lines ending with a completion marker line. The list and lines helpers build the
 * request; lines also requires status 200 and splits the body into lines. One test checks sorting
 * and shuffling, the other subtree selection, error lines and status 400 replies.
 */
package norbelio.wbd.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class ListNavpointsUIMTest {

	private static WebApp.Reply list(String query) throws Exception {
		return WebApp.get("/ttsvr/servlet/norbelio.wbd.util.ListNavpointsUIM?" + query);
	}

	private static List<String> lines(String query) throws Exception {
		WebApp.Reply r = list(query);
		assertEquals(200, r.status, r.body);
		// Splitting on an optional carriage return handles both line-break styles, and split drops
		// trailing empty strings, so the marker stays the last element.
		return Arrays.asList(r.body.split("\r?\n"));
	}

	@Test
	void listsTheNavpointsToGenerateSortedOrShuffled() throws Exception {
		List<String> all = lines("project=ttdemo");
		assertEquals("COMPLETION-MARKER", all.get(all.size() - 1));
		// The marker is left out here, so only navpoint lines are checked for sorted order.
		List<String> ids = all.subList(0, all.size() - 1);
		List<String> sorted = new ArrayList<String>(ids);
		sorted.sort(null);
		assertEquals(sorted, ids);
		// pages are listed, groups and aliases (norbelio, norbelio-home) are not
		assertTrue(ids.containsAll(List.of("navpoint=home", "navpoint=about-team", "navpoint=norbelio-testPage")), ids.toString());
		assertFalse(ids.contains("navpoint=norbelio") || ids.contains("navpoint=norbelio-home"), ids.toString());

		// two shuffles list the same navpoints in other orders
		List<String> shuffled = new ArrayList<String>(lines("project=ttdemo&shuffle"));
		List<String> again = lines("project=ttdemo&shuffle");
		// Two separate shuffled requests must come back in different orders.
		assertNotEquals(shuffled, again);
		shuffled.sort(null);
		all = new ArrayList<String>(all);
		all.sort(null);
		// Both lists still hold the marker, so once sorted they must match entry for entry.
		assertEquals(all, shuffled);
	}

	@Test
	void listsTheSubtreesAskedForAndReportsUnknownOnes() throws Exception {
		// products-storage is temporarily disabled
		assertEquals(List.of("error=Unknown navpoint: 'nosuch'", "error=Navpoint is disabled: 'products-storage'", "navpoint=about",
				"navpoint=about-history", "navpoint=about-team", "navpoint=norbelio-testPage", "navpoint=products", "navpoint=products-laptops",
				"navpoint=products-monitors", "navpoint=products-software", "COMPLETION-MARKER"),
				lines("project=ttdemo&navpoints=about,%20nosuch,norbelio,products-storage,products"));
		// An unknown project is answered with status 400 and a plain message, not with an error
		// line.
		WebApp.Reply r = list("project=nosuch");
		assertEquals(400, r.status);
		assertEquals("Unknown project 'nosuch'.", r.body.trim());
		r = list("");
		assertEquals(400, r.status);
		assertTrue(r.body.startsWith("ListNavpointsUIM"), r.body);
	}
}
