/*
 * Builds a project named cropTest with one crop image widget over a generated picture, asks the
 * generator for the crop's URL and reads back the image file stored there. Each call to crop
 * rewrites the widget's conf.xml and flushes WbdCache so the new properties are read, then builds
 * a design-mode generator on the latest versions. After each test the project tree is deleted and
 * the cache flushed again.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import norbelio.repository.NorbeLio;
import norbelio.testsupport.TestImages;

/**
 * A crop image widget writes, through ImageMagick, the part of its image it asks for, at the size
 * it asks for.
 */
class CropImageWidgetTest {

	private final File project = new File(NorbeLio.getWebdesignProjectsDir(), "cropTest");

	@AfterEach
	void removeProject() throws Exception {
		try (Stream<Path> files = Files.walk(project.toPath())) {
			// Reverse order lists each file before its folder, so every folder is empty by the
			// time it is deleted.
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		WbdCache.flush();
	}

	/** The cropped image of a crop image widget with these properties, on a 100x80 blue image with a red 40x30 block at 10,20. */
	private BufferedImage crop(String properties) throws Exception {
		File dir = new File(project, "widgets/images/Photo/1");
		// The generated picture is 100x80 with the red block at 10,20 sized 40x30, matching the
		// crop box the test asks for.
		TestImages.blueWithRedBlock(new File(dir, "photo.png"), 100, 80, 10, 20, 40, 30);
		Files.writeString(new File(dir, "conf.xml").toPath(), "<widget><widgetClass>norbelio.wbd.CropImageWidget</widgetClass>"
				+ "<imageFile>photo.png</imageFile>" + properties + "</widget>");
		WbdCache.flush();

		WbdGenerator generator = new WbdGenerator(new VersionSelector_latest(), WbdGenerator.GenerationMode.DESIGN, WbdCache.getProject("cropTest"));
		String url = CropImageWidget.getCropImageUrl(generator, "images.Photo");
		// The URL is the webapp prefix, a slash and the asset path; the path alone is mapped back
		// to a file by the generator.
		String relativePath = url.substring(WbdCache.getWebappPrefix().length() + 1);
		return ImageIO.read(generator.placeForWidgetToStoreAsset(relativePath));
	}

	@Test
	void theCropIsWrittenAtTheAskedSize() throws Exception {
		BufferedImage cropped = crop("<x>10</x><y>20</y><width>40</width><height>30</height>");
		assertEquals(40, cropped.getWidth());
		assertEquals(30, cropped.getHeight());
		// The crop box 10,20 40x30 equals the red block, so both corner pixels 0,0 and 39,29 are
		// red.
		assertEquals(Color.RED.getRGB(), cropped.getRGB(0, 0));
		assertEquals(Color.RED.getRGB(), cropped.getRGB(39, 29));

		// Target sizes 20x15 halve each side of the crop.
		BufferedImage resized = crop("<x>10</x><y>20</y><width>40</width><height>30</height><targetWidth>20</targetWidth><targetHeight>15</targetHeight>");
		assertEquals(20, resized.getWidth());
		assertEquals(15, resized.getHeight());
		// The scaled crop is still all red; 10,7 is its middle pixel.
		assertEquals(Color.RED.getRGB(), resized.getRGB(10, 7));
	}
}
