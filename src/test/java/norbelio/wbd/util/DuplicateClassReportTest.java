/*
 * Places empty files in several layer folders under the develDir and runs
 * DuplicateClassReport.main with System.out captured. It then checks which names the report lists.
 * Each added file is recorded so that the AfterEach can remove it and the folders it leaves empty.
 */
package norbelio.wbd.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import norbelio.repository.NorbeLio;

/**
 * The report of the files that stand in more than one layer of the develDir (shipped: ttWbd and
 * ttSite share norbelio/wbd/util/SiteSettings.java).
 */
class DuplicateClassReportTest {
	private final List<File> added = new ArrayList<File>();

	@AfterEach
	void removeAddedFiles() {
		File devel = new File(NorbeLio.getDevelDir());
		// Walks up from each added file, deleting as it goes; delete() fails on a directory that
		// still holds files, which stops the walk, and the develDir itself is never deleted.
		for (File f : added) {
			// the file and the directories it leaves empty
			for (; !f.equals(devel) && f.delete(); f = f.getParentFile()) {
			}
		}
	}

	private void add(String path) throws Exception {
		File f = new File(NorbeLio.getDevelDir(), path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), "");
		added.add(f);
	}

	@Test
	void filesOfTheSameNameInTwoLayersAreReportedUnlessOneIsAWbdWidgetOrNoneIsInWbd() throws Exception {
		// Banner pairs with a ttWbd widget, and Cart stands in two layers outside ttWbd, so
		// neither should be reported; the two a.vgStyle.css files should be.
		add("ttWbd/src/norbelio/wbd/widgets/Banner.java");
		add("ttSite/src/norbelio/site/Banner.java");
		add("ttSite/src/norbelio/site/Cart.java");
		add("ttShop/src/norbelio/shop/Cart.java");
		add("ttWbd/src/norbelio/wbd/a.vgStyle.css");
		add("ttSite/src/norbelio/wbd/a.vgStyle.css");

		// System.out is restored in finally so that a failing report does not leave later output
		// captured in the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			DuplicateClassReport.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String report = buf.toString("UTF-8");
		// Each line of the report pads the layer name to a fixed width before the dotted name,
		// which these exact matches rely on.
		assertTrue(report.contains("\nttWbd        norbelio.wbd.util.SiteSettings\n"), report);
		assertTrue(report.contains("\nttSite       norbelio.wbd.util.SiteSettings\n"), report);
		assertTrue(report.contains("\nttSite       norbelio.wbd.a.vgStyle\n"), report);
		assertFalse(report.contains("Banner"), report);
		assertFalse(report.contains("Cart"), report);
	}
}
