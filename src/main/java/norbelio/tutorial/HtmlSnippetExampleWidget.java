package norbelio.tutorial;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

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
 * This is an example widget that demonstrates how to use HTML snippets.
 */
public class HtmlSnippetExampleWidget extends WbdWidgetController
{
	
	/**
	 * Set up the instance properties when a new this is added to a page.
	 */
	@Override
	public void init(WbdWidget instance) throws WbdException
	{
		// This default is only read by renderForPreview; the designer and JSP show the dummy names
		// instead.
		instance.defineProperty(new WbdStringProperty("name", null, "Name", "Fred"));
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// Not implemented yet -- the page will just ignore this widget's dimensions
		return WbdSizeInfo.unknownSizeInfo();
	}

	/**
	 * Render the portion of a page covered by the widget when the designer is drawing the form.
	 * <p>
	 * In this example the designer shows a list of people, rendering
	 * an HTML snippet for each one.
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		// Dummy data.
		String xml =
				"<select>\n" +
				"  <person>\n" +
				"    <name>Fred</name>\n" +
				"  </person>\n" +
				"  <person>\n" +
				"    <name>Mary</name>\n" +
				"  </person>\n" +
				"  <person>\n" +
				"    <name>Bill</name>\n" +
				"  </person>\n" +
				"</select>";
		
		try {
			XData data = new XData(xml);
			
			// This fragment will iterate over all the selected nodes.
			XNodes list = data.getNodes("/*/person");
			while(list.next())
			{
				String name = list.getText("name");
				SnippetParam[] params = new SnippetParam[1];
				params[0] = new SnippetParam("name", name);
				buf.renderSnippet(generator, instance, "snippet.html", params); // HTML Snippet
			}
			
		} catch (XDataException e) {
			// Only the exception's text is kept in the message, not its stack trace.
			throw new WbdException("Could not access people: "+e);
		}
	}

	/**
	 * Unlike the designer and JSP, this shows one greeting from the "name" property rather than
	 * the list. It reads the value through getFinalProperty with the generator, not getProperty.
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)  throws WbdException
	{
		// Our final name we'll render
		String name = instance.getFinalProperty(generator, "name");

		// This simply demonstrates that we can easily calculate an arbitrary string,
		// instead of using a snippet.
		buf.append("<B>Hi THERE "+name+"!!!!</B>");
	}

	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "SnippetExample";
	}

	/**
	 * The JSP gets the designer output, so the three dummy names are fixed into the page, not the
	 * preview greeting.
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)  throws WbdException
	{
		// For really simple cases, we could just render the same code.
		renderForDesigner(generator, instance, ud, buf);
	}


	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		// This widget does not use javascript or stylesheets.
	}

}
