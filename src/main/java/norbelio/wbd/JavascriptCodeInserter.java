package norbelio.wbd;

import com.dinaa.ui.UimData;

/**
 * This class can be used to insert javascript code at the
 * bottom of the page.  It is intended for the common
 * case where a widget wants to inject some code to be
 * executed at the end of the body.
 * Failing that, consider using WbdRenderHelper.addBodyEventCallback().
 * 
 * @see CodeInserter
 * @see CodeInserter.CodeInsertionPosition
 * @see WbdPage
 * @see WbdRenderHelper.addBodyEventCallback()
 *
 */
public class JavascriptCodeInserter extends CodeInserter
{

	private String codeToInsert;
	
	/**
	 * Create an inserter object for a snippet that is part of the
	 * source code for the a primitive widget associated with a logical
	 * widget.
	 * 
	 * Use this constructor where a widget want's to insert some
	 * javascript code at the end of the body section.
	 * 
	 * @param generator
	 * @param instance
	 * @param templateName - the filename of the snippet to be substituted into the code.
	 * 		This is the name of a file in the same directory as the WbdWidgetController class.
	 * @throws WbdException if the snippet cannot be loaded or parsed
	 */
	public JavascriptCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName)
	throws WbdException
	{
		super(CodeInsertionPosition.BOTTOM, "javascriptCodeInserter/" + instance.toString() + "/" + templateName);
		initialize(generator, instance, Snippet.SnippetLocation.PRIMITIVE_WIDGET, templateName, null);
	}


	/**
	 * @deprecated
	 * @param generator
	 * @param instance
	 * @param templateName
	 * @param pos
	 * @throws WbdException
	 */
	@Deprecated
	public JavascriptCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName, CodeInsertionPosition pos)
	throws WbdException
	{
		super(pos, "javascriptCodeInserter/" + instance.toString() + "/" + templateName);
		initialize(generator, instance, Snippet.SnippetLocation.PRIMITIVE_WIDGET, templateName, null);
	}
	
	
    /**
     * Create an inserter object for a JS code snippet file that is part of
     * the source code for a primitive widget, where the snippet contains
     * parameters that need to be substituted.
     * 
     * @param generator
     * @param instance
     * @param templateName - the filename of the snippet to be substituted into the code.
     * 		This is the name of a file in the same directory as the WbdWidgetController class.
     * @param params - parameters to be substituted.
     * @throws WbdException if the snippet cannot be loaded or parsed
     */
    @Deprecated
	public JavascriptCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName, SnippetParam[] params)
    throws WbdException
    {
    	super(CodeInsertionPosition.BOTTOM, null);
		initialize(generator, instance, Snippet.SnippetLocation.PRIMITIVE_WIDGET, templateName, params);
    }

    
    /**
     * Create an inserter object for a JS code snippet file that is part of
     * the source code for a primitive widget, where the snippet contains
     * parameters that need to be substituted.
     * 
     * @param generator
     * @param instance
     * @param templateName - the filename of the snippet to be substituted into the code.
     * 		This is the name of a file in the same directory as the WbdWidgetController class.
     * @param params - parameters to be substituted.
     * @param pos - the insertion position for the code.
     * @throws WbdException if the snippet cannot be loaded or parsed
     */
    @Deprecated
	public JavascriptCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName, SnippetParam[] params, CodeInsertionPosition pos)
    throws WbdException
    {
    	super(pos, null);
		initialize(generator, instance, Snippet.SnippetLocation.PRIMITIVE_WIDGET, templateName, params);
    }


    /**
     * Create an inserter object for a JS code snippet file, where the
     * snippet contains parameters that need to be substituted.
     * 
     * @param generator
     * @param instance
     * @param location - the location of the snippet.
     * @param templateName - the filename of the snippet to be substituted into the code.
     * @param params - parameters to be substituted.
     * @param pos - the insertion position for the code.
     * @throws WbdException if the snippet cannot be loaded or parsed
     */
    public JavascriptCodeInserter(WbdGenerator generator, WbdWidget instance, Snippet.SnippetLocation location, String templateName, SnippetParam[] params, CodeInsertionPosition pos)
    throws WbdException
    {
    	super(pos, null);
		initialize(generator, instance, location, templateName, params);
    }

    /**
     * Initialization common to all constructors.
     * 
     * @param generator
     * @param instance
     * @param location - the location of the snippet.
     * @param templateName - the filename of the snippet to be substituted into the code.
     * @param params - parameters to be substituted.
     * @throws WbdException if the snippet cannot be loaded or parsed
     */
    private void initialize(WbdGenerator generator, WbdWidget instance, Snippet.SnippetLocation location, String templateName, SnippetParam[] params)
    throws WbdException
    {
		// Load the snippet
		Snippet snippet = new Snippet(generator, instance, location, templateName);
    
		// Include any other snippets
		snippet.substituteIncludes(generator);
	
		// Allow WBD special markers in the snippet code
		String descriptionForReportingErrors = instance.findPrimitiveWidget(generator).fullPath() + "/" + templateName;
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
    @Override
    public int ordinal() { return 11; }
}
