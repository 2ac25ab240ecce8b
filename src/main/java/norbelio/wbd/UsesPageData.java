package norbelio.wbd;

import com.dinaa.data.XData;

/**
 * Implemented by controllers whose widgets read a section of their navpoint's page data. The
 * widget's "pageDataSection" property names the section (see Navpoint.getPagedataFilename).
 */
public interface UsesPageData {

	/**
	 * The page data given to a new instance of the widget, shown until real page data exists.
	 */
	XData getInitialPageData(WbdWidget instance);
}
