/*
 * Defines a designer widget that holds a numbered list of rich-text blocks, each of which can
 * carry a from date and a to date. The hidden textBlockCount property sets how many "textblock-N"
 * child indexes designer rendering, runtime rendering and saving walk through. The
 * op_insertTextBlock and op_removeTextBlock operations change that count, shifting block data on
 * removal, then save and return refreshed layout editor HTML. At runtime a block's text is written
 * out unless both of its dates fall before today. A standalone main builds an XML list request,
 * posts it to a remote service and prints the decoded response.
 */
package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Text List Widget
 */
public class TextListWidget extends WbdWidgetController {
	private static final Logger logger = LoggerFactory.getLogger(TextListWidget.class);
	
	/**
	 * Name of a marker property defined under a cell's child index once that cell's alignment and
	 * padding properties exist; initCell and loadPropertiesFromXml set it, and initCellIfRequired
	 * tests for it.
	 */
	private static final String INIT_STRING = "_initialized";
	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/richtext.png";
	private static final String ICON_IMAGE2 = "/ttsvr/norbelio/wbd/richTextSmall.png";
    /**
     * Joined with a zero-based block number to form each block's child index, so block 2 is
     * "textblock-2". Saving writes only the bare number, and loading adds this prefix back.
     */
    private static final String TEXTBLOCK_INDEX_PREFIX = "textblock-";

	/**
	 * Defines the widget-level properties. textBlockCount is hidden and starts at "1", so a new
	 * widget has one block; every method that reads it parses it with Integer.valueOf, so it must
	 * stay a decimal integer string.
	 */
	@Override
	public void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("description", null, "Description", ""));
		instance.defineProperty(new WbdRichTextProperty("text", null, "Text", ""));
		instance.defineProperty(new WbdStringProperty("width", null, "Width", ""));
		instance.defineProperty(new WbdStringProperty("height", null, "Height", ""));
		instance.defineProperty(new WbdStringProperty("styleClass", null, "Style class", ""));
		instance.defineHiddenProperty(new WbdStringProperty("textBlockCount", null, "Text Block Count", "1"));
	}
	
	/**
	 * Reads width and height as integers and falls back to 150 for either one that does not parse.
	 * Integer.parseInt throws NumberFormatException for null as well as for text, so a width of
	 * "300" gives 300 while "" or null gives 150.
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		int width = 150;
		try {
			width = Integer.parseInt( instance.getFinalProperty(generator, "width") );
		} catch (NumberFormatException e) {}
		
		int height = 150;
		try {
			height = Integer.parseInt( instance.getFinalProperty(generator, "height") );
		} catch (NumberFormatException e) {}
		
		return WbdSizeInfo.reliableSizeInfo( width, height);
	}

	
	/**
	 * Defines a cell's layout properties only when the INIT_STRING marker is absent for that
	 * index, so a cell already set up by initCell or by XML loading is left as it is.
	 */
	private void initCellIfRequired(WbdWidget instance, WbdChildIndex index) throws WbdException {
		if (instance.getProperty(INIT_STRING, index) == null) {
			initCell(instance, index);
		}
	}
	
	/**
	 * Defines an alignment and four paddings with default "0" for one cell index, then sets the
	 * marker that initCellIfRequired checks.
	 */
	private void initCell(WbdWidget instance, WbdChildIndex index) throws WbdException {
		instance.defineProperty(new WbdAlignProperty("align", index, "Align", ""));
		instance.defineProperty(new WbdIntegerProperty("padding-left", index, "Pad left", "0"));
		instance.defineProperty(new WbdIntegerProperty("padding-right", index, "Pad right", "0"));
		instance.defineProperty(new WbdIntegerProperty("padding-top", index, "Pad top", "0"));
		instance.defineProperty(new WbdIntegerProperty("padding-bottom", index, "Pad bottom", "0"));
		instance.defineDebugProperty(new WbdLabelProperty(INIT_STRING, index, "Initialized", "true"));
	}
	
	/**
	 * Builds the editable designer view as one table: a header row carrying the root widget id,
	 * then two rows per block. The first is a toolbar with a Scheduled checkbox and two date
	 * inputs, and the second holds the block text. Only scratch widgets get per-block remove
	 * buttons and a closing add button; for any other widget the checkbox and date inputs are
	 * disabled.
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		boolean isScratchWidget = instance.getRoot().isScratchWidget();
		
		// Read once here, but parsed again on every loop test below; a value that is not a decimal
		// integer makes Integer.valueOf throw NumberFormatException.
		String textBlockCount = instance.getFinalProperty(generator, "textBlockCount");

		WidgetId rootId = new WidgetId(instance);
		WidgetId widgetId = new WidgetId(instance);
		widgetId.setPrefix("textlist");
		StringBuffer textBlock = new StringBuffer();
		textBlock.append("<div class='ui-tabs-nav  ui-corner-top textblock'>");
		textBlock.append("<table width='100%' cellpadding='0' cellspacing='0'>");
		textBlock.append("<tr><td>");
		textBlock.append("<div  class='textblock-header ui-tabs-nav ui-widget-header ui-corner-top designer-draggable-layout ' id='"+rootId.fullPath()+"'>" + "TextList Widget" + "</div>");
		textBlock.append("</td></tr>");
		for(int idx = 0; idx < Integer.valueOf(textBlockCount); idx++){
			StringBuffer textBuf = new StringBuffer();
			String index = TEXTBLOCK_INDEX_PREFIX+idx;
			WbdChildIndex wbdChildIndex = new WbdChildIndex(index);
			String text = instance.getProperty("text", wbdChildIndex);
			
			String dateFrom = instance.getProperty("dateFrom", wbdChildIndex);
			// Null dates become "" so they can be split below and written straight into the value
			// attributes.
			dateFrom=dateFrom==null?"":dateFrom;
			String dateTo = instance.getProperty("dateTo", wbdChildIndex);
			dateTo=dateTo==null?"":dateTo;
			
			String disabledInputDate = "disabled";
			String disabledCheckBoxDate = "";
			String checked = "";
			String colorScheme = "";
			// If either date is set, the checkbox is checked and the date inputs are enabled. The
			// non-scratch branch further down disables the inputs again.
			if((dateFrom!=null && !dateFrom.equals("")) || (dateTo!=null && !dateTo.equals(""))) {
				disabledInputDate="";
				checked="checked='checked'";
				
				// Dates are stored as MM/dd/yyyy
				String[] froms = dateFrom.split("/");
				String[] tos = dateTo.split("/");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Formatting the current time as yyyy-MM-dd and parsing it back with Date.valueOf
				// removes the time of day, so every comparison below is by calendar day in the
				// default time zone.
				Date dtNow = Date.valueOf(sdf.format(new Date(System.currentTimeMillis())));
				Date dtFrom = dtNow;
				Date dtTo = dtNow;
				if(dateFrom!=null && !dateFrom.equals("")) {
					// Rearranges the split parts [month, day, year] into the year-month-day order
					// Date.valueOf expects. A value with fewer than two slashes throws
					// ArrayIndexOutOfBoundsException, and one that is not numeric throws
					// IllegalArgumentException.
					dtFrom = Date.valueOf(froms[2]+"-"+froms[0]+"-"+froms[1]);
				}
				if(dateTo!=null && !dateTo.equals("")) {
					dtTo = Date.valueOf(tos[2]+"-"+tos[0]+"-"+tos[1]);
				}
				// A missing date counts as today. So a from date of yesterday with no to date
				// gives "textblock-onsched", a from date and a to date both before today give
				// "textblock-expired", and a from date after today gives no class.
				if((dtFrom.compareTo(dtNow) < 0 && dtTo.compareTo(dtNow) < 0) || (dtFrom.compareTo(dtNow) < 0 && dtTo.compareTo(dtNow) < 0)) {
					colorScheme = "textblock-expired";
				} else if(dtFrom.compareTo(dtNow) <= 0 && dtTo.compareTo(dtNow) >= 0){
					colorScheme = "textblock-onsched";
				} else {
					colorScheme = "";
				}
			}
			
			if (text == null) text = "";
			
			textBuf.append("<div style=\"position: relative;\" class=\"designer-properties-inline-textarea\" >");
			// The id and location both hold the widget path followed by the bracketed block index,
			// such as "...[textblock-0]", which identifies the block being edited.
			textBuf.append("<div class=\"text-content\" " +
								"id=\""+widgetId.fullPath()+"["+index+"]\" " +
										"location=\""+widgetId.fullPath()+"["+index+"]"+"\"" +
													"> ");
			textBuf.append( text );
			// Add an empty line for the user to click on if empty field
			if(text.trim().equals("")) {
				textBuf.append("&nbsp;<img src=\""+ICON_IMAGE2+"\" />");
			}
			
			textBuf.append("</div>");
			textBuf.append("</div>");
			// colorScheme is applied to both the toolbar cell and the content cell, so the whole
			// block shows its schedule state.
			textBlock.append("<tr><td style=\"border: outset 1px;\" class='ui-corner-all "+ colorScheme +" textblock-header'>");
			if(isScratchWidget){
				// currentIdx carries the block's zero-based number; op_removeTextBlock reads a
				// request value of that name.
				textBlock.append("<div class='text-area-button remove-textblock content-right' location='"+widgetId.fullPath()+"' currentIdx='"+idx+"'>-</div>");
			} else {
				// Outside a scratch widget, scheduling is shown but cannot be changed, whatever
				// dates are stored.
				disabledCheckBoxDate = "disabled";
				disabledInputDate = "disabled";
			}

			// scheduling
			textBlock.append("<div class='text-area-toolbar content-left'>");
			// The checkbox id includes idx so that each label points to its own block's checkbox.
			textBlock.append("<input type='checkbox' id='textblock-chk-"+idx+"' class='textblock-check' "+checked+" "+disabledCheckBoxDate+"/> <label for='textblock-chk-"+idx+"'>Scheduled </label>");
			// Each date input carries the block's location and, in its label attribute, the
			// property name it edits (dateFrom or dateTo).
			textBlock.append("<input type='text' class='textblock-date' " +
								disabledInputDate +
								" location='"+widgetId.fullPath()+"["+index+"]' label='dateFrom' value='"+dateFrom+"'/>");
			textBlock.append(" - ");
			textBlock.append("<input type='text' class='textblock-date' "+disabledInputDate+" location='"+widgetId.fullPath()+"["+index+"]' label='dateTo' value='"+dateTo+"'/>");
			textBlock.append("</div>");
			textBlock.append("</td></tr>");
			textBlock.append("<tr><td class='"+colorScheme+"'>");
				
			textBlock.append(textBuf);
			
			textBlock.append("</td></tr>");
		}
		if(isScratchWidget){
			textBlock.append("<tr><td  style=\"border: outset 1px;\" class='ui-corner-bottom ui-widget-header'>");
			textBlock.append("<div class='text-area-button add-textblock content-right ' location='"+widgetId.fullPath()+"'>+</div>");
			textBlock.append("</td></tr>");
		}
		textBlock.append("</table>");
		textBlock.append("</div>");
		
		// The TtText init script is appended to buf before the table markup.
		buf.append("<script>jQuery(function(){TtText.init(false);});</script>");
		buf.append(textBlock);
	}
	
	
	/**
	 * Writes each block's raw text with no wrapper markup, in block order. A block is left out
	 * only when both its from and to dates fall before today; a missing date counts as today, so a
	 * block with no dates is always written.
	 */
	public void render(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, boolean isProduction) throws WbdException {
		String textBlockCount = instance.getFinalProperty(generator, "textBlockCount");
		
		for(int idx = 0; idx < Integer.valueOf(textBlockCount); idx++){
			String index = TEXTBLOCK_INDEX_PREFIX+idx;
			WbdChildIndex wbdChildIndex = new WbdChildIndex(index);
			String text = instance.getProperty("text", wbdChildIndex);
			String dateFrom = instance.getProperty("dateFrom", wbdChildIndex);
			String dateTo = instance.getProperty("dateTo", wbdChildIndex);
			
			if (text == null) text = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// As in the designer view, this truncates the current time to the calendar day. Stored
			// dates are likewise read as month/day/year and rearranged into the year-month-day
			// order Date.valueOf expects.
			Date dtNow = Date.valueOf(sdf.format(new Date(System.currentTimeMillis())));
			Date dtFrom = dtNow;
			Date dtTo = dtNow;
			if(dateFrom!=null && !dateFrom.equals("")) {
				String[] froms = dateFrom.split("/");
				dtFrom = Date.valueOf(froms[2]+"-"+froms[0]+"-"+froms[1]);
			}
			if(dateTo!=null && !dateTo.equals("")) {
				String[] tos = dateTo.split("/");
				dtTo = Date.valueOf(tos[2]+"-"+tos[0]+"-"+tos[1]);
			}
			if((dtFrom.compareTo(dtNow) < 0 && dtTo.compareTo(dtNow) < 0) || (dtFrom.compareTo(dtNow) < 0 && dtTo.compareTo(dtNow) < 0)) {
				buf.append("");
			} else {
				buf.append( text );
			}

		}
	}
	
	/**
	 * Builds an opening table tag from a cell's alignment and padding properties and skips any
	 * value that is null, empty or "0". For example, align "center" with padding-left "5" gives
	 * <table cellspacing="0" align="center" style="padding-left:5px;">. It returns null when no
	 * value would change the layout.
	 */
	private String getAlignmentTableStr(WbdWidget instance, WbdChildIndex index) throws WbdException {
		
		// Get the values of the properties, if they have been set
		String align = instance.getProperty("align", index);
		String left = instance.getProperty("padding-left", index);
		String right = instance.getProperty("padding-right", index);
		String top = instance.getProperty("padding-top", index);
		String bottom = instance.getProperty("padding-bottom", index);
		
		// See if we need to add a table to implement this
		boolean needTable = false;
		
		// Build the table
		String tableStr = "<table cellspacing=\"0\"";
		if (align != null && !align.equals("")) {
			tableStr += " align=\"" + align + "\"";
			needTable = true;
		}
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
		if (needTable) {
			return tableStr;
		}
		
		return null;
	}

	
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}
	
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Text Area";
	}
	
	/**
	 * Preview and JSP output both go through render, differing only in the flag they pass.
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		render(generator, instance, ud, buf, false);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {
		render(generator, instance, ud, buf, true);
	}
	

	/**
	 * Only in DESIGN mode, adds the richText.html JavaScript snippet with no parameters at the TOP
	 * insertion position.
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		if (generator.getMode() == WbdGenerator.GenerationMode.DESIGN) {
			SnippetParam[] params = {
				};
			codeInserterList.add(new JavascriptSnippetCodeInserter(generator, instance, "richText.html", params, CodeInsertionPosition.TOP));
		}
	}

	/**
	 * Reports the widget as static for every instance, whatever ud holds.
	 */
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}

	/**
	 * Writes the widget-level properties and then, for each block, a textBlock element with its
	 * bare index number and that index's properties. Any child widget found at the same index is
	 * saved right after the element. loadPropertiesFromXml reads these textBlock elements back and
	 * adds the prefix to the index again.
	 */
	@Override
	protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent) throws WbdException {

		// Write the basic properties
		instance.getProperties().writeProperties(pw, indent, null);
		
		// Write the text blocks
		int rows = Integer.valueOf(instance.getProperty("textBlockCount", null));
		// The count comes from the raw property with a null index, not the final one, and must
		// parse as an integer.
		for (int row=0; row<rows; row++) {
			WbdChildIndex index = new WbdChildIndex(TEXTBLOCK_INDEX_PREFIX+row);
			String text = instance.getProperty("text", index);
			String dateFrom = instance.getProperty("dateFrom", index);
			String dateTo = instance.getProperty("dateTo", index);
			
			// <textBlock>
			pw.println(indentStr(indent) + "<textBlock>");
			
			//   <index>0</index>
			pw.println(indentStr(indent+1) + "<index>"+row+"</index>");
			
			//   the properties of this text block
			instance.getProperties().writeProperties(pw, indent+1, index);
			
			// </textBlock>
			pw.println(indentStr(indent) + "</textBlock>");
			
			// Write the child widget in this cell, if any
			WbdWidget child = instance.findChildByIndex(index);
			if (child != null) {
				child.saveToFile(generator, pw, indent+1);
			}
			else {
				// With no child widget at this index, the block's text and dates are defined again
				// as string properties that keep their current values.
				instance.defineProperty(new WbdStringProperty("text", index, "Text", text));
				instance.defineProperty(new WbdStringProperty("dateFrom", index, "Date From", dateFrom));
				instance.defineProperty(new WbdStringProperty("dateTo", index, "Date To", dateTo));
			}
		}
	}


	/**
	 * Load the settings for this widget from XML.
	 * 
	 * This widget is a bit different to normal widget in that each cell
	 * can have it's own widget.
	 * 
	 */
	@Override
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget widget, XNodes node) throws WbdException {
		
		// Load the properties defined for this widget
		super.loadPropertiesFromXml(generator, widget, node);
		
		// Handle each cell in the layout
		XNodes cells;
		try {
			// Each cell element supplies an index and alignment and padding values. These are
			// defined under that index together with the INIT_STRING marker, so initCellIfRequired
			// will not reset them.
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
			widget.defineProperty(new WbdAlignProperty("align", index, "Align", align));
			widget.defineProperty(new WbdIntegerProperty("padding-left", index, "Pad left", left));
			widget.defineProperty(new WbdIntegerProperty("padding-right", index, "Pad right", right));
			widget.defineProperty(new WbdIntegerProperty("padding-top", index, "Pad top", top));
			widget.defineProperty(new WbdIntegerProperty("padding-bottom", index, "Pad bottom", bottom));
			widget.defineDebugProperty(new WbdLabelProperty(INIT_STRING, index, "Initialized", "true"));

			// Load the child widget in this cell, if any
			try {
				XNodes widgetNode = cells.getNodes("./widget");
				// Only the first widget element of a cell is loaded, and it is attached to this
				// widget at the cell's index.
				if (widgetNode.next()) {
					WbdWidget child = WbdWidget.loadBasicPropertiesFromXml(generator, widgetNode);
					child.setParent(widget, index);
				}
			} catch (XDataException e) {
				throw new WbdException("Error finding cell widget: " + e);
			}
		}
		
		// Handle each text block in the layout
		XNodes textBlocks;
		try {
			textBlocks = node.getNodes("./textBlock");
		} catch (XDataException e) {
			throw new WbdException("Error getting cells");
		}
		// When the XML has no textBlock elements, block 0 gets empty text and dates so that the
		// first block's properties exist.
		if(textBlocks.getNumNodes() == 0) {
			WbdChildIndex index = new WbdChildIndex(TEXTBLOCK_INDEX_PREFIX+"0"); // assigned to zero when no nodes is found.
			widget.defineProperty(new WbdStringProperty("text", index, "Text", ""));
			widget.defineProperty(new WbdStringProperty("dateTo", index, "dateTo", ""));
			widget.defineProperty(new WbdStringProperty("dateFrom", index, "dateFrom", ""));
		} else {
			while (textBlocks.next()) {
				String indexStr = textBlocks.getText("./index");
				String text = textBlocks.getText("./text");
				String dateTo = textBlocks.getText("./dateTo");
				String dateFrom = textBlocks.getText("./dateFrom");
				
				// The saved index is the bare number, so "<index>2</index>" becomes "textblock-2".
				// textBlockCount is not changed here and comes from the widget-level properties.
				WbdChildIndex index = new WbdChildIndex(TEXTBLOCK_INDEX_PREFIX+indexStr);
				widget.defineProperty(new WbdStringProperty("text", index, "Text", text));
				widget.defineProperty(new WbdStringProperty("dateTo", index, "dateTo", dateTo));
				widget.defineProperty(new WbdStringProperty("dateFrom", index, "dateFrom", dateFrom));
			}
		}
	}
	
	/**
	 * Generate HTML to display the properties for this widget.
	 * 
	 * @param generator
	 * @param ud
	 * @param rh
	 * @param instance
	 * @param id
	 * @param displayOnly
	 * @throws WbdException
	 */
	@Override
	public void renderProperties(WbdGenerator generator, UimData ud, WbdRenderHelper rh, WbdWidget instance, WidgetId id, boolean displayOnly) throws WbdException {
	    rh.renderPropertiesHeading(generator, ud, instance, id, "Text Area", -1);
	    
	    // Header
		rh.append("<div id=\"id-designer-properties-edit-text-div\">");
		
		// Left column
		rh.append("<div class=\"designer-properties-edit-text-left\">");
		// The left column hides width and height, and the right column hides description and
		// styleClass, so each of these shows in only one column. Both columns hide text, which is
		// edited in the textarea below.
		String ignoredPropertiesForLeft[] = { "text", "_initialized", "_widgetId", "_controller", "width", "height" };
		rh.renderProperties(generator, ud, instance, id, ignoredPropertiesForLeft);
	    rh.append("</div>");
	    id.setIndex(null);
		
	    // Right column
		rh.append("<div class=\"designer-properties-edit-text-right\">");
		String ignoredPropertiesForRight[] = { "text", "_initialized", "_widgetId", "_controller", "description", "styleClass" };
		rh.renderProperties(generator, ud, instance, id, ignoredPropertiesForRight);
		rh.append("</div>");
		
		// Float the rest back across the page
		rh.append("<div class=\"designer-properties-clearfloat\"></div>");
		
		
		// The rich-text editor
		if (instance.mayEdit(ud)) {
			// The editor appears only when mayEdit allows it. It edits the widget-level final
			// "text", escaped by XData.htmlString before it goes inside the textarea.
			String value = instance.getFinalProperty(generator, "text");
			
			rh.append("<div id=\"id-designer-properties-edit-text-slider\">");
			
			// Form modification
			rh.append("<form method=\"post\" action=\"somepage\">");
			rh.append("<textarea id=\"id-designer-properties-edit-text-textarea\" name=\"content\">"+XData.htmlString(value)+"</textarea>");
			rh.append("</form>");
			rh.append("<input id=\"id-designer-properties-edit-text-updatebutton\" type=\"button\" value=\"update page\"/>");
			rh.append("<input id=\"id-designer-properties-edit-text-revertbutton\" type=\"button\" value=\"revert\"/>");

			rh.append("</div>\n");
			// The init script is added only when the panel is not display-only.
			if (!displayOnly) {
				rh.append("<script>jQuery(function(){TtText.init(false);});</script>");
			}
		}
		rh.append("</div>\n");
	}
	
	/**
	 * Adds a block by raising textBlockCount by one. The new index has no properties yet and
	 * renders as an empty block, because null text becomes "". The root is marked dirty before the
	 * change and saved after it, and the reply is the refreshed layout editor HTML followed by its
	 * setup script.
	 */
	public UimResult op_insertTextBlock(DesignerUIM designer, UimHelper uh, DesignerHelper helper, WbdWidget instance) throws DinaaException, ServletException, IOException {
		WbdVersionSelector vs = DesignerUIM.getUserVersionSelector(uh);

		WbdLibrary project = helper.getProject(uh);
		WbdGenerator generator = new WbdGenerator(vs, WbdGenerator.GenerationMode.DESIGN, project);
		WbdWidget root = instance.getRoot();
		root.setDirty();
	
		
		//Insert
		String count  = instance.getProperty("textBlockCount", null);
		// Evaluated left to right, the addition happens before string concatenation, so "2"
		// becomes 2+1 = 3 and then "3".
		count=Integer.valueOf(count)+1+"";
		instance.setProperty("textBlockCount", null, count);
		
		// Save the updates
		helper.saveAsRequired(uh);

		// Refresh the designer page
		String html = helper.htmlForLayoutEditorPane(generator, uh, root);
		html += "<script>\n";
		html += helper.javascriptToSetUpLayoutEditorPane(generator, uh, root);
		html += "</script>\n";
		return uh.reply(html);
	}
	
	/**
	 * Removes the block whose number arrives as the currentIdx request value, shifts later blocks
	 * down and lowers the count by one. Removing the only block leaves the count at 0, and no
	 * blocks render until one is added.
	 */
	public UimResult op_removeTextBlock(DesignerUIM designer, UimHelper uh, DesignerHelper helper, WbdWidget instance) throws DinaaException, ServletException, IOException {
		WbdVersionSelector vs = DesignerUIM.getUserVersionSelector(uh);

		WbdLibrary project = helper.getProject(uh);
		WbdGenerator generator = new WbdGenerator(vs, WbdGenerator.GenerationMode.DESIGN, project);
		WbdWidget root = instance.getRoot();
		root.setDirty();
	
		
		//Remove
		String count  = instance.getProperty("textBlockCount", null);
		String currentIdx = uh.getRequestValue("currentIdx");
		// The shift runs before the count is lowered, because removeWidgetTextBlock uses the old
		// count to find the last slot to drop.
		removeWidgetTextBlock(instance, Integer.valueOf(count), Integer.valueOf(currentIdx));
		instance.setProperty("textBlockCount", null, (Integer.valueOf(count)-1)+"");

		// Save the updates
		helper.saveAsRequired(uh);

		// Refresh the designer page
		String html = helper.htmlForLayoutEditorPane(generator, uh, root);
		html += "<script>\n";
		html += helper.javascriptToSetUpLayoutEditorPane(generator, uh, root);
		html += "</script>\n";
		return uh.reply(html);
	}
	
	/**
	 * Shifts each following block's text and dates down one slot, then drops the last slot. With count=3 and
	 * currentIdx=0, block 1's text and dates move to block 0, block 2's to block 1, and every property of
	 * "textblock-2" is removed. currentIdx must be in 0..count-1; when it is count-1 the loop
	 * copies nothing and only the last slot is dropped.
	 */
	private void removeWidgetTextBlock(WbdWidget instance, int count, int currentIdx) throws WbdException{
		// Shift the text and dates of the following blocks down by one, then drop the last block
		for(int idx = currentIdx; idx < count; idx++){
			if(idx+1 == count){
				break;
			}
			
			WbdChildIndex wbdChildIndex = new WbdChildIndex(TEXTBLOCK_INDEX_PREFIX+(idx+1));
			String text = instance.getProperty("text", wbdChildIndex);
			String dateFrom = instance.getProperty("dateFrom", wbdChildIndex);
			String dateTo = instance.getProperty("dateTo", wbdChildIndex);
			
			wbdChildIndex = new WbdChildIndex(TEXTBLOCK_INDEX_PREFIX+(idx));
			instance.setProperty("text", wbdChildIndex, text);
			instance.setProperty("dateFrom", wbdChildIndex, dateFrom);
			instance.setProperty("dateTo", wbdChildIndex, dateTo);
		}
		WbdChildIndex wbdChildIndex = new WbdChildIndex(TEXTBLOCK_INDEX_PREFIX+(count-1));
		instance.removeAllProperties(wbdChildIndex);
		
	}
	
	
	/**
	 * Standalone entry point that uses none of the widget code. It builds an XML request for a
	 * summary list of at most five meetings ordered by start time, posts it over HTTPS, then
	 * prints the request and the decoded response.
	 */
	public static void main(String[] args) throws Exception {
		String siteName = "yoursite"; // i.e. <sitename>.webex.com
		String xmlURL = "WBXService/XMLService";
		String siteID = "<SITE_ID>";		// Contact WebEx to get real siteID and partnerID for your site
		String partnerID = "<PARTNER_ID>";
		String webExID = "<WEBEX_ID>";	// User must be host of one or more meetings
		String password = "<PASSWORD>";	// User's WebEx password

		String xmlServerURL = "https://" + siteName + ".webex.com/" + xmlURL;
		URL urlXMLServer = new URL(xmlServerURL);

		// urlConnectionXMLServer POSTs the request XML string to the
		// WebEx XML server specified at xmlServerURL.
		URLConnection urlConnectionXMLServer = urlXMLServer.openConnection();
		// setDoOutput(true) lets the connection send a request body, which an HTTP URLConnection
		// sends as a POST.
		urlConnectionXMLServer.setDoOutput(true);
		PrintWriter out = new PrintWriter(urlConnectionXMLServer.getOutputStream());

		String reqXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
		reqXML += "<serv:message xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
		reqXML += " xmlns:serv=\"http://www.webex.com/schemas/2002/06/service\"";
		reqXML += " xsi:schemaLocation=\"http://www.webex.com/schemas/2002/06/service\">\r\n";
		reqXML += "<header>\r\n";
		reqXML += "<securityContext>\r\n";
		reqXML += "<webExID>" + webExID + "</webExID>\r\n";
		reqXML += "<password>" + password + "</password>\r\n";
		reqXML += "<siteID>" + siteID + "</siteID>\r\n";
		reqXML += "<partnerID>" + partnerID + "</partnerID>\r\n";
		reqXML += "</securityContext>\r\n";
		reqXML += "</header>\r\n";
		reqXML += "<body>\r\n";
		reqXML += "<bodyContent xsi:type=\"java:com.webex.service.binding.meeting.LstsummaryMeeting\">";
		reqXML += "<listControl>";
		reqXML += "<maximumNum>5</maximumNum>";
		reqXML += "</listControl>";
		reqXML += "<order>";
		reqXML += "<orderBy>STARTTIME</orderBy>";
		reqXML += "</order>";
		reqXML += "</bodyContent>\r\n";
		reqXML += "</body>\r\n";
		reqXML += "</serv:message>\r\n";

		out.println(reqXML);
		// Closing the writer flushes the request body; all output must be written before
		// getInputStream is called.
		out.close();

		System.out.println("XML Request POSTed to " + xmlServerURL + "\n");
		System.out.println(reqXML + "\n");

		// If there is XML response data on connection urlConnectionXMLServer
		// then read it into buffer in of class BufferedReader
		BufferedReader in = new BufferedReader(new InputStreamReader(urlConnectionXMLServer.getInputStream()));

		String line;
		String respXML = "";
		// readLine strips line terminators, so the response lines are joined with no separators.
		while ((line = in.readLine()) != null) {
			respXML += line;
		}		 
		in.close();

		// URLDecoder.decode turns '+' into spaces and %xx sequences into characters, and it throws
		// IllegalArgumentException on a malformed % sequence.
		respXML = URLDecoder.decode(respXML, "UTF-8");

		System.out.println("\nXML Response\n");
		System.out.println(respXML);
	}
}
