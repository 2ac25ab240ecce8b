/*
 * Renders a page heading as one inline-styled div, with identical output for designer, preview and
 * JSP. The four properties set up in init are title, size, color and weight. All three render
 * methods read them through renderWidget, which falls back to the same DEF_ constants when a value
 * is empty. Size is converted to pixel form and color to hex form, and the three style
 * declarations are joined into one string. getCodeInserters attaches pageTitle_cssHeader.css in
 * design, preview, production and controller modes. The widget reports unknown size and static
 * content.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.StylesheetCodeInserter;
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

public class PageTitleWidget extends WbdWidgetController {
	
	/**
	 * A fixed path, not built from the WbdCache webapp prefix.
	 */
	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/pageTitle.png";

	/**
	 * These defaults serve both as the initial property values in init and as fallbacks in
	 * renderWidget. A title cleared to empty therefore still renders as "Page Title", in 24 px
	 * bold text.
	 */
	private static final String DEF_TITLE = "Page Title";
	private static final String DEF_SIZE = "24";
	/**
	 * Stored without a leading hash; getHexFormat turns it into the form used in the style.
	 */
	private static final String DEF_COLOR = "3c7fc5";
	private static final String DEF_WEIGHT = "bold";
	
	private void renderWidget(WbdGenerator generator, WbdWidget instance, WbdRenderHelper buf) throws WbdException {
		try{
			String title = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "title"), DEF_TITLE);
			String size = WidgetHtmlHelper.getPxFormat(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "size"), DEF_SIZE));
			String color = WidgetHtmlHelper.getHexFormat(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "color"), DEF_COLOR));
			String weight = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "weight"), DEF_WEIGHT);
			
			// Declarations are concatenated in the order font-size, color, font-weight. With all
			// defaults, the size part comes from getPxFormat("24") and the color part from
			// getHexFormat("3c7fc5").
			String htmlStyle = WidgetHtmlHelper.createHtmlStyleFormat("font-size", size)
					+ WidgetHtmlHelper.createHtmlStyleFormat("color", color)
					+ WidgetHtmlHelper.createHtmlStyleFormat("font-weight", weight);
			
			WidgetHtmlHelper.addDiv(buf, htmlStyle, title, "", "wt");
		}catch(Exception ex){
			// Any failure, including one from the formatting helpers, is rethrown with only
			// ex.toString() in the message; the original stack trace is not attached.
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Page Title";
	}


	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}


	@Override
	protected void init(WbdWidget instance) throws WbdException {
		
		instance.defineProperty(new WbdStringProperty("title", null, "Title", DEF_TITLE));
		instance.defineProperty(new WbdStringProperty("size", null, "Size", DEF_SIZE));
		instance.defineProperty(new WbdStringProperty("color", null, "Color", DEF_COLOR));
		// Offered as a radio choice with two options, normal and bold, written as colon-joined
		// pairs separated by a comma.
		instance.defineProperty(new WbdRadioTextProperty("weight", null, "Weight", "normal:normal,bold:bold", DEF_WEIGHT));
	}


	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
	
		renderWidget(generator, instance, buf);
	}


	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		
		renderWidget(generator, instance, buf);
	}


	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {
		
		renderWidget(generator, instance, buf);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		WbdGenerator.GenerationMode mode = generator.getMode();
		// Each listed mode adds the same single stylesheet inserter. Any mode other than these
		// four adds nothing.
		if (mode== WbdGenerator.GenerationMode.DESIGN) {
			CodeInserter[] arr = {
				new StylesheetCodeInserter(generator, instance, "pageTitle_cssHeader.css"),
			};
			codeInserterList.add(arr);

		} else if (mode== WbdGenerator.GenerationMode.PREVIEW) {
			CodeInserter[] arr = {
					new StylesheetCodeInserter(generator, instance, "pageTitle_cssHeader.css"),
			};
			codeInserterList.add(arr);

		} else if (mode== WbdGenerator.GenerationMode.PRODUCTION  || generator.getMode()== WbdGenerator.GenerationMode.CONTROLLER) {
			CodeInserter[] arr = {
				new StylesheetCodeInserter(generator, instance, "pageTitle_cssHeader.css"),
			};
			codeInserterList.add(arr);
		}
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}


	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		// Reports the widget as static regardless of its property values.
		return true;
	}


}
