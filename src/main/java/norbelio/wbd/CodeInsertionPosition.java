package norbelio.wbd;

/**
 * Where a CodeInserter puts its code in a generated page, in document order.
 * 
 * @see CodeInserter
 * @see CodeInserterList
 */
public enum CodeInsertionPosition {
	/** Page import directives at the very top of the JSP. */
	IMPORT,
	/** Java statements run before the page renders (wrapped in a scriptlet by the page decorator). */
	PRE_FETCH,
	/** Inside the head element: stylesheets and scripts. */
	HEADER,
	/** At the start of the body. */
	TOP,
	/** At the end of the body. */
	BOTTOM
}
