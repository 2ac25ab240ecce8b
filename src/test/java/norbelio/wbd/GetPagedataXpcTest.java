package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class GetPagedataXpcTest {

	@Test
	void aDynamicTextWidgetShowsThePageDataOfTheNavpointBeingShown() throws Exception {
		// The widget names no navpoint, so the XPC takes the session's: pagedata/demo-text/DynamicText.xml
		WebApp.Reply r = WebApp.get("/ttsvr/n/demo-text");
		assertEquals(200, r.status, r.body);
		assertTrue(r.body.matches("(?s).*>Dynamic text from page data&nbsp;<a href=\"/ttsvr/n/about[^\"]*\">About us</a><br/>.*"), r.body);

		// a text that runs over two lines keeps its words apart
		Path file = new File(System.getProperty("wbd.home", "target/wbd-home"), "projects/ttdemo/pagedata/demo-text/DynamicText.xml").toPath();
		String original = Files.readString(file);
		try {
			Files.writeString(file, original.replace("Dynamic text from", "Dynamic text\nfrom"));
			assertTrue(WebApp.get("/ttsvr/n/demo-text").body.contains(">Dynamic text\nfrom page data&nbsp;"));
		} finally {
			Files.writeString(file, original);
		}
	}
}
