/*
 * Renders a configurable text hyperlink: init declares the editable properties and their defaults,
 * and the private renderWidget builds the anchor markup for all three render paths. Designer and
 * preview calls pass a null UimHelper with isProduction false, so only JSP output resolves
 * navpoint, URL and best-seller targets and adds new-window or popup behaviour. The other modes
 * keep the placeholder, page-anchor or bookmark link. Every property read falls back to a DEF_
 * constant when empty. Any exception raised while rendering is rethrown as a WbdException that
 * carries the cause's text.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.ecommerce.RoutingUIM;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRadioTextProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSession;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;

public class TextLinkWidget extends WbdWidgetController {

	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/textLink.png";
	
	private static final String DEF_TEXT = "Text Link";
	private static final String DEF_SIZE = "12";
	private static final String DEF_COLOR = "3c7fc5";
	private static final String DEF_UNDERLINE = "none";
	private static final String DEF_COLORHOVER = "b14600";
	private static final String DEF_UNDERLINEHOVER = "underline";
	private static final String DEF_WEIGHT = "normal";
	/**
	 * The DEF_TYPE_ values are the choices of the "type" property, and renderWidget branches on
	 * them; navpoint is the default type.
	 */
	private static final String DEF_TYPE_NAV = "navpoint";
	private static final String DEF_TYPE_URL= "url";
	private static final String DEF_TYPE_ANCHOR = "pageAnchor";
	private static final String DEF_TYPE_NAVANCHOR = "navAnchor";
	private static final String DEF_TYPE_URLANCHOR = "urlAnchor";
	private static final String DEF_TYPE_BOOKMARK = "bookmark";
	private static final String DEF_TYPE_BESTSELLER = "bestSeller";
	/**
	 * "no" keeps the link in the same window; any other newWin value asks for a new window or
	 * popup, but only in production.
	 */
	private static final String DEF_NEWWIN = "no";
	/**
	 * "#" means "no target" when the link is resolved, and it also separates a URL from an anchor
	 * name.
	 */
	private static final String DEF_LINK = "#";
	
	/**
	 * Reads every style and link property first, then builds the link in two stages. A
	 * type-specific setup stage runs in every mode; a resolution stage runs only when isProduction
	 * is true.
	 */
	private void renderWidget(WbdGenerator generator, WbdWidget instance, WbdRenderHelper buf, UimHelper ud, boolean isProduction) throws WbdException {
		try{
			String text = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "text"), DEF_TEXT );
			String size = WidgetHtmlHelper.getPxFormat(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "size"), DEF_SIZE ));
			String defcolor = WidgetHtmlHelper.getHexFormat(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "defcolor"), DEF_COLOR ));
			String defunderline = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "defunderline"), DEF_UNDERLINE );
			String weight = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "weight"), DEF_WEIGHT );
			String hovercolor = WidgetHtmlHelper.getHexFormat(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "hovercolor"), DEF_COLORHOVER ));
			String hoverunderline = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "hoverunderline"), DEF_UNDERLINEHOVER );
			String newWin = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "newWin"), DEF_NEWWIN );
			String type = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "type"), DEF_TYPE_NAV );
			
			//build style
			String htmlStyle = WidgetHtmlHelper.createHtmlStyleFormat("font-size", size) +
							   WidgetHtmlHelper.createHtmlStyleFormat("color", defcolor) +
							   WidgetHtmlHelper.createHtmlStyleFormat("font-weight", weight) +
							   WidgetHtmlHelper.createHtmlStyleFormat("text-decoration", defunderline);
			
			// The link starts as "#noLink", so a non-production navpoint, url or bestSeller link
			// points nowhere.
			String name = "";
			String otherAtrb = "";
			String link = DEF_LINK + "noLink";
			String winSize = "";
			
			// A bookmark renders as a named anchor with an empty href and no hover handlers.
			if( type.equals(DEF_TYPE_BOOKMARK) ){
				name = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "name"), DEF_TYPE_BOOKMARK );
				link = "";
			}else{
				//set onmouseover and onmouseout event
				otherAtrb = WidgetHtmlHelper.createHtmlAtrbFormat("onmouseover", "this.style.color='"+hovercolor+"';this.style.textDecoration='"+hoverunderline+"';") +
							" " + 
							WidgetHtmlHelper.createHtmlAtrbFormat("onmouseout", "this.style.color='"+defcolor+"';this.style.textDecoration='"+defunderline+"';");
				
				// pageAnchor yields "#"+name, for example "#top". The production stage changes
				// nothing for this type, so the same link appears in every mode.
				if( type.equals(DEF_TYPE_ANCHOR) ){
					link = DEF_LINK + WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "name"), "" );
				}else if( !newWin.equals(DEF_NEWWIN) && isProduction ){
					//target is _blank or pop-up
					int winHeight = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "winHeight"), "0"));
					int winWidth = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "winWidth"), "0"));
					
					// When both sizes are zero or negative the link just opens in a new tab.
					// Otherwise winSize gathers popup features and the production stage turns them
					// into a window.open call.
					if( winHeight <= 0 && winWidth <= 0){
						//open in new page
						otherAtrb += " " + WidgetHtmlHelper.createHtmlAtrbFormat("target", "_blank");
					}else{
						//popup
						winSize = ((winHeight > 0) ? ( "height=" + winHeight ) : "" );
						// The comma is added only when a height was already written. For example,
						// 300/0 gives "height=300", 0/400 gives "width=400", and 300/400 gives
						// "height=300,width=400".
						winSize += ((winWidth > 0) ? ((winSize.length()>0) ? ( ",width=" + winWidth ) : ( "width=" + winWidth ) ) : "" );
					}
				}
			}
			
			if (isProduction){
				//build link
				if( type.equals(DEF_TYPE_NAV) || type.equals(DEF_TYPE_NAVANCHOR) || type.equals(DEF_TYPE_BESTSELLER) ){
					//navigation
					link = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navpoint"), DEF_LINK );
					// An empty navpoint leaves "#" unresolved rather than asking the generator for
					// a URL.
					if( !link.equals(DEF_LINK) ){
						link = generator.navpointUrlWithoutAutomaticParameters( ud, link );
					}
				}else if( type.equals(DEF_TYPE_URL) || type.equals(DEF_TYPE_URLANCHOR) ){
					//other url -- support online inclusion
					link = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "url"), DEF_LINK );
					// Asset paths under /ttsvr are mapped through finalUrlForAsset before the HTTP
					// formatting that follows.
					if (link.trim().startsWith("/ttsvr")) {
						link = generator.finalUrlForAsset( link, instance, true );
					}
					
					// For navAnchor and urlAnchor, the next step appends "#"+name. A resolved link
					// "/shop" with name "top" becomes "/shop#top", while an unresolved "#" becomes
					// just "#top".
					link = (!link.equals(DEF_LINK) ) ? WidgetHtmlHelper.getHttpFormat(link) : link;
				}
				
				//handle anchor
				if ( type.equals(DEF_TYPE_NAVANCHOR) || type.equals(DEF_TYPE_URLANCHOR) ) 
					link = link + ((!link.equals(DEF_LINK) ) ? DEF_LINK : "" ) + WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "name"), "" );
				
				if( type.equals(DEF_TYPE_BESTSELLER) ){
					// The best-seller link passes the current session navpoint as ?q=, except when
					// that navpoint is the home one.
					String navId = WidgetHelper.getDefaultIfEmpty( WbdSession.getNavpointId(ud.getCredentials()), "");
					if(!navId.equals(RoutingUIM.getHomeNavpoint()) ){
						link += "?q=" + navId;
					}
				}
				
				// winSize is filled only in production, so popups are produced only here. The real
				// URL moves into the onclick window.open call, and the href becomes an inert
				// javascript:void(0).
				if( winSize.length() > 0 ){
					//popuop window
					otherAtrb += " onclick=" + "\"window.open('" + link + "','PopupTextLink'," + "'" + winSize + ",scrollbars,resizable');\"";
					link = "javascript:void(0)";
				}
			}

			WidgetHtmlHelper.addHLink(buf, link, "", text, "wt", otherAtrb, htmlStyle, name);
		}catch(Exception ex){
			throw new WbdException("Error encountered on rendering widget: ("
				+ex.toString()+")");
		}
	}
	
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Text link";
	}
	
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator,WbdWidget instance) throws WbdException {
		// The size is always reported as unknown.
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		// The string defaults match the DEF_ constants that renderWidget falls back on, so an
		// emptied field renders the same as a fresh widget.
		instance.defineProperty(new WbdStringProperty("text",null,"Text",DEF_TEXT));
		instance.defineProperty(new WbdStringProperty("size",null,"Size",DEF_SIZE));
		instance.defineProperty(new WbdStringProperty("defcolor",null,"Def-Color",DEF_COLOR));
		instance.defineProperty(new WbdStringProperty("hovercolor",null,"Hover-Color",DEF_COLORHOVER));
		instance.defineProperty(new WbdRadioTextProperty("defunderline", null, "Def-Underline", "yes:underline,no:none", "none"));
		instance.defineProperty(new WbdRadioTextProperty("hoverunderline", null, "Hover-Underline", "yes:underline,no:none", "underline"));
		instance.defineProperty(new WbdRadioTextProperty("weight", null, "Weight", "normal:normal,bold:bold", DEF_WEIGHT));
		// Options are comma-separated value:label pairs, one for each DEF_TYPE_ value, with every
		// label equal to its value.
		instance.defineProperty(new WbdRadioTextProperty("type",null,"Type",DEF_TYPE_NAV + ":"+DEF_TYPE_NAV + "," + DEF_TYPE_URL + ":" + DEF_TYPE_URL + "," + DEF_TYPE_ANCHOR + ":" + DEF_TYPE_ANCHOR 
																	 + "," + DEF_TYPE_BOOKMARK + ":" + DEF_TYPE_BOOKMARK + "," + DEF_TYPE_NAVANCHOR + ":" + DEF_TYPE_NAVANCHOR
																	 + "," + DEF_TYPE_URLANCHOR + ":" + DEF_TYPE_URLANCHOR + "," + DEF_TYPE_BESTSELLER  + ":" + DEF_TYPE_BESTSELLER
									 , DEF_TYPE_NAV));
		instance.defineProperty(new WbdRadioTextProperty("newWin",null,"New Window","yes:yes,"+DEF_NEWWIN+":no",DEF_NEWWIN));
		// Both window sizes start empty, which renderWidget reads as "0". A new-window link with
		// no sizes set therefore opens in a new tab, not a popup.
		instance.defineProperty(new WbdStringProperty("winHeight",null,"WinHeight",""));
		instance.defineProperty(new WbdStringProperty("winWidth",null,"WinWidth",""));
		instance.defineProperty(new WbdStringProperty("url",null,"URL",""));
		// Used by the navpoint, navAnchor and bestSeller types.
		instance.defineProperty(new WbdNavPointProperty("navpoint",null,"NavPoint",""));
		// Serves as the bookmark name and as the anchor name for the pageAnchor, navAnchor and
		// urlAnchor types.
		instance.defineProperty(new WbdStringProperty("name",null,"Name",""));
	}

	/**
	 * Adds no code inserters, because all styling and hover behaviour is written inline on the
	 * anchor.
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		// The ud argument is read only inside the production branches, so the null passed here is
		// never used.
		renderWidget(generator, instance, buf, null, false);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, buf, null, false);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, buf, ud, true);
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}

}
