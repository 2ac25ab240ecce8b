/*
 * Writes a three-level widget tree as conf.xml into a temporary project and loads it. It then
 * changes a property, saves, reloads, and undoes the save. The dump helper flattens a tree into
 * one string of controller, id, link, saved properties and children, so whole trees compare with a
 * single assertEquals. The AfterEach deletes the project folder.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import norbelio.repository.NorbeLio;

class WbdWidgetStorageTest {

	private static final String PAGE = "storagetest.Page";
	/**
	 * The outer cell has no index and the inner TextBlockWidget has no idWithinRootWidget; the
	 * test reaches the first as index 0 and expects the second to be given id 2.
	 */
	private static final String CONF =
		"<widget>\n"
		+ " <widgetClass>norbelio.wbd.ZoneWidget</widgetClass>\n"
		+ " <backgroundColor>red</backgroundColor>\n"
		+ " <cell><widget>\n"
		+ "  <widgetClass>norbelio.wbd.TextBlockWidget</widgetClass>\n"
		+ "  <idWithinRootWidget>1</idWithinRootWidget>\n"
		+ "  <text>Hello</text>\n"
		+ "  <cell><index>left</index><align>center</align><padding-left>5</padding-left>\n"
		+ "   <widget>\n"
		+ "    <widgetClass>norbelio.wbd.TextBlockWidget</widgetClass>\n"
		+ "    <linkedWidget>toolbox.richText</linkedWidget>\n"
		+ "    <text>inner</text>\n"
		+ "   </widget>\n"
		+ "  </cell>\n"
		+ " </widget></cell>\n"
		+ "</widget>\n";

	private final String projectName = "storagetest-" + System.nanoTime();
	private final WbdLibrary project = new WbdLibrary(projectName, WbdLibrary.WbdProjectType.WEB_DESIGN_PROJECT);

	@AfterEach
	void removeProject() throws Exception {
		Files.walk(new File(project.getProjectFolder()).toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
	}

	@Test
	void aTreeSavedAndLoadedBackHasTheSameChildrenCellsAndPropertiesAndCanBeUndone() throws Exception {
		File dir = new File(project.getWidgetVersionFolder(PAGE, "v1"));
		dir.mkdirs();
		Files.write(new File(dir, "conf.xml").toPath(), CONF.getBytes("UTF-8"));

		WbdWidget page = WbdWidget.loadWidgetIntoProject(project, PAGE, "v1");
		WbdWidget block = page.findChildByIndex(new WbdChildIndex("0"));
		WbdWidget inner = block.findChildByIndex(new WbdChildIndex("left"));
		// Cell settings such as align are read from the parent widget, asked with the child's
		// index.
		assertEquals("center", block.getProperty("align", new WbdChildIndex("left")));
		assertEquals("toolbox.richText", inner.getLinkedWidgetName());
		assertEquals("inner", inner.getProperty("text", null));
		assertEquals(PAGE + "@2", inner.fullPath());		// an id was given to the widget without one
		String before = dump(page);

		page.setProperty("backgroundColor", null, "blue");
		// setDirty marks the page for saveIfRequired, which is given a generator using the
		// latest-version selector in design mode.
		page.setDirty();
		page.saveIfRequired(new WbdGenerator(new VersionSelector_latest(), WbdGenerator.GenerationMode.DESIGN, project));
		WbdWidget reloaded = WbdWidget.loadWidgetIntoProject(project, PAGE, "v1");
		assertEquals(dump(page), dump(reloaded));
		assertEquals(before.replace("backgroundColor[null]=red", "backgroundColor[null]=blue"), dump(reloaded));

		// The save left one undo step and no redo. moveConfigFilesForUndo puts the earlier
		// conf.xml back, so a fresh load gives the red tree and redo becomes possible.
		assertTrue(reloaded.canUndo());
		assertFalse(reloaded.canRedo());
		reloaded.moveConfigFilesForUndo();
		WbdWidget undone = WbdWidget.loadWidgetIntoProject(project, PAGE, "v1");
		assertEquals(before, dump(undone));
		assertTrue(undone.canRedo());
	}

	/** The controller, id, link, saved properties and children of a tree. */
	private static String dump(WbdWidget w) {
		StringBuilder s = new StringBuilder(w.getController().getClass().getSimpleName() + "@" + w.getIdWithinRootWidget() + "->" + w.getLinkedWidgetName() + "{");
		for (WbdProperty p : w.getProperties().getProperties()) {
			// Only properties saved to the file are dumped, so values kept only in memory cannot
			// make two trees differ.
			if (p.isSaveToFile()) {
				s.append(p.getName() + "[" + p.getIndex() + "]=" + p.getValue() + ";");
			}
		}
		for (WbdChildIndex index : w.getChildIndexes()) {
			s.append(index + ":" + dump(w.findChildByIndex(index)));
		}
		return s.append("}").toString();
	}
}
