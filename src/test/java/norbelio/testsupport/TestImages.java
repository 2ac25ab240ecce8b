package norbelio.testsupport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Images for the tests. */
public final class TestImages {

	private TestImages() {
	}

	/** Writes a PNG: a blue image of the size with a red block at x,y. */
	public static void blueWithRedBlock(File file, int width, int height, int x, int y, int redWidth, int redHeight)
			throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.RED);
		g.fillRect(x, y, redWidth, redHeight);
		g.dispose();
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}
}
