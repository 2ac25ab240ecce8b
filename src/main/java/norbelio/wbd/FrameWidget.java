package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * A frame: an image cut into rows of three cells, drawn around the content of other widgets
 * (see WidgetFrameHelper and FrameWidgetCellUtil). Shown on its own, it draws itself around an
 * empty content cell. Its optional stylesheet &lt;ShortName&gt;.css styles the cell classes
 * &lt;ShortName&gt;_NW, _N, _NE, _W&lt;row&gt;, _M&lt;row&gt;, _E&lt;row&gt;, _SW, _S and _SE.
 */
public class FrameWidget extends WbdWidgetController {

	static final String PROPERTY_IMAGE = "imageFile";
	static final String PROPERTY_NUM_ROWS = "numRows";
	static final String PROPERTY_ROW_HEIGHTS = "rowHeights";
	static final String PROPERTY_COLUMN_WIDTHS = "columnWidths";

	/**
	 * Empty defaults, so an instance linked to a frame takes the frame's values (3 rows of 10px
	 * cells when none are given).
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty(PROPERTY_IMAGE, null, "Image file", ""));
		instance.defineProperty(new WbdIntegerProperty(PROPERTY_NUM_ROWS, null, "Rows", ""));
		instance.defineProperty(new WbdStringProperty(PROPERTY_ROW_HEIGHTS, null, "Row heights", ""));
		instance.defineProperty(new WbdStringProperty(PROPERTY_COLUMN_WIDTHS, null, "Column widths", ""));
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Frame";
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		render(generator, instance, rh, RenderMode.DESIGN);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		render(generator, instance, rh, RenderMode.PREVIEW);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws Exception {
		render(generator, instance, rh, RenderMode.PRODUCTION);
	}

	/**
	 * Draw the frame around an empty content cell.
	 */
	private void render(WbdGenerator generator, WbdWidget instance, WbdRenderHelper rh, RenderMode mode) throws WbdException {
		WidgetFrameHelper frame = new WidgetFrameHelper(generator, instance.findPrimitiveWidget(generator).fullPath(), mode);
		frame.addTopFrame(generator, rh);
		frame.addHeaderFrame(generator, rh, "&nbsp;");
		frame.addContentLeftFrame(generator, rh);
		frame.addContentMidStartFrame(generator, rh);
		rh.append("&nbsp;");
		frame.addContentMidEndFrame(generator, rh);
		frame.addContentRightFrame(generator, rh);
		frame.addSeparatorFrame(generator, rh);
		frame.addBottomFrame(generator, rh);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		String css = instance.findPrimitiveWidget(generator).getShortName() + ".css";
		if (Snippet.snippetExists(generator, instance, css))
			codeInserterList.add(new StylesheetCodeInserter(generator, instance, css));
	}

	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}
}
