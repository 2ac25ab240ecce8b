package norbelio.wbd;

import com.dinaa.ui.UimData;

/**
 * Inserts the viewport setting that makes an iPhone show the page at the width of the
 * device, instead of a zoomed out desktop width.
 * 
 * @see norbelio.wbd.widgets.IphoneSetWidthWidget
 */
public class IphoneSetWidthInserter extends CodeInserter {

	public IphoneSetWidthInserter()
	{
		super(CodeInsertionPosition.HEADER, "iphoneSetWidth");
	}

	public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
	{
		rh.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />\n");
	}

	/**
	 * Meta tags go before the stylesheets and scripts of the header.
	 */
	@Override
	public int ordinal() { return 1; }
}
