package norbelio.wbd;

/**
 * This interface supports the choosing of widgets during a preview/generate.
 */
public interface WbdVersionSelector {
	/**
	 * The select method chooses a particular version of a widget,
	 * during a preview or 'generate' operation.
	 * 
	 * @param versions
	 * @return
	 */
	WbdWidget select(WidgetVersionList versions);
}
