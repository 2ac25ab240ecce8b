/*
 * Checks that CodeInserterList merges the inserters of two widgets of one kind. The shared script
 * link and stylesheet link must each appear once in the header, and each widget's own inline
 * script must stay. The stylesheet must come before any script tag, and nothing may be placed at
 * the bottom position.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CodeInserterListTest {

	private static final String CSS = "/ttsvr/norbelio/wbd/tabs.css";
	private static final String JS = "/ttsvr/norbelio/frameworks/control.tabs/control.tabs.2.0.1.js";

	@Test
	void aStylesheetAddedByTwoWidgetsIsLinkedOnceInTheHeadBeforeTheScripts() throws Exception {
		CodeInserterList list = new CodeInserterList();
		// Two widgets of the same kind on a page, each adding its script and then its stylesheet
		for (int i = 0; i < 2; i++) {
			list.add(new CodeInserter[] {
				new JavascriptLinkInserter(JS),
				new JavascriptStringCodeInserter("initTabs(" + i + ");", null, CodeInsertionPosition.HEADER),
				new StylesheetLinkInserter(CSS)
			});
		}

		String head = list.getInsertedCode(null, CodeInsertionPosition.HEADER, null);
		assertEquals(1, count(head, CSS), head);
		assertEquals(1, count(head, JS), head);
		assertEquals(2, count(head, "initTabs("), head);
		// Each widget adds its stylesheet after its script, yet the stylesheet's position must be
		// lower than the first script tag's.
		assertTrue(head.indexOf(CSS) < head.indexOf("<script"), head);
		assertEquals("", list.getInsertedCode(null, CodeInsertionPosition.BOTTOM, null));
	}

	private static int count(String s, String part) {
		int n = 0;
		// The search restarts one character past each hit, so overlapping occurrences count too;
		// for example "aaa" holds "aa" twice.
		for (int pos = s.indexOf(part); pos >= 0; pos = s.indexOf(part, pos + 1)) {
			n++;
		}
		return n;
	}
}
