/*
 * Defers a widget's template snippet until insertCode runs, then loads it from the themeable
 * location, substitutes includes, URLs, markers and parameters, and appends the result to the
 * render helper.
 */
package norbelio.wbd;

import com.dinaa.ui.UimData;

public class SnippetCodeInserter extends CodeInserter {

	private Snippet snippet;
	private WbdWidget instance;
	private String templateName;
	private SnippetParamList params;


	public SnippetCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName, SnippetParamList params, CodeInsertionPosition pos) throws WbdException {
		// The themeable template path goes to the superclass only when params is non-null;
		// otherwise null is passed.
		super(pos, params == null ? null : instance.miscellaneousFilePath(generator, Snippet.SnippetLocation.THEMEABLE, templateName));
		this.instance = instance;
		this.templateName = templateName;
		this.params = params;
	}
	public SnippetCodeInserter(WbdGenerator generator, WbdWidget instance, String templateName, SnippetParam[] params, CodeInsertionPosition pos) throws WbdException {
		super(pos, params == null ? null : instance.miscellaneousFilePath(generator, Snippet.SnippetLocation.THEMEABLE, templateName));
		this.instance = instance;
		this.templateName = templateName;
		this.params = new SnippetParamList(params);
	}


	@Override
	protected void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud) throws WbdException {
		// A new Snippet is built on each call because rendering rewrites its content in place.
		snippet = new Snippet(generator, instance, templateName);
		snippet.renderForStaticPage(generator, instance, rh, templateName, params);
	}
}
