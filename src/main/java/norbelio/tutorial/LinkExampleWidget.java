package norbelio.tutorial;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * This widget shows how to make a link to another page within the web site.
 */
public class LinkExampleWidget extends WbdWidgetController
{
	/*
	 * The tool box icon for this widget.
	 */
	private static final String DEFAULT_IMAGE = WbdCache.getWebappPrefix() + "/norbelio/wbd/image.png";
	
	/**
	 * Set up the properties for this widget, before it is used in the page.
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		// A property to specify the navpoint to jump to
		instance.defineProperty(new WbdNavPointProperty("jumpTo", null, "Navpoint", ""));
	}


	/**
	 * Render the widget when the page is being designed.
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		// The designer and preview show only the text. The anchor is added only in the generated
		// JSP.
		buf.append("Click here to jump somewhere.");
	}


	/**
	 * Render the widget when the page is being previewed.
	 * <p>
	 * For this simple example, it just has to do the same as for the designer.
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		renderForDesigner(generator, instance, ud, buf);
	}


	/**
	 * Return the name of an image for this widget in the toolbox.
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// The path is built once, when the class loads, and is the same for every instance.
		return DEFAULT_IMAGE;
	}

	
	/**
	 * Return the size information for this widget.
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// Not implemented yet -- the page will just ignore this widget
		return WbdSizeInfo.unknownSizeInfo();

	}


	/**
	 * Return a label that should be used for this widget in the designer
	 */
	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Example Link";
	}

	
	/**
	 * Return HTML content for this widget in the generated JSP.
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)  throws WbdException
	{
		String navPoint = instance.getProperty("jumpTo", null);

		// If no navpoint is set, render plain text without a link.
		if (navPoint.equals("")) {
			buf.append("Click here to jump somewhere.");
		} else {
			// The generator builds the URL from the navpoint without adding automatic parameters.
			// It is placed as returned inside the double-quoted href.
			String url = generator.navpointUrlWithoutAutomaticParameters(ud, navPoint);
			buf.append("<a href=\""+url+"\">Click here to jump somewhere.</a>");
		}
	}


	/**
	 * Insert code (eg javascript) into the header of the web page,
	 * as required by the elements used in the page.
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		// This widget does not use javascript or stylesheets.
	}
}
