package norbelio.wbd;

import com.dinaa.ui.UimData;

/**
 * This class can be used to insert javascript in a script
 * tag in the header.
 * For instance, linking in the JQuery library.
 * 
 * @see CodeInserter
 * @see CodeInserter.CodeInsertionPosition
 * @see WbdPage
 *
 */
public class JavascriptLinkInserter extends CodeInserter {
    
	private String finalUrl;
	
	public JavascriptLinkInserter(String finalUrlForJavascript)
	{
		super(CodeInsertionPosition.HEADER, finalUrlForJavascript);
		this.finalUrl = finalUrlForJavascript;
	}
	
	public JavascriptLinkInserter(String finalUrlForJavascript, CodeInsertionPosition pos)
	{
		super(pos, finalUrlForJavascript);
		this.finalUrl = finalUrlForJavascript;
	}
	
    public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
    throws WbdException
    {
    	rh.append("<script src=\"" + finalUrl + "\" type=\"text/javascript\"></script>\n");
    }
    @Override
    public int ordinal() { return 10; }
}
