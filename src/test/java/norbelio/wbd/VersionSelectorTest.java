/*
 * Creates a temporary project holding several versions of one zone widget. Each version is a
 * folder with an optional conf.xml and an optional status file carrying a time. All versions are
 * loaded into one WidgetVersionList, and the test checks which version each VersionSelector
 * returns. The AfterEach deletes the project folder.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;

class VersionSelectorTest {

	private static final String ZONE = "versiontest.Zone";

	private final WbdLibrary project = new WbdLibrary("versiontest-" + System.nanoTime(), WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT);
	private final WidgetVersionList versions = new WidgetVersionList();

	@AfterEach
	void removeProject() throws Exception {
		Files.walk(new File(project.getProjectFolder()).toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
	}

	@Test
	void eachSelectorPicksTheVersionItIsNamedFor() throws Exception {
		addVersion("1111", "approved", 1000);
		addVersion("2222", "pending", 2000);
		addVersion("m333", "moved", 3000);		// left behind by a move: no conf.xml
		addVersion("scratch-fred", null, 0);
		addVersion("scratch-joe", null, 0);

		// A user's selector takes that user's scratch version when one exists (fred); otherwise,
		// as for bob, it returns 2222, the same version the non-scratch selector picks.
		assertEquals("scratch-fred", new VersionSelector_user(user("fred"), true).select(versions).getVersion());
		assertEquals("2222", new VersionSelector_user(user("bob"), true).select(versions).getVersion());
		// The latest non-scratch version is 2222, although m333 carries a later time.
		assertEquals("2222", new VersionSelector_latestNonScratch(false).select(versions).getVersion());
		assertEquals("1111", new VersionSelector_latestApproved().select(versions).getVersion());
		assertEquals("scratch-joe", new VersionSelector_latest().select(versions).getVersion());

		// Once a later version is marked deleted, both the non-scratch and the approved selectors
		// return null rather than an older version.
		addVersion("4444", "deleted", 4000);
		assertNull(new VersionSelector_latestNonScratch(false).select(versions));
		assertNull(new VersionSelector_latestApproved().select(versions));
	}

	private void addVersion(String version, String status, long time) throws Exception {
		File dir = new File(project.getWidgetVersionFolder(ZONE, version));
		dir.mkdirs();
		if (!version.startsWith("m")) {
			write(new File(dir, "conf.xml"), "<widget><widgetClass>norbelio.wbd.ZoneWidget</widgetClass></widget>");
		}
		if (status != null) {
			write(new File(dir, "status=" + status), "<widgetStatus><statusHistory><timeChanged>" + time
					+ "</timeChanged><status>" + status + "</status></statusHistory></widgetStatus>");
		}
		versions.add(WbdWidget.loadWidgetIntoProject(project, ZONE, version));
	}

	private static void write(File file, String content) throws Exception {
		Files.write(file.toPath(), content.getBytes("UTF-8"));
	}

	/**
	 * A UimHelper whose credentials report the given user name with an empty list, standing in for
	 * that signed-in user.
	 */
	private static UimHelper user(String name) {
		return new UimHelper(null, null, null) {
			@Override
			public XpcSecurity getCredentials() {
				return new XpcSecurity(name, Collections.<String>emptyList());
			}
		};
	}
}
