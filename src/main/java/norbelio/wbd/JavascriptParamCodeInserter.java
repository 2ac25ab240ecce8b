package norbelio.wbd;

import com.dinaa.ui.UimData;

/**
 * This class can be used to insert javascript code at the
 * bottom of the page, and where the snippet of code being
 * inserted contains parameters that need to be substituted.
 * 
 * By default, code is inserted at the bottom.
 * 
 * @see CodeInserter
 * @see CodeInserter.CodeInsertionPosition
 * @see WbdPage
 * @see WbdRenderHelper.addBodyEventCallback()
 *
 */
public class JavascriptParamCodeInserter extends CodeInserter
{

	private String codeToInsert;
	
    /**
     * Create an inserter object for a snippet that is part of the
     * source code for the specified widget.
     * 
     * @param generator
     * @param instance
     * @param snippetName - the filename to be substituted into the code.
     * 		This is the name of a file in the same directory as the WbdWidgetController class.
     * @param params - parameters to be substituted.
     * @throws WbdException if the snippet cannot be loaded or parsed
     */
	public JavascriptParamCodeInserter(WbdGenerator generator, WbdWidget instance, String snippetName, SnippetParam[] params)
    throws WbdException
    {
    	super(CodeInsertionPosition.BOTTOM, null);
		initialize(generator, instance, snippetName, params);
    }

    
    /**
     * Create an inserter object for a snippet that is part of the
     * source code for the specified widget, and insert it at the
     * specified location.
     * 
     * @param generator
     * @param instance
     * @param templateName - the filename to be substituted into the code.
     * 		This is the name of a file in the same directory as the WbdWidgetController class.
     * @param params - parameters to be substituted.
     * @param pos - the insertion position for the code.
     * @throws WbdException if the snippet cannot be loaded or parsed
     */
	public JavascriptParamCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName, SnippetParam[] params, CodeInsertionPosition pos)
    throws WbdException
    {
    	super(pos, null);
		initialize(generator, instance, templateName, params);
    }


    /**
     * Load the snippet and substitute parameters.
     * 
     * @param generator
     * @param instance
     * @param snippetName - the filename to be substituted into the code.
     * 		This is the name of a file in the same directory as the WbdWidgetController class.
     * @param params - parameters to be substituted.
     * @throws WbdException if the snippet cannot be loaded or parsed
     */
    private void initialize(WbdGenerator generator, WbdWidget instance, String snippetName, SnippetParam[] params)
    throws WbdException
    {
		// Load the snippet
		Snippet snippet = new Snippet(generator, instance, snippetName);
    
		// Include any other snippets
		snippet.substituteIncludes(generator);
	
		// Allow WBD special markers in the snippet code
		String descriptionForReportingErrors = instance.findPrimitiveWidget(generator).fullPath() + "/" + snippetName;
		snippet.replaceUrls(generator, descriptionForReportingErrors);
		snippet.replaceSpecialMarkers();

		// Insert any required parameters
		if (params != null) {
			SnippetParamList paramList = new SnippetParamList(params);
			snippet.replaceParameters(generator, paramList);
		}
		codeToInsert = snippet.getContent();
    }
    
    public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
    throws WbdException
    {
        // Put the replaced in content into the page
        rh.append("<script type=\"text/javascript\">");

        rh.append(codeToInsert);

        // Finish the code block
        rh.append("</script>\n");
    }
}
