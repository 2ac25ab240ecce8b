package norbelio.wbd;

import com.dinaa.ui.UimData;

/**
 * This class can be used to insert javascript code at the
 * bottom of the page, e.g.:
 * <br/>
 * JavascriptStringCodeInserter ji = new JavascriptStringCodeInserter("alert('Hello World');");
 * <br/>
 * rh.addPageCodeInserter(ji);
 * 
 * @see CodeInserter
 * @see CodeInserter.CodeInsertionPosition
 * @see WbdPage
 *
 */
public class JavascriptStringCodeInserter extends CodeInserter
{

	private String javascriptString;

	public JavascriptStringCodeInserter(String javascriptString)
	{
		this(javascriptString, null, CodeInsertionPosition.BOTTOM);
	}
	public JavascriptStringCodeInserter(String javascriptString, String codeKey)
	{
		this(javascriptString, codeKey, CodeInsertionPosition.BOTTOM);
	}
	public JavascriptStringCodeInserter(String javascriptString, String codeKey, CodeInsertionPosition pos)
	{
		super(pos, codeKey);
		this.javascriptString = javascriptString;
	}
	
    public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
    throws WbdException
    {
        // Put the replaced in content into the page
        rh.append("<script type=\"text/javascript\">");

        rh.append(javascriptString + "\n");

        // Finish the code block
        rh.append("</script>\n");
    }
}
