package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * This class represents a Quicktime video widget.
 */
public class QuicktimeVideoWidget extends WbdWidgetController
{
    private static final String TOOLBOX_ICON = "/ttsvr/norbelio/wbd/toolboxV8/quicktime.png";


	/**
	 * Initialise the instance data.
	 * <b>
	 * This method is called by WBD after the widget is created.
	 * It will not be called again for the widget, so this is the point at which
	 * the property list should be initialised.
	 * <p>
	 *  
	 * @throws WbdException
	 */
	@Override
	protected void init(WbdWidget instance)
	    throws WbdException
	{
        // A new widget starts with an empty source.
        init(instance, "");
	}
    protected void init(WbdWidget instance, String source)
        throws WbdException
    {
        instance.defineProperty(new WbdStringProperty("source", null, "Source", source));
        // The 524 x 365 defaults match the fallbacks used when rendering.
        instance.defineProperty(new WbdIntegerProperty("width", null, "Width", "524"));
        instance.defineProperty(new WbdIntegerProperty("height", null, "Height", "365"));
        instance.defineProperty(new WbdStringProperty("description", null, "Description", "Quicktime video"));
        instance.defineProperty(new WbdRadioTextProperty("autoplay", null, "Autoplay",
                "Yes:Y,No:N", "N"));
        instance.defineProperty(new WbdStringProperty("styleclass", null, "Style class", ""));
    }

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
	    throws WbdException
	{
		// A missing or blank width or height falls back to 524 or 365.
		String width = instance.getFinalProperty(generator, "width");
		if (width == null || width.equals("")) {
			width = "524";
		}
		String height = instance.getFinalProperty(generator, "height");
		if (height == null || height.equals("")) {
			height = "365";
		}
		buf.append("<table cellpadding=\"0\" cellspacing=\"0\"><tr>" +
 					"<td width=\"" + width + "\" height=\"" + height +
					"\" align=\"center\" valign=\"middle\" style=\"font-family:arial;" +
					"font-size:11px;background-color:#c0c0c0;\" nowrap>");
		// The designer shows a grey placeholder of the same size instead of the player.
		buf.append("** Quicktime Video will go here **");
 		buf.append("</td></tr></table>");
	}


	/**
	 * Output the HTML to be displayed in the preview window.
	 * 
	 * @throws WbdException
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
	    throws WbdException
	{
		String source = instance.getFinalProperty(generator, "source");
		String width = instance.getFinalProperty(generator, "width");
		if (width == null || width.equals("")) {
			width = "524";
		}
		String height = instance.getFinalProperty(generator, "height");
		if (height == null || height.equals("")) {
			height = "365";
		}
		String autoplay = instance.getProperty("autoplay", null);
		// Any value starting with "Y" or "y" gives "true"; null or anything else gives "false".
		autoplay = (autoplay != null && autoplay.toUpperCase().startsWith("Y"))? "true" : "false";
		String className = instance.getProperty("styleclass", null);
		
		buf.append("<OBJECT ");
		if (className != null && ! className.equals("")) {
			buf.append("class=\"" + className + "\"");
		}
		// The OBJECT element and the nested EMBED element each carry src, size and autoplay. Both
		// must be kept in step when one changes.
		buf.append("classid='clsid:02BF25D5-8C17-4B23-BC80-D3488ABDDC6B' width=\"" + width + "\" height=\"" + height + "\" codebase='http://www.apple.com/qtactivex/qtplugin.cab'>\n");
		buf.append("<param name='src' value=\"" + source + "\">\n");
		buf.append("<param name='scale' value='tofit'>\n");
		buf.append("<param name='autoplay' value=\"" + autoplay + "\">\n");
		//pseudo property
		buf.append("<param name='controller' value=\"true\">\n");
		//pseudo property
		buf.append("<param name='loop' value=\"false\">\n");
		buf.append("<EMBED src=\"" + source + "\" width=\"" + width + "\" height=\"" + height + "\" autoplay=\"" + autoplay+ "\"\n");
		//pseudo property
		buf.append("controller=\"true\" loop=\"false\" pluginspage='http://www.apple.com/quicktime/download/' scale=\"tofit\">\n");
		buf.append("</EMBED>\n");
		buf.append("</OBJECT>\n");
 	}


	
	/**
	 * Get the name of the icon file to be displayed in the WBD toolbox.
	 * 
	 * @return
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance)
	    throws WbdException
	{
		return TOOLBOX_ICON;
	}		

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
	    throws WbdException
	{
		// We are only guessing here, based on the objects properties.
		// We can't actually calculate the size until rendering is complete.
		// Min default values.
		int height = 344;
		try {
			// parseInt() throws NumberFormatException for null as well as for non-numeric text.
			// Either case keeps the 425 x 344 fallback, which differs from the 524 x 365 property
			// defaults.
			height = Integer.parseInt(instance.getFinalProperty(generator, "height"));
		} catch (NumberFormatException e) {
		}
		int width = 425;
		try {
			width = Integer.parseInt(instance.getFinalProperty(generator, "width"));
		} catch (NumberFormatException e) {
		}
		// The size is marked unreliable because the real size is only known after rendering.
		return WbdSizeInfo.unreliableSizeInfo(width, height);
	}

	@Override
	public String getLabel(WbdWidget instance)
	    throws WbdException
	{
		String label = "Quicktime video";
		return label;
	}

	
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)
	    throws WbdException
	{
		// The JSP output is the same static markup as the preview, which is why there are no code
		// inserters and widgetIsStatic() returns true.
		renderForPreview(generator, instance, ud, buf);
	}

	@Override
    public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
        throws WbdException
    {
	}


	
	/**
	 * This method is called during analysis of the source code. We return true
	 * to indicate this widget is static, and does not require any code in the
	 * view.
	 */
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
	    return true;
	}

}
