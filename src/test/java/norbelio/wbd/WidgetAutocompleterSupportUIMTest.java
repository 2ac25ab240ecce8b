/*
 * Asks the autocompleter servlet for the demo project's widget names that match a filter. It
 * compares the returned HTML list as plain text.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class WidgetAutocompleterSupportUIMTest {

	private static String list(String filter) throws Exception {
		WebApp.Reply r = WebApp.get("/ttsvr/servlet/norbelio.wbd.WidgetAutocompleterSupportUIM?projectName=ttdemo&filter=" + filter);
		assertEquals(200, r.status, r.body);
		return r.body;
	}

	@Test
	void listsTheWidgetsWhosePathContainsTheFilterIgnoringCase() throws Exception {
		assertEquals("<ul>\n<li>images.thumb</li>\n<li>ttdemo.pages.TestPage</li>\n<li>ttdemo.pages.Text</li>\n<li>ttdemo.pages.Tutorials</li>\n</ul>\n",
				list("GES.t"));
		// at most 25, the first in alphabetic order
		String all = list(".");
		// Splitting on the li tag gives one part more than there are items, hence the minus one:
		// 25 items in all.
		assertEquals(25, all.split("<li>").length - 1);
		assertTrue(all.startsWith("<ul>\n<li>common.dataList</li>\n"), all);
		assertEquals("<ul>\n<li>Not Found</li>\n</ul>\n", list("nosuchwidget"));
	}

	@Test
	void listsTheIncludedProjectsWidgetsRightAfterAFlush() throws Exception {
		// The included ttskin project's widgets are listed even when the cache has just been
		// emptied.
		WbdCache.flush();
		assertEquals("<ul>\n<li>ttskin.Site</li>\n</ul>\n", list("ttskin.Site"));
	}
}
