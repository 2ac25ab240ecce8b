/*
 * Writes a temporary project with a frame widget, a page holding a linked copy of it and a
 * navpoint. It then drives the designer's test pane through a Browser session, reads the sprite
 * PNGs and the generated JSP, and checks sizes, pixels and CSS offsets. Every file made is
 * prefixed with the project name, which lets the AfterEach find and delete them all before
 * flushing the cache.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import norbelio.testsupport.Browser;
import norbelio.testsupport.TestImages;
import norbelio.testsupport.WebApp;

/**
 * A page with a frame, generated from the designer's test pane: the frame's cells go into the
 * page's sprites (ImageMagick) and the page's cell styles point into them.
 */
class SpriteGeneratorTest {
	private final String project = "spriteTest" + System.nanoTime();
	private final File home = new File(System.getProperty("wbd.home", "target/wbd-home"));

	@AfterEach
	void removeProject() throws Exception {
		Files.walk(new File(home, "projects/" + project).toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		new File(home, "webapps/ttsvr/navpoints/" + project + ".jsp").delete();
		// listFiles gives null when the sprite folder does not exist, hence the empty-array
		// fallback below.
		File[] sprites = new File(home, "webapps/ttsvr/sprite").listFiles((dir, name) -> name.startsWith(project));
		for (File f : sprites == null ? new File[0] : sprites) {
			f.delete();
		}
		WbdCache.flush();
	}

	private void write(String path, String content) throws Exception {
		File file = new File(home, "projects/" + project + "/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sprite files are named project.Page_suffix.png, after the page widget, with the suffix
	 * naming the group of cells.
	 */
	private BufferedImage sprite(String suffix) throws Exception {
		return ImageIO.read(new File(home, "webapps/ttsvr/sprite/" + project + ".Page_" + suffix + ".png"));
	}

	@Test
	void theFrameCellsOfAGeneratedPageGoIntoItsSprites() throws Exception {
		// A 50x40 blue frame image with a red top left corner: columns 10,30,10 and rows 10,20,10
		TestImages.blueWithRedBlock(new File(home, "projects/" + project + "/widgets/" + project + "/Box/1/box.png"), 50, 40, 0, 0, 10, 10);
		write("widgets/" + project + "/Box/1/conf.xml", "<widget><widgetClass>norbelio.wbd.FrameWidget</widgetClass><imageFile>box.png</imageFile>"
				+ "<numRows>3</numRows><rowHeights>10,20,10</rowHeights><columnWidths>10,30,10</columnWidths></widget>");
		write("widgets/" + project + "/Page/1/conf.xml", "<widget><widgetClass>norbelio.wbd.PageWidget</widgetClass><cell><index>0</index><widget>"
				+ "<widgetClass>norbelio.wbd.FrameWidget</widgetClass><idWithinRootWidget>1</idWithinRootWidget><linkedWidget>" + project + ".Box</linkedWidget>"
				+ "</widget></cell></widget>");
		write("widgets/" + project + "/Page/1/productionHeader.jsp", "<html><body>");
		write("widgets/" + project + "/Page/1/productionFooter.jsp", "</body></html>");
		write("navpoints/" + project + ".xml", "<navpoint><id>" + project + "</id><type>page</type><label>Framed</label><pageWidget>" + project + ".Page</pageWidget></navpoint>");
		WbdCache.flush();

		// The project is selected first; showTestPane then generates the navpoint page and its
		// sprites in that project.
		Browser b = new Browser("sprite");
		b.op("setCurrentProject&project=" + project);
		b.op("showTestPane&navpointId=" + project);

		// Corners side by side, top and bottom middles stacked 50 wide, side edges side by side 50 high, the middle alone
		BufferedImage corners = sprite("F");
		// Four 10x10 corners side by side give 40x10; pixel (9,9) is still the red top left
		// corner, and (10,0) begins the blue top right one.
		assertEquals(40, corners.getWidth());
		assertEquals(10, corners.getHeight());
		assertEquals(Color.RED.getRGB(), corners.getRGB(9, 9));
		assertEquals(Color.BLUE.getRGB(), corners.getRGB(10, 0));
		// X stacks the two 10-high middles of the top and bottom rows, 20 high and 50 wide. Y puts
		// the two 10-wide side edges side by side, 20 wide and 50 high. 0 holds the 30x20 middle
		// alone.
		assertEquals(50, sprite("X").getWidth());
		assertEquals(20, sprite("X").getHeight());
		assertEquals(20, sprite("Y").getWidth());
		assertEquals(50, sprite("Y").getHeight());
		assertEquals(30, sprite("0").getWidth());
		assertEquals(20, sprite("0").getHeight());

		String page = new String(Files.readAllBytes(new File(home, "webapps/ttsvr/navpoints/" + project + ".jsp").toPath()), StandardCharsets.UTF_8);
		String url = "/ttsvr/sprite/" + project + ".Page_";
		// The first corner's style carries its offset into F and its own size. The next corner
		// sits 10px along F, an X cell starts 10px down and repeats across, and the middle tiles
		// both ways.
		assertTrue(page.contains("background:url(" + url + "F.png) -0px -0px no-repeat;width:10px;height:10px;"), page);
		assertTrue(page.contains("background:url(" + url + "F.png) -10px -0px no-repeat;"), page);
		assertTrue(page.contains("background:url(" + url + "X.png) -0px -10px repeat-x;"), page);
		assertTrue(page.contains("background:url(" + url + "0.png) -0px -0px repeat;"), page);
		// Reading the sprite over HTTP checks that the web app serves the generated file, red at
		// its top left pixel.
		assertEquals(Color.RED.getRGB(), ImageIO.read(new URL(WebApp.url(url + "F.png"))).getRGB(0, 0));
	}
}
