package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * The only output of this widget is the analytics code inserted into the page. Preview and JSP
 * rendering emit nothing.
 */
public class GoogleAnalyticsWidget extends WbdWidgetController
{
	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/googleAnalytics.png";


	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		init(instance, "");
	}
	
	/**
	 * embed becomes the default value of the account property.
	 */
	protected void init(WbdWidget instance, String embed) throws WbdException
	{	
		instance.defineProperty(new WbdStringProperty("account", null, "Account", embed));
	}

	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		try
		{
			// Draw a box around the widget containing the icon.
			WidgetHtmlHelper.addDivStart(buf);
			WidgetHtmlHelper.addImage(buf, ICON_IMAGE);
			WidgetHtmlHelper.addDivEnd(buf);
		}
		catch(Exception ex)
		{
			// Any failure while drawing is rethrown as WbdException carrying the original
			// exception text.
			throw new WbdException("Error encountered on rendering widget: ("+ex.toString()+")");
		}
	}


	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
	}


	/**
	 * An icon to be used in the Wbd Toolbox.
	 *
	 * This methods is optionally overridden to supply an URL
	 * for an icon to represent this widget in the Wbd Toolbox.
	 *
	 * @param instance	An instance of this widget.
	 * @return	The URL of an image, than represents this this widget
	 * 	in the Wbd Toolbox, or null if the
	 * 	default icon is to be used.
	 */
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		String imgFile = ICON_IMAGE;
		return imgFile;
	}


	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// Falls back to 425 by 344 when width or height is missing or not a whole number.
		// Integer.parseInt also throws NumberFormatException for null. The size is reported as
		// unreliable either way.
		int height = 344;
		try {
			height = Integer.parseInt(instance.getFinalProperty(generator, "height"));
		} catch (NumberFormatException e) {
			// Make widget height default.
		}
		
		int width = 425;
		try {
			width = Integer.parseInt(instance.getFinalProperty(generator, "width"));
		} catch (NumberFormatException e) {
			// Make widget width default.
		}

		
		return WbdSizeInfo.unreliableSizeInfo(width, height);
	}


	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Google Analytics";
	}


	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException
	{
	}
	

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		// The google analytics code to include on every page.
		String account = instance.getFinalProperty(generator, "account");
		// The account value is passed on without any blank check.
		codeInserterList.add(new GoogleAnalyticsCodeInserter(account));

	}
	
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud)
	{
		// The widget only has static text.
		return true;
	}
}
