package norbelio.tutorial;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.text.DateFormat;

import norbelio.misc.DateUtils;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * This is an example widget that performs its logic in Java when the
 * page is generated, rendering an HTML snippet for each loop iteration.
 */
public class EarlyLogicWidget extends WbdWidgetController
{
	/**
	 * Set up the instance properties when a new this is added to a page.
	 */
	public void init(WbdWidget instance)  throws WbdException
	{
		// This is not required, but demonstrates that the widget can change depending on the configuration properties.
		instance.defineProperty(new WbdStringProperty("loops", null, "Loops", "10"));
	}

	/**
	 * Only the label differs from LateLogicWidget, which shares this property and loop structure.
	 */
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Early logic";
	}

	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// Not implemented yet -- the page will just ignore this widget
		return WbdSizeInfo.unknownSizeInfo();
	}
	
	/**
	 * Returns the "loops" property as an int. Text that doesn't parse, such as "ten" or "", keeps
	 * the default of 10, and so does null, since Integer.parseInt throws NumberFormatException for
	 * it. Negative numbers parse and give zero iterations.
	 */
	private int getLoops(WbdWidget instance) throws WbdException
	{
		int loops = 10;
		// This is not required, but demonstrates that the widget can change depending on the configuration properties.
		try {
			loops = Integer.parseInt(instance.getProperty("loops", null));
		} catch(NumberFormatException e) {
			// That's OK, keep the default.
		}
		
		return loops;
	}
	
	/**
	 * Render the portion of a page covered by the widget.
	 */
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		buf.append("Early logic:<br>");

		// Display the current time.
		String now = DateFormat.getTimeInstance().format(DateUtils.today());
		// The time is read when this method runs, so the generated JSP shows the time of
		// generation, not of each request.
		SnippetParam[] params = new SnippetParam[1];
		params[0] = new SnippetParam("now", ""+now);
		buf.renderSnippet(generator, instance, "timestamp.html", params); // HTML Snippet
		
		int loops = getLoops(instance);
		// Renders one snippet per pass with counter 0 to loops-1; with loops 3 that is 0, 1, 2.
		for (int i = 0; i < loops; i++) {
			SnippetParam[] params2 = new SnippetParam[1];
			params2[0] = new SnippetParam("counter", ""+i );
			buf.renderSnippet(generator, instance, "snippet.html", params2); // HTML Snippet
		}
	}

	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)  throws WbdException
	{
		// Just render the same code we use for the designer.
		renderForDesigner(generator, instance, ud, buf);
	}

	/**
	 * The time and counters are both fixed into the page here, unlike LateLogicWidget, which loops
	 * at run time.
	 */
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)
	throws WbdException
	{
		// Just render the same code we use for preview.
		renderForPreview(generator, instance, ud, buf);
	}

	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		// We don't have any code to insert.
	}

}
