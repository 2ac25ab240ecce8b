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
 * This is an example widget that loops in Java for the designer and preview,
 * but leaves the looping to a production snippet in the generated JSP.
 */
public class LateLogicWidget extends WbdWidgetController
{
	/**
	 * Set up the instance properties when a new this is added to a page.
	 */
	public void init(WbdWidget instance)  throws WbdException
	{
		// This is not required, but demonstrates that the widget can change depending on the configuration properties.
		instance.defineProperty(new WbdStringProperty("loops", null, "Loops", "10"));
	}

	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Late logic";
	}

	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// Not implemented yet -- the page will just ignore this widget
		return WbdSizeInfo.unknownSizeInfo();
	}
	
	/**
	 * As in EarlyLogicWidget: text that doesn't parse, or null, keeps 10, and negative numbers
	 * pass through.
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
		// This heading is repeated in renderForJSP, so designer and JSP start with the same text.
		buf.append("Late logic:<br>");

		// Display the current time.
		String now = DateFormat.getTimeInstance().format(DateUtils.today());
		SnippetParam[] params = new SnippetParam[1];
		params[0] = new SnippetParam("now", ""+now);
		buf.renderSnippet(generator, instance, "timestamp.html", params); // HTML Snippet
		
		int loops = getLoops(instance);
		for (int i = 0; i < loops; i++) {
			SnippetParam[] params2 = new SnippetParam[1];
			params2[0] = new SnippetParam("counter", ""+i );
			// This per-pass snippet is used only in the designer and preview; the JSP uses
			// productionSnippet.html instead.
			buf.renderSnippet(generator, instance, "designSnippet.html", params2);
		}
	}

	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)  throws WbdException
	{
		// Just render the same code we use for the designer.
		renderForDesigner(generator, instance, ud, buf);
	}

	/**
	 * There is no Java loop here. With loops 10 the JSP gets a single productionSnippet.html with
	 * numLoops "10", and the repetition happens when the page runs.
	 */
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)
	throws WbdException
	{
		// timestamp.html gets no "now" value here, unlike in the designer, which passes one.
		buf.append("Late logic:<br>");

		// Display the current time.
		buf.renderSnippet(generator, instance, "timestamp.html", null); // HTML Snippet
		
		// The production snippet does the looping itself at run time.
		int loops = getLoops(instance);
		SnippetParam[] params2 = new SnippetParam[1];
		// This is the value returned by getLoops, so a property that doesn't parse arrives as
		// "10".
		params2[0] = new SnippetParam("numLoops", ""+loops );
		buf.renderSnippet(generator, instance, "productionSnippet.html", params2);
	}

	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		// We don't have any code to insert.
	}

}
