package norbelio.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application once per test run, in an embedded Jetty on a free
 * loopback port, with the real web.xml and views, at the context path /ttsvr; beside it the Solr web app
 * (target/solr.war, Solr home &lt;wbd.home&gt;/solr) at /solr, which solrUrl points at, with the demo products indexed.
 */
public final class WebApp {
	private static Server server;
	private static int port;
	private static String demoSiteLog;
	private static final java.util.logging.Logger SOLR_LOG = java.util.logging.Logger.getLogger("org.apache.solr");

	private WebApp() {
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		Server s = new Server();
		ServerConnector connector = new ServerConnector(s);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		s.addConnector(connector);
		WebAppContext context = new WebAppContext();
		context.setContextPath("/ttsvr");
		String wbdHome = System.getProperty("wbd.home", "target/wbd-home");
		new java.io.File(wbdHome, "webapps/ttsvr").mkdirs();
		context.setBaseResource(new org.eclipse.jetty.util.resource.ResourceCollection(new String[] {"src/main/webapp",
				wbdHome + "/webapps/ttsvr"}));
		context.setParentLoaderPriority(true);
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/[^/]*jstl.*\\.jar$");
		context.setConfigurations(new org.eclipse.jetty.webapp.Configuration[] {
				new org.eclipse.jetty.webapp.WebXmlConfiguration(),
				new org.eclipse.jetty.annotations.AnnotationConfiguration() });
		java.io.File tmp = new java.io.File("target/jetty-test-tmp").getAbsoluteFile();
		tmp.mkdirs();
		context.setTempDirectory(tmp);
		context.addServlet(EchoServlet.class, "/test/echo/*");
		// what the multi-tenant filter passes on unchanged
		context.addServlet(EchoServlet.class, "/site/*");
		// The site GeneratorUIM generates with base=<wbd.home>/generator (its deploy folder), served as JSP at /shop.
		java.io.File deploy = new java.io.File(wbdHome, "generator/deploy");
		deploy.mkdirs();
		WebAppContext site = new WebAppContext();
		site.setContextPath("/shop");
		site.setResourceBase(deploy.getAbsolutePath());
		site.setParentLoaderPriority(true);
		site.setConfigurations(new org.eclipse.jetty.webapp.Configuration[] {
				new org.eclipse.jetty.webapp.WebXmlConfiguration(),
				new org.eclipse.jetty.annotations.AnnotationConfiguration() });
		java.io.File siteTmp = new java.io.File(tmp.getPath() + "-shop");
		siteTmp.mkdirs();
		site.setTempDirectory(siteTmp);
		System.setProperty("solr.solr.home", new java.io.File(wbdHome, "solr").getAbsolutePath());
		// Its own index, so that the tests can run while mvn jetty:run holds <wbd.home>/solr/data
		System.setProperty("solr.data.dir", new java.io.File("target/jetty-test-solr-data").getAbsolutePath());
		SOLR_LOG.setLevel(java.util.logging.Level.WARNING);
		WebAppContext solr = new WebAppContext("target/solr.war", "/solr");
		java.io.File solrTmp = new java.io.File(tmp.getPath() + "-solr");
		solrTmp.mkdirs();
		solr.setTempDirectory(solrTmp);
		s.setHandler(new org.eclipse.jetty.server.handler.ContextHandlerCollection(context, site, solr));
		s.start();
		port = connector.getLocalPort();
		server = s;
		System.setProperty("solrUrl", url("/solr/"));
		// The products, as the README's index command posts them (the commit also builds the spelling index)
		HttpURLConnection c = (HttpURLConnection) new URL(url("/solr/update?commit=true")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		c.getOutputStream().write(java.nio.file.Files.readAllBytes(new java.io.File(wbdHome, "solr/products.xml").toPath()));
		if (read(c).status != 200) {
			throw new IllegalStateException("Solr did not index " + wbdHome + "/solr/products.xml");
		}
	}

	/** Test-only target: answers the request's path and the attributes set on its way in. */
	public static class EchoServlet extends javax.servlet.http.HttpServlet {
		@Override
		protected void doGet(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res)
				throws IOException {
			StringBuilder sb = new StringBuilder("path=" + req.getServletPath() + req.getPathInfo() + "\n");
			for (String name : java.util.Collections.list(req.getAttributeNames())) {
				if (!name.startsWith("javax.")) {
					sb.append(name).append('=').append(req.getAttribute(name)).append('\n');
				}
			}
			res.getWriter().write(sb.toString());
		}
	}

	/**
	 * Generates the demo site once per test run: GeneratorUIM with the shipped filters
	 * (base=&lt;wbd.home&gt;/generator, buildId=test) into a new {base}/deploy, served at /shop.
	 *
	 * @return	The generation log
	 */
	public static synchronized String demoSite() throws Exception {
		if (demoSiteLog == null) {
			java.io.File base = new java.io.File(System.getProperty("wbd.home", "target/wbd-home"), "generator").getAbsoluteFile();
			for (String dir : new String[] { "deploy", "work" }) {
				java.io.File folder = new java.io.File(base, dir);
				if (folder.exists()) {
					java.nio.file.Files.walk(folder.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
							.forEach(java.io.File::delete);
				}
			}
			Reply r = get("/ttsvr/servlet/norbelio.wbd.util.GeneratorUIM?project=ttdemo&buildId=test&webapp=/shop&base=" + base);
			org.junit.jupiter.api.Assertions.assertEquals(200, r.status, r.body);
			demoSiteLog = r.body;
		}
		return demoSiteLog;
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	/** The answer to one request: status code and body. */
	public static final class Reply {
		public final int status;
		public final String body;
		public final String location;

		Reply(int status, String body, String location) {
			this.status = status;
			this.body = body;
			this.location = location;
		}
	}

	public static Reply get(String path) throws Exception {
		start();
		HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
		c.setInstanceFollowRedirects(false);
		return read(c);
	}

	public static Reply post(String path, String form) throws Exception {
		start();
		HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return read(c);
	}

	private static Reply read(HttpURLConnection c) throws IOException {
		int status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(out);
			in.close();
		}
		return new Reply(status, out.toString(StandardCharsets.UTF_8), c.getHeaderField("Location"));
	}
}
