/*
 * Renders a navpoint submenu panel from the snippet npsm-basic.html, filling three slots: links to
 * the navpoint's enabled children, a manufacturer list and a price-range list built from a Solr
 * search result. Designer and preview rendering use the navpoint set in the cached navMacBook
 * property and ask for dummy search data. JSP rendering takes the navpoint id from the session
 * credentials and uses the real search. All three paths go through render, which reads the two
 * integer list sizes defined in init; getCodeInserters adds the matching stylesheet and header
 * script.
 */
package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;

import norbelio.wbd.solr.SolrSearchResult;
import norbelio.wbd.solr.SolrUtility;

/**
 * Draws a submenu under a navpoint, listing its children together with
 * manufacturer and price range lists.
 */
public class NavpointSubmenuWidget extends WbdWidgetController {

	@Override
	public void init(WbdWidget instance) throws WbdException {
		// -----------
		// Properties
		// -----------
		instance.defineProperty(new WbdIntegerProperty("brandListSize", null, "Brand List Size", "0"));
		// Both sizes default to "0"; render reads them back as ints and passes them to the
		// SolrUtility list builders.
		instance.defineProperty(new WbdIntegerProperty("priceListSize", null, "Price List Link", "0"));
	}


	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
	    return WbdSizeInfo.unknownSizeInfo();
	}
	
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh)
			throws WbdException {
		
		// Use the navpoint configured as navMacBook, with dummy search data.
		String navpointId = WbdCache.getProperty("navMacBook");
		// Passing true makes the Solr lookup in render use dummy search data instead of the
		// visitor's search.
		render(generator, instance, ud, rh, navpointId, true);
	}
	
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
			throws WbdException { 
		// Preview output is exactly the designer output.
		renderForDesigner(generator, instance, ud, buf);
	}
	
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Navpoint sub-menu";
	}
	
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {
		XpcSecurity credentials = ud.getCredentials();
		String id = WbdSession.getNavpointId(credentials);
		// Passing false makes render use the real search for this session.
		render(generator, instance, ud, buf, id, false);
	}

	public void render(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, String navpointId, boolean useDummyData)
			throws WbdException {

		try {

			// Get the current navpoint
			WbdLibrary webdesignProject = generator.getProject();
			Navpoint navPoint = webdesignProject.findNavPoint(navpointId, true);
			// An unknown navpoint logs to stderr and renders nothing, without throwing.
			if (navPoint == null) {
				// Can't find the navpoint. Something has gone wrong.
				System.err.println("Unknown navpoint: " + navpointId);
				return;
			}
			
			// Get various properties
			int categoryListSize = 0;
			int priceListSize = 0;
			try {
				// A missing or empty property becomes "0", and a non-numeric value such as "abc"
				// is caught silently, so the size stays 0.
				categoryListSize = Integer.parseInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "brandListSize"), "0"));
			} catch(NumberFormatException nfe) {
			}
			try {
				priceListSize = Integer.parseInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "priceListSize"), "0"));
			} catch(NumberFormatException nfe) {
			}
			String categories = navPoint.getCategories();
			
			// Render a list of the children under the current navpoint.
			StringBuffer categoryList = new StringBuffer();
			for (Navpoint child: navPoint.getChildren()) {
				
				// Disabled children get no entry in the list.
				if (child.isTemporarilyDisabled()) {
					// Skip this entry
					continue;
				}
				
				String js = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, child.getId());
				
				// Generate html to display this entry
				String label = child.getLabel().trim();
				// Only the label is HTML-escaped; the URL is inserted unchanged because it carries
				// JSP code that appends the automatic parameters.
				categoryList.append("<li><a href=\"" + js + "\">" + XData.htmlString(label) + "</a></li>");
			}
			
			// Get the list of manufacturers to be displayed
			XpcSecurity credentials = ud.getCredentials();
			// The manufacturer and price lists share this one search result and the navpoint's
			// categories string.
			SolrSearchResult result = SolrUtility.checkSearchHasBeenDone(credentials, useDummyData);
			String manufacturerList = SolrUtility.getDynamicCategoryPageManufacturerListHtml(credentials, result, categories, categoryListSize);
			String cartPriceList = SolrUtility.getDynamicCategoryCartPriceRangeListHtml(result, categories, priceListSize);
			
			// Render a "submenu panel".
			SnippetParam parameters[] = {
				new SnippetParam("categoryList", categoryList.toString(), true),
				new SnippetParam("manufacturerList", manufacturerList, true),
				new SnippetParam("cartPriceList", cartPriceList, true)
			};
			buf.renderSnippet(generator, instance, "npsm-basic.html", parameters);
			
		} catch(Exception e) {
			// Every exception, including a WbdException raised inside, is rethrown as a new
			// WbdException naming the widget's full path and keeping the original stack trace.
			WbdException wbdException = new WbdException("Error rendering " + instance.fullPath() + ": " + e);
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;
		}
	}
	
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
			throws WbdException {

		CodeInserter inserters[] = {
				new StylesheetCodeInserter(generator, instance, "npsm.css"),
				new JavascriptCodeInserter(generator, instance, "npsm.js", null, CodeInsertionPosition.HEADER)
		};
		codeInserterList.add(inserters);
	}

	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		// Every instance reports itself as static.
		return true;
	}
}
