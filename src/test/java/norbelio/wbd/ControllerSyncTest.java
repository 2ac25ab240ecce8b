/*
 * Exercises the designer's link to the controller, with the test web app answering as controller.
 * The tests cover the xpc entities that list the controller's projects and widget versions, the
 * sync list that compares both sides, the designer pages that show it, the offline case and lock
 * files passed each way. The @BeforeAll hook starts the web app and puts its address in the
 * controllerUrl system property, which the later calls read. The offline test points that property
 * elsewhere and restores it in finally, so the other tests still reach the controller whatever
 * their order.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcSecurity;

import norbelio.testsupport.Browser;
import norbelio.testsupport.WebApp;

/**
 * The designer's exchanges with the controller, here the web app's controller stand-in.
 */
class ControllerSyncTest {
	private static String controller;

	@BeforeAll
	static void controller() throws Exception {
		WebApp.start();
		// controllerUrl holds the address without a scheme, so the prefix is cut from the URL of
		// the app's root.
		controller = WebApp.url("").substring("http://".length());
		System.setProperty("controllerUrl", controller);
	}

	/**
	 * Runs an entity's select operation as user designer, adding the projects attribute only when
	 * a value is given; the project list entity is called with null.
	 */
	private static XData xpc(String entity, String projects) throws Exception {
		Xpc xpc = new Xpc(new XpcSecurity("designer", Collections.<String>emptyList()));
		xpc.start(entity, "select");
		if (projects != null)
			xpc.attrib("projects", projects);
		return xpc.run();
	}

	@Test
	void xpcsListTheControllersProjectsAndWidgetVersions() throws Exception {
		XNodes projects = xpc("norbelio.wbd.getProjectsFromController", null).getNodes("/projects/project");
		List<String> names = new ArrayList<String>();
		// Each entry is name:library, read from the project node's name attribute and its library
		// child.
		while (projects.next())
			names.add(projects.getText("@name") + ":" + projects.getText("library"));
		assertTrue(names.contains("shared:norbelio.shared.widgets"), names.toString());

		XNodes widgets = xpc("norbelio.wbd.getWidgetVersionsFromController", "shared").getNodes("/widgetVersionList/project/widget");
		List<String> versions = new ArrayList<String>();
		while (widgets.next())
			versions.add(widgets.getText("@path") + " " + widgets.getText("@version"));
		// The list must hold exactly both versions of PromoBanner, in this order, for project
		// shared.
		assertEquals(List.of("norbelio.shared.widgets.PromoBanner 1", "norbelio.shared.widgets.PromoBanner 2"), versions);
	}

	@Test
	void syncListHasWhatOnlyOneSideHas() throws Exception {
		// Offline must be false and incoming changes present before the widget and navpoint
		// changes are collected.
		WbdSyncList sync = WbdControllerClient.getSyncList(null, false);
		assertFalse(sync.isOffline());
		assertTrue(sync.haveIncomingChanges());
		List<String> changes = new ArrayList<String>();
		for (WbdSyncProject project : sync.projects()) {
			for (WbdSyncWidget w : project.getWidgets())
				changes.add(project.getName() + " " + w.getDirection() + " " + w.getWidgetPath() + " " + w.getVersion());
			for (WbdSyncNavpoint n : project.getNavpoints())
				changes.add(project.getName() + " " + n.getDirection() + " navpoint " + n.getId());
		}
		assertTrue(changes.contains("ttdemo FROM_CONTROLLER toolbox.pageTitle 2"), changes.toString());
		assertTrue(changes.contains("ttdemo FROM_CONTROLLER navpoint offers"), changes.toString());
		assertTrue(changes.contains("ttdemo TO_CONTROLLER ttdemo.pages.Search 1"), changes.toString());
		assertTrue(changes.contains("ttdemo TO_CONTROLLER navpoint search"), changes.toString());
		// Version 1 of toolbox.pageTitle and anything of project shared must not be listed at all.
		assertFalse(changes.toString().contains("toolbox.pageTitle 1"), changes.toString());
		assertFalse(changes.toString().contains("shared"), changes.toString());

		// With the second argument true, no project in the list may report outgoing changes.
		for (WbdSyncProject project : WbdControllerClient.getSyncList(null, true).projects())
			assertFalse(project.haveOutgoingChanges());
	}

	@Test
	void designerPagesShowTheSyncListAndTheProjects() throws Exception {
		Browser b = new Browser("sync");
		// The controller page must show the same sync entry the list holds.
		assertTrue(b.op("displayPage&page=controller").contains("FROM_CONTROLLER toolbox.pageTitle 2"));
		// The bundles row for shared must hold its name, yes and an empty cell; (?s) lets the
		// match run across lines.
		assertTrue(b.op("displayPage&page=bundles").matches("(?s).*<td>shared</td><td>yes</td><td></td>.*"));
	}

	@Test
	void aControllerThatIsDownGivesAnErrorAndAnOfflineList() throws Exception {
		System.setProperty("controllerUrl", "127.0.0.1:1");
		try {
			assertTrue(xpc("norbelio.wbd.getProjectsFromController", null).getText("/error").contains("ConnectException"));
			WbdSyncList sync = WbdControllerClient.getSyncList(null, false);
			assertTrue(sync.isOffline());
			assertTrue(sync.getOfflineReason().startsWith("ConnectException"), sync.getOfflineReason());
		} finally {
			System.setProperty("controllerUrl", controller);
		}
	}

	@Test
	void projectListShowsWhereEachProjectIs() throws Exception {
		// shared must be on the controller only, while ttdemo must be on both sides.
		WbdProjectList list = WbdControllerClient.getProjectList(null);
		WbdProject shared = list.findProject("shared", false);
		assertTrue(shared.isOnController());
		assertFalse(shared.isOnDesigner());
		assertEquals("Widgets shared by all the shops", shared.getDescription());
		WbdProject demo = list.findProject("ttdemo", false);
		assertTrue(demo.isOnController() && demo.isOnDesigner());
	}

	@Test
	void thisDesignersLocksGoToTheController() throws Exception {
		// a user name may hold the dash that separates the parts of the lock's file name
		for (String user : new String[] { "lena", "lena-1" }) {
			Browser b = new Browser(user);
			b.op("setCurrentProject&project=ttdemo");
			b.op("unlockWidget&location=ttdemo.pages.Text");
			// The lock name is the designer id, the user, a number, one dash-free part and the
			// widget location, joined by dashes, as in the lock name used in the next test.
			String lock = "(?s).*" + WbdCache.getDesignerId() + "-" + user + "-\\d+-[^-\n]*-ttdemo\\.pages\\.Text.*";
			// Locks reach the controller asynchronously, so the list is polled up to 50 times at
			// 100 ms, about 5 seconds, before the final assert.
			for (int i = 0; i < 50 && !WebApp.post("/ttsvr/controller/locks/designer2", "").body.matches(lock); i++)
				Thread.sleep(100);
			assertTrue(WebApp.post("/ttsvr/controller/locks/designer2", "").body.matches(lock));
			// Deleting the scratch copy releases the lock, and the second loop waits the same way
			// for the lock to leave the controller.
			b.op("deleteScratchWidget&location=ttdemo.pages.Text");
			for (int i = 0; i < 50 && WebApp.post("/ttsvr/controller/locks/designer2", "").body.matches(lock); i++)
				Thread.sleep(100);
			assertFalse(WebApp.post("/ttsvr/controller/locks/designer2", "").body.matches(lock), user);
		}
	}

	@Test
	void locksOfOtherDesignersArriveThroughTheController() throws Exception {
		// A lock of another designer, designer2, posted to the controller's lock list for that
		// designer.
		String lock = "designer2-bob-1760000000000-127.0.0.1-ttdemo.widgets.Header";
		assertEquals(200, WebApp.post("/ttsvr/controller/locks/designer2", lock).status);
		File file = new File(WbdLock.getLocksFolder(), lock);
		// After asking the poller to check the controller's locks, the test waits up to about 5
		// seconds for the matching file in the local locks folder.
		ControllerPoller.periodicallyCheckLocksAsyncronously(true);
		for (int i = 0; i < 50 && !file.exists(); i++)
			Thread.sleep(100);
		assertTrue(file.exists());

		// The other designer unlocks
		WebApp.post("/ttsvr/controller/locks/designer2", "");
		// An empty post clears designer2's locks, so the next check must remove the local file.
		ControllerPoller.periodicallyCheckLocksAsyncronously(true);
		for (int i = 0; i < 50 && file.exists(); i++)
			Thread.sleep(100);
		assertFalse(file.exists());
	}
}
