/*
 * Round-trips a widget property through its saved XML. The test sets the colour, saves the widget
 * into a string and loads it again. It then checks both the value and how the property renders as
 * a selected radio choice labelled blue.
 */
package norbelio.wbd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;

class WbdRadioTextPropertyTest {

	@Test
	void aRadioTextValueSavedAndLoadedKeepsItsValue() throws Exception {
		// A hello-world widget whose colour ("red:#ff0000,blue:#0000ff,...") is set to blue
		WbdWidget widget = load("<widget><widgetClass>norbelio.tutorial.HelloWorldWidget</widgetClass></widget>");
		widget.setProperty("color", null, "#0000ff");

		StringWriter saved = new StringWriter();
		widget.saveToFile(null, new PrintWriter(saved, true), 0);
		WbdWidget reloaded = load(saved.toString());

		assertEquals("#0000ff", reloaded.getProperty("color", null), saved.toString());
		WbdRenderHelper rh = new WbdRenderHelper();
		reloaded.getProperties().getProperty("color", null).render(rh, "0", false);
		assertTrue(rh.toString().contains("designer-property-radio-selected designer-savable-radio-property\" location=\"0\" name=\"color\" value=\"#0000ff\">blue<"), rh.toString());
	}

	private static WbdWidget load(String xml) throws Exception {
		// Selects the root element; next() moves onto it before loading, since the nodes cursor
		// starts before the first match, as in the loops elsewhere.
		XNodes node = new XData(xml).getNodes("/*");
		node.next();
		return WbdWidget.loadBasicPropertiesFromXml(null, node);
	}
}
