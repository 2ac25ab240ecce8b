/*
 * Draws a horizontal or vertical line as a single styled div whose one border is the line.
 * Designer, preview and JSP output all use the same renderWidget. init defines five properties
 * with defaults. renderWidget reads their final values, falls back to the same defaults for empty
 * ones, formats sizes and colour through WidgetHtmlHelper, and builds an inline style string. The
 * widget needs no code inserters and reports itself as static.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRadioTextProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;

public class LineSeparatorWidget extends WbdWidgetController
{

	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/lineSeparator.png";
	
	/**
	 * These defaults serve twice: as initial property values in init and as fallbacks in
	 * renderWidget when a final value is empty.
	 */
	private static final String DEF_POS = "horiz";	
	private static final String DEF_LEN = "400";
	private static final String DEF_THICK = "1";
	private static final String DEF_COLOR = "6a6a6a";
	private static final String DEF_STYLE = "solid";	
		
	
	
	/**
	 * Adds nothing, since all styling is written inline on the div.
	 */
	@Override
	public void getCodeInserters(
			WbdGenerator generator,
			WbdWidget widget,
			UimData usrdata,
			CodeInserterList inserters)
			throws WbdException
	{
	}

	private void renderWidget(WbdGenerator generator, WbdWidget widget, WbdRenderHelper buf) throws WbdException
	{
		try 
		{
	        // Each value is read through the generator with getFinalProperty, and an empty result
	        // is replaced by the matching DEF_ constant before formatting.
	        String position = WidgetHelper.getDefaultIfEmpty(widget.getFinalProperty(generator, "position"), DEF_POS);
	        String length = WidgetHtmlHelper.getPxFormat(WidgetHelper.getDefaultIfEmpty(widget.getFinalProperty(generator, "length"), DEF_LEN));
			String thickness = WidgetHtmlHelper.getPxFormat(WidgetHelper.getDefaultIfEmpty(widget.getFinalProperty(generator, "thickness"), DEF_THICK));
			String color = WidgetHtmlHelper.getHexFormat(WidgetHelper.getDefaultIfEmpty(widget.getFinalProperty(generator, "color"), DEF_COLOR));
			String style = WidgetHelper.getDefaultIfEmpty(widget.getFinalProperty(generator, "style"), DEF_STYLE);
	        
			String htmlStyle = "";
	        // Only the exact value horiz draws a horizontal line; vert or any other value takes
	        // the vertical branch.
	        if(position.equals("horiz")) {
	        	// For a horizontal line the bottom border is the line, width is the length, and
	        	// height and padding-top both equal the thickness. With the defaults that is a
	        	// solid 6a6a6a border, 1 thick, over a length of 400.
	        	htmlStyle = WidgetHtmlHelper.createHtmlStyleFormat("border-bottom-color",color) +
	        		WidgetHtmlHelper.createHtmlStyleFormat("border-bottom-style",style) +
	        		WidgetHtmlHelper.createHtmlStyleFormat("border-bottom-width",thickness) +
	        		WidgetHtmlHelper.createHtmlStyleFormat("width",length) +
	        		WidgetHtmlHelper.createHtmlStyleFormat("height",thickness) +
	        		WidgetHtmlHelper.createHtmlStyleFormat("padding-top",thickness);
	        }
	        else {
	        	
	        	// For a vertical line the right border is the line, height is the length, and
	        	// width and margin-right both equal the thickness.
	        	htmlStyle = WidgetHtmlHelper.createHtmlStyleFormat("border-right-color",color) +
	    			WidgetHtmlHelper.createHtmlStyleFormat("border-right-style",style) +
	    			WidgetHtmlHelper.createHtmlStyleFormat("border-right-width",thickness) +
	        		WidgetHtmlHelper.createHtmlStyleFormat("height",length) +
	        		WidgetHtmlHelper.createHtmlStyleFormat("width",thickness) +
	        		WidgetHtmlHelper.createHtmlStyleFormat("margin-right",thickness);
	        }
	        WidgetHtmlHelper.addDiv(buf, htmlStyle);
		} 
		catch (Exception ex)
		{
			// Any failure, including one from the helpers, is rethrown as a WbdException carrying
			// only the original exception's toString text.
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}		
	}
	
	
	
	@Override
	public String getLabel(WbdWidget widget) throws WbdException
	{
		return "Line Separator";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget widget) throws WbdException
	{
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	protected void init(WbdWidget widget) throws WbdException
	{
		// position offers exactly the horiz and vert choices that renderWidget tells apart.
		widget.defineProperty(new WbdRadioTextProperty("position", null, "Position", "horiz:horiz,vert:vert", DEF_POS));
		widget.defineProperty(new WbdStringProperty("length", null, "Length", DEF_LEN));
		widget.defineProperty(new WbdStringProperty("thickness", null, "Thickness", DEF_THICK));
		widget.defineProperty(new WbdStringProperty("color", null, "Color", DEF_COLOR));
		widget.defineProperty(new WbdRadioTextProperty("style", null, "Style", "solid:solid,dashed:dashed,dotted:dotted", DEF_STYLE)); 
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget widget, UimData udata, WbdRenderHelper buf) throws WbdException
	{
		renderWidget(generator, widget,buf);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget widget, UimData udata, WbdRenderHelper buf) throws WbdException
	{
		renderWidget(generator, widget,buf);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget widget, UimHelper uh, WbdRenderHelper buf) throws WbdException
	{
		renderWidget(generator, widget,buf);
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget widget) throws WbdException
	{
		return ICON_IMAGE;
	}
	
	/**
	 * Returns true whatever the widget's properties or user data.
	 */
	public boolean widgetIsStatic(WbdWidget widget, UimData usrData)
	{
		return true;
	}

}
