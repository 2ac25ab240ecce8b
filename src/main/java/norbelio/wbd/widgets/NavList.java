/*
 * Renders a navigation list widget as HTML: an outer div, optionally wrapped in frame pieces taken
 * from another widget, around a two-row table. The first row holds an icon cell and a header
 * label, and the second holds a bulleted list of links. The designer, preview and JSP entry points
 * all pass to renderWidget with a render mode. That method shows real child navpoints in
 * production or when linkNavPoint is set, and otherwise shows a fixed dummy menu. When enabled,
 * page data loaded through an Xpc call supplies external links and link parameters for each
 * navpoint, and getLinkUrl merges them into each URL. getCodeInserters registers the widget's
 * stylesheet together with the frame widget's own inserters.
 */
package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcSecurity;

import java.util.HashMap;

import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.FrameWidget;
import norbelio.wbd.Navpoint;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.UsesPageData;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRadioTextProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetFrameHelper;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;
import norbelio.wbd.WidgetId;

/**
 * Widget controller whose properties are defined in init and read back by name through
 * getFinalProperty, so those names must stay in step.
 */
public class NavList extends WbdWidgetController implements UsesPageData {

	// File name for the css file.
	private static final String WIDGET_FILE = "navList";

	/**
	 * Built once when the class loads, from the webapp prefix and a fixed icon path.
	 */
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix()
	+ "/mall/widgetti/icons/navList.png";

	// Default page data options
	private static final String DEF_PAGEDATA = "no";
	/**
	 * Default page data section, equal to WIDGET_FILE ("navList"), used both in the property
	 * definition and as the fallback when the property is empty.
	 */
	private static final String DEF_DATASEC = WIDGET_FILE;
	

	/**
	 * Get the list nav icon if a crop image is assigned
	 * 
	 * @return	icon html
	 */
	private String getListNavIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		// Stays empty when no crop image is set or its URL resolves to nothing, so callers then
		// append nothing and the icon cell is left blank.
		String auxResult = "";
		
		// Check if a crop image is set
		String auxFrame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "cropImage"), "");
		if (auxFrame.length() > 0) {
			String auxFrameUrl = WidgetHelper.getCropImageUrl(generator, auxFrame);
			if (auxFrameUrl.length() > 0) {
				auxResult = WidgetHtmlHelper.getImage(auxFrameUrl, WidgetHtmlHelper.createHtmlAtrbFormat("border", "0"));
			}
		}
		
		// Return result
		return auxResult;
	}
	
	/**
	 * Get navpoint links if fixed link is provided or if an access is provided
	 * 
	 * @param navPointId
	 * @param hmNavLinks
	 * @param hmNavParams
	 * @param credentials
	 * @param ud
	 */
	private String getLinkUrl(WbdGenerator generator, String navPointId, HashMap<String, String> hmNavLinks, 
			HashMap<String, String> hmNavParams, XpcSecurity credentials, UimData ud)
	throws WbdException
	{
		// A non-empty external link from page data replaces the navpoint URL entirely, and the
		// link parameter is appended in both cases. For example, link "ext" with param "#tax"
		// gives "ext#tax", while no link gives the generated navpoint URL followed by "#tax".
		String auxLink, auxLinkParam, auxUrl;

		// for pagedata links
		auxLink = WidgetHelper.getDefaultIfEmpty(hmNavLinks.get(navPointId), "");
		auxLinkParam = WidgetHelper.getDefaultIfEmpty(hmNavParams.get(navPointId), "");
		
		if (auxLink.length() > 0) {
			auxUrl = auxLink + auxLinkParam;
		} else {
			// Used only when page data gave no external link for this navpoint.
			auxUrl = generator.navpointUrlWithoutAutomaticParameters(ud, navPointId) + auxLinkParam;
		}
		
		return auxUrl;
	}
	
	/**
	 * Display dummy data on designer
	 * 
	 * @param generator
	 * @param instance
	 * @param buf
	 */
	private void renderListNavDummy(WbdGenerator generator, WbdWidget instance, WbdRenderHelper buf)
	throws WbdException
	{
		try {
			// Get dummy menu data
			XData auxXDataMenu = this.getDummyData();
			
			// Open table
			XNodes auxMenu = auxXDataMenu.getNodes("/*/navpoint");
			// Only the first top-level navpoint of the dummy XML is rendered. If there is none,
			// nothing at all is written into the div.
			if (auxMenu.next()) {
				// Table header
				WidgetHtmlHelper.addTableStart(buf);
				
				// TR - 1
				WidgetHtmlHelper.addTRStart(buf);
				WidgetHtmlHelper.addTDStart(buf, "nav-icon");					
				// The icon is taken from the real cropImage property even though the menu labels
				// are dummies.
				buf.append( this.getListNavIcon(generator, instance) );
				WidgetHtmlHelper.addTDEnd(buf);
				
				WidgetHtmlHelper.addTableData(buf, "nav-header wt wcB4", auxMenu.getText("label"));
				WidgetHtmlHelper.addTREnd(buf);
			
				// TR - 2
				WidgetHtmlHelper.addTRStart(buf);
				WidgetHtmlHelper.addTDStart(buf, "nav-menu", "2");
					
				// UL start
				WidgetHtmlHelper.addULStart(buf, "wt12 wcGray1");
				
				// The sub-navpoints are read relative to the current top-level node, giving the
				// five dummy entries.
				XNodes auxSub = auxMenu.getNodes("navpoint");
				while (auxSub.next()) {
					WidgetHtmlHelper.addLIStart(buf);
					// "#noLink" keeps clicks in the designer from navigating anywhere.
					WidgetHtmlHelper.addHLink(buf, "#noLink", "", auxSub.getText("label"), "wt12");
					WidgetHtmlHelper.addLIEnd(buf);
				}
				
				// UL close
				WidgetHtmlHelper.addULEnd(buf);
				
				// TR close
				WidgetHtmlHelper.addTDEnd(buf);
				WidgetHtmlHelper.addTREnd(buf);
				
				// Table footer
				WidgetHtmlHelper.addTableEnd(buf);
			}
		} catch (Exception e) {
			// Any failure is rethrown as WbdException carrying only the original exception's text.
			throw new WbdException("Error encountered on rendering designer widget: (" + e.toString() + ")");
		}
	}
	
	/**
	 * Display list nav if the link nav point is provided
	 * 
	 * @param generator
	 * @param instance
	 * @param ud
	 * @param buf
	 * @param linkNavPoint
	 * @param renderMode
	 */
	private void renderListNavWithNavPoints(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, String linkNavPoint, RenderMode renderMode)
	throws WbdException
	{
		try {
			Navpoint auxNavPoint;
			
			// Get link navpoint
			auxNavPoint = WbdCache.findNavPoint(linkNavPoint, true);
			if (auxNavPoint != null) {
				// These maps stay empty when page data is off, so getLinkUrl then falls back to
				// plain navpoint URLs with no parameter.
				HashMap<String, String> hmNavLinks = new HashMap<String, String>();
				HashMap<String, String> hmNavParams = new HashMap<String, String>();
				
				// Check if page data is used
				String pageDataFlag = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "usePageDataOnLinks"), DEF_PAGEDATA);
				if (!pageDataFlag.equals(DEF_PAGEDATA)) {
					// Get page data stuff
	                String pageDataNavPoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataNavPoint"), "");
	                String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), DEF_DATASEC);
	                
	                // Load page data
                    Xpc xpc = ud.getXpc();
                    // Runs the page data select for the configured navpoint and section. Each
                    // returned navpoint element gives an id plus an optional externalLink and
                    // linkParam.
                    xpc.start("norbelio.wbd.getPagedata", "select");
                    xpc.attrib("pageDataNavPoint", pageDataNavPoint);
                    xpc.attrib("pageDataSection", pageDataSection);
                    XData pageData = xpc.run();
                    XNodes navItems = pageData.getNodes("/*/navpoint");
                    while (navItems.next()) {
                    	String auxId = navItems.getText("id");
                    	
                    	// External link
                    	String auxLink = navItems.getText("externalLink");
                    	// Only non-empty values are stored. A repeated id overwrites the earlier
                    	// entry, so the last occurrence wins.
                    	if (auxLink.length() > 0) hmNavLinks.put(auxId, auxLink);
                    	
                    	// Link param
                    	String auxLinkParam = WidgetHelper.getDefaultIfEmpty(navItems.getText("linkParam"), "");
                    	if (auxLinkParam.length() > 0) hmNavParams.put(auxId, auxLinkParam);
                    }
				}

				// Table header
				WidgetHtmlHelper.addTableStart(buf);
				
				// TR - 1
				WidgetHtmlHelper.addTRStart(buf);
				WidgetHtmlHelper.addTDStart(buf, "nav-icon");					
				buf.append( this.getListNavIcon(generator, instance) );
				WidgetHtmlHelper.addTDEnd(buf);
				
				// The header shows the linked navpoint's own label, and its children form the list
				// below.
				WidgetHtmlHelper.addTableData(buf, "nav-header wt wcB4", auxNavPoint.getLabel());
				WidgetHtmlHelper.addTREnd(buf);
			
				// TR - 2
				WidgetHtmlHelper.addTRStart(buf);
				WidgetHtmlHelper.addTDStart(buf, "nav-menu", "2");
					
				// UL start
				WidgetHtmlHelper.addULStart(buf, "wt12 wcGray1");
				
				for (Navpoint auxSub: auxNavPoint.getChildren()) {
					// Temporarily disabled children are left out of the list entirely.
					if (auxSub.isTemporarilyDisabled()) continue;
					
					// Check if navpoint has external link / linkParam
					String auxUrl = this.getLinkUrl( generator, auxSub.getId(), hmNavLinks, hmNavParams, ud.getCredentials(), ud);
					
					WidgetHtmlHelper.addLIStart(buf);
					// The URL is computed in every mode, but only production emits it. Design and
					// preview show the real labels with "#noLink".
					WidgetHtmlHelper.addHLink(buf, renderMode == RenderMode.PRODUCTION ? auxUrl : "#noLink", "", auxSub.getLabel(), "wt12");
					WidgetHtmlHelper.addLIEnd(buf);
				}
				
				// UL close
				WidgetHtmlHelper.addULEnd(buf);
				
				// TR close
				WidgetHtmlHelper.addTDEnd(buf);
				WidgetHtmlHelper.addTREnd(buf);
				
				// Table footer
				WidgetHtmlHelper.addTableEnd(buf);
			}
		} catch (Exception e) {
			throw new WbdException("Error encountered on rendering designer widget: (" + e.toString() + ")");
		}
	}
	
	/**
	 * Main render
	 * 
	 * 
     * @param buf
     * @throws WbdException
	 */
	private void renderWidget(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, RenderMode renderMode)
	throws WbdException
	{
		try {
			// Get properties
	        String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "frame"), "");
	        String linkNavPoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "linkNavPoint"), "");

			// Get the frame properties 
			WbdLibrary project = generator.getProject();
			// The frame is used only when the property is non-empty and the named widget exists in
			// the project. Otherwise the nav list is rendered without any frame.
			WbdWidget widget = project.findWidget(generator, new WidgetId(frame));
        	WidgetFrameHelper frmHelper = ((frame.length() > 0) && (widget != null)) ? new WidgetFrameHelper(generator, frame, renderMode) : null;
        	
			// Main div
			WidgetHtmlHelper.addDivStart(buf, "navlist");

			// Add TOP widget
	        if (frmHelper != null) {
	        	// The frame pieces must be written in this order (top, header, separator, left,
	        	// mid start) so that they pair with the mid end, right and bottom pieces added
	        	// after the nav content.
	        	frmHelper.addTopFrame(generator, buf);
	        	
	        	// Add Content area
	        	frmHelper.addHeaderFrame(generator, buf, "");
	        	frmHelper.addSeparatorFrame(generator, buf);
	        	frmHelper.addContentLeftFrame(generator, buf);
	        	frmHelper.addContentMidStartFrame(generator, buf, WidgetHtmlHelper.createHtmlStyleFormat("vertical-align", "top"));
	        }
        	
        	// Render current nav
        	if (renderMode == RenderMode.PRODUCTION || linkNavPoint.length() > 0) {
				// Real logic of rendering the nav list
				this.renderListNavWithNavPoints(generator, instance, ud, buf, linkNavPoint, renderMode);			
        	} else {
				// Show dummy nav list items instead
				this.renderListNavDummy(generator, instance, buf);
        	}
        	
        	// Add Content area
        	if (frmHelper != null) {
	        	frmHelper.addContentMidEndFrame(generator, buf);
	        	frmHelper.addContentRightFrame(generator, buf);
	        	
	        	// Add BOTTOM widget
	        	frmHelper.addBottomFrame(generator, buf);
        	}
		
			// Close main div
			WidgetHtmlHelper.addDivEnd(buf);
				
		} catch (Exception e) {
			// Wraps any failure, including WbdExceptions from the render helpers, into a new
			// WbdException carrying only the text.
			throw new WbdException("Error encountered on rendering widget: (" + e.toString() + ")");
		}
	}
	
	/**
	 * Display a dummy menu
	 */
	private XData getDummyData() {
		StringBuffer auxXml = new StringBuffer();
		auxXml.append("<select>");
		auxXml.append("\t<navpoint>");
		auxXml.append("\t\t<label>Main Menu 01</label>");
		auxXml.append("\t\t<navpoint>");
		auxXml.append("\t\t\t<label>Sub Menu 01</label>");
		auxXml.append("\t\t</navpoint>");
		auxXml.append("\t\t<navpoint>");
		auxXml.append("\t\t\t<label>Sub Menu 02</label>");
		auxXml.append("\t\t</navpoint>");
		auxXml.append("\t\t<navpoint>");
		auxXml.append("\t\t\t<label>Sub Menu 03</label>");
		auxXml.append("\t\t</navpoint>");
		auxXml.append("\t\t<navpoint>");
		auxXml.append("\t\t\t<label>Sub Menu 04</label>");
		auxXml.append("\t\t</navpoint>");
		auxXml.append("\t\t<navpoint>");
		auxXml.append("\t\t\t<label>Sub Menu 05</label>");
		auxXml.append("\t\t</navpoint>");
		auxXml.append("\t</navpoint>");
		auxXml.append("</select>");
		XData auxData = new XData( auxXml.toString() );
		return auxData;
	}
		
	
	/*
	 * ================================================================================================================
	 * ================================================================================================================
	 * 								Implement The Widget Controller Interface.
	 * ================================================================================================================
	 * ================================================================================================================
	 */

	/**
	 * The label of this widget.
	 */
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Nav List";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		// The widget reports no fixed size to the designer.
		return WbdSizeInfo.unknownSizeInfo();
	}
	
	/**
	 * Define the properties.
	 * 
	 * @param instance
	 * @throws WbdException
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		// Link NavPoint
		instance.defineProperty(new WbdNavPointProperty("linkNavPoint", null, "LinkNavPoint", ""));
		// frame names another widget in the project, and cropImage names the image used in the
		// icon cell.
		instance.defineProperty(new WbdStringProperty("frame", null, "Frame", ""));
		instance.defineProperty(new WbdStringProperty("cropImage", null, "CropImage", ""));
		
		// Page data refernces
		instance.defineProperty(new WbdRadioTextProperty("usePageDataOnLinks", null, "UsePageDateForLinks", "yes:yes,no:no", DEF_PAGEDATA));
		// The navpoint and section sent to the page data Xpc call when usePageDataOnLinks is not
		// "no". The section defaults to DEF_DATASEC.
		instance.defineProperty(new WbdNavPointProperty("pageDataNavPoint", null, "PageDataNavPoint", ""));
		instance.defineProperty(new WbdStringProperty("pageDataSection", null, "PageDataSection", DEF_DATASEC));
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		// All three render entry points share renderWidget and differ only in the mode, which
		// controls dummy data and whether links are live.
		renderWidget(generator, instance, ud, buf, RenderMode.DESIGN);
	}
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, ud, buf, RenderMode.PREVIEW);
	}
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {
		// The UimHelper argument is passed where renderWidget expects UimData.
		renderWidget(generator, instance, ud, buf, RenderMode.PRODUCTION);
	}

	/**
	 * Get all JS and CSS script to be inserted into html
	 * 
     * @param instance
	 * @param ud
	 * @param codeInserterList contains the list itself
	 * @throws WbdException
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
	throws WbdException
	{
 		// Inserted css
		CodeInserter[] retval = {
				// Add css
				new StylesheetCodeInserter(generator, instance, WidgetHelper.getCSSFormatFileName(WIDGET_FILE))
		};
		// The widget's own CSS is added first. Frame inserters are appended after it only when a
		// frame is configured.
		codeInserterList.add(retval);

        // Also add frame code inserters
		String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "frame"), "");
		if (frame.length() > 0) {
			WbdLibrary project = generator.getProject();
			WbdWidget frmWidget = project.findWidget(generator, new WidgetId(frame));
			if (frmWidget != null) { 
				WbdWidgetController frmController = frmWidget.getController();
				// Inserters are delegated only when the frame widget's controller is a
				// FrameWidget, so that its styles and scripts appear on the page.
				if ((frmController != null) && (frmController instanceof FrameWidget)) {
					frmController.getCodeInserters(generator, frmWidget, ud, codeInserterList);
				}
			}
		}

	}
	
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}

	/**
	 * This is XML page data that is set into a new page when
	 * this widget is dragged onto the designer.
	 */
	@Override
	public XData getInitialPageData(WbdWidget instance) {
		// Seeds two navpoint entries with id and linkParam, the same element names read from the
		// page data select in renderListNavWithNavPoints, under a pageData root.
		StringBuffer buf = new StringBuffer();
		buf.append("<pageData>");
			
		buf.append("\t<navpoint>");
		buf.append("\t\t<id>macNavLinks-macNavLinks.161</id>");
		buf.append("\t\t<linkParam>#paymentType</linkParam>");
		buf.append("\t</navpoint>");
		buf.append("\t<navpoint>");
		buf.append("\t\t<id>macNavLinks-macNavLinks.162</id>");
		buf.append("\t\t<linkParam>#tax</linkParam>");
		buf.append("\t</navpoint>");
					
		buf.append("</pageData>");
		
		XData pagedata = new XData(buf);
		return pagedata;
	}

}
