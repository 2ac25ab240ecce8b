/*
 * Compares this designer's projects with those on the controller server over HTTP. getProjectList
 * merges the local projects and the controller's project list into one WbdProjectList. getSyncList
 * writes the local widget and navpoint versions into the same XML shape the controller answers
 * (appendVersionList), parses both documents and compares them for each project that exists on
 * both sides. Every controller call goes through fetch, which needs controllerUrl in the
 * configuration. An IOException from fetch is treated as the controller being offline; other
 * failures become a WbdException.
 */
package norbelio.wbd;

import com.dinaa.ui.UimHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Talks to the controller server, which holds the shared widget versions and navpoints:
 * <pre>
 *   http://&lt;controllerUrl&gt;/ttsvr/controller/projects
 *     &lt;projects&gt;&lt;project name=".."&gt;&lt;description&gt;..&lt;/description&gt;
 *               &lt;library&gt;package&lt;/library&gt;..&lt;/project&gt;..&lt;/projects&gt;
 *   http://&lt;controllerUrl&gt;/ttsvr/controller/widgetVersionList/all/&lt;project,project&gt;/
 *     &lt;widgetVersionList&gt;&lt;project name=".."&gt;&lt;widget path=".." version=".."/&gt;..
 *                        &lt;navpoint id=".." version=".." modified=".."/&gt;..&lt;/project&gt;..&lt;/widgetVersionList&gt;
 * </pre>
 * A widget version never changes once made, so a version on one side only is to be copied to the
 * other side. A navpoint file has one version (a checksum of the file); when both sides differ
 * the newer one wins.
 */
public class WbdControllerClient {

	/**
	 * The controller's projects together with this designer's projects.
	 */
	public static WbdProjectList getProjectList(UimHelper uh) throws WbdException {
		WbdProjectList list = new WbdProjectList();
		// Local projects are added first, then the controller's entries are looked up by the same
		// name, so a project on both sides ends up marked both on the designer and on the
		// controller.
		for (WbdLibrary library : WbdCache.getProjects()) {
			WbdProject project = list.findProject(library.getProjectName(), true);
			project.setOnDesigner(true);
			project.setProjectType(WbdProject.ProjectType.WEBDESIGN);
			String description = library.getProperty("description");
			if (description != null)
				project.setDescription(description);
			for (String packageName : subfolders(new File(library.getPackagesFolder())))
				project.addLibrary(WbdLibrary.underscoresToDots(packageName));
		}
		try {
			for (Element e : elements(fetch("projects").getDocumentElement(), "project")) {
				WbdProject project = list.findProject(e.getAttribute("name"), true);
				project.setOnController(true);
				// The type is only set when still null, so a project already added from the local
				// loop keeps its type, and a controller-only project gets the same WEBDESIGN type.
				if (project.getProjectType() == null)
					project.setProjectType(WbdProject.ProjectType.WEBDESIGN);
				for (Element d : elements(e, "description"))
					project.setDescription(d.getTextContent());
				for (Element l : elements(e, "library"))
					project.addLibrary(l.getTextContent());
			}
		} catch (IOException ex) {
			// Only an IOException (network failure or a status other than 200) is caught here, and
			// the local projects stay in the list; a WbdException, such as a missing controllerUrl
			// or an unparsable answer, propagates to the caller.
			list.setOffline(ex.toString());
		}
		return list;
	}

	/**
	 * What differs between this designer's projects and the same projects on the controller.
	 * 
	 * @param onlyIncoming	list only the changes to fetch from the controller
	 */
	public static WbdSyncList getSyncList(UimHelper uh, boolean onlyIncoming) throws WbdException {
		WbdSyncList sync = new WbdSyncList();
		StringBuffer names = new StringBuffer();
		StringBuffer localXml = new StringBuffer("<widgetVersionList>");
		Map<String, WbdLibrary> libraries = new HashMap<String, WbdLibrary>();
		for (WbdLibrary library : WbdCache.getProjects()) {
			libraries.put(library.getProjectName(), library);
			// The names are joined by commas, e.g. "shop,ext" gives the path
			// "widgetVersionList/all/shop,ext/"; with no local projects the path is
			// "widgetVersionList/all/".
			names.append(names.length() > 0 ? "," : "").append(library.getProjectName());
			appendVersionList(localXml, library.getProjectName(), new File(library.getProjectFolder()));
		}
		localXml.append("</widgetVersionList>");
		Element controller;
		try {
			controller = fetch("widgetVersionList/all/" + (names.length() > 0 ? names + "/" : "")).getDocumentElement();
		} catch (IOException ex) {
			sync.setOffline(ex.toString());
			return sync;
		}
		Map<String, Element> local = new HashMap<String, Element>();
		// The local list is parsed back from the XML string, so that local and remote projects are
		// read by the same helpers.
		for (Element p : elements(parse(localXml.toString()).getDocumentElement(), "project"))
			local.put(p.getAttribute("name"), p);

		for (Element remoteProject : elements(controller, "project")) {
			String name = remoteProject.getAttribute("name");
			Element localProject = local.get(name);
			// Only projects present on both sides are compared: controller-only projects are
			// skipped, and local-only projects never appear because the loop runs over the
			// controller's projects.
			if (localProject == null)
				continue;
			WbdLibrary library = libraries.get(name);

			// Widget versions on one side only
			Set<String> remoteWidgets = widgetVersions(remoteProject);
			Set<String> localWidgets = widgetVersions(localProject);
			// Each entry is "path version" and is split at the first space, e.g. "acme.Banner 3"
			// gives path "acme.Banner" and version "3".
			for (String w : remoteWidgets) {
				if (!localWidgets.contains(w))
					sync.findProject(name, true).addWidget(w.substring(0, w.indexOf(' ')), w.substring(w.indexOf(' ') + 1),
							WbdSyncList.SyncDirection.FROM_CONTROLLER);
			}
			for (String w : localWidgets) {
				// With onlyIncoming, outgoing widget versions are left out; otherwise each entry
				// carries the local widget returned by library.getWidget.
				if (!onlyIncoming && !remoteWidgets.contains(w)) {
					String path = w.substring(0, w.indexOf(' '));
					String version = w.substring(w.indexOf(' ') + 1);
					sync.findProject(name, true).addWidget(path, version, WbdSyncList.SyncDirection.TO_CONTROLLER)
							.setLocalWidget(library.getWidget(path, version));
				}
			}

			// Navpoint files that differ
			Map<String, Element> remoteNavpoints = navpoints(remoteProject);
			Map<String, Element> localNavpoints = navpoints(localProject);
			for (Element n : remoteNavpoints.values()) {
				Element l = localNavpoints.get(n.getAttribute("id"));
				// A navpoint is incoming when it is missing locally, or when the checksums differ
				// and the controller's modified time is strictly later, e.g. remote 2000 against
				// local 1000.
				if (l == null || (!l.getAttribute("version").equals(n.getAttribute("version"))
						&& Long.parseLong(n.getAttribute("modified")) > Long.parseLong(l.getAttribute("modified"))))
					sync.findProject(name, true).addNavpoint(n.getAttribute("id"), n.getAttribute("version"), WbdSyncList.SyncDirection.FROM_CONTROLLER);
			}
			for (Element l : localNavpoints.values()) {
				Element n = remoteNavpoints.get(l.getAttribute("id"));
				// This is the complement of the incoming test: the navpoint is missing on the
				// controller, or the checksums differ and the local file is not older. Equal times
				// go to the controller, so a differing pair is listed in exactly one direction.
				if (!onlyIncoming && (n == null || (!l.getAttribute("version").equals(n.getAttribute("version"))
						&& Long.parseLong(n.getAttribute("modified")) <= Long.parseLong(l.getAttribute("modified")))))
					sync.findProject(name, true).addNavpoint(l.getAttribute("id"), l.getAttribute("version"), WbdSyncList.SyncDirection.TO_CONTROLLER)
							.setLocalNavpoint(library.findNavPoint(l.getAttribute("id"), false));
			}
		}
		// The list-level flag is set when any project has incoming changes.
		for (WbdSyncProject p : sync.projects()) {
			if (p.haveIncomingChanges())
				sync.setHaveIncomingChanges(true);
		}
		return sync;
	}

	/**
	 * Append the &lt;project&gt; element of the version list for a project folder
	 * (widgets/&lt;package&gt;/&lt;Widget&gt;/&lt;version&gt;/ and navpoints/&lt;id&gt;.xml). The
	 * controller lists its own projects the same way.
	 */
	public static void appendVersionList(StringBuffer xml, String projectName, File projectFolder) throws WbdException {
		// Names are XML-escaped; a widget path is its package folder with underscores turned into
		// dots plus the widget folder name, and each version folder gives one widget element.
		xml.append("<project name=\"" + StringEscapeUtils.escapeXml10(projectName) + "\">");
		File widgets = new File(projectFolder, "widgets");
		for (String packageName : subfolders(widgets)) {
			for (String widgetName : subfolders(new File(widgets, packageName))) {
				String path = WbdLibrary.underscoresToDots(packageName) + "." + widgetName;
				for (String version : subfolders(new File(new File(widgets, packageName), widgetName)))
					xml.append("<widget path=\"" + StringEscapeUtils.escapeXml10(path) + "\" version=\"" + StringEscapeUtils.escapeXml10(version) + "\"/>");
			}
		}
		// A missing navpoints folder gives a null array and so no navpoint elements. The id is the
		// file name minus ".xml" (four characters), the version is the hex CRC32 of the file bytes
		// (so identical content gives the same version whatever its time), and modified is
		// lastModified in milliseconds.
		File[] files = new File(projectFolder, "navpoints").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (!files[i].isFile() || !name.endsWith(".xml"))
				continue;
			try {
				CRC32 crc = new CRC32();
				crc.update(Files.readAllBytes(files[i].toPath()));
				xml.append("<navpoint id=\"" + StringEscapeUtils.escapeXml10(name.substring(0, name.length() - 4))
						+ "\" version=\"" + Long.toHexString(crc.getValue()) + "\" modified=\"" + files[i].lastModified() + "\"/>");
			} catch (IOException e) {
				throw new WbdException(e);
			}
		}
		xml.append("</project>");
	}

	/**
	 * The names of the folders inside a folder, sorted, less those the widget loader skips; none
	 * if it does not exist.
	 */
	private static Iterable<String> subfolders(File folder) {
		// A TreeSet keeps the names sorted, so the generated XML lists versions in a stable order.
		java.util.TreeSet<String> names = new java.util.TreeSet<String>();
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory() && !files[i].getName().startsWith(".") && !files[i].getName().startsWith("_") && !files[i].getName().equals("CVS"))
				names.add(files[i].getName());
		}
		return names;
	}

	private static Set<String> widgetVersions(Element project) {
		Set<String> set = new HashSet<String>();
		for (Element w : elements(project, "widget"))
			set.add(w.getAttribute("path") + " " + w.getAttribute("version"));
		return set;
	}

	private static Map<String, Element> navpoints(Element project) {
		Map<String, Element> map = new HashMap<String, Element>();
		for (Element n : elements(project, "navpoint"))
			map.put(n.getAttribute("id"), n);
		return map;
	}

	/**
	 * Only direct children are matched, not deeper descendants with the same tag.
	 */
	private static Iterable<Element> elements(Element parent, String tag) {
		java.util.Vector<Element> list = new java.util.Vector<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(tag))
				list.add((Element) nodes.item(i));
		}
		return list;
	}

	/**
	 * GET a controller URL and parse the XML it answers. A network failure or a status other
	 * than 200 is an IOException (the controller is offline).
	 */
	private static Document fetch(String path) throws IOException, WbdException {
		String controllerUrl = WbdCache.getProperty("controllerUrl");
		if (controllerUrl == null || controllerUrl.equals(""))
			throw new WbdException("controllerUrl is not defined in wbd.conf");
		HttpClientParams params = new HttpClientParams();
		// Thirty-second limits apply both to waiting for a pooled connection and to socket reads.
		params.setConnectionManagerTimeout(30000);
		params.setSoTimeout(30000);
		GetMethod get = new GetMethod("http://" + controllerUrl + "/ttsvr/controller/" + path);
		// The handler retries a failing request up to three times, but not once the request has
		// been fully sent.
		get.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(3, false));
		try {
			int statusCode = new HttpClient(params).executeMethod(get);
			if (statusCode != HttpStatus.SC_OK)
				throw new IOException("Return status=" + statusCode + " (" + HttpStatus.getStatusText(statusCode) + ")");
			InputStream in = get.getResponseBodyAsStream();
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (IOException e) {
			// The IOException is rethrown unchanged, so callers can treat it as "offline"; parser
			// and configuration errors are wrapped instead.
			throw e;
		} catch (Exception e) {
			throw new WbdException(e);
		} finally {
			// The connection is released in every case; parse has already read the whole response
			// before the return.
			get.releaseConnection();
		}
	}

	private static Document parse(String xml) throws WbdException {
		try {
			// Parses the locally built version list from a string; any parser error becomes a
			// WbdException.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
		} catch (Exception e) {
			throw new WbdException(e);
		}
	}
}
