package norbelio.wbd;

import com.dinaa.ui.UimData;

/**
 * This is a helper class to insert JavaScript code into the document,
 * where the snippet may contain parameters that need to be substituted.
 * @see WbdRenderHelper
 *
 */
public class JavascriptSnippetCodeInserter extends SnippetCodeInserter
{

	/**
	 * Insert code from a snippet, with a list of parameters
	 * to be substituted.
	 * 
	 * @param generator
	 * @param instance
	 * @param templateName - the filename in the same directory as
	 * the WbdWidgetController class.
	 * @param params - the parameters to be substituted.
	 * @param pos - the insertion position for the code.
	 * @throws WbdException
	 */
    public JavascriptSnippetCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName, SnippetParamList params, CodeInsertionPosition pos)
    throws WbdException
    {
		super(generator, instance, templateName, params, pos);
    }

    public JavascriptSnippetCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName, SnippetParam[] params, CodeInsertionPosition pos)
    throws WbdException
    {
		super(generator, instance, templateName, params, pos);
    }

    /**
     * Insert the code, wrapped in a script block with an HTML comment inside it.
     */
    protected void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
    throws WbdException
    {
        // Put the replaced in content into the page
        rh.append("<script type=\"text/javascript\"><!--\n");

        super.insertCode(generator, rh, ud);
        
        // Finish the code block
        rh.append("\n--></script>\n");
    }
}
