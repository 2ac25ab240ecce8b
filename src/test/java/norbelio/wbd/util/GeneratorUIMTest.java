package norbelio.wbd.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import norbelio.testsupport.WebApp;

/**
 * Generates the demo site with the shipped {base}/config/filters.xml; the test web app serves
 * {base}/deploy as JSP at /shop.
 */
class GeneratorUIMTest {
	private static final File BASE = new File(System.getProperty("wbd.home", "target/wbd-home"), "generator").getAbsoluteFile();
	private static final File WEBAPP = new File(System.getProperty("wbd.home", "target/wbd-home"), "webapps/ttsvr").getAbsoluteFile();

	private static WebApp.Reply generate(String query) throws Exception {
		return WebApp.get("/ttsvr/servlet/norbelio.wbd.util.GeneratorUIM?base=" + BASE + "&" + query + (query.contains("webapp=") ? "" : "&webapp=/shop"));
	}

	/** Generates the navpoints alone, with a copy of the filters, into this web app, where RoutingUIM runs a generated page. */
	private static void generateIntoThisWebApp(String buildId, String... navpoints) throws Exception {
		File config = new File(BASE, "config/" + buildId + "-filters.xml");
		String filters = Files.readString(new File(BASE, "config/filters.xml").toPath());
		String definition = "<definition><navpoint>" + String.join("</navpoint><navpoint>", navpoints) + "</navpoint></definition>";
		Files.writeString(config.toPath(), filters.replaceAll("(?s)<definition>.*?</definition>", definition));
		WebApp.Reply r = generate("project=ttdemo&buildId=" + buildId + "&webapp=/ttsvr&config=" + config.getAbsolutePath() + "&deploy=" + WEBAPP);
		assertTrue(r.body.contains("Total of 0 generation errors"), r.body);
	}

	/** The text a visitor reads in the page body. */
	private static String text(String html) {
		String body = html.substring(html.indexOf("<body>"), html.lastIndexOf("</body>"));
		return body.replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}

	@BeforeAll
	static void solr() throws Exception {
		// the search page asks the harness's Solr (solrUrl) while it is generated
		WebApp.start();
	}

	@Test
	void generatesJspPagesThatShowWhatThePreviewShows() throws Exception {
		String log = WebApp.demoSite();
		assertTrue(log.contains("PASS 2") && log.contains("Total of 0 generation errors"), log);
		File logs = new File(BASE, "logs/test");
		assertTrue(new File(logs, "summary").isFile() && new File(logs, "asset-transformations").isFile());
		assertFalse(new File(logs, "transformations-navpointGeneration").length() == 0);

		for (String id : new String[] { "home", "about", "norbelio-testPage" }) {
			WebApp.Reply page = WebApp.get("/shop/navpoints/" + id + ".jsp");
			assertEquals(200, page.status, page.body);
			assertEquals(text(WebApp.get("/ttsvr/n/" + id).body), text(page.body), id);
		}
		// the extension project's assets are installed, the stylesheet's URLs converted to the webapp
		assertTrue(new File(BASE, "deploy/images/logo.png").isFile());
		WebApp.Reply css = WebApp.get("/shop/css/site.css");
		assertTrue(css.body.contains("url(/shop/images/logo.png)") && !css.body.contains("/ttsvr/"), css.body);
		// the pages' URLs, from snippets, settings and widgets, are under the webapp prefix too
		for (String[] url : new String[][] { { "home", "action=\"/shop/n/search/\"" }, { "demo-data", "src=\"/shop/n/about<%" },
				{ "demo-navigation", "= \"/shop/n/home\";" }, { "demo-services", "href=\"/shop/demo/brand-<%" } }) {
			String jsp = Files.readString(new File(BASE, "deploy/navpoints/" + url[0] + ".jsp").toPath());
			assertTrue(jsp.contains(url[1]), url[0] + "\n" + jsp);
		}
	}

	@Test
	void pagesGeneratedIntoThisWebAppSearchTheShopAndListItsFacets() throws Exception {
		// RoutingUIM (/ttsvr/n/search) stores the request's search, then the generated page shows it
		// (the preview shows the designer's sample lists instead)
		try {
			generateIntoThisWebApp("search", "products-monitors", "search");
			String page = text(WebApp.get("/ttsvr/n/search?q=notbook").body);
			assertTrue(page.contains("Showing results for notebook 4 results for \"notbook\" Kestrel 13 Notebook 1199.0"), page);
			assertTrue(page.contains("Page 1 of 1") && page.contains("Brand Altamira (2) Kestrel (2)"), page);
			page = text(WebApp.get("/ttsvr/n/search?q=notebook&rows=3&page=2").body);
			assertTrue(page.contains("4 results for \"notebook\" Altamira Travel Notebook 749.0 Page 2 of 2"), page);
			// a brand menu link searches with its filters alone
			page = text(WebApp.get("/ttsvr/n/search/navigate?man=Kestrel&cn=Notebooks").body);
			assertTrue(page.contains("2 results for \"\" Kestrel 13 Notebook"), page);
			page = text(WebApp.get("/ttsvr/n/search").body);
			assertTrue(page.contains("Notebooks (2) Monitors (1) Software (1) Storage (1)"), page);
			page = text(WebApp.get("/ttsvr/n/products-monitors").body);
			assertTrue(page.contains("Brands Brightline (2) Kestrel (1) Price $100-$500 (2) $1000 and above (1)"), page);
		} finally {
			new File(WEBAPP, "navpoints/products-monitors.jsp").delete();
			new File(WEBAPP, "navpoints/search.jsp").delete();
		}
	}

	@Test
	void refusesAnUnknownProjectOrFilterFile() throws Exception {
		WebApp.Reply r = generate("project=nosuch");
		assertEquals(400, r.status);
		assertTrue(r.body.contains("Unknown project 'nosuch'."), r.body);
		// (the status stays 200 here: the answer is already flushed when the file is looked for)
		r = generate("project=ttdemo&config=/nosuch/filters.xml");
		assertTrue(r.body.contains("Error: unknown configuration file: /nosuch/filters.xml"), r.body);
	}
}
