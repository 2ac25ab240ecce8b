package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A text area whose text may contain {{name}} insertion points. Each name is a child index that
 * can hold a widget and has its own align and padding properties.
 */
public class RichTextWidget extends WbdWidgetController
{
	static Logger logger = LoggerFactory.getLogger(RichTextWidget.class);
	
	/* This property just indicates if the properties for
	 * a cell have been initialised.
	 */
	private static final String INIT_STRING = "_initialized";
	
	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/richtext.png";
	/**
	 * Shown in the designer only when the text is blank, so the position can still be clicked.
	 */
	private static final String ICON_IMAGE2 = "/ttsvr/norbelio/wbd/richTextSmall.png";
	
	
	/*
	 * ===============================================================
	 * 		WidgetController overrides
	 * ===============================================================
	 */
	
	@Override
	public void init(WbdWidget instance)
		throws WbdException
	{
		// Define the properties for this widget.
		instance.defineProperty(new WbdStringProperty("description", null, "Description", ""));
		instance.defineProperty(new WbdRichTextProperty("text", null, "Text", ""));
		instance.defineProperty(new WbdStringProperty("width", null, "Width", ""));
		instance.defineProperty(new WbdStringProperty("height", null, "Height", ""));
		
		instance.defineProperty(new WbdStringProperty("styleClass", null, "Style class", ""));
	}
	
	/*
	 * The size comes from the width and height properties, defaulting to 150.
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
		throws WbdException
	{
		/* The width and height are what we'll show, unless anything
		 * inside the box is larger.
		 */
		int width = 150;
		// Empty, null or non-numeric values keep the default. For example, "" or "100%" gives 150,
		// while "200" gives 200.
		try {
			width = Integer.parseInt(instance.getFinalProperty(generator, "width"));
		} catch (NumberFormatException e) {
		}
		int height = 150;
		try {
			height = Integer.parseInt(instance.getFinalProperty(generator, "height"));
		} catch (NumberFormatException e) {
		}
		
		return WbdSizeInfo.reliableSizeInfo(width, height);
	}

	/*
	 * The cell properties may not have been initialised yet.
	 */
	private void initCellIfRequired(WbdWidget instance, WbdChildIndex index)
			throws WbdException
	{
		/* If it is initialised, INIT_STRING will be defined. */
		if (instance.getProperty(INIT_STRING, index) == null) {
			// A name typed into the text gets its cell properties the first time it is rendered,
			// before those properties are read.
			initCell(instance, index);
		}
	}
	private void initCell(WbdWidget instance, WbdChildIndex index)
			throws WbdException
	{
		// Define the properties for a new cell.
		instance.defineProperty(new WbdAlignProperty("align", index, "Align", ""));
		instance.defineProperty(new WbdIntegerProperty("padding-left", index, "Pad left", "0"));
		instance.defineProperty(new WbdIntegerProperty("padding-right", index, "Pad right", "0"));
		instance.defineProperty(new WbdIntegerProperty("padding-top", index, "Pad top", "0"));
		instance.defineProperty(new WbdIntegerProperty("padding-bottom", index, "Pad bottom", "0"));
		
		// Define a property, just so this cell can be detected.
		instance.defineDebugProperty(new WbdLabelProperty(INIT_STRING, index, "Initialized", "true"));
	}
	
	/*
	 * ---------------------------------------------------------------
	 * render variants..
	 * ---------------------------------------------------------------
	 */	
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
		throws WbdException
	{
		// With the grid hidden, cells get neither a border nor a background colour.
		boolean gridHidden = !generator.getShowGrid();
		
		String text = instance.getFinalProperty(generator, "text");
		String width = instance.getFinalProperty(generator, "width");
		String height = instance.getFinalProperty(generator, "height");
		String styleClass = instance.getFinalProperty(generator, "styleClass");
		String widgetId = instance.fullPath();
		
		String name = "text";
		
		/* If we have a width or height defined, we'll need to add
		 * a container so we can set the width and the height.
		 */
		boolean needBox = ((width != null && !width.equals(""))
				|| (height != null && !height.equals("")));
		// Null and empty both mean unset. The table is added only when at least one of width or
		// height is set.
		if (needBox) {
			buf.append("<table cellpadding='0' cellspacing='0'><tr><td");
			if (width != null && !width.equals("")) {
				buf.append(" width='" + width + "'");
			}
			if (height != null && !height.equals("")) {
				buf.append(" height='" + height + "'");
			}
			buf.append(">");
		}
	
		/* Enclose in span, so the style applies. */
		if (styleClass == null || styleClass.equals("")) {
			styleClass = "wbdRichText";
		}
		buf.append("<span class=\"" + XData.htmlString(styleClass) + "\">");
		
		/* Get the formatting to surround the edit buttons.
		 */
		UserPreferences.ColorScheme colorScheme;
		UserPreferences pref = DesignerHelper.getUserPreferences(ud);
		colorScheme = pref.getCurrentColorScheme();
		int depth = instance.getDepth();
		String lineColor = colorScheme.getLineColor(depth);
		String cellColor = colorScheme.getCellColor(depth);
		int gridLineWidth = pref.getGridLineWidth();
		
		if (gridHidden) {
			cellColor = "";
		}
		
		// Scan the text looking for {{*}} items
		Iterable<RichTextWidgetInsertionPoint> rtws = RichTextWidgetInsertionPoint.scan(text);
		// Points arrive last-first, so each substitution leaves the offsets of the remaining
		// points valid.
		for (RichTextWidgetInsertionPoint rtw : rtws) {
			WbdRenderHelper newcode = new WbdRenderHelper();
			String ipName = rtw.getName();
			WbdChildIndex index = new WbdChildIndex(ipName);
			WbdWidget child = instance.findChildByIndex(index);
			// The cell properties are initialised even when the cell has no widget yet.
			initCellIfRequired(instance, index);
			
			WidgetId cellId = new WidgetId(instance);
			cellId.setPrefix("cell");
			cellId.setIndex(index);
			String elementId = cellId.fullPath();
		
			String gridStyle = "";
			if (!gridHidden) {
				gridStyle = " style=\""
						+ "border-width:" + gridLineWidth + "px;"
						+ "border-color:" + lineColor + ";"
						+ "border-style:solid;"
						+ "\"";
			}
			
			// Only an empty cell is marked droppable. A filled cell is a div holding the child's
			// own designer rendering.
			if (child == null) {
				// No child yet, so show the cell name in a droppable placeholder.
				String emptyMarker = "x";
				emptyMarker = ipName;	// The name of the cell
				newcode.append("<span"
						+ " id='" + elementId + "'"
						+ " class=\"" + "wbdEmptyCell designer-droppable" + " ttdesigner-richtext-cell\""
						+ gridStyle
						+ ">");
				newcode.append(emptyMarker);
				newcode.append("</span>");
			} else {
				newcode.append("<div"
						+ " id='" + elementId + "'"
						+ " class=\"" + "wbdEmptyCell" + " ttdesigner-richtext-cell\""
						+ gridStyle
						+ ">");
				child.renderForDesignerWithWrapper(generator, ud, newcode);
				newcode.append("</div>");
			}
			text = rtw.sustituteInCode(text, newcode.toString());
		}
		buf.append(text);

		/* If there is no text yet, show a small icon to mark the position, so the
		 * developer can right-click and edit the text.
		 */
		if (text.trim().equals("")) {
			buf.append("&nbsp;<img src=\"" + ICON_IMAGE2 + "\" />");
		}
		buf.append("</span>");
		
		if (needBox) {
			buf.append("</td></tr></table>");
		}
	}
	
	/*
	 * Render widgets for normal mode (ie non-designer mode) - eg for preview/JSP.
	 */
	public void render(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, boolean isProduction)
		throws WbdException
	{
		/* Render the widget as an outer box, containing a text block.
		 * The text block contains the rendered text of the widget, in which
		 * the child widgets are inserted.
		 */
		String text = instance.getFinalProperty(generator, "text");
		String width = instance.getFinalProperty(generator, "width");
		String height = instance.getFinalProperty(generator, "height");
		String styleClass = instance.getFinalProperty(generator, "styleClass");
		
		// Replace any URLs in the text
		text = Snippet.replaceUrlsInString(generator, text, instance.fullPath());
		
		boolean needBox = ((width != null && !width.equals(""))
				|| (height != null && !height.equals("")));
		if (needBox) {
			/* If we have a width or height, we'll need to add
			 * a container so we can set the width and the height.
			 */
			buf.append("<table cellpadding='0' cellspacing='0'><tr><td");
			if (width != null && !width.equals("")) {
				buf.append(" width='" + width + "'");
			}
			if (height != null && !height.equals("")) {
				buf.append(" height='" + height + "'");
			}
			buf.append(">");
		}
	
		/* Enclose in span, so the style applies. */
		if (styleClass == null || styleClass.equals("")) {
			styleClass = "wbdRichText";
		}
		buf.append("<span class=\"" + XData.htmlString(styleClass) + "\">");
		
		// Scan the text looking for {{*}} items
		Iterable<RichTextWidgetInsertionPoint> rtws = RichTextWidgetInsertionPoint.scan(text);
		// The offsets come from the text after URL replacement. The replacement must therefore
		// stay before the scan.
		for (RichTextWidgetInsertionPoint rtw : rtws) {
			String ipName = rtw.getName();
			WbdChildIndex index = new WbdChildIndex(ipName);
			WbdWidget child = instance.findChildByIndex(index);
			initCellIfRequired(instance, index);
			WbdRenderHelper newcode = new WbdRenderHelper();
			// An empty cell substitutes an empty string, so its {{name}} marker disappears from
			// the output.
			if (child != null) {
				try {
					/* To render widgets in cells, we'll create a table, with one row containing one cell.
					 * If we don't require alignment (the usual case), we don't add the table.
					 */
					String tableStr = getAlignmentTableStr(instance, index);
					if (tableStr != null) {
						newcode.append(tableStr);
						newcode.append("<tr><td>");
					}
					WbdRenderHelper tmpBuf = new WbdRenderHelper();
					// Production rendering casts ud to UimHelper. Only renderForJSP passes true,
					// and it supplies a UimHelper.
					if (isProduction) {
						child.renderForJSPWithWrapper(generator, (UimHelper)ud, tmpBuf);
					} else {
						child.getController().renderForPreview(generator, child, ud, tmpBuf);
					}
					newcode.append(tmpBuf.toString());
					if (tableStr != null) {
						newcode.append("</td></tr></table>");
					}

				} catch (Exception e) {
					// The error is recorded in the session in both modes. Only preview also shows
					// it in place of the widget.
					if (isProduction) {
						// Print the stack trace.
						e.printStackTrace(System.err);
					} else {
						// Put it on the page, so it appears now.
						newcode.append("Error rendering widget " + child.fullPath());
					}
					WbdSession.addError(ud.getCredentials(), child.fullPath(), e);
				}
				
			}
			text = rtw.sustituteInCode(text, newcode.toString());
		}
		buf.append(text);

		buf.append("</span>");
		
		if (needBox) {
			buf.append("</td></tr></table>");
		}
	}
	
	/*
	 * Get the code for a cell in a table.
	 * We'll include any align and padding properties.
	 */
	private String getAlignmentTableStr(WbdWidget instance, WbdChildIndex index)
			throws WbdException
	{
		// Returns null unless an align value or a non-zero padding is set. "" and "0" both count
		// as no padding. For example, align "center" with left "5" gives <table cellspacing="0"
		// align="center" style="padding-left:5px;">.
		String align = instance.getProperty("align", index);
		String left = instance.getProperty("padding-left", index);
		String right = instance.getProperty("padding-right", index);
		String top = instance.getProperty("padding-top", index);
		String bottom = instance.getProperty("padding-bottom", index);
		
		boolean needTable = false;
		String tableStr = "<table cellspacing=\"0\"";
		
		// Add alignment property
		if (align == null || align.equals("")) {
			
		} else {
			tableStr += " align=\"" + align + "\"";
			needTable = true;
		}
		
		// Add the padding properties
		tableStr += " style=\"";
		if (left == null || left.equals("") || left.equals("0")) {
			
		} else {
			tableStr += "padding-left:" + left + "px;";
			needTable = true;
		}

		if (right == null || right.equals("") || right.equals("0")) {
			
		} else {
			tableStr += "padding-right:" + right + "px;";
			needTable = true;
		}

		if (top == null || top.equals("") || top.equals("0")) {
			
		} else {
			tableStr += "padding-top:" + top + "px;";
			needTable = true;
		}

		if (bottom == null || bottom.equals("") || bottom.equals("0")) {
			
		} else {
			tableStr += "padding-bottom:" + bottom + "px;";
			needTable = true;
		}
		
		tableStr += "\">";
		
		if (needTable) {
			return tableStr;
		} else {
			return null;
		}
	}
	
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance)
			throws WbdException
	{
		return ICON_IMAGE;
	}
	@Override
	public String getLabel(WbdWidget instance)
		throws WbdException
	{
		return "Text Area";
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		render(generator, instance, ud, buf, false);
	}


	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException
	{
		render(generator, instance, ud, buf, true);
	}
	
	
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
		throws WbdException
	{
		// The editing script is needed only in design mode.
		if (generator.getMode() == WbdGenerator.GenerationMode.DESIGN) {
			/* Add any snippet used by this widget, if not already added.
			 */
			SnippetParam[] params = new SnippetParam[0];
			codeInserterList.add(new JavascriptSnippetCodeInserter(generator, instance, "richText.html", params, CodeInsertionPosition.TOP));
		}
	}
	
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud)
	{
		return true;
	}

	@Override
	protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent)
		throws WbdException
	{
		// First print the named properties
		instance.getProperties().writeProperties(pw, indent, null);
		
		/* Now print child-specific properties (ie alignment and padding)..
		 */
    	for (WbdChildIndex index : instance.getChildIndexes()) {
    		// Each cell is written as its index followed by its properties and widget. This layout
    		// must match what loadPropertiesFromXml reads back.
    		pw.println(indentStr(indent) + "<cell>");

            // Add the child index as the first item.
		    pw.println(indentStr(indent + 1) + "<index>" + index.getIndexStr() + "</index>");
		    
	    	// Write out the properties for this cell.
			instance.getProperties().writeProperties(pw, indent + 1, index);

			/* Also output the actual widget. */
	    	WbdWidget child = instance.findChildByIndex(index);
	    	if (child != null) {
				child.saveToFile(generator, pw, indent + 1);
			}
			pw.println(indentStr(indent) + "</cell>");
    	}
	}

	@Override
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget widget, XNodes node) throws WbdException
	{
		// First get the simple (non-indexed) properties.
		super.loadPropertiesFromXml(generator, widget, node);
		
		// Now get the properties with a child index.
		// ie the cell properties.
		XNodes cells;
		try {
			cells = node.getNodes("./cell");
		} catch (XDataException e) {
			throw new WbdException("Error getting cells");
		}
		while (cells.next()) {
			String indexStr = cells.getText("./index");
			
			String align = cells.getText("./align");
			String left = cells.getText("./padding-left");
			String right = cells.getText("./padding-right");
			String top = cells.getText("./padding-top");
			String bottom = cells.getText("./padding-bottom");
			WbdChildIndex index = new WbdChildIndex(indexStr);
			// Defining INIT_STRING here stops initCellIfRequired from later resetting the loaded
			// values to their defaults.
			widget.defineProperty(new WbdAlignProperty("align", index, "Align", align));
			widget.defineProperty(new WbdIntegerProperty("padding-left", index, "Pad left", left));
			widget.defineProperty(new WbdIntegerProperty("padding-right", index, "Pad right", right));
			widget.defineProperty(new WbdIntegerProperty("padding-top", index, "Pad top", top));
			widget.defineProperty(new WbdIntegerProperty("padding-bottom", index, "Pad bottom", bottom));
			widget.defineDebugProperty(new WbdLabelProperty(INIT_STRING, index, "Initialized", "true"));
			
			// Get the code for the widget in this cell, if any.
			try {
				XNodes widgetNode = cells.getNodes("./widget");
				if (widgetNode.next()) {
					WbdWidget child = WbdWidget.loadBasicPropertiesFromXml(generator, widgetNode);
					child.setParent(widget, index);
				}
			} catch (XDataException e) {
				throw new WbdException("Error finding cell widget: " + e);
			}
		}
	}

	@Override
	public void renderProperties(WbdGenerator generator, UimData ud, WbdRenderHelper rh, WbdWidget instance, WidgetId id, boolean displayOnly)
		throws WbdException
	{
		// Write the heading, plus suitable links
		rh.renderPropertiesHeading(generator, ud, instance, id, "Text Area", -1);
		
		// Write the properties that can be edited in one go
		rh.append("<div id=\"id-designer-properties-edit-text-div\">");
		rh.append("<div class=\"designer-properties-edit-text-left\">");
		// Text is excluded from both columns because it is edited in the textarea below. The left
		// column skips the size, and the right column skips description and style class.
		String[] ignoredPropertiesForLeft = { "text", INIT_STRING, "_widgetId", "_controller", "width", "height" };
		rh.renderProperties(generator, ud, instance, id, ignoredPropertiesForLeft);
		rh.append("</div>");

		id.setIndex(null);
		rh.append("<div class=\"designer-properties-edit-text-right\">");
		String[] ignoredPropertiesForRight = { "text", INIT_STRING, "_widgetId", "_controller", "description", "styleClass" };
		rh.renderProperties(generator, ud, instance, id, ignoredPropertiesForRight);
		rh.append("</div>");

		rh.append("<div class=\"designer-properties-clearfloat\"></div>");
			
		if (instance.mayEdit(ud)) {
			String value = instance.getFinalProperty(generator, "text");
			rh.append("<div id=\"id-designer-properties-edit-text-slider\">");
			rh.append("<form method=\"post\" action=\"somepage\">");
			// The text is escaped so that its markup shows as editable text inside the textarea.
			rh.append("<textarea id=\"id-designer-properties-edit-text-textarea\" name=\"content\">" + XData.htmlString(value) + "</textarea>");
			
			rh.append("</form>");
			rh.append("<input id=\"id-designer-properties-edit-text-updatebutton\" type=\"button\" value=\"update page\"/>");
			rh.append("<input id=\"id-designer-properties-edit-text-revertbutton\" type=\"button\" value=\"revert\"/>");
			rh.append("</div>\n");
			
			// Write the JQuery script we need to launch the edit dialogue
			if (!displayOnly) {
				rh.append("<script>jQuery(function(){TtText.init(false);});</script>");
			}
		}
		rh.append("</div>\n");
	}
}
