package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class PrototypeProgressUIMTest {

	@Test
	void showsTheProjectStatisticsInTheValidateView() throws Exception {
		WebApp.Reply r = WebApp.get("/ttsvr/servlet/norbelio.wbd.PrototypeProgressUIM?project=ttdemo");
		assertEquals(200, r.status, r.body);
		System.out.println(r.body);
	}

	@Test
	void refusesAnUnknownProject() throws Exception {
		WebApp.Reply r = WebApp.get("/ttsvr/servlet/norbelio.wbd.PrototypeProgressUIM?project=nosuch");
		assertEquals(500, r.status);
		assertTrue(r.body.contains("Unknown project: nosuch"), r.body);
	}
}
