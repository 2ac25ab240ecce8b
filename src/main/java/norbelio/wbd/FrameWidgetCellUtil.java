package norbelio.wbd;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Reads the cells of a frame widget. A frame is an image cut into rows of three cells (left,
 * middle, right). The first and last rows are the top and bottom of the frame; the rows between
 * them (header, content, separator...) have left and right edges and a middle.
 * <p>
 * The frame widget's properties: imageFile (the image, a file in the frame widget's directory),
 * numRows, rowHeights and columnWidths (comma separated pixel sizes in the image, one per row and
 * three columns).
 */
public class FrameWidgetCellUtil {

	private WbdWidget frameWidget;
	private File imageFile;
	private int[] rowHeights;
	private int[] columnWidths;

	public FrameWidgetCellUtil(WbdGenerator generator, WbdWidget frameWidget) throws WbdException {
		this.frameWidget = frameWidget;
		String image = frameWidget.getFinalProperty(generator, FrameWidget.PROPERTY_IMAGE);
		this.imageFile = new File(frameWidget.miscellaneousFilePath(generator, Snippet.SnippetLocation.PRIMITIVE_WIDGET, image));
		int numRows = sizes(frameWidget.getFinalProperty(generator, FrameWidget.PROPERTY_NUM_ROWS), 1, 3)[0];
		this.rowHeights = sizes(frameWidget.getFinalProperty(generator, FrameWidget.PROPERTY_ROW_HEIGHTS), numRows, 10);
		this.columnWidths = sizes(frameWidget.getFinalProperty(generator, FrameWidget.PROPERTY_COLUMN_WIDTHS), 3, 10);
	}

	/**
	 * Parse a comma separated list of sizes; missing or bad entries get the default.
	 */
	private static int[] sizes(String list, int count, int defaultSize) {
		String[] parts = (list == null) ? new String[0] : list.split(",");
		int[] sizes = new int[count];
		for (int i = 0; i < count; i++) {
			sizes[i] = defaultSize;
			try {
				if (i < parts.length)
					sizes[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				// Keep the default
			}
		}
		return sizes;
	}

	public int numRows() {
		return rowHeights.length;
	}

	/**
	 * The rectangle of a cell within the frame image.
	 */
	public Cell getCell(int row, int col) {
		int x = 0;
		for (int c = 0; c < col; c++)
			x += columnWidths[c];
		int y = 0;
		for (int r = 0; r < row; r++)
			y += rowHeights[r];
		return new Cell(x, y, columnWidths[col], rowHeights[row]);
	}

	/**
	 * CSS declarations drawing a cell, for a style attribute. In production the cell is placed in
	 * the page's sprites; otherwise the frame image itself is used.
	 */
	public String getStyle(WbdGenerator generator, int row, int col, WbdWidgetController.RenderMode mode) throws WbdException {
		Cell cell = getCell(row, col);
		boolean edgeRow = (row == 0 || row == numRows() - 1);
		boolean middleCol = (col == 1);
		String url;
		int x;
		int y;
		if (mode == WbdWidgetController.RenderMode.PRODUCTION) {
			SpriteGenerator sprites = generator.getSpriteGenerator();
			String image = imageFile.getAbsolutePath();
			String source = frameWidget.fullPath();
			SpritePiece piece;
			if (edgeRow && !middleCol)
				piece = sprites.addNonRepeatedImage(generator, image, cell.getX(), cell.getY(), cell.getW(), cell.getH(), source);
			else if (edgeRow)
				piece = sprites.addXRepeatableImage(generator, image, cell.getX(), cell.getY(), cell.getW(), cell.getH(), source);
			else if (!middleCol)
				piece = sprites.addYRepeatableImage(generator, image, cell.getX(), cell.getY(), cell.getW(), cell.getH(), source);
			else
				piece = sprites.addRepeatableImage(generator, image, cell.getX(), cell.getY(), cell.getW(), cell.getH(), source);
			url = piece.getImage();
			x = piece.getX();
			y = piece.getY();
		} else {
			url = imageUrl(generator);
			x = cell.getX();
			y = cell.getY();
		}

		// Corners keep their size; top and bottom stretch across, edges stretch down, the middle both ways.
		String repeat = edgeRow ? (middleCol ? "repeat-x" : "no-repeat") : (middleCol ? "repeat" : "repeat-y");
		String style = "background:url(" + url + ") -" + x + "px -" + y + "px " + repeat + ";";
		if (!middleCol)
			style += "width:" + cell.getW() + "px;";
		if (edgeRow)
			style += "height:" + cell.getH() + "px;";
		if (edgeRow || !middleCol)
			style += "font-size:1px;line-height:1px;";
		return style;
	}

	/**
	 * Copy the frame image to the generator's assets, and return its URL.
	 */
	private String imageUrl(WbdGenerator generator) throws WbdException {
		String name = imageFile.getName();
		String relativePath = "frame/" + frameWidget.fullPath() + name.substring(Math.max(0, name.lastIndexOf('.')));
		File out = generator.placeForWidgetToStoreAsset(relativePath);
		try {
			if (!out.exists() || out.lastModified() < imageFile.lastModified()) {
				out.getParentFile().mkdirs();
				Files.copy(imageFile.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new WbdException("Cannot copy frame image " + imageFile + ": " + e);
		}
		generator.lateRegistrationOfAsset(relativePath, true);
		return generator.finalUrlForAsset(relativePath, frameWidget, false);
	}

	/**
	 * A rectangle of the frame image.
	 */
	public static class Cell {
		private int x;
		private int y;
		private int w;
		private int h;

		public Cell(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getW() {
			return w;
		}

		public int getH() {
			return h;
		}
	}
}
