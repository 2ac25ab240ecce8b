package norbelio.wbd;

/**
 * This class can be used to insert the CSS of a file, given by its path, into a style
 * block in the header, after substituting the parameters in it.
 * 
 * @see CodeInserter
 * @see JavascriptParamCodeInserter
 */
public class StylesheetParamCodeInserter extends StylesheetStringCodeInserter
{

	/**
	 * @param generator
	 * @param instance - the widget that needs the CSS.
	 * @param cssFilePath - the full path of the CSS file.
	 * @param params - parameters to be substituted.
	 * @throws WbdException if the file cannot be read
	 */
	public StylesheetParamCodeInserter(WbdGenerator generator, WbdWidget instance, String cssFilePath, SnippetParam[] params)
	throws WbdException
	{
		this(loadStylesheet(generator, instance, cssFilePath, params));
	}

	private StylesheetParamCodeInserter(String css)
	{
		super(css, "stylesheet/" + css);
	}

	private static String loadStylesheet(WbdGenerator generator, WbdWidget instance, String cssFilePath, SnippetParam[] params)
	throws WbdException
	{
		String css = WidgetHelper.loadFileContent(cssFilePath);
		css = Snippet.replaceUrlsInString(generator, css, instance.fullPath() + " (" + cssFilePath + ")");
		if (params != null) {
			css = Snippet.replaceParametersInString(css, new SnippetParamList(params));
		}
		return css;
	}
}
