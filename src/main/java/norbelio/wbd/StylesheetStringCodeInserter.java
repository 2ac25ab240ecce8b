package norbelio.wbd;

import com.dinaa.ui.UimData;

/**
 * This class can be used to insert CSS code in a style block in the header, e.g.:
 * <br/>
 * codeInserterList.add(new StylesheetStringCodeInserter("p { color:red; }"));
 * <br/>
 * Style blocks come before the scripts of the header.
 * 
 * @see CodeInserter
 * @see StylesheetCodeInserter
 */
public class StylesheetStringCodeInserter extends CodeInserter
{

	private String stylesheetString;

	public StylesheetStringCodeInserter(String stylesheetString)
	{
		this(stylesheetString, null);
	}

	protected StylesheetStringCodeInserter(String stylesheetString, String codeKey)
	{
		super(CodeInsertionPosition.HEADER, codeKey);
		this.stylesheetString = stylesheetString;
	}

	public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
	throws WbdException
	{
		rh.append("<style type=\"text/css\">\n");
		rh.append(stylesheetString);
		rh.append("\n</style>\n");
	}

	/**
	 * After the linked stylesheets, so that the page's own styles override them, and before
	 * the scripts.
	 */
	@Override
	public int ordinal() { return 6; }
}
