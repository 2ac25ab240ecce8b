package norbelio.wbd;

/**
 * Told about each reference found while scanning widgets and navpoints for references to
 * other widgets and navpoints.
 * 
 * @see WbdProperty#findReferences(WbdWidget, FindReferenceCallback)
 */
public interface FindReferenceCallback {

	/**
	 * @param from - the widget or navpoint that holds the reference.
	 * @param navpointId - the navpoint referred to.
	 */
	void referencesNavpoint(Object from, String navpointId);

	/**
	 * @param from - the widget or navpoint that holds the reference.
	 * @param widgetName - the name of the widget referred to.
	 */
	void referencesWidget(Object from, String widgetName);
}
