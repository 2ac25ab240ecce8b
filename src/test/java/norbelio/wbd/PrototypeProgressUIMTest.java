/*
 * Builds a throwaway project of widget conf.xml files on disk, asks the PrototypeProgressUIM
 * servlet for its report, and reads the project's row back out of the HTML table. The cache is
 * flushed after the files are written, so the servlet sees the new project. It is flushed again
 * after they are deleted, so later tests do not.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import norbelio.repository.NorbeLio;
import norbelio.testsupport.WebApp;

class PrototypeProgressUIMTest {

	private static WebApp.Reply progress(String project) throws Exception {
		return WebApp.get("/ttsvr/servlet/norbelio.wbd.PrototypeProgressUIM?project=" + project);
	}

	/** The cells of the project's row in the validate view, from Pages on. */
	private static List<String> row(WebApp.Reply r) {
		assertEquals(200, r.status, r.body);
		// Cuts the body between the count row and the total row; if either marker is missing,
		// indexOf gives -1 and substring throws, failing the test.
		String row = r.body.substring(r.body.indexOf("<tr class='countRow'>"), r.body.indexOf("<tr class='countTotal'>"));
		List<String> cells = new ArrayList<String>();
		// Matches plain, countNum and countPerc cells, each optionally nowrap, and keeps their
		// text; a cell holding markup does not match and is skipped.
		Matcher m = Pattern.compile("<td(?: class='count(?:Num|Perc)')?(?: nowrap)?>([^<]*)</td>").matcher(row);
		while (m.find()) {
			cells.add(m.group(1));
		}
		return cells;
	}

	/**
	 * A path such as images/A becomes widgets/images/A/1/conf.xml under the project, holding the
	 * given XML wrapped in a widget element.
	 */
	private static void widget(File project, String path, String xml) throws Exception {
		File dir = new File(project, "widgets/" + path + "/1");
		dir.mkdirs();
		Files.writeString(new File(dir, "conf.xml").toPath(), "<widget>" + xml + "</widget>");
	}

	@Test
	void countsPagesWidgetsCropsAndReferences() throws Exception {
		File project = new File(NorbeLio.getWebdesignProjectsDir(), "progressTest");
		String crop = "<widgetClass>norbelio.wbd.CropImageWidget</widgetClass><imageFile>x.png</imageFile>";
		widget(project, "images/A", crop + "<tint>gray</tint><annotation>Sale</annotation>");
		widget(project, "images/B", crop + "<annotation>Sale</annotation>");
		widget(project, "images/C", crop);
		widget(project, "texts/T", "<widgetClass>norbelio.wbd.RichTextWidget</widgetClass><text>hi</text>");
		// a page holding a copy of crop A
		widget(project, "pages/P", "<widgetClass>norbelio.wbd.PageWidget</widgetClass><cell><index>0</index><widget>"
				+ "<widgetClass>norbelio.wbd.CropImageWidget</widgetClass><idWithinRootWidget>1</idWithinRootWidget>"
				+ "<linkedWidget>images.A</linkedWidget></widget></cell>");
		WbdCache.flush();
		// Expected row: four widgets, of which three are crops (75%); one of the three crops is
		// tinted (33%) and two are annotated (66%, so the fraction is cut, not rounded); two
		// references, one of them to a crop; the annotation Sale used twice.
		try {
			// pages, widgets, cropped (% of widgets), greyed and annotated (% of crops), references, references to crops, annotations used twice
			assertEquals(List.of("progressTest", "1", "4", "3", "(75%)", "1", "(33%)", "2", "(66%)", "2", "1", "Sale(2)"), row(progress("progressTest")));
		} finally {
			// Sorting the paths in reverse order deletes children before the directories that hold
			// them.
			try (Stream<Path> files = Files.walk(project.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
			WbdCache.flush();
		}
	}

	@Test
	void runsOnTheDemoProjectAndRefusesAnUnknownOne() throws Exception {
		WebApp.Reply r = progress("ttdemo");
		assertTrue(r.body.contains("<title>Prototype progress</title>"), r.body);
		assertEquals("ttdemo", row(r).get(0));
		// An unknown project answers 500 with its name in the message.
		r = progress("nosuch");
		assertEquals(500, r.status);
		assertTrue(r.body.contains("Unknown project: nosuch"), r.body);
	}
}
