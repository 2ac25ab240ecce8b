package norbelio.wbd.util;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

class ScratchGenAllTest {

	@Test
	void all() throws Exception {
		WebApp.start();
		System.setProperty("solrUrl", WebApp.url("/ttsvr/solr/"));
		StringBuilder sb = new StringBuilder();
		for (String line : WebApp.get("/ttsvr/servlet/norbelio.wbd.util.ListNavpointsUIM?project=ttdemo").body.split("\n")) {
			if (line.startsWith("navpoint=") && !line.startsWith("navpoint=dbg-"))
				sb.append("<navpoint>" + line.substring(9) + "</navpoint>\n");
		}
		File base = new File(System.getProperty("wbd.home", "target/wbd-home"), "generator").getAbsoluteFile();
		String cfg = new String(Files.readAllBytes(new File(base, "config/filters.xml").toPath()));
		cfg = cfg.replaceAll("(?s)<definition>.*?</definition>", "<definition>" + sb + "</definition>");
		File all = new File("target/all-filters.xml").getAbsoluteFile();
		Files.write(all.toPath(), cfg.getBytes());
		WebApp.Reply r = WebApp.get("/ttsvr/servlet/norbelio.wbd.util.GeneratorUIM?project=ttdemo&webapp=/shop&buildId=all&config=" + all + "&base=" + base);
		System.out.println("GENOUT " + r.status + r.body);
		System.out.println("SEARCHQ " + body(WebApp.get("/shop/navpoints/search.jsp?q=notbook").body));
		for (String id : sb.toString().replace("<navpoint>", "").split("</navpoint>\n")) {
			WebApp.Reply j = WebApp.get("/shop/navpoints/" + id + ".jsp");
			String pv = body(WebApp.get("/ttsvr/n/" + id).body);
			String jb = body(j.body);
			System.out.println("CMP " + id + " " + j.status + " " + (pv.equals(jb) ? "SAME" : "DIFF"));
			if (!pv.equals(jb)) {
				Files.write(new File("target/cmp-" + id + "-preview.html").toPath(), pv.getBytes());
				Files.write(new File("target/cmp-" + id + "-jsp.html").toPath(), jb.getBytes());
			}
		}
	}

	static String body(String html) {
		int a = html.indexOf("<body>"), b = html.lastIndexOf("</body>");
		if (a < 0 || b < 0) return html;
		return html.substring(a + 6, b).replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}
}
