package norbelio.wbd;

/**
 * Methods to help render a nine-cell css-sprite frame for a widget.
 */
public class WidgetFrameHelper
{
	private FrameWidgetCellUtil frameUtil = null;
	private String shortFrameName = "";
	private String midColSpan = ""; // Used to get mid column to span for non-mid rows
	/**
	 * The array index of the content row; 0 means the frame has no content row and the content
	 * methods output nothing.
	 */
	private int midRow = 0;
	private SpriteGenerator _spriteGenerator;
	private WbdWidgetController.RenderMode _renderMode;
	
	// Doctype version from the configuration. From version 5.0 on, the
	// 'display:block' CSS property is added to the corner cells of the
	// top and bottom rows to remove the space between the frame cells.
	private static final double DOCTYPE_VERSION = WidgetHelper.convertToDouble(
			WidgetHelper.getDefaultIfEmpty(WbdCache.getProperty("doctypeVersion"), "0.0"));  
	
	
	
	/**
	 * Any failure here, including a missing frame widget or a controller that is not a
	 * FrameWidget, is rethrown as WbdException with the original stack trace.
	 */
	public WidgetFrameHelper(WbdGenerator generator, String frameName, WbdWidgetController.RenderMode renderMode) throws WbdException
	{
		try {
			_renderMode = renderMode;
			_spriteGenerator = generator.getSpriteGenerator();
			
			WbdLibrary project = generator.getProject();
			
			WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frameName));		
			if (frameWidget != null) {
				//We have a frame widget so let's check that its controller is a FrameWidget
				WbdWidgetController controller = frameWidget.getController();
				if(controller != null      
				&& controller instanceof FrameWidget) {
					frameUtil = new FrameWidgetCellUtil(generator, frameWidget);
					
					shortFrameName = frameName;
					// e.g. "a.b.myFrame" gives "myFrame", which prefixes the cell names such as
					// "myFrame_NW".
					int pos = shortFrameName.lastIndexOf('.');
					if (pos >= 0) {
						shortFrameName = shortFrameName.substring(pos + 1);
					}
					
					// e.g. 3 rows give midRow 1, 4 rows (with a header) give 2, and 5 rows give 3;
					// 2 or fewer rows give 0.
					this.midRow = frameUtil.numRows();
					if (midRow > 2) { // just in case
						// Save array index for mid row - 2
						//  -1 for going back one from last row
						//  -1 for using array index, not row numbers
						midRow -= 2;
					}
					else {
						midRow = 0;
					}
				}	
			}
			
			// Also thrown when the widget was not found or is not a frame; the catch below wraps
			// it again with the "Error instantiating" message.
			if (frameUtil == null) {
				throw new WbdException("Frame not properly initialized.");
			}
		}
		catch (Exception e)
		{
			WbdException exception = new WbdException("Error instantiating frame widget: " + e);
			exception.setStackTrace(e.getStackTrace());
			throw exception;
		}
	}
	
	/**
	 * Set the number of columns the middle cells of the non-mid rows must span.
	 * A value of zero or less removes the span.
	 * 
	 * @param cols - # of columns that each middle cell must span for
	 */
	public void setMidColSpan(int cols){
		// The span is added to the middle cell of the top, header, separator and bottom rows, but
		// never to the content row.
		if(cols > 0){
			midColSpan = WidgetHtmlHelper.createHtmlAtrbFormat("colspan", "" + cols);
		}
		else{
			midColSpan = "";
		}
	}
	
	/**
	 * Adds the table start and the first row of cells for the nine-cell layout 
	 * 
	 * @param buf
	 * @throws WbdException
	 */
	public void addTopFrame(WbdGenerator generator, WbdRenderHelper buf) throws WbdException
	{
		addTopFrame(generator, buf, null);
	}
	public void addTopFrame(WbdGenerator generator, WbdRenderHelper buf, String tableAtrb) throws WbdException
	{
		buf.append(getTopFrame(generator, tableAtrb));
	}
	public String getTopFrame(WbdGenerator generator) throws WbdException
	{
		return getTopFrame(generator, null);
	}
	public String getTopFrame(WbdGenerator generator, String tableAtrb) throws WbdException
	{

		String html = "";
		
		// Row 0 is the top row; columns 0, 1 and 2 are the left, middle and right cells.
		String wStyle = frameUtil.getStyle(generator, 0, 0, _renderMode);
		String mStyle = frameUtil.getStyle(generator, 0, 1, _renderMode);
		String eStyle = frameUtil.getStyle(generator, 0, 2, _renderMode);

		// If new HTML5 doctype is used, remove space between frame cells
		String doctypeStyle = "";
		// Only the corner cells get display:block; the middle cell keeps its own style unchanged.
		if (DOCTYPE_VERSION >= 5.0) {
			doctypeStyle += "display:block;";
		}

		html = WidgetHtmlHelper.getTableStart("", "", tableAtrb) 
			+
				WidgetHtmlHelper.getTRStart() 
				+
								// Top left
								WidgetHtmlHelper.getTableData(shortFrameName + "_NW", "",
										WidgetHtmlHelper.createHtmlAtrbFormat("style", wStyle + doctypeStyle)) + 
								// Top middle
								WidgetHtmlHelper.getTableData(shortFrameName + "_N", "", 
										midColSpan
												+ WidgetHtmlHelper.createHtmlAtrbFormat("style", mStyle)) + 
								// Top right
								WidgetHtmlHelper.getTableData(shortFrameName + "_NE", "",
										WidgetHtmlHelper.createHtmlAtrbFormat("style", eStyle + doctypeStyle)) 
								+ WidgetHtmlHelper.getTREnd();

		return html;
	}	
	
	
	/**
	 * Adds the header row of cells for the nine-cell layout 
	 * 
	 * @param buf
	 * @param header
	 * @throws WbdException
	 */
	public void addHeaderFrame(WbdGenerator generator, WbdRenderHelper buf, String header) throws WbdException
	{
		buf.append(getHeaderFrame(generator, header));
	}
	public String getHeaderFrame(WbdGenerator generator, String header) throws WbdException
	{
		String html = "";
		
		// If the frame has a header row present, get its style.
		// Otherwise, this function returns an empty string
		if(frameUtil.numRows() > 3){
			
			String wStyle = frameUtil.getStyle(generator, 1, 0, _renderMode);
			String mStyle = frameUtil.getStyle(generator, 1, 1, _renderMode);
			String eStyle = frameUtil.getStyle(generator, 1, 2, _renderMode);
			

			html = WidgetHtmlHelper.getTRStart() 
					// Header left
					+ WidgetHtmlHelper.getTableData(shortFrameName + "_W1", "",
							WidgetHtmlHelper.createHtmlAtrbFormat("style", wStyle)) 
					// Header middle
					+ WidgetHtmlHelper.getTableData(shortFrameName + "_M1", header,
							midColSpan + WidgetHtmlHelper.createHtmlAtrbFormat("style", mStyle)) 
					// Header right
					+ WidgetHtmlHelper.getTableData(shortFrameName + "_E1", "",
							WidgetHtmlHelper.createHtmlAtrbFormat("style", eStyle)) 
			+ WidgetHtmlHelper.getTREnd();
		}
		
		return html;	
	}
	
	
	
	/**
	 * Adds a separator row of cells, for frames that have more than four rows.
	 * 
	 * @param buf
	 * @throws WbdException
	 */
	public void addSeparatorFrame(WbdGenerator generator, WbdRenderHelper buf) throws WbdException
	{
		buf.append(getSeparatorFrame(generator));
	}
	public String getSeparatorFrame(WbdGenerator generator) throws WbdException
	{
		String html = "";
		
		// Only frames with more than four rows have a separator row
		int row = frameUtil.numRows();
		if(row > 4){	
			// Separator is just a row higher than the second last row
			row = row - 3;
			
			String wStyle = frameUtil.getStyle(generator, row, 0, _renderMode);
			String mStyle = frameUtil.getStyle(generator, row, 1, _renderMode);
			String eStyle = frameUtil.getStyle(generator, row, 2, _renderMode);

			html = WidgetHtmlHelper.getTRStart() 
					+ WidgetHtmlHelper.getTableData(shortFrameName + "_W" + row, "", 
									WidgetHtmlHelper.createHtmlAtrbFormat("style", wStyle)) 
									+ WidgetHtmlHelper.getTableData(shortFrameName + "_M" + row, "",
											midColSpan + WidgetHtmlHelper.createHtmlAtrbFormat("style", mStyle)) 
									+ WidgetHtmlHelper.getTableData(shortFrameName + "_E" + row, "",
											WidgetHtmlHelper.createHtmlAtrbFormat("style", eStyle)) 
			+ WidgetHtmlHelper.getTREnd();
		}
		
		return html;
	}	
	
	
	/**
	 * Adds the left cell of the middle row of the frame
	 * 
	 * @param buf
	 * @throws WbdException
	 */
	public void addContentLeftFrame(WbdGenerator generator, WbdRenderHelper buf) throws WbdException
	{
		buf.append(getContentLeftFrame(generator));
	}
	public String getContentLeftFrame(WbdGenerator generator) throws WbdException
	{
		String html = "";
		
		// Left, mid start, mid end and right must be called in that order: left opens the table
		// row and right closes it.
		if(midRow > 0){
			
			String wStyle = frameUtil.getStyle(generator, midRow, 0, _renderMode);

			html = WidgetHtmlHelper.getTRStart() 
						+ WidgetHtmlHelper.getTableData(shortFrameName + "_W" + midRow, "",
										WidgetHtmlHelper.createHtmlAtrbFormat("style", wStyle)) 
			;
		}
		
		return html;
	}	

	/**
	 * Adds the mid cell's starting tag for the nine-cell layout
	 * 
	 * @param buf
	 * @throws WbdException
	 */
	public void addContentMidStartFrame(WbdGenerator generator, WbdRenderHelper buf) throws WbdException
	{
		addContentMidStartFrame(generator, buf, null);
	}
	public void addContentMidStartFrame(WbdGenerator generator, WbdRenderHelper buf, String styleAttrb) throws WbdException
	{
		addContentMidStartFrame(generator, buf, styleAttrb, null);
	}
	public void addContentMidStartFrame(WbdGenerator generator, WbdRenderHelper buf, String styleAttrb, String otherAtrb) throws WbdException
	{
		buf.append(getContentMidStartFrame(generator, styleAttrb, otherAtrb));
	}
	public String getContentMidStartFrame(WbdGenerator generator) throws WbdException
	{
		return getContentMidStartFrame(generator, null);
	}
	public String getContentMidStartFrame(WbdGenerator generator, String styleAttrb) throws WbdException
	{
		return getContentMidStartFrame(generator, styleAttrb, null);
	}
	
	public String getContentMidStartFrame(WbdGenerator generator, String styleAttrb, String otherAtrb) throws WbdException
	{
		String html = "";
		
		if(midRow > 0){

			String mStyle = frameUtil.getStyle(generator, midRow, 1, _renderMode);

			// styleAttrb is appended straight after the cell's own style with no separator added.
			html = WidgetHtmlHelper.getTDStart(shortFrameName + "_M" + midRow, "", "", 
					WidgetHelper.getDefaultIfEmpty(otherAtrb, ""), mStyle 
							+ WidgetHelper.getDefaultIfEmpty(styleAttrb, ""))
			;
		}
		
		return html;
	}	
	
	/**
	 * Adds the end tag of the mid cell
	 * 
	 * @param buf
	 * @throws WbdException
	 */
	public void addContentMidEndFrame(WbdGenerator generator, WbdRenderHelper buf) throws WbdException
	{
		buf.append(getContentMidEndFrame(generator));
	}
	public String getContentMidEndFrame(WbdGenerator generator)
	{
		String html = "";
		if(midRow > 0){
			html = WidgetHtmlHelper.getTDEnd();
		}
		
		return html;
	}	
	
	/**
	 * Adds the right cell of the middle row and ends that row
	 * 
	 * @param buf
	 * @throws WbdException
	 */
	public void addContentRightFrame(WbdGenerator generator, WbdRenderHelper buf) throws WbdException
	{
		buf.append(getContentRightFrame(generator));
	}
	
	public String getContentRightFrame(WbdGenerator generator) throws WbdException
	{
		String html = "";
		
		if(midRow > 0){
			
			String eStyle = frameUtil.getStyle(generator, midRow, 2, _renderMode);

			html = WidgetHtmlHelper.getTableData(shortFrameName + "_E" + midRow, "",
							WidgetHtmlHelper.createHtmlAtrbFormat("style", eStyle)) 
							  + WidgetHtmlHelper.getTREnd()
			;
		}
		
		return html;
	}	
	
	
	/**
	 * Adds the bottom row and ends the table element for the nine-cell layout for a frame
	 * 
	 * @param buf
	 * @throws WbdException
	 */
	public void addBottomFrame(WbdGenerator generator, WbdRenderHelper buf) throws WbdException
	{
		buf.append(getBottomFrame(generator));
	}
	public String getBottomFrame(WbdGenerator generator) throws WbdException
	{
		String html = "";
		
		// e.g. 3 rows make index 2 the bottom row.
		int lastRow = frameUtil.numRows() - 1;
		
		String wStyle = frameUtil.getStyle(generator, lastRow, 0, _renderMode);
		String mStyle = frameUtil.getStyle(generator, lastRow, 1, _renderMode);
		String eStyle = frameUtil.getStyle(generator, lastRow, 2, _renderMode);

		// If new HTML5 doctype is used, remove space between frame cells
		String doctypeStyle = "";
		if (DOCTYPE_VERSION >= 5.0) {
			doctypeStyle += "display:block;";
		}

		
		// The table end closes the table opened by getTopFrame, so top and bottom must always be
		// used as a pair.
		html = WidgetHtmlHelper.getTRStart() 
							// Bottom left
							+ WidgetHtmlHelper.getTableData(shortFrameName + "_SW", "",
											WidgetHtmlHelper.createHtmlAtrbFormat("style", wStyle + doctypeStyle)) 
							// Bottom middle
							+ WidgetHtmlHelper.getTableData(shortFrameName + "_S", "",
											midColSpan + WidgetHtmlHelper.createHtmlAtrbFormat("style", mStyle)) 
							// Bottom right
							+ WidgetHtmlHelper.getTableData(shortFrameName + "_SE", "",
											WidgetHtmlHelper.createHtmlAtrbFormat("style", eStyle + doctypeStyle)) 
							
						+ WidgetHtmlHelper.getTREnd()
				
			+ WidgetHtmlHelper.getTableEnd();		
	
		return html;
	}	
	
	public String getShortFrameName(){
		return(shortFrameName);
	}
	
	
}
