/*
 * Renders a title bar whose look comes from two snippets chosen by the layout property.
 * getCodeInserters fills "titleBarLayout<layout>.css" with CSS declarations built from the
 * properties. render fills "titleBarLayout<layout>.html" with the title text and the shared image
 * path. Both read the same layout value, so every offered layout needs both a .css and a .html
 * snippet. All three render modes produce identical markup, and widgetIsStatic reports the widget
 * as static.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRadioTextProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;

public class TitleBarWidget extends WbdWidgetController {

	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/titleBar.png";
	
	/**
	 * Built once when the class loads, from the webapp prefix, and passed to both the stylesheet
	 * and the HTML snippet.
	 */
	private static final String DEFAULT_IMAGEPATH = WbdCache.getWebappPrefix() + "/mall/widgetti/images/common/titleBar/";
	private static final String DEFAULT_SNIPPET_NAME = "titleBarLayout";
	/**
	 * Besides being the default, layout "01" causes any height setting to be dropped in
	 * getCodeInserters.
	 */
	private static final String DEFAULT_LAYOUT = "01";
	private static final String DEFAULT_TITLE = "Put title here";
	private static final String DEFAULT_FONT_COLOR = "666";
	private static final String DEFAULT_FONT_WEIGHT = "normal";
	private static final String DEFAULT_HORIZONTAL_ALIGNMENT = "left";
	private static final String DEFAULT_VERTICAL_ALIGNMENT = "middle";
	private static final String DEFAULT_WIDTH = "150";
	/**
	 * An empty default height means no height declaration is emitted unless the user sets one.
	 */
	private static final String DEFAULT_HEIGHT = "";
	
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Title Bars";
	}
	
	@Override
	public String toolboxIcon(WbdGenerator generator,WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}
	
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator,WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}
	
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		
		//set default value
		instance.defineProperty(new WbdRadioTextProperty("layout", null, "Layout", "01:01, 02:02", DEFAULT_LAYOUT));
		instance.defineProperty(new WbdStringProperty("title",null,"Title text", DEFAULT_TITLE));
		instance.defineProperty(new WbdStringProperty("fontColor",null,"Font color", DEFAULT_FONT_COLOR));
		instance.defineProperty(new WbdRadioTextProperty("fontWeight",null,"Font weight", "normal:normal,bold:bold", DEFAULT_FONT_WEIGHT));
		instance.defineProperty(new WbdRadioTextProperty("hAlign",null,"Title Horizontal align", "left:left,center:center,right:right", DEFAULT_HORIZONTAL_ALIGNMENT));
		instance.defineProperty(new WbdRadioTextProperty("vAlign",null,"Title Veritcal align", "top:top,middle:middle,bottom:bottom", DEFAULT_VERTICAL_ALIGNMENT));
		// Width and height are entered as plain numbers, and "px" is appended when the CSS is
		// built.
		instance.defineProperty(new WbdStringProperty("width",null,"Width", DEFAULT_WIDTH));
		instance.defineProperty(new WbdStringProperty("height",null,"Height (not applicable to all layouts)", DEFAULT_HEIGHT));
	}
	
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance,
			UimData ud, CodeInserterList codeInserterList) throws WbdException {
		// Each property becomes a complete CSS declaration with a trailing "; ", or an empty
		// string, so the stylesheet snippet can paste the values directly. For example, fontColor
		// "666" becomes "color:#666; ".
		String fontColor = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "fontColor"), DEFAULT_FONT_COLOR);
		if( fontColor != null && fontColor.length() != 0 ){
			fontColor = "color" + ":" + "#" + fontColor + "; ";
		}else{
			fontColor = "";
		}
		String fontWeight = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "fontWeight"), DEFAULT_FONT_WEIGHT);
		if( fontWeight != null && fontWeight.length() != 0 ){
			fontWeight = "font-weight" + ":" + fontWeight + "; ";
		}else{
			fontWeight = "";
		}
		String horizontalAlign = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "hAlign"), DEFAULT_HORIZONTAL_ALIGNMENT);
		if( horizontalAlign != null && horizontalAlign.length() != 0 ){
			horizontalAlign = "text-align" + ":" + horizontalAlign + "; ";
		}else{
			horizontalAlign = "";
		}
		String verticalAlign = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "vAlign"), DEFAULT_VERTICAL_ALIGNMENT);
		if( verticalAlign != null && verticalAlign.length() != 0 ){
			verticalAlign = "vertical-align" + ":" + verticalAlign + "; ";
		}else{
			verticalAlign = "";
		}
		String width = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "width"), DEFAULT_WIDTH);
		if( width != null && width.length() != 0 ){
			// Width "150" becomes "width:150px; ".
			width = "width" + ":" + width + "px; ";
		}else{
			width = "";
		}
		// Only height has an empty default, so leaving it blank yields "" and no height rule.
		String height = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "height"), DEFAULT_HEIGHT);
		if( height != null && height.length() != 0 ){
			height = "height" + ":" + height + "px; ";
		}else{
			height = "";
		}
		
		String layout = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "layout"), DEFAULT_LAYOUT);
		// Layout "01" discards height whatever the user entered; the property label says height
		// does not apply to all layouts.
		if( layout.equalsIgnoreCase(DEFAULT_LAYOUT) ){
			height = "";
		}
			
		SnippetParam[] cssparams = new SnippetParam[] {
				new SnippetParam("defaultImagePath", DEFAULT_IMAGEPATH),
				new SnippetParam("fontColor", fontColor),
				new SnippetParam("fontWeight", fontWeight),
				new SnippetParam("horizontalAlign", horizontalAlign),
				new SnippetParam("verticalAlign", verticalAlign),
				new SnippetParam("width", width),
				new SnippetParam("height", height)
		};
		// The layout value picks the stylesheet file; for example, "02" loads
		// "titleBarLayout02.css".
		CodeInserter[] arr = new CodeInserter[] {
			new StylesheetCodeInserter(generator, instance, DEFAULT_SNIPPET_NAME+layout+".css", cssparams),
		};
		codeInserterList.add(arr);
		
	}
	
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException{
		render(generator, instance, ud, buf);
	}
	
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException{
		render(generator, instance, ud, buf);
	}
	
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException{
		// The UimHelper is passed where render expects UimData, so the JSP path shares the same
		// rendering code as designer and preview.
		render(generator, instance, ud, buf);
	}
	
	/**
	 * Supplies only the title text and image path; every style setting reaches the page through
	 * the stylesheet that getCodeInserters adds.
	 */
	private void render(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException{
		String layout = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "layout"), DEFAULT_LAYOUT);
		String title = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "title"), DEFAULT_TITLE);
		
		SnippetParam[] params = new SnippetParam[] {
				new SnippetParam("title", title),
				new SnippetParam("defaultImagePath", DEFAULT_IMAGEPATH),
				
		};
		// Loads the HTML snippet that matches the stylesheet's layout, for example
		// "titleBarLayout01.html".
		buf.renderSnippet(generator, instance, DEFAULT_SNIPPET_NAME+layout+".html", params);
	}
	
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		// Always true, for every instance and request.
		return true;
	}
}
