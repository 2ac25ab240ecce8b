package norbelio.wbd;

import com.dinaa.ui.UimData;

/**
 * This class can be used to link a stylesheet into the header. Each URL is linked once
 * per page, before the scripts of the header.
 * 
 * @see CodeInserter
 * @see JavascriptLinkInserter
 */
public class StylesheetLinkInserter extends CodeInserter {

	private String finalUrl;

	public StylesheetLinkInserter(String finalCssUrl)
	{
		super(CodeInsertionPosition.HEADER, finalCssUrl);
		this.finalUrl = finalCssUrl;
	}

	public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
	throws WbdException
	{
		rh.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + finalUrl + "\" />\n");
	}

	@Override
	public int ordinal() { return 5; }
}
