package norbelio.tutorial;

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

/**
 * The greeting is built directly as a string in Java, with no snippet.
 */
public class HelloWorldWidget extends WbdWidgetController
{

	/**
	 * Set up the instance properties when a new this is added to a page.
	 */
	public void init(WbdWidget instance) throws WbdException
	{
		// The values for the name and style properties are strings.
		instance.defineProperty(new WbdStringProperty("name", null, "Name", "World"));
		instance.defineProperty(new WbdStringProperty("style", null, "Style", "Normal"));
		
		// The colour property in this case is a list of names. When the page is rendered, the
		// corresponding colour value in the list will be used.
		String colours = "red:#ff0000,blue:#0000ff,green:#50ff50";
		// The value stored is the colour code, not the label; the default "#ff0000" matches the
		// "red" entry.
		instance.defineProperty(new WbdRadioTextProperty("color", null, "Color", colours, "#ff0000"));
	}

	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// Not implemented yet -- the page will just ignore this widget
		return WbdSizeInfo.unknownSizeInfo();
	}

	/**
	 * Render the portion of a page covered by the widget.
	 */
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		String name = instance.getProperty("name", null);
		String color = instance.getProperty("color", null);
		buf.append("<font color='"+color+"'><b>hello "+name+"</b></font>");
	}

	/**
	 * Produces the same markup as renderForDesigner, so a change to one needs the same change in
	 * the other.
	 */
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)  throws WbdException
	{
		String name =instance.getProperty("name", null);
		String color = instance.getProperty("color", null);
		buf.append("<font color='"+color+"'><b>hello "+name+"</b></font>");
	}

	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Hello World";
	}

	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)  throws WbdException
	{
		// The JSP gets the designer markup, with the name and colour fixed into the page when it
		// is generated.
		renderForDesigner(generator, instance, ud, buf);
	}


	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		// This widget does not use javascript or stylesheets.
	}
}
