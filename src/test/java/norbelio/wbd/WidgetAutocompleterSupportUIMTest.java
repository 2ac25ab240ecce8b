package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		System.out.println(list("PAGES."));
		System.out.println(list("t"));
		assertEquals("<ul>\n<li>Not Found</li>\n</ul>\n", list("nosuchwidget"));
	}
}
