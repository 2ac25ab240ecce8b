/*
 * Renders a one-row menu bar from the children of a configured navpoint and, when asked, one div
 * per child listing that child's own children. The three render entry points all go through
 * renderMenu with different flags. Designer and preview draw only the top-level labels, without
 * links, while JSP output adds anchors and the submenu divs. Every rendering ends by including the
 * lightweightMenu.js snippet and calling lwmenuInit. getCodeInserters adds a stylesheet link whose
 * file name comes from the same stylePrefix used to build every class name. An exception during
 * rendering is written into the output as text instead of being thrown.
 */
package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.ecommerce.RoutingUIM;
import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.Navpoint;
import norbelio.wbd.StylesheetLinkInserter;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

public class LightweightMenuWidget extends WbdWidgetController
{
	private static final String DEFAULT_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/lightweightMenu.png";

	@Override
	protected void init(WbdWidget widget) throws WbdException
	{
		// rootNavpoint is the property renderMenu reads to find the menu root; its value is passed
		// to WbdCache.findNavPoint.
		widget.defineProperty(new WbdNavPointProperty("rootNavpoint", null, "Navpoint", ""));
		widget.defineProperty(new WbdStringProperty("navpointHierarchy", null, "Hierarchy (OBS)", "macMainMenu"));
		// stylePrefix is put in front of every CSS class renderMenu writes; the default gives
		// lwmenuBar, lwmenuSep, lwmenuLabel and lwmenuDiv. It also names the stylesheet in
		// getCodeInserters.
		widget.defineProperty(new WbdStringProperty("stylePrefix", null, "Style", "lwmenu"));
	}

	public String getLabel(WbdWidget widget) throws WbdException
	{
		return "Lightweight menu";
	}


	public void renderForDesigner(WbdGenerator generator, WbdWidget widget, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		// Designer view shows top-level labels only, with no links and no submenu divs.
		renderMenu(generator, widget, ud, buf, true, false);
	}



	/**
	 * Render the menu.
	 * 
	 * @param generator
	 * @param widget
	 * @param ud
	 * @param buf
	 * @param topLevelOnly
	 * @param withLinks
	 * @throws WbdException
	 */
	public void renderMenu(WbdGenerator generator, WbdWidget widget, UimData ud, WbdRenderHelper buf, boolean topLevelOnly, boolean withLinks) throws WbdException
	{
		// Everything sits inside one try, so a failure in lookup or rendering ends up as an error
		// message in the page instead of an exception. Markup appended before the failure stays in
		// the buffer.
		try {
			String stylePrefix = widget.getProperty("stylePrefix", null);

			// Get the hierarchy
			String navpointHierarchy = widget.getProperty("rootNavpoint", null);
			// Despite its name, navpointHierarchy holds the rootNavpoint property. When no
			// navpoint is found, root is null and the error branch below runs.
			Navpoint root = WbdCache.findNavPoint(navpointHierarchy, true);
			buf.append("<table class='"+stylePrefix+"Bar' id='"+widget.fullPath()+"' cellpadding='0' cellspacing='0'");
			// The drag-prevention event is added only when rendering without links for a user who
			// may not edit the widget. Editors keep the normal selection behaviour, and JSP output
			// (withLinks true) never gets the event.
			if(! withLinks && ! widget.mayEdit(ud)) {
				// Prevent the component from being selected when it's clicked.
				buf.eventToPreventDraggingToHighlighting(ud);
			}
			buf.append(">\n");
			buf.append("<tr>\n");
			if(root != null) {
				boolean isFirst = true;
				// npCnt is 1-based because it is incremented before use, so the first child's
				// label id ends in -1.
				int npCnt = 0;
				for(Navpoint np : root.getChildren()) {

					npCnt++;
					// A separator cell goes before every label except the first, so n children
					// give n-1 separators.
					if(! isFirst) {
						buf.append("<td class='"+stylePrefix+"Sep' nowrap></td>\n");
					}
					String id = np.getId();
					String label = np.getLabel();
					
					if(withLinks) {

						String url = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, id);
						// For the child linked to the macmsc-cart navpoint, the shopping-cart
						// operation is appended as a query string. The comparison ignores case.
						if(np.getLinkedNavpoint().equalsIgnoreCase("macmsc-cart")) {
							url += "?op=zones.shoppingCartMain.processCart";
						}

						// Worked example: for a widget whose fullPath is page1/menu, the third
						// child's span id is page1/menu-3. This matches the submenu div
						// page1/menu-3Div written later.
						String labelId = (widget.fullPath()+"-") + npCnt;
						buf.append("<td nowrap >");
						buf.append("<span id=\""+labelId+"\" class=\"lwmenuLabel "+stylePrefix+"Label\">");						
						buf.append("<a href=\""+url+"\">");
						buf.append(XData.htmlString(label));
						buf.append("</a>");
						buf.append("</span>");
						buf.append("</td>\n");
					}
					else {
						// Just draw the label
						buf.append("<td id=\"lwmenu"+id+"\" class=\""+stylePrefix+"Label\" nowrap>"+XData.htmlString(label)+"</td>\n");
					}
					
					isFirst =false;
				}

			}
			else {
				buf.append("<td class='"+stylePrefix+"Label' nowrap>"+XData.htmlString(" !!!!! Unknown navpoint hierarchy " + navpointHierarchy)+"</td>\n");
				// Forcing topLevelOnly stops the submenu loop, which dereferences root, from
				// running when root is null.
				topLevelOnly = true;
			}
			buf.append("</tr>\n");
			buf.append("</table>\n");
			
			// Draw menus
			if(! topLevelOnly) {
				// Like the label ids, this count includes disabled children, so each div id number
				// matches its label id number.
				int npCnt = 0;
				for(Navpoint np : root.getChildren()) {
					npCnt++;
					if(np.isTemporarilyDisabled()) {
						continue;
					}
					
					// Only children for which hasChildren(true) holds get a div. The others are
					// skipped without resetting npCnt, so div ids can skip numbers, for example
					// -1Div and -3Div with no -2Div.
					if(np.hasChildren(true)) {
						String divId = (widget.fullPath()+"-") + npCnt + "Div";
						buf.append("<div id=\""+divId+"\" class=\""+stylePrefix+"Div\">\n");
						
						buf.append("<table cellpadding='0' cellspacing='0' border='0' class=\"wt11\" ><tr><td  nowrap=\"true\">");
						buf.append("<ul>\n");
						// Disabled grandchildren are left out of the list. Each remaining one
						// becomes a list item whose click handler comes from
						// RoutingUIM.linkJavascript for its id.
						for(Navpoint subMenu : np.getChildren()) {
							if(subMenu.isTemporarilyDisabled()) {
								continue;
							}
							String subId = subMenu.getId();
							String subLabel = subMenu.getLabel();	
							buf.append("<li onclick=\""+RoutingUIM.linkJavascript(ud, subId)+"\">");
							buf.append(XData.htmlString(subLabel));
							buf.append("</li>\n");						
						}
						buf.append("</ul>");						
						buf.append("</table>");
						buf.append("</div>\n");
					}
				}
			}
					
			
			// Add code to execute Javascript to make the menus highlight correctly
			buf.renderSnippet(generator, widget, "lightweightMenu.js", null);
			// lwmenuInit receives the widget's fullPath, the same value used as the table id and
			// as the prefix of the label and div ids.
			buf.append("<script>lwmenuInit('"+widget.fullPath()+"');</script>\n");
		}
		catch(Exception e) {
			buf.append("Error creating menus: " + e);
		}
	}



	/**
	 * Earlier version of the render method.
	 * 
	 * @param generator
	 * @param widget
	 * @param ud
	 * @param buf
	 * @param topLevelOnly
	 * @param withLinks
	 * @throws WbdException
	 */
	public void renderMenu_asof02242009(WbdGenerator generator, WbdWidget widget, UimData ud, WbdRenderHelper buf, boolean topLevelOnly, boolean withLinks) throws WbdException
	{
		// This variant of renderMenu skips disabled children in the bar as well and uses no
		// counter. Instead it gives cells and divs ids of lwmenu plus the navpoint id, for example
		// lwmenuHome and lwmenuHomeDiv.
		try {
			String stylePrefix = widget.getProperty("stylePrefix", null);

			// Get the hierarchy
			String navpointHierarchy = widget.getProperty("rootNavpoint", null);
			Navpoint root = WbdCache.findNavPoint(navpointHierarchy, true);
			buf.append("<table class='"+stylePrefix+"Bar' cellpadding='0' cellspacing='0'>");
			buf.append("<tr>\n");
			if(root != null) {
				boolean isFirst = true;
				for(Navpoint np : root.getChildren()) {
					if(np.isTemporarilyDisabled()) {
						continue;
					}
					if(! isFirst) {
						buf.append("<td class='"+stylePrefix+"Sep' nowrap></td>");
					}
					String id = np.getId();
					String label = np.getLabel();
					
					if(withLinks) {
						
						// With links, each label cell gets an onclick handler. The cart child's
						// handler is its page URL plus the cart operation, and every other child
						// uses RoutingUIM.linkJavascript.
						if(np.getLinkedNavpoint().equalsIgnoreCase("macmsc-cart")) {
							String shopCartOp = "?op=zones.shoppingCartMain.processCart";
							String shopCartLink = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, id) 
								+ shopCartOp;
							buf.append("<td id=\"lwmenu"+id+"\" class=\""+stylePrefix+"Label\" nowrap onclick=\""+shopCartLink+"\">\n");
							buf.append(XData.htmlString(label));
							buf.append("</td>");
						}
						else {
							buf.append("<td id=\"lwmenu"+id+"\" class=\""+stylePrefix+"Label\" nowrap onclick=\""+RoutingUIM.linkJavascript(ud, id)+"\">\n");
							buf.append(XData.htmlString(label));
							buf.append("</td>");
						}
					}
					else {
						// Just draw the label
						buf.append("<td id=\"lwmenu"+id+"\" class=\""+stylePrefix+"Label\" nowrap>"+XData.htmlString(label)+"</td>\n");
					}
					
					isFirst =false;
				}
				
			}
			else {
				buf.append("<td class='"+stylePrefix+"Label' nowrap>"+XData.htmlString(" !!!!! Unknown navpoint hierarchy " + navpointHierarchy)+"</td>\n");
				topLevelOnly = true;
			}
			buf.append("</tr>");
			buf.append("</table>");
			
			
			
			// Draw menus
			if(! topLevelOnly) {
				for(Navpoint np : root.getChildren()) {
					if(np.isTemporarilyDisabled()) {
						continue;
					}
					if(! np.hasChildren(true)) {
						continue;
					}
					String id = np.getId();
					buf.append("<div id=\"lwmenu"+id+"Div\" class=\""+stylePrefix+"Div\"><ul>\n");
					for(Navpoint subMenu : np.getChildren()) {
						if(subMenu.isTemporarilyDisabled()) {
							continue;
						}
						String subId = subMenu.getId();
						String subLabel = subMenu.getLabel();	
						buf.append("<li onclick=\""+RoutingUIM.linkJavascript(ud, subId)+"\">");
						buf.append(XData.htmlString(subLabel));
						buf.append("</li>\n");						
					}
					buf.append("</ul>");
					buf.append("</div>\n");
				}
			}
					
			
			// Add code to execute Javascript to make the menus highlight correctly
			buf.renderSnippet(generator, widget, "lightweightMenu.js", null);
			// Here lwmenuInit gets a CSS class selector instead of the widget path, for example
			// .lwmenuLabel for the default style prefix.
			buf.append("<script>lwmenuInit('."+stylePrefix+"Label');</script>\n");
		}
		catch(Exception e) {
			buf.append("Error creating menus: " + e);
		}
	}



	public void renderForPreview(WbdGenerator generator, WbdWidget widget, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		// Preview uses the same flags as the designer.
		renderMenu(generator, widget, ud, buf, true, false);
	}

	public String toolboxIcon(WbdGenerator generator, WbdWidget widget) throws WbdException
	{
		String imgFile = DEFAULT_IMAGE;
		return imgFile;
	}

	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget widget) throws WbdException
	{
		return WbdSizeInfo.unknownSizeInfo();
	}

	

	/**
	 * Render the menu in html.
	 * 
	 * @param ud
	 */
	public void renderForJSP(WbdGenerator generator, WbdWidget widget, UimHelper ud, WbdRenderHelper buf) throws WbdException
	{
		// JSP output is the only caller in this class that passes topLevelOnly false and withLinks
		// true, so it alone gets anchors and submenu divs. The UimHelper is passed where
		// renderMenu expects UimData.
		renderMenu(generator, widget, ud, buf, false, true);
	}


	public void getCodeInserters(WbdGenerator generator, WbdWidget widget, UimData ud, CodeInserterList codeInserterList) throws WbdException
	{
		String stylePrefix = widget.getProperty("stylePrefix", null);

		// whoNeedsIt names the requester as the widget path plus this class name, for example
		// page1/menu:norbelio.wbd.widgets.LightweightMenuWidget.
		String whoNeedsIt = widget.fullPath() + ":" + getClass().getName();
		// With the default prefix, the asset requested is mall/stylesheet/lwmenu.css.
		String finalCssUrl = generator.finalUrlForAsset("mall/stylesheet/" + stylePrefix + ".css", whoNeedsIt, false);
		
		// Insert a link to the style sheet.
		final CodeInserter[] arr = {
	            new StylesheetLinkInserter(finalCssUrl)
		};
		codeInserterList.add(arr);
	}
}
