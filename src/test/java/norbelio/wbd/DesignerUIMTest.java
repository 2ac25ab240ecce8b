/*
 * Drives the designer servlet through a Browser helper, each test signing in as its own user. A
 * project written under the wbd home folder in @BeforeAll holds the page widget site.Page, and
 * includes an extension of toolbox widgets. Tests check the HTML or JSON replies as well as the
 * conf.xml and navpoint files that the operations write, so the helpers read and write paths under
 * that home folder. The project and extension names end in System.nanoTime() so they do not meet
 * folders of earlier runs, and @AfterAll deletes both and flushes WbdCache. Three tests work on
 * the ttdemo project instead.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import norbelio.testsupport.Browser;
import norbelio.testsupport.WebApp;

/**
 * The designer, through /ttsvr/servlet/norbelio.wbd.DesignerUIM, on a project of its own:
 * a page site.Page (navpoint &lt;project&gt;-home) and a toolbox of a text and a text list widget.
 */
class DesignerUIMTest {
	/**
	 * Prefix of an op request, to which an op name and its parameters are appended.
	 */
	private static final String UIM = Browser.DESIGNER;
	private static final String PROJECT = "designertest" + System.nanoTime();
	private static final String TOOLS = "designertools" + System.nanoTime();
	/**
	 * Folder holding projects, extensions and webapps, taken from the wbd.home system property or
	 * target/wbd-home.
	 */
	private static File home = new File(System.getProperty("wbd.home", "target/wbd-home"));

	/** A designer signed in as the user, on this test's project. */
	private static Browser designer(String user) throws Exception {
		return designer(user, PROJECT);
	}

	/**
	 * Signs the user in and makes the given project current, the state every later op of that
	 * browser runs against.
	 */
	private static Browser designer(String user, String project) throws Exception {
		Browser b = new Browser(user);
		b.op("setCurrentProject&project=" + project);
		return b;
	}

	private static void write(String path, String content) throws Exception {
		File file = new File(home, path);
		// Missing folders are created so a widget version's conf.xml can be written in one step.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(home, path).toPath()), StandardCharsets.UTF_8);
	}

	private static String pageDir() {
		return "projects/" + PROJECT + "/widgets/site/Page/";
	}

	@BeforeAll
	static void project() throws Exception {
		WebApp.start();
		// Including the tools extension brings the designertools widgets into the project's reach.
		write("projects/" + PROJECT + "/project.xml", "<project><includeProject>" + TOOLS + "</includeProject></project>");
		// The root navpoint carries the project's name and holds the page navpoint home, which the
		// tests address as the project name followed by -home.
		write("projects/" + PROJECT + "/navpoints/" + PROJECT + ".xml", "<navpoint><id>" + PROJECT + "</id><type>group</type><label>Site</label>"
				+ "<navpoint><id>home</id><type>page</type><label>Home</label><pageWidget>site.Page</pageWidget></navpoint></navpoint>");
		write(pageDir() + "v1/conf.xml", "<widget><widgetClass>norbelio.wbd.PageWidget</widgetClass></widget>");
		write("extensions/" + TOOLS + "/widgets/designertools/text/v1/conf.xml",
				"<widget><widgetClass>norbelio.wbd.TextBlockWidget</widgetClass><text>Some text</text></widget>");
		write("extensions/" + TOOLS + "/widgets/designertools/list/v1/conf.xml", "<widget><widgetClass>norbelio.wbd.TextListWidget</widgetClass></widget>");
		write("extensions/" + TOOLS + "/widgets/designertools/grid/v1/conf.xml", "<widget><widgetClass>norbelio.wbd.GridWidget</widgetClass></widget>");
		write("extensions/" + TOOLS + "/widgets/designertools/dyn/v1/conf.xml",
				"<widget><widgetClass>norbelio.wbd.widgets.DynamicTextWidget</widgetClass><pageDataSection>Hours</pageDataSection></widget>");
		// Flushing makes WbdCache read the files just written.
		WbdCache.flush();
	}

	@AfterAll
	static void removeProject() throws Exception {
		for (String dir : new String[] { "projects/" + PROJECT, "extensions/" + TOOLS }) {
			// Walking in reverse order deletes children before their folders.
			Files.walk(new File(home, dir).toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		}
		WbdCache.flush();
	}

	@Test
	void signingInLandsOnTheDesignerPageWithItsScript() throws Exception {
		Browser b = new Browser();
		// Signing in answers with a redirect to the designer page.
		b.get("/ttsvr/login?user=dora");
		assertEquals(302, b.status);
		assertTrue(b.location.endsWith("/ttsvr/designer"), b.location);
		assertTrue(b.get("/ttsvr/designer").contains("norbelio/designer/designer.js"), b.body);
		// Page names linked from the designer page; the loop below needs seven of them and opens
		// each once the project is set.
		java.util.regex.Matcher pages = java.util.regex.Pattern.compile("op=displayPage&amp;page=(\\w+)").matcher(b.body);
		b.op("setCurrentProject&project=" + PROJECT);
		for (int i = 0; i < 7; i++) {
			assertTrue(pages.find(), b.body);
			b.op("displayPage&page=" + pages.group(1));
		}
		// The script itself is served and defines TtPane_snippet.
		assertTrue(b.get("/ttsvr/norbelio/designer/designer.js").contains("var TtPane_snippet"), b.body);
	}

	@Test
	void visitorsSignInFirstAndASignInStartsANewSession() throws Exception {
		Browser b = new Browser();
		// Without a sign-in the op is redirected to login and no scratch copy is made for
		// anonymous.
		b.get(UIM + "unlockWidget&location=site.Page");
		assertEquals(302, b.status);
		assertTrue(b.location.endsWith("/ttsvr/login") && !new File(home, pageDir() + "scratch-anonymous").exists(), b.location);
		b.get("/ttsvr/designer");
		assertTrue(b.status == 302 && b.location.endsWith("/ttsvr/login"), b.location);
		b.get("/ttsvr/login?user=una");
		b.op("addFavorite&location=designertools.text");
		// Signing in as vic in the same browser must start a new session, so una's favorite is
		// absent from vic's list.
		b.get("/ttsvr/login?user=vic");
		b.op("setCurrentProject&project=" + PROJECT);
		assertFalse(b.op("htmlForFavorites").contains("designertools.text"), b.body);
	}

	@Test
	void theTreeLeadsToTheTabsAndPanesOfANavpoint() throws Exception {
		Browser b = designer("tina");
		// Reloading the tree with no expanded keys returns the root navpoint node.
		assertTrue(b.op("treeReloading&expandedKeyList=").contains("\"key\": \"navpoint/" + PROJECT + "\""), b.body);
		assertTrue(b.op("getTreeChildren&key=navpoint/" + PROJECT).contains("\"key\": \"navpoint/" + PROJECT + "-home\""), b.body);
		b.op("loadDesignerTabs&key=navpoint/" + PROJECT + "-home");
		assertTrue(b.body.contains("op=showEditPane&location=site.Page") && b.body.contains("op=showVersionsPane&location=site.Page"), b.body);
		assertTrue(b.op("showNavpointPane&navpointId=" + PROJECT + "-home").contains("value=\"Home\""), b.body);
		assertTrue(b.op("showEditPane&location=site.Page").contains("location=\"site.Page\""), b.body);
		assertTrue(b.op("search&filter=hom").contains("node=\"navpoint/" + PROJECT + "-home\""), b.body);
		// The designer page asks for the toolbox of the current project.
		assertTrue(b.op("renderLibrary").contains("site.Page"), b.body);
		String sheet = b.op("renderWidgetProperties&widgetId=designertools.grid");
		assertEquals(sheet.indexOf("Rows:"), sheet.lastIndexOf("Rows:"), sheet);	// one row per property
		// A page-data widget: its section's file as named, and the source made for the navpoint
		b.op("unlockWidget&location=site.Page");
		// Sources and targets are written kind!location; here library widget dyn goes into cell 0
		// of the page.
		b.op("dropWidget&source=lib!designertools.dyn&target=cell!site.Page[0]");
		assertTrue(b.op("showPagedataPane&navpointId=" + PROJECT + "-home").contains("section=\"Hours\""), b.body);
		assertTrue(b.op("showSourcePane&navpointId=" + PROJECT + "-home").contains("<pre"), b.body);
		// Deleting the scratch copy drops this edit, leaving site.Page as the other tests expect.
		b.op("deleteScratchWidget&location=site.Page");
	}

	@Test
	void openingANodeAfterGoingBackInTheHistoryDropsTheNodesAfterTheOneShown() throws Exception {
		Browser b = designer("hal");
		for (String key : new String[] { "navpoint/" + PROJECT, "navpoint/" + PROJECT + "-home", "widget/site.Page" })
			b.op("loadDesignerTabs&key=" + key);
		// selectedHistoryIndex=0 goes back to the first entry before the next node is opened.
		b.op("loadDesignerTabs&key=navpoint/" + PROJECT + "&selectedHistoryIndex=0");
		b.op("loadDesignerTabs&key=widget/designertools.text");
		// the nodes of the history, then the index of the one shown
		String history = b.op("showEditPane&location=site.Page").replaceAll("(?s).*TtDesigner.setHistory\\(\\{ history: \\[ (.*?)\\], index: (\\d+) \\}\\);.*", "$1index $2");
		// After going back, the history is the root navpoint and then designertools.text at index
		// 1; the home navpoint and site.Page, opened after index 0, are dropped.
		assertEquals("navpoint/" + PROJECT + " widget/designertools.text index 1", history.replaceAll("\\{name: '[^']*', nodeId: '([^']*)'\\},?", "$1 "));
	}

	@Test
	void aPageIsUnlockedEditedUndoneAndLockedAsANewVersion() throws Exception {
		Browser b = designer("ed");
		// Unlocking makes the scratch-ed copy of the page that the following ops change.
		b.op("unlockWidget&location=site.Page");
		b.op("dropWidget&source=lib!designertools.text&target=cell!site.Page[0]");
		assertTrue(read(pageDir() + "scratch-ed/conf.xml").contains("<linkedWidget>designertools.text</linkedWidget>"));
		// site.Page@1 addresses the widget just dropped into the page.
		b.op("setProperty&location=site.Page@1&name=text&value=Changed");
		assertTrue(read(pageDir() + "scratch-ed/conf.xml").contains("<text>Changed</text>"));
		b.op("undo");
		assertFalse(read(pageDir() + "scratch-ed/conf.xml").contains("Changed"));
		b.op("redo");
		// Locking turns the scratch copy into a new version folder and removes the scratch folder.
		b.op("lockWidget&location=site.Page");
		assertFalse(new File(home, pageDir() + "scratch-ed").exists());
		// Only folders named by 40 hex digits count as new versions, so v1 is left out.
		String[] versions = new File(home, pageDir()).list((dir, name) -> name.matches("[0-9a-f]{40}"));
		assertEquals(1, versions.length);
		assertTrue(read(pageDir() + versions[0] + "/conf.xml").contains("<text>Changed</text>"));
		assertTrue(b.op("displayPage&page=preview").contains("Changed"), b.body);
		assertTrue(b.op("showVersionsPane&location=site.Page").contains("Waiting for approval"), b.body);
		b.op("approveWidget&location=site.Page&version=" + versions[0]);
		// Once approved, the new version's Approved mark must come before v1 in the pane.
		assertTrue(b.op("showVersionsPane&location=site.Page").indexOf("Approved") < b.body.indexOf("v1"), b.body);
	}

	@Test
	void eachUnlockStartsFromTheVersionLockedLast() throws Exception {
		// A second page widget with a single version, edited only by this test.
		write("projects/" + PROJECT + "/widgets/site/Note/v1/conf.xml", "<widget><widgetClass>norbelio.wbd.TextBlockWidget</widgetClass></widget>");
		WbdCache.flush();
		Browser b = designer("rolf");
		// Four unlock, change and lock rounds; the fifth unlock must start from text four, not
		// from v1 or an earlier round.
		for (String text : new String[] { "one", "two", "three", "four" }) {
			b.op("unlockWidget&location=site.Note");
			b.op("setProperty&location=site.Note&name=text&value=" + text);
			b.op("lockWidget&location=site.Note");
		}
		b.op("unlockWidget&location=site.Note");
		assertTrue(read("projects/" + PROJECT + "/widgets/site/Note/scratch-rolf/conf.xml").contains("<text>four</text>"));
		b.op("deleteScratchWidget&location=site.Note");
		// A clone made from the widget must not show a version waiting for approval.
		b.op("cloneWidget&location=site.Note&newPackage=site&newName=Copy");
		assertFalse(b.op("showVersionsPane&location=site.Copy").contains("Waiting for approval"), b.body);
	}

	@Test
	void changesNeedAnUnlockedVersion() throws Exception {
		Browser b = designer("lou");
		// lou has not unlocked site.Page, so setting a property fails with status 500 and a
		// message naming the widget.
		b.get(UIM + "setProperty&location=site.Page&name=backgroundColor&value=red");
		assertEquals(500, b.status);
		assertTrue(b.body.contains("Unlock site.Page before changing it"), b.body);
	}

	@Test
	void navpointsAreAddedRenamedAndMoved() throws Exception {
		Browser b = designer("nina");
		// The new navpoint's id is cut out of the key navpoint/id in the JSON reply.
		String key = b.op("addNavpointJSON&parentId=" + PROJECT).replaceAll("(?s).*\"key\": \"navpoint/([^\"]*)\".*", "$1");
		b.op("setNavpointLabel&navpointId=" + key + "&label=" + URLEncoder.encode("Contact us", "UTF-8"));
		// position=over moves the navpoint into home as its child.
		assertEquals("{ \"success\": true }", b.op("removeNavpointJSON&moved=" + key + "&target=" + PROJECT + "-home&position=over"));
		// Whitespace is removed before matching, so the label Contact us reads Contactus and the
		// new navpoint must sit inside home.
		String saved = read("projects/" + PROJECT + "/navpoints/" + PROJECT + ".xml").replaceAll("\\s", "");
		assertTrue(saved.matches(".*<id>home</id>.*<navpoint><id>[^<]*</id>.*<label>Contactus</label>.*</navpoint>.*</navpoint></navpoint>"), saved);
	}

	@Test
	void aNewNavpointShowsAPageAndCanBeDeleted() throws Exception {
		Browser b = designer("noel");
		// This time the new navpoint is added under home.
		String key = b.op("addNavpointJSON&parentId=" + PROJECT + "-home").replaceAll("(?s).*\"key\": \"navpoint/([^\"]*)\".*", "$1");
		// A new navpoint is served at /ttsvr/n/ followed by its id right away.
		assertEquals(200, WebApp.get("/ttsvr/n/" + key).status);
		b.op("setNavpointPageWidget&navpointId=" + key + "&pageWidget=designertools.text");
		assertTrue(b.op("showNavpointPane&navpointId=" + key).contains("name=\"pageWidget\" navpointId=\"" + key + "\" value=\"designertools.text\""), b.body);
		// Removing answers with the key of a navpoint of the project, and the saved file no longer
		// names the page widget.
		assertTrue(b.op("removeNavpoint&navpointId=" + key).startsWith("navpoint/" + PROJECT), b.body);
		assertFalse(read("projects/" + PROJECT + "/navpoints/" + PROJECT + ".xml").contains("designertools.text"));
	}

	@Test
	void aWidgetOpIsPassedToItsControllerByReflection() throws Exception {
		Browser b = designer("rex");
		b.op("unlockWidget&location=site.Page");
		b.op("dropWidget&source=lib!designertools.list&target=cell!site.Page[0]");
		// The op name belongs to the list widget at site.Page@1; after it the conf holds a count
		// of two blocks.
		b.op("insertTextBlock&location=site.Page@1");
		assertTrue(read(pageDir() + "scratch-rex/conf.xml").contains("<textBlockCount>2</textBlockCount>"));
		// removing the first block moves the second, with its dates, into its place
		b.op("setProperty&location=site.Page@1[textblock-1]&name=dateFrom&value=01/01/2030");
		// currentIdx=0 removes the first block.
		b.op("removeTextBlock&location=site.Page@1&currentIdx=0");
		String conf = read(pageDir() + "scratch-rex/conf.xml");
		assertTrue(conf.contains("<textBlockCount>1</textBlockCount>") && conf.contains("01/01/2030"), conf);
		b.op("deleteScratchWidget&location=site.Page");
		assertFalse(new File(home, pageDir() + "scratch-rex").exists());
	}

	@Test
	void widgetsGoThroughTheBasketAndSnippetsAreSaved() throws Exception {
		Browser b = designer("bea");
		b.op("unlockWidget&location=site.Page");
		b.op("dropWidget&source=lib!designertools.text&target=cell!site.Page[0]");
		// The widget leaves the page for basket slot 0 and is gone from the scratch conf.
		assertTrue(b.op("addToBasket&location=site.Page@1").contains("basket!site.Page@0"), b.body);
		assertFalse(read(pageDir() + "scratch-bea/conf.xml").contains("designertools.text"));
		// Dropping it back from the basket puts the widget into the page again.
		b.op("dropWidget&source=basket!site.Page@0&target=cell!site.Page[0]");
		assertTrue(read(pageDir() + "scratch-bea/conf.xml").contains("designertools.text"));
		b.op("saveSnippetContent&widget=site.Page&snippet=Page.css&content=" + URLEncoder.encode("body { color: red; }", "UTF-8"));
		assertTrue(b.op("showSnippetPane&widget=site.Page&snippet=Page.css").contains("body { color: red; }"), b.body);
		// A snippet name holding ../, sent encoded, must be refused with status 500.
		b.get(UIM + "saveSnippetContent&widget=site.Page&snippet=..%2Fconf.xml&content=x");
		assertEquals(500, b.status);
		b.op("deleteScratchWidget&location=site.Page");
		// Favorites are shown as library sources; removing one takes it out of the reply.
		assertTrue(b.op("addFavorite&location=designertools.text").contains("lib!designertools.text"), b.body);
		assertFalse(b.op("removeFavorite&location=designertools.text").contains("lib!designertools.text"), b.body);
	}

	@Test
	void referenceCheckPassesOverATemporarilyDisabledNavpoint() throws Exception {
		// ttdemo's products-storage is temporarily disabled and referenced by nothing
		Browser b = designer("dora", "ttdemo");
		// The checkReferences pane lists unreferenced navpoints under that heading.
		String pane = b.op("checkReferences");
		assertTrue(pane.contains("<b>Unreferenced navpoints</b>") && !pane.contains("products-storage"), pane);
		assertFalse(pane.contains(PROJECT) || pane.contains("site.Page"), pane);	// this test's project is another one
	}

	@Test
	void thePreviewShowsAPageWithPageData() throws Exception {
		Browser b = designer("pia", "ttdemo");
		// The preview is asked for after About's edit pane is opened and must show text from its
		// page data.
		b.op("showEditPane&location=ttdemo.pages.About");
		assertTrue(b.op("displayPage&page=preview").contains("Open Monday to Friday"), b.body);
	}

	@Test
	void theTestPageTabMakesTheNavpointsProductionPage() throws Exception {
		// JSP that the test pane writes; it is deleted in finally so later runs start without it.
		File jsp = new File(home, "webapps/ttsvr/navpoints/demo-mustache.jsp");
		try {
			// Opening the test pane of demo-mustache must write its JSP.
			designer("tess", "ttdemo").op("showTestPane&navpointId=demo-mustache");
			assertTrue(jsp.isFile());
			// the mustache page's JSP declares its view helper and runs
			WebApp.Reply page = WebApp.get("/ttsvr/n/demo-mustache");
			assertEquals(200, page.status, page.body);
			assertTrue(page.body.contains("<ul><li>Record 1</li><li>Record 2</li><li>Record 3</li></ul>"), page.body);
		} finally {
			jsp.delete();
		}
	}
}
