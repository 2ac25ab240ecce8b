// Stand-in for the controller server (outside this project), which holds the shared widget
// versions and navpoints of the designers: serves its project and version lists from the folder
// <wbd.home>/controller/projects, and passes widget locks between designers.
package norbelio.stubs.controller;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;

import norbelio.wbd.WbdControllerClient;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdLibrary;

/**
 * Mapped at /controller/* of the web app:
 * <ul>
 * <li>GET projects: &lt;projects&gt;&lt;project name=".."&gt;&lt;description&gt;(description.txt)&lt;/description&gt;
 * &lt;library&gt;(each widget package)&lt;/library&gt;..</li>
 * <li>GET widgetVersionList/&lt;status&gt;/[&lt;project,project&gt;/]: &lt;widgetVersionList&gt; with a
 * &lt;project&gt; of widget versions and navpoints for each project asked for (all by default);</li>
 * <li>POST locks/&lt;designerId&gt;: the body lists that designer's lock file names, one a line,
 * which replace those it had; the answer lists the lock file names of all other designers.</li>
 * </ul>
 */
public class ControllerStandInServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Map<String, String> locks = new TreeMap<String, String>();

	private static File projectsFolder() {
		return new File(System.getProperty("wbd.home", "target/wbd-home"), "controller/projects");
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String[] path = (req.getPathInfo() == null ? "" : req.getPathInfo()).replaceAll("^/+|/+$", "").split("/");
		StringBuffer xml = new StringBuffer();
		TreeSet<String> projects = new TreeSet<String>();
		File[] folders = projectsFolder().listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		for (int i = 0; folders != null && i < folders.length; i++)
			projects.add(folders[i].getName());

		if (path.length == 1 && path[0].equals("projects")) {
			xml.append("<projects>");
			for (String name : projects) {
				File folder = new File(projectsFolder(), name);
				File description = new File(folder, "description.txt");
				xml.append("<project name=\"" + StringEscapeUtils.escapeXml10(name) + "\"><description>");
				if (description.exists())
					xml.append(StringEscapeUtils.escapeXml10(new String(Files.readAllBytes(description.toPath()), StandardCharsets.UTF_8).trim()));
				xml.append("</description>");
				String[] packages = new File(folder, "widgets").list();
				for (int i = 0; packages != null && i < packages.length; i++)
					xml.append("<library>" + StringEscapeUtils.escapeXml10(WbdLibrary.underscoresToDots(packages[i])) + "</library>");
				xml.append("</project>");
			}
			xml.append("</projects>");

		} else if (path.length >= 2 && path.length <= 3 && path[0].equals("widgetVersionList")) {
			xml.append("<widgetVersionList status=\"" + StringEscapeUtils.escapeXml10(path[1]) + "\">");
			if (path.length == 3)
				projects.retainAll(List.of(path[2].split(",")));
			try {
				for (String name : projects)
					WbdControllerClient.appendVersionList(xml, name, new File(projectsFolder(), name));
			} catch (WbdException e) {
				throw new ServletException(e);
			}
			xml.append("</widgetVersionList>");

		} else {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		res.setContentType("text/xml;charset=UTF-8");
		res.getWriter().write(xml.toString());
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String[] path = (req.getPathInfo() == null ? "" : req.getPathInfo()).replaceAll("^/+|/+$", "").split("/");
		if (path.length != 2 || !path[0].equals("locks")) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		StringBuffer others = new StringBuffer();
		synchronized (locks) {
			locks.put(path[1], body);
			for (Map.Entry<String, String> e : locks.entrySet()) {
				if (!e.getKey().equals(path[1]))
					others.append(e.getValue()).append("\n");
			}
		}
		res.setContentType("text/plain;charset=UTF-8");
		res.getWriter().write(others.toString());
	}
}
