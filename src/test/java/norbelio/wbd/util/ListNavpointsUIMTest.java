package norbelio.wbd.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class ListNavpointsUIMTest {

	private static WebApp.Reply list(String query) throws Exception {
		return WebApp.get("/ttsvr/servlet/norbelio.wbd.util.ListNavpointsUIM?" + query);
	}

	@Test
	void listsTheNavpointsToGenerate() throws Exception {
		System.out.println(list("project=ttdemo").body);
		System.out.println(list("project=ttdemo&shuffle").body);
		System.out.println(list("project=ttdemo&navpoints=about,nosuch,norbelio").body);
		System.out.println(list("project=nosuch").status + list("project=nosuch").body);
		System.out.println(list("").status + list("").body);
	}
}
