package norbelio.wbd;

/**
 * This class can be used to insert the CSS of a snippet file of a widget into a style
 * block in the header. The same CSS is inserted only once per page, however many widgets
 * ask for it.
 * 
 * @see CodeInserter
 * @see JavascriptCodeInserter
 */
public class StylesheetCodeInserter extends StylesheetStringCodeInserter
{

	/**
	 * Create an inserter object for a CSS snippet of the widget's primitive widget (or of
	 * its theme).
	 * 
	 * @param generator
	 * @param instance
	 * @param templateName - the filename of the snippet, e.g. "list.css".
	 * @throws WbdException if the snippet cannot be loaded or parsed
	 */
	public StylesheetCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName)
	throws WbdException
	{
		this(generator, instance, templateName, null);
	}

	/**
	 * Create an inserter object for a CSS snippet containing parameters that need to be
	 * substituted.
	 * 
	 * @param generator
	 * @param instance
	 * @param templateName - the filename of the snippet.
	 * @param params - parameters to be substituted.
	 * @throws WbdException if the snippet cannot be loaded or parsed
	 */
	public StylesheetCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName, SnippetParam[] params)
	throws WbdException
	{
		this(loadStylesheet(generator, instance, templateName, params));
	}

	private StylesheetCodeInserter(String css)
	{
		// The CSS itself is the key, so identical CSS is only inserted once.
		super(css, "stylesheet/" + css);
	}

	private static String loadStylesheet(WbdGenerator generator, WbdWidget instance, String templateName, SnippetParam[] params)
	throws WbdException
	{
		Snippet snippet = new Snippet(generator, instance, Snippet.SnippetLocation.THEMEABLE, templateName);
		snippet.substituteIncludes(generator);

		// Allow WBD special markers in the snippet code
		String descriptionForReportingErrors = instance.findPrimitiveWidget(generator).fullPath() + "/" + templateName;
		snippet.replaceUrls(generator, descriptionForReportingErrors);
		snippet.replaceSpecialMarkers();
		if (params != null) {
			snippet.replaceParameters(generator, new SnippetParamList(params));
		}
		return snippet.getContent();
	}
}
