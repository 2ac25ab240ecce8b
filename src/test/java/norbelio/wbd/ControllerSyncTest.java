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

import norbelio.testsupport.WebApp;

/**
 * The designer's exchanges with the controller, here the web app's controller stand-in.
 */
class ControllerSyncTest {
	private static String controller;

	@BeforeAll
	static void controller() throws Exception {
		WebApp.start();
		controller = WebApp.url("").substring("http://".length());
		System.setProperty("controllerUrl", controller);
	}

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
		while (projects.next())
			names.add(projects.getText("@name") + ":" + projects.getText("library"));
		assertTrue(names.contains("shared:norbelio.shared.widgets"), names.toString());

		XNodes widgets = xpc("norbelio.wbd.getWidgetVersionsFromController", "shared").getNodes("/widgetVersionList/project/widget");
		List<String> versions = new ArrayList<String>();
		while (widgets.next())
			versions.add(widgets.getText("@path") + " " + widgets.getText("@version"));
		assertEquals(List.of("norbelio.shared.widgets.PromoBanner 1", "norbelio.shared.widgets.PromoBanner 2"), versions);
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
		WbdProject shared = WbdControllerClient.getProjectList(null).findProject("shared", false);
		assertTrue(shared.isOnController());
		assertFalse(shared.isOnDesigner());
		assertEquals("Widgets shared by all the shops", shared.getDescription());
	}

	@Test
	void locksOfOtherDesignersArriveThroughTheController() throws Exception {
		String lock = "designer2-bob-1760000000000-127.0.0.1-ttdemo.widgets.Header";
		assertEquals(200, WebApp.post("/ttsvr/controller/locks/designer2", lock).status);
		File file = new File(WbdLock.getLocksFolder(), lock);
		ControllerPoller.periodicallyCheckLocksAsyncronously(true);
		for (int i = 0; i < 50 && !file.exists(); i++)
			Thread.sleep(100);
		assertTrue(file.exists());

		// The other designer unlocks
		WebApp.post("/ttsvr/controller/locks/designer2", "");
		ControllerPoller.periodicallyCheckLocksAsyncronously(true);
		for (int i = 0; i < 50 && file.exists(); i++)
			Thread.sleep(100);
		assertFalse(file.exists());
	}
}
