/*
 * Renders a rich-text block whose text may hold insertion points, and each point is replaced by a
 * child widget's HTML. Cell-scoped align and padding properties are keyed by a child index built
 * from the insertion point's name. They are defined lazily at render time, guarded by a marker
 * property that loadPropertiesFromXml also sets, so loaded values are not replaced by defaults. In
 * the designer each point becomes a bordered, droppable grid cell. Preview and published output
 * share render, which differs only in how a child is rendered and how its errors are reported.
 * writeProperties nests each cell's index, properties and optional child widget in a <cell>
 * element, which loadPropertiesFromXml reads back.
 */
package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.PrintWriter;

public class TextBlockWidget extends WbdWidgetController {
	
	/*
	 * Construct the URLs for the icons used when displaying the widget.
	 */
	static final private String INIT_STRING = "_initialized";				// Dummy property

	/**
	 * Path returned by toolboxIcon.
	 */
	static final private String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/richtext.png";
	/**
	 * Appended by the designer render when the text is blank, so the otherwise empty div still has
	 * visible content.
	 */
	static final private String ICON_IMAGE2 = "/ttsvr/norbelio/wbd/richTextSmall.png";
		
	public TextBlockWidget() {
	}

	@Override
	public void init(WbdWidget instance) throws WbdException {
		
		// Top-level properties use a null index, unlike the per-cell properties defined in
		// initCell. All default to empty, so getSizeInfo falls back to 150 and no sizing box is
		// drawn.
		instance.defineProperty(new WbdStringProperty("description", null, "Description", ""));
		instance.defineProperty(new WbdRichTextProperty("text", null, "Text", ""));
		instance.defineProperty(new WbdStringProperty("width", null, "Width", ""));
		instance.defineProperty(new WbdStringProperty("height", null, "Height", ""));
		instance.defineProperty(new WbdStringProperty("styleClass", null, "Style class", ""));
	}

	/*
	 * Get the width and height for the widget.
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		// Kept when the property is empty, null or non-numeric: for example "200px" makes parseInt
		// throw NumberFormatException, which is swallowed and leaves 150.
		int width = 150;
		try {
			width = Integer.parseInt(instance.getFinalProperty(generator, "width"));
		} catch(NumberFormatException e) {
		}
		int height = 150;
		try {
			height = Integer.parseInt(instance.getFinalProperty(generator, "height"));
		} catch(NumberFormatException e) {
		}
		return WbdSizeInfo.reliableSizeInfo(width, height);
	}
	
	/*
	 * Initialize a cell of the richtext widget if it hasn't been done.
	 */
	private void initCellIfRequired(WbdWidget instance, WbdChildIndex index) throws WbdException {

		// The marker is only defined by initCell and loadPropertiesFromXml, so null means this
		// cell has never had its properties defined.
		String inited = instance.getProperty(INIT_STRING, index);
		if (inited == null)
			initCell(instance, index);
	}
	
	private void initCell(WbdWidget instance, WbdChildIndex index) throws WbdException {
		// The defaults (empty align, padding "0") make getAlignmentTableStr return null, so a new
		// cell gets a plain table with no alignment wrapper.
		instance.defineProperty(new WbdAlignProperty("align", index, "Align", ""));
		instance.defineProperty(new WbdIntegerProperty("padding-left", index, "Pad left", "0"));
		instance.defineProperty(new WbdIntegerProperty("padding-right", index, "Pad right", "0"));
		instance.defineProperty(new WbdIntegerProperty("padding-top", index, "Pad top", "0"));
		instance.defineProperty(new WbdIntegerProperty("padding-bottom", index, "Pad bottom", "0"));
		// Only checked for presence in initCellIfRequired. renderProperties excludes it by name
		// from both property blocks.
		instance.defineDebugProperty(new WbdLabelProperty(INIT_STRING, index, "Initialized", "true"));
		
	}

	/*
	 * Render the widget in the designer.
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper buf) throws WbdException {

		// Without the grid, the cell borders are not drawn.
		boolean gridHidden = !generator.getShowGrid();
		String text = instance.getFinalProperty(generator, "text");
		String width = instance.getFinalProperty(generator, "width");
		String height = instance.getFinalProperty(generator, "height");
		String styleClass = instance.getFinalProperty(generator, "styleClass");
		
		// Put a container table around the text block
		boolean needBox = (width!=null && !width.equals("")) || (height!=null && !height.equals(""));
		// True when either dimension is set. For example width "300" with an empty height opens
		// <table ...><tr><td width='300'>, which is closed after the divs.
		if (needBox) {
			buf.append("<table cellpadding='0' cellspacing='0'><tr><td");
			if (width!=null && !width.equals(""))
				buf.append(" width='" + width + "'");
			if (height!=null && !height.equals(""))
				buf.append(" height='" + height + "'");
			buf.append(">");
		}
		
		// Create the <div>, with the CSS styles for the rich text widget and the context sensitive menu.
		if (styleClass == null || styleClass.equals(""))
			styleClass = "wbdRichText";
		// styleClass is reused for both divs below, so the extra class lands on each of them.
		if (generator.getSimpleMode())
			styleClass += " designer-properties-inline-textarea";
		
		// Generate the HTML.
		WidgetId widgetId = new WidgetId(instance);
		// The "textarea" prefix keeps this div's id apart from the cell ids, which are built from
		// the same instance with the "cell" prefix.
		widgetId.setPrefix("textarea");
		buf.append("<div style=\"position:relative;\" class=\"" + XData.htmlString(styleClass) + " \">");
		buf.append("<div class=\"" + XData.htmlString(styleClass) + " text-content\"" +
			" id=\"" + widgetId.fullPath() + "\"" +
			" location=\"" + widgetId.fullPath() + "\">");

		UserPreferences pref = DesignerHelper.getUserPreferences(ud);
		UserPreferences.ColorScheme colorScheme = pref.getCurrentColorScheme();
		// Line and cell colours are looked up by nesting depth, so widgets at different depths
		// draw differently coloured grids.
		int depth = instance.getDepth();
		String lineColor = colorScheme.getLineColor(depth);
		String cellColor = colorScheme.getCellColor(depth);
		// With the grid hidden, empty cells are emitted with bgcolor=''.
		if (gridHidden)
			cellColor = "";
		// text is reassigned on each pass, so every substitution works on the text as already
		// rewritten by the earlier ones.
		Iterable<RichTextWidgetInsertionPoint> list = RichTextWidgetInsertionPoint.scan(text);
		for (RichTextWidgetInsertionPoint ip : list) {
			
			WbdRenderHelper newcode = new WbdRenderHelper();
			
			// Get the child widget details, if one exists
			String ipName = ip.getName();
			// The insertion point's name links the marker in the text to both the child widget and
			// that cell's align and padding properties.
			WbdChildIndex index = new WbdChildIndex(ipName);
			WbdWidget child = instance.findChildByIndex(index);
			// Must run before getAlignmentTableStr so the cell's properties exist; for a new point
			// the defaults give null and the plain table.
			initCellIfRequired(instance, index);
			
			// Get the cell alignment, if it's needed
			String tableStr = getAlignmentTableStr(instance, index);
			if (tableStr != null)
				newcode.append(tableStr);			
			else
				newcode.append("<table cellpadding='0' cellspacing='0'>");
			// With the grid shown, the cell becomes the middle of a 3x3 table: a 1-pixel top row,
			// a bottom row and a column on each side, all in the line colour, frame it as a
			// border.
			if (!gridHidden) {
				newcode.append("<tr>");
				newcode.append(" <td height='1' width='1' nowrap bgcolor='" + lineColor + "'/>");	/// ### hidden to look good for 7.1
				newcode.append(" <td bgcolor='" + lineColor + "'/>");
				newcode.append(" <td bgcolor='" + lineColor + "'/>");
				newcode.append("</tr>");
			}
				newcode.append("<tr>");
			if (!gridHidden)
				newcode.append(" <td bgcolor='" + lineColor + "'/>");	/// ###hidden on 7.1
				
			// A table cell (td) containing the child widget
				WidgetId cellId = new WidgetId(instance);
				cellId.setPrefix("cell");
				cellId.setIndex(index);
				String elementId = cellId.fullPath();
			// An empty point gets the droppable class and an "x" placeholder as a drop target. An
			// occupied cell omits the droppable class and lets the child draw itself with its
			// wrapper.
			if (child == null) {
					String emptyMarker = "x";
					newcode.append(" <td id='"+elementId+"' class='wbdEmptyCell designer-droppable' bgcolor='" + cellColor + "'>");
					newcode.append(emptyMarker + "\n");
					newcode.append(" </td>");
			} else {
					newcode.append(" <td id='"+elementId+"' class='wbdEmptyCell' bgcolor='" + cellColor + "'>");
				child.renderForDesignerWithWrapper(generator, ud, newcode);		// Adds draggable
					newcode.append(" </td>");
			}
				
			if (!gridHidden)
				newcode.append(" <td bgcolor='" + lineColor + "'/>");  //  ### hidden for 7,1
				newcode.append("</tr>");
			if (!gridHidden) {
				newcode.append("<tr>");
				newcode.append(" <td bgcolor='" + lineColor + "'/><td bgcolor='" + lineColor + "'/><td height='1' width='1' nowrap bgcolor='" + lineColor + "'/>");	///### hidden for 7.1
				newcode.append("</tr>");
			}
				newcode.append("</table>\n");
			
			// Copy the child code into the text flow
			text = ip.sustituteInCode(text, newcode.toString());
		}

		// Add the rich text
		buf.append(text);

		// If there's no text, put something so the div is visible.
		if (text.trim().equals("")) {
			buf.append("&nbsp;<img src=\"" + ICON_IMAGE2 + "\" />");
		}
		
		// End the outer divs, and if any, the container table
		buf.append("</div>");
		buf.append("</div>");
		if (needBox)
			buf.append("</td></tr></table>");
		
		// Create a view with the html editor
			buf.append("<script>jQuery(function(){TtText.init(false);});</script>");
	}

	/*
	 * Render the text area in the published or preview form.
	 */
	public void render(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, boolean isProduction) throws WbdException {

		// Unlike the designer render, this path adds no grid, ids, droppable cells or editor
		// script.
		String text = instance.getFinalProperty(generator, "text");
		
		String width = instance.getFinalProperty(generator, "width");
		String height = instance.getFinalProperty(generator, "height");

		// Size
		boolean needBox = (width!=null && !width.equals("")) || (height!=null && !height.equals(""));
		if (needBox) {
			buf.append("<table cellpadding='0' cellspacing='0'><tr><td");
			if (width!=null && !width.equals(""))
				buf.append(" width='" + width + "'");
			if (height!=null && !height.equals(""))
				buf.append(" height='" + height + "'");
			buf.append(">");
		}
		String styleClass = instance.getFinalProperty(generator, "styleClass");
		if (styleClass == null || styleClass.equals(""))
			styleClass = "wbdRichText";
		// A span is used instead of the designer's two divs, and the inner "text-content" class is
		// not added.
		buf.append("<span class=\"" + XData.htmlString(styleClass) + "\">");

		Iterable<RichTextWidgetInsertionPoint> list = RichTextWidgetInsertionPoint.scan(text);
		for (RichTextWidgetInsertionPoint ip : list) {
			
			// Append any child widgets
			String ipName = ip.getName();
			WbdChildIndex index = new WbdChildIndex(ipName);
			WbdWidget child = instance.findChildByIndex(index);
			initCellIfRequired(instance, index);
			
			// If the point has no child, newcode stays empty and that empty string is what gets
			// substituted for the point.
			WbdRenderHelper newcode = new WbdRenderHelper();
			if (child != null) {
				
				try {
					// Get the cell alignment, if it's needed
					String tableStr = getAlignmentTableStr(instance, index);
					if (tableStr != null) {
						newcode.append(tableStr);	
						newcode.append("<tr><td>");
					}
					
					// The child renders into its own buffer, which is copied into newcode only
					// after rendering returns, so a throwing child adds none of its own partial
					// output.
					WbdRenderHelper tmpBuf = new WbdRenderHelper();
					// The cast holds on this path because only renderForJSP passes isProduction
					// true, and it passes a UimHelper.
					if (isProduction)
						child.renderForJSPWithWrapper(generator, (UimHelper)ud, tmpBuf);
					else
						child.getController().renderForPreview(generator, child, ud, tmpBuf);
					newcode.append(tmpBuf.toString());
					
					if (tableStr != null) {
						newcode.append("</td></tr></table>");
					}
				} catch(Exception e) {
					// Published pages only log to stderr, while preview shows the message in place
					// of the child; both record the error in the session against the child's path.
					// The loop then goes on to the remaining points.
					if (isProduction)
						e.printStackTrace(System.err);
					else
						newcode.append("Error rendering widget " + child.fullPath());
					WbdSession.addError(ud.getCredentials(), child.fullPath(), e);
				}
			}
			text = ip.sustituteInCode(text, newcode.toString());
		}
		buf.append(text);
		buf.append("</span>");
		
		// Size
		if (needBox)
			buf.append("</td></tr></table>");

	}

	/**
	 * Builds the opening table tag from a cell's align and paddings, and returns null when align
	 * is empty and every padding is null, empty or "0". For example align "center" with left "5"
	 * gives <table cellspacing="0" align="center" style="padding-left:5px;">. The caller adds the
	 * rows and the closing tag.
	 */
	private String getAlignmentTableStr(WbdWidget instance, WbdChildIndex index) throws WbdException {
		String align = instance.getProperty("align", index);
		String left = instance.getProperty("padding-left", index);
		String right = instance.getProperty("padding-right", index);
		String top = instance.getProperty("padding-top", index);
		String bottom = instance.getProperty("padding-bottom", index);
			
		boolean needTable = false;
		String tableStr = "<table cellspacing=\"0\"";
		
		if (align != null && !align.equals("")) {
			tableStr += " align=\"" + align + "\"";
			needTable = true;
		}
		// Always added, so a cell with only align set gets an empty style="".
		tableStr += " style=\"";
		if (left != null && !left.equals("") && !left.equals("0")) {
			tableStr += "padding-left:" + left + "px;";
			needTable = true;
		}
		if (right != null && !right.equals("") && !right.equals("0")) {
			tableStr += "padding-right:" + right + "px;";
			needTable = true;
		}
		if (top != null && !top.equals("") && !top.equals("0")) {
			tableStr += "padding-top:" + top + "px;";
			needTable = true;
		}
		if (bottom != null && !bottom.equals("") && !bottom.equals("0")) {
			tableStr += "padding-bottom:" + bottom + "px;";
			needTable = true;
		}
		tableStr += "\">";
		
		return (needTable)? tableStr: null;
	}

	/*
	 * Return the image shown inside the toolbox, to select the
	 * widget as it will be added.
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}

	/*
	 * Return the label shown on the toolbox button.
	 */
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Text Block";
	}

	/*
	 * Render for preview
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		// Passing false selects renderForPreview for children and inline error text.
		render(generator, instance, ud, buf, false);
	}

	/*
	 * Render to the Published form
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper helper, WbdRenderHelper buf) throws WbdException {
		// Passing true selects renderForJSPWithWrapper for children and stderr logging.
		render(generator, instance, helper, buf, true);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		// Only design mode gets the richText.html snippet, inserted at TOP with no parameters;
		// preview and published pages get no inserters from this widget.
		if (generator.getMode() == WbdGenerator.GenerationMode.DESIGN) {

			SnippetParam[] params = new SnippetParam[0];
			codeInserterList.add(new JavascriptSnippetCodeInserter(generator, instance, "richText.html", params, CodeInsertionPosition.TOP));
		}
	}

	/*
	 * Allow the published page to be cached.
	 */
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}
	
    /**
     * Write the widget properties for saving them into an XML file
     * 
     * @param pw
     * @param indent
     * @throws WbdException
     */
    @Override
    protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent) throws WbdException
    {
    	// Properties defined for the top level widget
    	instance.getProperties().writeProperties(pw, indent, null);
	
    	// Properties for the child widgets
    	for (WbdChildIndex index : instance.getChildIndexes()) {
    		// The index is written before the cell's properties so the loader can rebuild the
    		// WbdChildIndex before defining them.
    		pw.println(indentStr(indent) + "<cell>"); 
    		pw.println(indentStr(indent+1) + "<index>" + index.getIndexStr() + "</index>"); 
    		instance.getProperties().writeProperties(pw, indent+1, index);

    		// Save any child widgets
    		WbdWidget child = instance.findChildByIndex(index);
    		if (child != null) {
    			  // Nested inside the cell element, which is where loadPropertiesFromXml looks for
    			  // "./widget".
    			  child.saveToFile(generator, pw, indent+1);
    		}
    		pw.println(indentStr(indent) + "</cell>"); 
    	}
    }

	/**
	 * Load a widget's properties from an XML node
	 * @throws WbdException 
	 */
	@Override
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget widget, XNodes node) throws WbdException {
		// The superclass handles the widget's own properties; only the <cell> elements are read
		// here.
		super.loadPropertiesFromXml(generator, widget, node);
		
		XNodes cells = null;
		try {
			cells = node.getNodes("./cell");
		} catch (XDataException e) {
			// Wraps the XDataException in a WbdException whose message does not include the cause.
			throw new WbdException("Error getting cells");
		}
		while (cells.next()) {
			String indexStr = cells.getText("./index");
			String align = cells.getText("./align");
			String left = cells.getText("./padding-left");
			String right = cells.getText("./padding-right");
			String top = cells.getText("./padding-top");
			String bottom = cells.getText("./padding-bottom");
			
			// Define the properties for the cell.
            WbdChildIndex index = new WbdChildIndex(indexStr);
            // The stored text is passed where initCell passes its defaults, so saved align and
            // padding come back instead of empty and "0".
            widget.defineProperty(new WbdAlignProperty("align", index, "Align", align));
            widget.defineProperty(new WbdIntegerProperty("padding-left", index, "Pad left", left));
            widget.defineProperty(new WbdIntegerProperty("padding-right", index, "Pad right", right));
            widget.defineProperty(new WbdIntegerProperty("padding-top", index, "Pad top", top));
            widget.defineProperty(new WbdIntegerProperty("padding-bottom", index, "Pad bottom", bottom));
			// Defining the marker here makes initCellIfRequired skip initCell at render time,
			// which keeps the loaded values.
			widget.defineDebugProperty(new WbdLabelProperty(INIT_STRING, index, "Initialized", "true"));

		    // Get the child widgets, if any
			try {
				// Only the first widget node is read, so any further ones are ignored.
				XNodes widget_node = cells.getNodes("./widget");	// Should be zero or one
				if (widget_node.next()) {
					WbdWidget child = WbdWidget.loadBasicPropertiesFromXml(generator, widget_node);
					// Attaches the child under this cell's index, the same key render uses to find
					// it with findChildByIndex.
					child.setParent(widget,  index);
				}
			} catch (XDataException e) {
				throw new WbdException("Error finding cell widget: " + e);
			}
		}
	}
	
	/**
	 * Two property columns are drawn from one instance with different exclusion lists: the left
	 * omits width and height, the right omits description and styleClass. Both omit the text, the
	 * marker and the internal ids, because the text is edited in the textarea below.
	 */
	@Override
	public void renderProperties(WbdGenerator generator, UimData ud, WbdRenderHelper rh, WbdWidget instance, WidgetId id, boolean displayOnly) throws WbdException {
	
		// Heading
		rh.renderPropertiesHeading(generator, ud, instance, id, "Text Area", -1);
		rh.append("<div id=\"id-designer-properties-edit-text-div\">");

		// Show the properties in two blocks:
		//  Left block - the non-text fields, except width and height.
		rh.append("<div class=\"designer-properties-edit-text-left\">");
		String[] ignoredPropertiesForLeft = new String[] { "text", INIT_STRING, "_widgetId", "_controller", "width", "height" };
		rh.renderProperties(generator, ud, instance, id, ignoredPropertiesForLeft);
		rh.append("</div>");
		
		//  Right block - the non-text fields, except description and style
		id.setIndex(null);
		rh.append("<div class=\"designer-properties-edit-text-right\">");
		String[] ignoredPropertiesForRight = new String[] { "text", INIT_STRING, "_widgetId", "_controller", "description", "styleClass" };
		rh.renderProperties(generator, ud, instance, id, ignoredPropertiesForRight);
		rh.append("</div>");
		
		rh.append("<div class=\"designer-properties-clearfloat\"></div>");

		// Show the expandable text block
		if (instance.mayEdit(ud)) {
			
			// Contents
			String value = instance.getFinalProperty(generator, "text");
		    rh.append("<div id=\"id-designer-properties-edit-text-slider\">");
			rh.append("<form method=\"post\" action=\"somepage\">");

			// htmlString escapes the rich text, so its markup shows as editable source inside the
			// textarea instead of being parsed as part of the page.
			rh.append("<textarea id=\"id-designer-properties-edit-text-textarea\" name=\"content\">" + XData.htmlString(value) + "</textarea>");
			
			rh.append("</form>");
			rh.append("<input id=\"id-designer-properties-edit-text-updatebutton\" type=\"button\" value=\"update page\"/>");
			rh.append("<input id=\"id-designer-properties-edit-text-revertbutton\" type=\"button\" value=\"revert\"/>");
			
			rh.append("</div>\n");
			// The editor script is left out when the panel is display-only, even though the
			// textarea is still emitted.
			if (!displayOnly)
				rh.append("<script>jQuery(function(){TtText.init(false);});</script>");
		}
		rh.append("</div>\n");
		return;
	}
}
