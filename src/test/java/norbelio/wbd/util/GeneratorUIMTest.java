package norbelio.wbd.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class GeneratorUIMTest {

	@Test
	void generatesTheSiteIntoTheDeployFolder() throws Exception {
		File base = new File(System.getProperty("wbd.home", "target/wbd-home"), "generator").getAbsoluteFile();
		WebApp.Reply r = WebApp.get("/ttsvr/servlet/norbelio.wbd.util.GeneratorUIM?project=ttdemo&webapp=/shop&buildId=t1&base=" + base);
		System.out.println(r.status + r.body);
		System.out.println(WebApp.get("/shop/navpoints/").body);
		WebApp.Reply p = WebApp.get("/shop/navpoints/home.jsp");
		System.out.println(p.status + p.body);
		System.out.println(WebApp.get("/ttsvr/n/home").body);
	}
}
