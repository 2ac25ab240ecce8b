/*
 * Renders a navigation widget that lays out the enabled child navpoints of a chosen navpoint as a
 * grid of image links, using per-navpoint page data for the images, hover images and link targets.
 * The three render entry points all go through renderWidget, which wraps either a placeholder grid
 * (designer) or the data-driven grid (preview and JSP) in a div whose id also identifies the
 * instance to the hover script. Page data comes from an Xpc select keyed by navpoint and page data
 * section, run in renderImageList and again in getCodeInserters. That second run adds the hover
 * script, the text stylesheet and a script carrying a map of new-window links. Preview links are
 * "#noLink"; only JSP output gets real URLs.
 */
package norbelio.wbd.widgets;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import java.util.HashMap;
import java.util.Iterator;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.Navpoint;
import norbelio.wbd.SnippetParam;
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
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;

/**
 * The Widgetti widget for rendering the visual list of images with hotlink to navpoint.
 */
public class ImageList extends WbdWidgetController implements UsesPageData {
	/**
	 * Base name passed to addDivStart for the wrapper div, and used to build the JavaScript and
	 * CSS file names in getCodeInserters; the link script uses this name plus "Link".
	 */
	private static final String WIDGET_FILE = "imageList";
	private final static String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/imageList.png";
	private final static String DEF_SAMPLE_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/images/navigation/imageList/sample.jpg";
	private final static String DEF_SAMPLESMALL_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/images/navigation/imageList/sampleSmall.jpg";
	/**
	 * Joined with "-" and the instance id to form the wrapper div id in renderWidget;
	 * getCodeInserters builds the same string for the hover script's imageListId, so the two must
	 * stay in step.
	 */
	private final static String DEF_IDPREFIX = "widgetti-imageList";
	private final static String DEF_DATASEC = "ImageList";
	/**
	 * Radio values are "yes" or "no", but the code tests only for "no", so any other stored value
	 * turns the option on.
	 */
	private final static String DEF_IMGHOVER = "no";
	private final static String DEF_IMGTEXT = "no";
	/**
	 * Column count and spacings are string properties and are parsed with convertToInt at render
	 * time.
	 */
	private final static String DEF_COLUMN = "4";
	private final static String DEF_HEIGHT = "4";
	private final static String DEF_WIDTH = "4";

	
	/**
	 * Renders a placeholder grid for the designer: one sample image cell per enabled child of the
	 * chosen navpoint, each linked to "#noLink". It follows the same row and cell layout as
	 * renderImageList.
	 */
	private void renderDummyImageList(WbdGenerator generator, WbdWidget instance, WbdRenderHelper buf) throws WbdException {

		/*
		 * Properties
		 */
		String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"), "");
		// Counts only children that are not temporarily disabled, matching the skip rule in
		// renderImageList.
		int limitList = 0;
		if (navpoint.length() > 0) {
			WbdLibrary webdesignProject = generator.getProject();
			Navpoint root = webdesignProject.findNavPoint(navpoint, true);
			if (root != null) {
				Iterator<Navpoint> it = root.getChildren().iterator();
				while (it.hasNext()) {
					Navpoint navItem = it.next();
					if (navItem.isTemporarilyDisabled())
						continue;
					limitList++;
				}
			}
		}
		// With no navpoint set, an unknown navpoint or no enabled children, twelve placeholders
		// are drawn; with four columns that is three rows.
		if (limitList == 0) {
			limitList = 12;
		}
		boolean showImageText = !WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "showImageText"), DEF_IMGTEXT).equals("no");
		int column = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "column"), DEF_COLUMN));
		int spacingWidth = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "spacingWidth"), DEF_WIDTH));
		int spacingHeight = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "spacingHeight"), DEF_HEIGHT));
		
		/*
		 * Render image list
		 */
		int colCtr = 0;
		boolean isFirst = true;
		// Each grid row is its own table: a table opens when colCtr is 0 and closes when colCtr
		// reaches column. For example, 10 items in 4 columns give rows of 4, 4 and 2, and the last
		// row is closed after the loop.
		for (int i = 1; i <= limitList; i++) { 
			if (colCtr == 0) {
				/*
				 * Add table column header
				 */
				WidgetHtmlHelper.addTableStart(buf, "wt12 wcGray2", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
				WidgetHtmlHelper.addTRStart(buf);
			}
			
			// Every cell but the first in a row gets left padding from spacingWidth, and every
			// cell after the first row gets top padding from spacingHeight.
			WidgetHtmlHelper.addTDStart(buf, "", "", "", "", (colCtr != 0 ? getColSpacing(spacingWidth) : "") + (isFirst ? "" : getRowSpacing(spacingHeight)));			
			
	    	String tdAttribute = "";
			// With text shown, the cell holds a nested one-row table of image, a 5px spacer cell
			// and the label, and the small sample image replaces the regular one.
			if (showImageText) {
				/*
				 * Set tdAttribute for image text
				 */
				tdAttribute = WidgetHtmlHelper.createHtmlAtrbFormat("valign", "middle") + " " +
				 			  WidgetHtmlHelper.createHtmlAtrbFormat("align", "center") + " " +
				 			  WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true");
				
				WidgetHtmlHelper.addTableStart(buf, "wt12", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
				WidgetHtmlHelper.addTRStart(buf);
				WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute);
			}
			
			/*
			 * Image hotlink
			 */
    		WidgetHtmlHelper.addHLinkStart(buf, "#noLink");
    		WidgetHtmlHelper.addImage(buf, (showImageText ? DEF_SAMPLESMALL_IMAGE : DEF_SAMPLE_IMAGE));
	    	WidgetHtmlHelper.addHLinkEnd(buf);
			
			if (showImageText) {
				/*
				 * Navpoint name
				 */
	    		WidgetHtmlHelper.addTDEnd(buf);
	    		WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute + " " + WidgetHtmlHelper.createHtmlAtrbFormat("width", "5px"));
	    		WidgetHtmlHelper.addNoneBreakingSpace(buf);
	    		WidgetHtmlHelper.addTDEnd(buf);
	    		WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute);
	    		WidgetHtmlHelper.addHLinkStart(buf, "#noLink");
	    		buf.append("Sample Only");
	    		WidgetHtmlHelper.addHLinkEnd(buf);
	    		WidgetHtmlHelper.addTDEnd(buf);
		    	WidgetHtmlHelper.addTREnd(buf);
	    		WidgetHtmlHelper.addTableEnd(buf);
			}
			
	    	// Closes the grid cell, after any nested text table has been closed.
	    	WidgetHtmlHelper.addTDEnd(buf);
	    	
	    	colCtr++;
	    	if (colCtr == column) {
	    		/*
	    		 * Last column
	    		 */
	    		WidgetHtmlHelper.addTREnd(buf);
		    	WidgetHtmlHelper.addTableEnd(buf);
		    	
		    	// From here on every cell gets top padding, which separates each later row from
		    	// the one above.
		    	isFirst = false;
		    	colCtr = 0;
	    	}
		}

		// Closes a partly filled last row; a full row was already closed inside the loop.
		if (colCtr != 0 && colCtr < column) {
	    	WidgetHtmlHelper.addTREnd(buf);
	    	WidgetHtmlHelper.addTableEnd(buf);
		}
	}
	
	
	/**
	 * Renders the real grid from the enabled children of the navpoint, in child order, using page
	 * data to choose each child's images and link target. It returns without output when no
	 * navpoint is set or it cannot be found. Links are real only when isProduction is true.
	 */
	private void renderImageList(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, boolean isProduction) throws DinaaException {
		/*
		 * Properties
		 */
		String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"), "");
		if (navpoint.length() > 0) {
			String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), DEF_DATASEC);
			
			/*
			 * Retrieve navpoint data and page data values
			 */
			WbdLibrary webdesignProject = generator.getProject();			
		    // A null result ends rendering here, leaving only the outer table written by
		    // renderWidget.
		    Navpoint root = webdesignProject.findNavPoint(navpoint, true);
		    if (root == null)
		    	return;
		    
		    /*
		     * Retrieve pagedata for images and links
		     */
		    Xpc xpc = ud.getXpc();
			// Selects the page data rows for this navpoint and section; getPageDataNavLinks runs
			// the same query to build the link script's map.
			xpc.start("norbelio.wbd.getPagedata", "select");
			xpc.attrib("pageDataNavPoint", navpoint);
			xpc.attrib("pageDataSection", pageDataSection);
			XData pageData = xpc.run();

			// Both maps are keyed by navpoint id: hmNavPoints holds the images, and
			// hmLinkNavPoints holds the link override read by getLinkUrl.
			HashMap<String, NavPointImage> hmNavPoints = new HashMap<String, NavPointImage>();
			HashMap<String, String> hmLinkNavPoints = new HashMap<String, String>();
			XNodes navItems = pageData.getNodes("/*/navpoint");
			while (navItems.next()) {
				hmNavPoints.put(navItems.getText("id"), new NavPointImage(navItems.getText("default"), navItems.getText("hover")));
				// An empty newWindow counts as "yes". Such entries map the id to itself, a marker
				// that getLinkUrl turns into a script call. Entries with newWindow "no" map to
				// their externalLink if one is set; otherwise they get no entry and link to the
				// navpoint URL.
				if (WidgetHelper.getDefaultIfEmpty(navItems.getText("newWindow"), "yes").equals("yes")) {
					hmLinkNavPoints.put(navItems.getText("id"), navItems.getText("id"));
				} else {
					if (WidgetHelper.getDefaultIfEmpty(navItems.getText("externalLink"), "").length() > 0) {
						hmLinkNavPoints.put(navItems.getText("id"), navItems.getText("externalLink"));
					}
				}
			}

			boolean showImageText = !WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "showImageText"), DEF_IMGTEXT).equals("no");
			boolean allowImgHover = !WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "imgHover"), DEF_IMGHOVER).equals("no");
			int column = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "column"), DEF_COLUMN));
			int spacingWidth = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "spacingWidth"), DEF_WIDTH));
			int spacingHeight = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "spacingHeight"), DEF_HEIGHT));

			/*
			 * Render image list
			 */
			boolean isFirst = true;
			int colCtr = 0;
			// Children without a page data row still get a cell, holding only a plain text link
			// with their label.
			Iterator<Navpoint> it = root.getChildren().iterator();
			while (it.hasNext()) {
				Navpoint navPoints= it.next();

				/*
				 * Skip disable navpoints
				 */
				if (navPoints.isTemporarilyDisabled())
					continue;
				
				if (colCtr == 0) {
					/*
					 * Add table column header
					 */
					WidgetHtmlHelper.addTableStart(buf, "wt12 wcGray2", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
					WidgetHtmlHelper.addTRStart(buf);
				}
				
				/*
				 * Add table data (column) start
				 * Colspacing is set only not on 1st column
				 */
				WidgetHtmlHelper.addTDStart(buf, "", "", "", WidgetHtmlHelper.createHtmlAtrbFormat("name", "imgList"), (colCtr != 0 ? getColSpacing(spacingWidth) : "") + (isFirst ? "" : getRowSpacing(spacingHeight)));			
				
				// The presence of a page data row decides between the image cell and the text-only
				// link in the else branch.
				NavPointImage navImage = hmNavPoints.get(navPoints.getId());
				if (navImage != null ) {
		    		String tdAttribute = "";
					if (showImageText) {
						/*
						 * Set tdAttribute for image text
						 */
						tdAttribute = WidgetHtmlHelper.createHtmlAtrbFormat("valign", "middle") + " " +
						 			  WidgetHtmlHelper.createHtmlAtrbFormat("align", "center") + " " +
						 			  WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true");
						
						WidgetHtmlHelper.addTableStart(buf, "wt12", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
						WidgetHtmlHelper.addTRStart(buf);
						WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute);
					}
					
					/*
					 * Add image hotlink
					 */					
		    		WidgetHtmlHelper.addHLinkStart(buf, (isProduction ? getLinkUrl(generator, ud, navPoints.getId(), hmLinkNavPoints) : "#noLink"));
		    		// getCropImageUrl turns the stored image reference into the URL that is
		    		// rendered.
		    		WidgetHtmlHelper.addImage(buf, WidgetHelper.getCropImageUrl(generator, navImage.getDefaultImage()), "", "default");
		    		// The hover image repeats the default one when its page data row has none; see
		    		// NavPointImage.
		    		if (allowImgHover) {
		    			/*
		    			 * Hover image is hidden until the mouse is over the image
		    			 */
		    			WidgetHtmlHelper.addImage(buf, WidgetHelper.getCropImageUrl(generator, navImage.getHoverImage()), "", "hover", WidgetHtmlHelper.createHtmlStyleFormat("display", "none"));
		    		}
			    	WidgetHtmlHelper.addHLinkEnd(buf);
			    	
					if (showImageText) {
						/*
						 * Navpoint name
						 */
			    		WidgetHtmlHelper.addTDEnd(buf);
			    		WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute + " " + WidgetHtmlHelper.createHtmlAtrbFormat("width", "5px"));
			    		WidgetHtmlHelper.addNoneBreakingSpace(buf);
			    		WidgetHtmlHelper.addTDEnd(buf);
			    		WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute);
			    		
			    		/*
			    		 * Add navpoint label hotlink
			    		 */
			    		WidgetHtmlHelper.addHLinkStart(buf, (isProduction ? getLinkUrl(generator, ud, navPoints.getId(), hmLinkNavPoints) : "#noLink"));
			    		buf.append(navPoints.getLabel());
			    		WidgetHtmlHelper.addHLinkEnd(buf);
			    		WidgetHtmlHelper.addTDEnd(buf);
				    	
				    	WidgetHtmlHelper.addTREnd(buf);
			    		WidgetHtmlHelper.addTableEnd(buf);
					}				
				} else {
					/*
					 * Add navpoint label hotlink
					 */
					WidgetHtmlHelper.addHLink(buf, (isProduction ? getLinkUrl(generator, ud, navPoints.getId(), hmLinkNavPoints) : "#noLink"), "", navPoints.getLabel(), "wt12 wcGray2");
				}
				/*
				 * Add table data (column) end
				 */
		    	WidgetHtmlHelper.addTDEnd(buf);
		    	
		    	colCtr++;
		    	// Same row handling as the placeholder grid: closing the row table and resetting
		    	// colCtr here makes the next enabled child open a new table.
		    	if (colCtr == column) {
		    		/*
		    		 * Last column
		    		 */
		    		WidgetHtmlHelper.addTREnd(buf);
			    	WidgetHtmlHelper.addTableEnd(buf);
			    	
			    	isFirst = false;
			    	colCtr = 0;
		    	}
			}

			if (colCtr != 0 && colCtr < column) {
		    	WidgetHtmlHelper.addTREnd(buf);
		    	WidgetHtmlHelper.addTableEnd(buf);
			}
		}
	}
	
	/**
	 * Picks the href for a navpoint. An id mapped to itself gives
	 * "javascript:navigateImageNavLink('id');", and an id mapped to another string returns that
	 * string. An empty value or an unmapped id falls back to the generator's navpoint URL with its
	 * JSP parameter code.
	 */
	private String getLinkUrl(WbdGenerator generator, UimData ud, String navPointId, HashMap<String, String> hmLinkNavPoints) throws WbdException {
		if (hmLinkNavPoints.containsKey(navPointId)) {
			/*
			 * External link, either a New Window or a link URL
			 */
			String navLink = hmLinkNavPoints.get(navPointId);
			if (navLink != null && navLink.length() > 0) {
				if (navLink.equals(navPointId)) {
					// This is the id marker set for newWindow entries; the script call receives
					// the id, which is also the key getPageDataNavLinks uses in the hsNavLinks
					// map.
					return "javascript:navigateImageNavLink('" + navPointId + "');";
				} else {
					return navLink;
				}
			} else {
				return generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navPointId);
			}
		} else
			return generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navPointId);
	}
	
	/**
	 * A positive width gives a padding-left style; for example, 4 gives padding-left built from
	 * getPxFormat("4"). Zero or a negative width gives "", so no style is added.
	 */
	private String getColSpacing(int spacingWidth) {
		if (spacingWidth > 0)
			return WidgetHtmlHelper.createHtmlStyleFormat("padding-left", WidgetHtmlHelper.getPxFormat("" + spacingWidth));
		else
			return "";
	}

	/**
	 * Works like getColSpacing but returns padding-top, which is applied to cells below the first
	 * row.
	 */
	private String getRowSpacing(int spacingHeight) {
		if (spacingHeight > 0)
			return WidgetHtmlHelper.createHtmlStyleFormat("padding-top", WidgetHtmlHelper.getPxFormat("" + spacingHeight));
		else
			return "";
	}
	
	/**
	 * Wraps the chosen grid in a div and a one-cell centred table. isDesign selects the
	 * placeholder grid, while isProduction matters only for the real grid.
	 */
	private void renderWidget(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, boolean isDesign, boolean isProduction) throws WbdException {
		/*
		 * Renders the widget in HTML format.
		 */
		try {
			// The div id is the same string that getCodeInserters passes as imageListId.
			WidgetHtmlHelper.addDivStart(buf, WIDGET_FILE, DEF_IDPREFIX + "-" + instance.getIdWithinRootWidget());

		    WidgetHtmlHelper.addTableStart(buf, "wt12 wcGray2", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
		    WidgetHtmlHelper.addTRStart(buf);
		    WidgetHtmlHelper.addTDStart(buf);

	    	if (isDesign) {
	    		renderDummyImageList(generator, instance, buf);
	    	} else {
	    		renderImageList(generator, instance, ud, buf, isProduction);
	    	}	        
			
		    WidgetHtmlHelper.addTDEnd(buf);
		    WidgetHtmlHelper.addTREnd(buf);
		    WidgetHtmlHelper.addTableEnd(buf);	      
				      
		    WidgetHtmlHelper.addDivEnd(buf);			
		} catch (Exception ex) {
			// Any failure, including a DinaaException from the page data query, is rethrown as a
			// WbdException carrying only the original's toString text.
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}
	
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		/*
		 * Returns the label to use for the item in the hierarchy list on the Webdesigner.
		 */
		return "Image List";
	}
	
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		/*
		 * Returns the SizeInfo object for this widget.
		 * Enables to draw the widget more or less the way it would be when rendered in the client's browser.
		 */
		return WbdSizeInfo.unknownSizeInfo();
	}
	
	/**
	 * The property keys defined here are the names read through getFinalProperty elsewhere in this
	 * class, so renaming one needs each matching read changed too.
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		/*
		 * This method adds definitions for each property of the widget.
		 */
		instance.defineProperty(new WbdStringProperty("pageDataSection", null, "pageDataSection", DEF_DATASEC));
		// Empty by default, which leaves the real grid out and gives the placeholder grid twelve
		// cells.
		instance.defineProperty(new WbdNavPointProperty("navPoint", null, "NavPoint", ""));
		instance.defineProperty(new WbdRadioTextProperty("imgHover", null, "AllowHoverImage", "yes:yes,no:no", DEF_IMGHOVER));
		instance.defineProperty(new WbdRadioTextProperty("showImageText", null, "ShowImageText", "yes:yes,no:no", DEF_IMGTEXT));
		instance.defineProperty(new WbdStringProperty("column", null, "Column", DEF_COLUMN));
		instance.defineProperty(new WbdStringProperty("spacingHeight", null, "SpacingHeight", DEF_HEIGHT));
		instance.defineProperty(new WbdStringProperty("spacingWidth", null, "SpacingWidth", DEF_WIDTH));
	}

	/**
	 * The designer view draws only the placeholder grid, so no page data is read while rendering.
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		/*
		 * Called by the Webdesigner to render this widget in the designer/editor
		 */
		renderWidget(generator, instance, ud, rh, true, false);
	}

	/**
	 * The preview reads real page data but links every image and label to "#noLink".
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		/*
		 * Called by the Webdesigner to render this widget in the preview mode
		 */
		renderWidget(generator, instance, ud, rh, false, false);
	}

	/**
	 * This is the only render path that emits working links.
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws WbdException {
		/*
		 * Called by the Webdesigner to render this widget in the JSP (to be sent to the web browser)
		 */
		renderWidget(generator, instance, ud, rh, false, true);
	}
	
	/**
	 * Builds a JavaScript object literal mapping each new-window navpoint id to its URL and window
	 * feature string. It returns "" when no navpoint is set or no row qualifies. For example, ids
	 * a and b give "{'a': {url:'…', prop:''},'b': {url:'…', prop:'…'}}".
	 */
	private String getPageDataNavLinks(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException {
		StringBuffer bufNavLinks = new StringBuffer();

		try {
			String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"), "");
			if (navpoint.length() > 0) {
				String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), DEF_DATASEC);
				Xpc xpc = ud.getXpc();
				xpc.start("norbelio.wbd.getPagedata", "select");
				xpc.attrib("pageDataNavPoint", navpoint);
				xpc.attrib("pageDataSection", pageDataSection);
				XData pageData = xpc.run();
				XNodes navItems = pageData.getNodes("/*/navpoint");
				while (navItems.next()) {
					// Uses the same newWindow default as renderImageList, so the ids listed here
					// are the ones getLinkUrl sends to navigateImageNavLink.
					if (WidgetHelper.getDefaultIfEmpty(navItems.getText("newWindow"), "yes").equals("yes")) {
						/*
						 * To produce:
						 * {'id': {url:'{url}', prop:'{prop}'},'id': {url:'{url}', prop:'{prop}'}}
						 */
						if (bufNavLinks.length() > 0) {
							bufNavLinks.append(",");
						} else {
							bufNavLinks.append("{");
						}
						// The url is the externalLink when one is set, otherwise the navpoint's
						// generated URL.
						bufNavLinks.append("'" + navItems.getText("id") + "': {url:'" +
								(WidgetHelper.getDefaultIfEmpty(navItems.getText("externalLink"), "").length() > 0 ? navItems.getText("externalLink") : generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navItems.getText("id"))) +
								"', prop:'" +
								createWindowProperties(navItems.getText("showStatus"), navItems.getText("showMenu"), navItems.getText("winHeight"), navItems.getText("winWidth")) +
								"'}");
					}
				}
				if (bufNavLinks.length() > 0) {
					bufNavLinks.append("}");
				}
			}
		} catch (Exception ex) {
			throw new WbdException("Error encountered on getting page data links: (" + ex.toString() + ")");
		}
		return bufNavLinks.toString();
	}
	
	/**
	 * Returns "" when status and menu are both on (empty counts as "yes") and no size is given.
	 * Otherwise it returns a full feature string with missing sizes defaulted. For example,
	 * showStatus "no", winHeight "300" and an empty winWidth give
	 * "height=300,width=640,menubar=yes,scrollbars=yes,status=no,resizable=yes".
	 */
	private String createWindowProperties(String showStatus, String showMenu, String winHeight, String winWidth) {
		boolean isShowStatus = WidgetHelper.getDefaultIfEmpty(showStatus, "yes").equals("yes");
		boolean isShowMenu = WidgetHelper.getDefaultIfEmpty(showMenu, "yes").equals("yes");
		winHeight = WidgetHelper.getDefaultIfEmpty(winHeight, "");
		winWidth = WidgetHelper.getDefaultIfEmpty(winWidth, "");
		
		if (isShowStatus && isShowMenu && winHeight.length() == 0 && winWidth.length() == 0)
			return "";
		else return	"height=" + WidgetHelper.getDefaultIfEmpty(winHeight, "480") + "," +
			"width="  + WidgetHelper.getDefaultIfEmpty(winWidth, "640") + "," +
			"menubar=" + (isShowMenu ? "yes" : "no") + "," +
			"scrollbars=yes," +
			"status=" + (isShowStatus ? "yes" : "no") + "," +
			"resizable=yes";
	}
	
	/**
	 * Adds the hover script only when imgHover is on, the stylesheet only when text is shown, and
	 * the link script only when getPageDataNavLinks returns a non-empty map, which runs the page
	 * data query a second time.
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		/*
		 * Adds the code inserters for this widget's javascript and CSS
		 */
		
		/*
		 * Javascript for hover image change
		 */
		if (!WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "imgHover"), DEF_IMGHOVER).equals("no")) {
		    // The imageListId value must equal the wrapper div id from renderWidget.
		    SnippetParam[] jspParams = new SnippetParam[] {
				new SnippetParam("imageListId", DEF_IDPREFIX + "-" + instance.getIdWithinRootWidget(), true)
		    };
		    codeInserterList.add(new JavascriptCodeInserter(generator, instance, WidgetHelper.getJavaScriptFormatFileName(WIDGET_FILE), jspParams));
		}
	    
		/*
		 * CSS for image text
		 */
		if (!WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "showImageText"), DEF_IMGTEXT).equals("no")) {
		    codeInserterList.add(new StylesheetCodeInserter(generator, instance, WidgetHelper.getCSSFormatFileName(WIDGET_FILE)));
		}
	    
	    /*
	     * Javascript for new window within new session
	     */
		String navLinks = getPageDataNavLinks(generator, instance, ud);
		if (navLinks.length() > 0) {
		    SnippetParam[] paramLinks = new SnippetParam[] {
				new SnippetParam("hsNavLinks", navLinks, true)
			};
		    // The link script file name is WIDGET_FILE plus "Link", and the script is given the
		    // built map as hsNavLinks.
		    codeInserterList.add(new JavascriptCodeInserter(generator, instance, WidgetHelper.getJavaScriptFormatFileName(WIDGET_FILE + "Link"), paramLinks));
		}
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		/*
		 * Returns the path of this widget icon
		 */
		return ICON_IMAGE;
	}

	/**
	 * Holds the default and hover image references from one page data row. An empty hover
	 * reference is replaced by the default one, so the hover image repeats the default when none
	 * is set.
	 */
	private class NavPointImage {
		private String defaultImage = "";
		private String hoverImage = "";
		
		NavPointImage(String defImg, String hvrImg) {
			defaultImage = defImg;
			if (hvrImg.length() > 0)
				hoverImage = hvrImg;
			else
				hoverImage = defImg;
		}
		
		public String getDefaultImage() {
			return defaultImage;
		}
		
		public String getHoverImage() {
			return hoverImage;
		}
	}
	
	@Override
	public XData getInitialPageData(WbdWidget instance) {
		/*
		 * Creates the initial page data for the component
		 */
		StringBuffer xml = new StringBuffer();
		xml.append("<pageData>");
		
		// Because its status and menu are "no" with sizes 480 and 640, this row yields the feature
		// string "height=480,width=640,menubar=no,scrollbars=yes,status=no,resizable=yes" and is
		// opened through navigateImageNavLink.
		xml.append("\t<navpoint>");
		xml.append("\t\t<id>macNavLinks-macNavLinks.27</id>");
		xml.append("\t\t<default>productFinderImages.tonerFinderRhinotek</default>");
		xml.append("\t\t<externalLink>http://www.partner-one.example/configurator/searchIndex.aspx</externalLink>");
		xml.append("\t\t<newWindow>yes</newWindow>");
		xml.append("\t\t<showStatus>no</showStatus>");
		xml.append("\t\t<showMenu>no</showMenu>");
		xml.append("\t\t<winHeight>480</winHeight>");
		xml.append("\t\t<winWidth>640</winWidth>");
		xml.append("\t</navpoint>");
		
		// With newWindow "no" and an external link set, JSP output links this row straight to that
		// link, and the row is left out of the link script's map.
		xml.append("\t<navpoint>");
		xml.append("\t\t<id>macNavLinks-macNavLinks.28</id>");
		xml.append("\t\t<default>productFinderImages.tonerFinderVerbatim</default>");
		xml.append("\t\t<externalLink>http://www.partner-two.example/toner_search/index.cfm?partner_id=5</externalLink>");
		xml.append("\t\t<newWindow>no</newWindow>");
		xml.append("\t</navpoint>");
		
		xml.append("</pageData>");

		return new XData(xml);
	}
}
