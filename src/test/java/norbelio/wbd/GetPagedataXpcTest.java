package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class GetPagedataXpcTest {

	@Test
	void aDynamicTextWidgetShowsThePageDataOfTheNavpointBeingShown() throws Exception {
		// The widget names no navpoint, so the XPC takes the session's: pagedata/demo-text/DynamicText.xml
		WebApp.Reply r = WebApp.get("/ttsvr/n/demo-text");
		assertEquals(200, r.status, r.body);
		assertTrue(r.body.matches("(?s).*>Dynamic text from page data&nbsp;<a href=\"/ttsvr/n/about[^\"]*\">About us</a><br/>.*"), r.body);
	}
}
