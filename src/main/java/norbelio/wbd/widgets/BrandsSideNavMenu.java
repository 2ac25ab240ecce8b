/*
 * Renders a manufacturer's product categories as a side menu of "name (count)" links, optionally
 * wrapped in a frame widget's chrome. renderWidget looks up the widget named by the "frame"
 * property. When that widget is found, it emits the opening frame pieces, calls renderBrandSideNav
 * for the content, then emits the closing pieces. renderBrandSideNav gets category facet counts
 * from a fixed sample XML in design mode, and from a Solr facet query on the brand otherwise. It
 * writes one list per category, with a real link only in production, and stops after maxMenu
 * entries. getCodeInserters contributes the frame controller's inserters and then this widget's
 * stylesheet.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.apache.commons.httpclient.methods.GetMethod;

import norbelio.ecommerce.RoutingUIM;
import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.FrameWidget;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetFrameHelper;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;
import norbelio.wbd.WidgetId;
import norbelio.wbd.WidgetSearchHelper;
import norbelio.wbd.solr.SolrSearchResult;
import norbelio.wbd.solr.SolrSearchResultFacetCount;
import norbelio.wbd.solr.SolrSearchResultParser;

public class BrandsSideNavMenu extends WbdWidgetController {
	private static final String WIDGET_FILE = "brandsSideNavMenu";
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/brandSideNavMenu.png";
	/**
	 * Used both as the property default and as the fallback when the configured count is zero or
	 * negative.
	 */
	private static final String DEF_MAXMENU = "20";

	private void renderBrandSideNav(WbdGenerator generator,
			WbdWidget instance, UimHelper uh, WbdRenderHelper buf, RenderMode renderMode)
			throws WbdException {
		try {

			String maxMenu = WidgetHelper.getDefaultIfEmpty(
				instance.getFinalProperty(generator, "maxMenu"), DEF_MAXMENU);
			// If the converted value is zero or negative, the limit falls back to 20, so at least
			// one category can be shown.
			int menuCnt = WidgetHelper.convertToInt(maxMenu);
			if ( menuCnt <= 0 )
				menuCnt = WidgetHelper.convertToInt(DEF_MAXMENU);
			String brand = WidgetHelper.getDefaultIfEmpty(
					instance.getFinalProperty(generator, "brand"), "");

			SolrSearchResult solrSearchResult = null;
			// Preview and production query live data; only design mode uses the sample data below.
			if ( renderMode != RenderMode.DESIGN) {
				// Query Solr to get the category with count for this brand
				
				if ( brand.equals("") ) return;
				
				// The brand goes in quoted as a Manufacturer field filter, and the facet is
				// requested on Category. The maxMenu text is passed as configured, not the
				// corrected menuCnt.
				WidgetSearchHelper widgetSearchHelper = new WidgetSearchHelper("Manufacturer:\"" + brand + "\"", maxMenu, "standard", new String[] {"Category"});
				GetMethod getMethod = null;
				try {
					getMethod = widgetSearchHelper.getSolrSearchFacet();
					InputStream searchResult = getMethod.getResponseBodyAsStream();
					solrSearchResult = SolrSearchResultParser.parseSolrResultXml(searchResult);
				}
				finally {
					// The connection is released in finally, so it is returned even when reading
					// or parsing the response throws.
					if ( getMethod!=null )
						getMethod.releaseConnection();
				}
			}
			else {
				String xmlResults = getDummyFacetsData();
				// The sample XML is turned into bytes with the platform default charset before
				// going through the same parser as live results.
				InputStream searchResult = new ByteArrayInputStream(xmlResults.getBytes());
				solrSearchResult = SolrSearchResultParser.parseSolrResultXml(searchResult);
			}
			WidgetHtmlHelper.addTableStart(buf, "widgetti-brand-sidebar");
			WidgetHtmlHelper.addTRStart(buf);
			WidgetHtmlHelper.addTDStart(buf);
			
			for (SolrSearchResultFacetCount category : solrSearchResult.getCategoryFacets()) {
				String name = category.getName();
				int count = category.getCount();
			
				// Each category gets its own UL holding a single LI, rather than sharing one list.
				WidgetHtmlHelper.addULStart(buf, "nav-list");
				WidgetHtmlHelper.addLIStart(buf, "nav-search wt12");
				if ( renderMode == RenderMode.PRODUCTION ) {
					// For brand "Acme" and category "Memory" with count 6, the link is
					// RoutingUIM.searchUrl("Acme") followed by "navigate?man=" and "&cn=" with the
					// encoded values, and the label is "Memory (6)".
					String searchUrl = RoutingUIM.searchUrl(brand) + "navigate?man="+WidgetHelper.encodeUrl(brand)+"&cn="+WidgetHelper.encodeUrl(name);
					WidgetHtmlHelper.addHLink(buf, searchUrl, "", name + " (" + count + ")");
				} else {
					// Designer and preview show the same label with an empty href, so there is no
					// navigation.
					WidgetHtmlHelper.addHLink(buf, "", "", name + " (" + count + ")");
				}
				WidgetHtmlHelper.addLIEnd(buf);
				WidgetHtmlHelper.addULEnd(buf);				
				// The counter drops after each entry is written, so a limit of 3 yields exactly
				// three entries: 3→2, 2→1, 1→0, then break.
				if ( --menuCnt <= 0 ) break;
			}
			WidgetHtmlHelper.addTDEnd(buf);
			WidgetHtmlHelper.addTREnd(buf);
			WidgetHtmlHelper.addTableEnd(buf);

		} catch (Exception ex) {
			// Solr, parsing and HTML errors all surface as one WbdException carrying only the
			// cause's text.
			throw new WbdException( "Error encountered on rendering designer widget: ("
			+ ex.toString() + ")");
		}
	}

	private void renderWidget(WbdGenerator generator,WbdWidget instance, 
								UimHelper uh,WbdRenderHelper buf, RenderMode renderMode  )
			throws WbdException {
		try {
				
			String frame = WidgetHelper.getDefaultIfEmpty(
					instance.getFinalProperty(generator, "frame"),"");
			String header = WidgetHelper.getDefaultIfEmpty(
					instance.getFinalProperty(generator, "header"),"");
			// Check if there is a frame defined
			WbdLibrary project = generator.getProject();
			// The lookup runs even when the frame name is empty; a helper is built only when the
			// name is non-empty and the widget exists.
			WbdWidget frameWidget =	project.findWidget(generator,new WidgetId(frame));
			WidgetFrameHelper frmHelper = (frame.length() > 0 &&  frameWidget != null) ?
					new WidgetFrameHelper(generator, frame, renderMode) : null;
			
			WidgetHtmlHelper.addDivStart(buf);
			
			// The opening pieces here must pair with the closing pieces after the content, with
			// the menu placed between the mid-start and mid-end frames.
			if (frmHelper != null) { // render the frames only if there is one
				frmHelper.addTopFrame(generator, buf);
				frmHelper.addHeaderFrame(generator, buf, header);
				frmHelper.addSeparatorFrame(generator, buf);
				frmHelper.addContentLeftFrame(generator, buf);
				frmHelper.addContentMidStartFrame(generator, buf);
				}
			renderBrandSideNav(generator,instance, uh, buf, renderMode);
			if (frmHelper != null) {
				frmHelper.addContentMidEndFrame(generator, buf);
				frmHelper.addContentRightFrame(generator, buf);
				frmHelper.addBottomFrame(generator, buf);
			}
			WidgetHtmlHelper.addDivEnd(buf);

		} catch (Exception ex) {
			throw new WbdException( "Error encountered on rendering widget: ("
			+ ex.toString() + ")");
		}
	}
	
	/**
	 * Sample facet response with 13 Category entries, enough to fill the designer view under the
	 * default limit of 20.
	 */
	private String getDummyFacetsData() {
		StringBuffer buf = new StringBuffer();
		buf.append("<response>");
		buf.append("\t<lst name='facet_counts'>"); 
		buf.append("\t\t<lst name='facet_queries'/>");
		buf.append("\t\t<lst name='facet_fields'>");
		buf.append("\t\t\t<lst name='Category'>");
		buf.append("\t\t\t\t<int name='Telephony'>154</int>");
		buf.append("                <int name='Software Licensing'>147</int>");
		buf.append("                <int name='Software Annuity Licensing'>107</int>");
		buf.append("                <int name='Network Security'>30</int>");
		buf.append("                <int name='Memory'>6</int>");
		buf.append("                <int name='Service Plans'>6</int>");
		buf.append("                <int name='Accessories'>4</int>");
		buf.append("                <int name='Peripherals'>4</int>");
		buf.append("                <int name='Systems'>4</int>");
		buf.append("                <int name='Power'>3</int>");
		buf.append("                <int name='Networking Hardware'>2</int>");
		buf.append("                <int name='Consumer Electronics'>1</int>");
		buf.append("                <int name='Input Devices'>2</int>");
		buf.append("            </lst>");
		buf.append("        </lst>");
		buf.append("    </lst>" );
		buf.append("</response>" );
		return buf.toString();
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Brands Side Nav Menu";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
			throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("frame",null, "Frame",""));
		instance.defineProperty(new WbdStringProperty("header",null, "Header",""));
		instance.defineProperty(new WbdStringProperty("maxMenu",null, "MaxMenu",DEF_MAXMENU));
		instance.defineProperty(new WbdStringProperty("brand",null, "Brand",""));
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper buf) throws WbdException {
		// uh is not used by either render method, so the designer and preview paths pass null.
		renderWidget(generator, instance, null, buf, RenderMode.DESIGN);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, null, buf, RenderMode.PREVIEW);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance,
			UimHelper ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, ud, buf, RenderMode.PRODUCTION);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance,
			UimData ud, CodeInserterList codeInserterList) throws WbdException {
		// This local list holds only this widget's stylesheet. The frame's inserters go straight
		// into codeInserterList first, so the stylesheet ends up after them.
		Vector<CodeInserter> list = new Vector<CodeInserter>();
		list.add(new StylesheetCodeInserter(
				 generator, instance, WidgetHelper.getCSSFormatFileName(WIDGET_FILE) ) );
		
		String frame = WidgetHelper.getDefaultIfEmpty(
				instance.getFinalProperty(generator, "frame"), "");
		if ( frame.length() > 0 ) {
			// If a frame is assigned, add the frame controller's code inserters
			WbdLibrary project = generator.getProject();
			WbdWidget frameWidget =	project.findWidget(generator,new WidgetId(frame));
			if ( frameWidget != null ) {
				WbdWidgetController controller = frameWidget.getController();
				// Only a controller that is a FrameWidget contributes inserters; instanceof is
				// already false for null.
				if ( controller != null && controller instanceof FrameWidget ) {
					controller.getCodeInserters(generator, frameWidget, ud, codeInserterList);
				}
			}
		}

		// The list is copied into an array because codeInserterList.add is called here with a
		// CodeInserter array.
		CodeInserter[] arrCode = new CodeInserter[list.size()];
		for (int i = 0; i < arrCode.length; i++) {
			arrCode[i] = list.elementAt(i);
		}
		codeInserterList.add(arrCode);
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance)
			throws WbdException {
		return ICON_IMAGE;
		}
}
