/*
 * Renders a container grid through one render method in three modes: designer output with dashed
 * borders and element ids on the table and each cell, preview output, and production JSP output,
 * each cell delegating to its child's controller. Cells are addressed by the row_column strings
 * from cellIndex, and the same strings are used for rendering, for the designer position script
 * and for XML storage. writeCells saves the children as cell elements after the plain properties,
 * and loadCells restores them with setParent under the stored index.
 * get_sendBackGridPositions_code walks the whole widget tree and emits a script that reports the
 * measured cell boxes to the designer.
 */
package norbelio.wbd;

import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.PrintWriter;

/**
 * A layout grid: a table of numRows by numColumns cells, each holding one child widget at the
 * index "&lt;row&gt;_&lt;column&gt;". Column widths and row heights are optional comma separated
 * CSS sizes.
 */
public class GridWidget extends WbdWidgetController {

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		// Both counts default to "1", and count turns any value below 1 or any unparsable value
		// into 1, so a grid always has at least one cell.
		instance.defineProperty(new WbdIntegerProperty("numRows", null, "Rows", "1"));
		instance.defineProperty(new WbdIntegerProperty("numColumns", null, "Columns", "1"));
		instance.defineProperty(new WbdStringProperty("columnWidths", null, "Column widths", ""));
		instance.defineProperty(new WbdStringProperty("rowHeights", null, "Row heights", ""));
		instance.defineProperty(new WbdStringProperty("styleClass", null, "Style class", ""));
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Grid";
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	/**
	 * Example: " 4 " gives 4, "0" and "-3" give 1 through Math.max, and "abc" or a null value
	 * (trim throws NullPointerException) give 1; a WbdException from getProperty still propagates.
	 */
	private static int count(WbdWidget instance, String name) throws WbdException {
		try {
			return Math.max(1, Integer.parseInt(instance.getProperty(name, null).trim()));
		} catch (NumberFormatException | NullPointerException e) {
			return 1;
		}
	}

	/**
	 * The i'th entry of a comma separated size list as a CSS size, or "".
	 */
	private static String size(WbdWidget instance, String name, int i) throws WbdException {
		String list = instance.getProperty(name, null);
		// Example with columnWidths "100, ,30%": i=0 passes "100" to getPxFormat, i=1 gives ""
		// because the entry trims to empty, and i=3 is past the end and gives "".
		String[] sizes = (list == null) ? new String[0] : list.split(",");
		return (i < sizes.length && !sizes[i].trim().equals("")) ? WidgetHtmlHelper.getPxFormat(sizes[i].trim()) : "";
	}

	/**
	 * Row and column are zero based, so the top-left cell is "0_0" and row 2, column 10 is "2_10";
	 * children saved under another format would no longer be found by findChildByIndex.
	 */
	static WbdChildIndex cellIndex(int row, int col) {
		return new WbdChildIndex(row + "_" + col);
	}

	/**
	 * Render the table; mode is DESIGN, PREVIEW or PRODUCTION.
	 */
	private void render(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh, RenderMode mode) throws Exception {
		int rows = count(instance, "numRows");
		int cols = count(instance, "numColumns");
		String styleClass = instance.getProperty("styleClass", null);
		// Only the designer gets the table id (the widget's full path) and the dashed border;
		// preview and production tables carry neither.
		rh.append("<table cellpadding=\"0\" cellspacing=\"0\"" + (styleClass == null || styleClass.equals("") ? "" : " class=\"" + styleClass + "\"")
				+ (mode == RenderMode.DESIGN ? " id=\"" + instance.fullPath() + "\" style=\"border:1px dashed #c0c0c0\"" : "") + ">\n");
		for (int r = 0; r < rows; r++) {
			rh.append("<tr>\n");
			for (int c = 0; c < cols; c++) {
				WbdChildIndex index = cellIndex(r, c);
				// Each cell is top aligned and takes its width from its column entry and its
				// height from its row entry, e.g. column 1 with widths "100,200" gets width
				// getPxFormat("200").
				String style = "vertical-align:top;";
				if (!size(instance, "columnWidths", c).equals(""))
					style += "width:" + size(instance, "columnWidths", c) + ";";
				if (!size(instance, "rowHeights", r).equals(""))
					style += "height:" + size(instance, "rowHeights", r) + ";";
				String id = "";
				// Cell ids are built from the "cell" prefix and the cell index, exactly as
				// cellPosition builds them, so the position script finds cells only in designer
				// output.
				if (mode == RenderMode.DESIGN) {
					WidgetId cellId = new WidgetId(instance);
					cellId.setPrefix("cell");
					cellId.setIndex(index);
					id = " id=\"" + cellId.fullPath() + "\"";
					style += "border:1px dashed #c0c0c0;";
				}
				rh.append("<td" + id + " style=\"" + style + "\">");
				WbdWidget child = instance.findChildByIndex(index);
				// An empty cell shows a placeholder span in the designer only; in preview and
				// production it is an empty td.
				if (child == null) {
					if (mode == RenderMode.DESIGN)
						rh.append("<span class='wbdEmptyCell'>&nbsp;</span>");
				} else if (mode == RenderMode.DESIGN) {
					child.renderForDesignerWithWrapper(generator, ud, rh);
				} else if (mode == RenderMode.PREVIEW) {
					child.getController().renderForPreview(generator, child, ud, rh);
				} else {
					// In production mode the UimData passed to render is the UimHelper from
					// renderForJSP, so it is cast back for the child's renderForJSP.
					child.getController().renderForJSP(generator, child, (UimHelper) ud, rh);
				}
				rh.append("</td>\n");
			}
			rh.append("</tr>\n");
		}
		rh.append("</table>\n");
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		renderOrFail(generator, instance, ud, rh, RenderMode.DESIGN);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		renderOrFail(generator, instance, ud, rh, RenderMode.PREVIEW);
	}

	/** Render, with any error other than a WbdException reported as one. */
	private void renderOrFail(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh, RenderMode mode) throws WbdException {
		try {
			render(generator, instance, ud, rh, mode);
		} catch (WbdException e) {
			throw e;
		} catch (Exception e) {
			// Any other exception becomes a WbdException whose message holds the grid's full path
			// and the exception text.
			throw new WbdException("Error rendering grid " + instance.fullPath() + ": " + e);
		}
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws Exception {
		// Production rendering calls render directly, so its exceptions propagate unwrapped
		// through the throws Exception clause.
		render(generator, instance, uh, rh, RenderMode.PRODUCTION);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		// The grid itself needs no code
	}

	/**
	 * JavaScript that measures the cells of every grid in the instance (and below it) as laid
	 * out in the designer, and sends their positions back to the designer page through
	 * TtDesigner.gridPositions(gridPath, [[cellIndex, left, top, width, height], ...]).
	 */
	public static void get_sendBackGridPositions_code(WbdWidget instance, StringBuffer buf) {
		// Only grids add a script block, but the loop below descends into every child, so grids
		// nested inside other containers are reported too.
		if (instance.getController() instanceof GridWidget) {
			String path = instance.fullPath();
			buf.append("(function() { var cells = [], e;\n");
			// Occupied cells are measured first from the existing child indexes, including
			// children outside the current rows x cols range; the nested loop then adds only the
			// empty cells in range.
			for (WbdChildIndex index : instance.getChildIndexes())
				cellPosition(instance, index, buf);
			int rows, cols;
			try {
				rows = count(instance, "numRows");
				cols = count(instance, "numColumns");
			} catch (WbdException e) {
				// When a count cannot be read, no empty cells are added, but the occupied cells
				// already pushed are still sent.
				rows = cols = 0;
			}
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++)
					if (instance.findChildByIndex(cellIndex(r, c)) == null)
						cellPosition(instance, cellIndex(r, c), buf);
			// The guard lets the script run without error in a page that has no TtDesigner or no
			// gridPositions function.
			buf.append("if (window.TtDesigner && TtDesigner.gridPositions) TtDesigner.gridPositions('" + path + "', cells);\n})();\n");
		}
		for (WbdChildIndex index : instance.getChildIndexes()) {
			WbdWidget child = instance.findChildByIndex(index);
			if (child != null)
				get_sendBackGridPositions_code(child, buf);
		}
	}

	private static void cellPosition(WbdWidget instance, WbdChildIndex index, StringBuffer buf) {
		WidgetId cellId = new WidgetId(instance);
		cellId.setPrefix("cell");
		cellId.setIndex(index);
		String id = cellId.fullPath();
		// Each entry is the index string followed by offsetLeft, offsetTop, offsetWidth and
		// offsetHeight; a cell whose element is absent from the page is skipped.
		buf.append("e = document.getElementById('" + id + "'); if (e) cells.push(['" + index.getIndexStr()
				+ "', e.offsetLeft, e.offsetTop, e.offsetWidth, e.offsetHeight]);\n");
	}

	@Override
	protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent) throws WbdException {
		// Properties are written before the cells, matching loadPropertiesFromXml, which loads the
		// properties before the cells.
		instance.getProperties().writeProperties(pw, indent, null);
		writeCells(generator, instance, pw, indent);
	}

	@Override
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget widget, XNodes node) throws WbdException {
		super.loadPropertiesFromXml(generator, widget, node);
		loadCells(generator, widget, node);
	}

	/**
	 * Write each child as &lt;cell&gt;&lt;index&gt;...&lt;/index&gt;&lt;widget&gt;...&lt;/widget&gt;&lt;/cell&gt;
	 * (also used by the form widgets).
	 */
	public static void writeCells(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent) throws WbdException {
		for (WbdChildIndex index : instance.getChildIndexes()) {
			WbdWidget child = instance.findChildByIndex(index);
			// Indexes without a child are skipped, so no empty cell elements are written.
			if (child == null)
				continue;
			pw.println(indentStr(indent) + "<cell>");
			pw.println(indentStr(indent + 1) + "<index>" + index.getIndexStr() + "</index>");
			child.saveToFile(generator, pw, indent + 1);
			pw.println(indentStr(indent) + "</cell>");
		}
	}

	/**
	 * Load the children written by writeCells.
	 */
	public static void loadCells(WbdGenerator generator, WbdWidget widget, XNodes node) throws WbdException {
		try {
			XNodes cells = node.getNodes("./cell");
			while (cells.next()) {
				// The index is rebuilt from the text that writeCells wrote; a cell element without
				// a widget element is ignored.
				WbdChildIndex index = new WbdChildIndex(cells.getText("./index"));
				XNodes widgetNode = cells.getNodes("./widget");
				if (widgetNode.next()) {
					WbdWidget child = WbdWidget.loadBasicPropertiesFromXml(generator, widgetNode);
					child.setParent(widget, index);
				}
			}
		} catch (XDataException e) {
			// An XDataException is reported as a WbdException carrying its text.
			throw new WbdException("Error loading cells: " + e);
		}
	}
}
