/*
 * Renders a navigation menu as nested HTML tables. The menu has one cell group for each enabled
 * child of a configured navpoint, and its frame styles are read from the cell grid of a separate
 * frame widget. The designer, preview and JSP entry points all call render, and only PRODUCTION
 * mode produces real item URLs. render resolves the navpoint and the frame, checks the frame's
 * controller, picks a style class, then hands off to the vertical or the horizontal layout. Both
 * layouts highlight the child that is the current session navpoint, or an ancestor of it, with
 * selected styles and a class ending in "Current". assetModificationTime ties this widget's
 * freshness to the frame widget's.
 */
package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.FrameWidget;
import norbelio.wbd.FrameWidgetCellUtil;
import norbelio.wbd.Navpoint;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRadioTextProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSession;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * This widget lays out a menu of buttons, either horizontally or vertically.
 */
public class ButtonMenuWidget extends WbdWidgetController {
	/**
	 * Frame used when the frameWidget property is empty; render and assetModificationTime both
	 * fall back to it.
	 */
	private static final String DEFAULT_FRAME = "tutuki_frames.buttonMenu";
	private static final String TOOLBOX_ICON = "/ttsvr/norbelio/wbd/toolboxV8/buttonMenu.png";
	

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("frameWidget", null, "Frame", ""));
		instance.defineProperty(new WbdStringProperty("style", null, "Style class", ""));
		instance.defineProperty(new WbdNavPointProperty("navpoint", null, "Navpoint", ""));
		// Any stored value other than exactly "vertical", including null, makes render use the
		// horizontal layout.
		instance.defineProperty(new WbdRadioTextProperty("orientation", null, "Orientation", "horizontal,vertical", "horizontal"));
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Button Menu";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
			throws WbdException {
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		// Designer and preview both pass a non-PRODUCTION mode, so every menu item links to "#".
		render(generator, instance, ud, rh, false, RenderMode.DESIGN);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		render(generator, instance, ud, rh, false, RenderMode.PREVIEW);
	}
	

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {
		// This is the only path that uses PRODUCTION mode, in which the generator builds each
		// item's href from the child navpoint id.
		render(generator, instance, ud, rh, true, RenderMode.PRODUCTION);
	}

	/**
	 * Resolves the navpoint and the frame widget, then hands off to one layout. If the frame
	 * widget is missing or is not a frame, it writes a message into rh and returns without any
	 * menu markup. A null navpoint is passed on, and the layouts render it as an "Unknown
	 * navpoint" row.
	 */
	public void render(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh, boolean haveLinks, RenderMode renderMode) throws WbdException {
		// Always true here, so frame problems appear as text in the rendered output rather than
		// being skipped silently.
		boolean renderErrorMessages = true;
		
		WbdLibrary webdesignProject = generator.getProject();
		
		
		// Get the navpoint being rendered.
		String navpointId = instance.getProperty("navpoint", null);
		// A null result is handled by both layouts, which check the navpoint before iterating its
		// children.
		Navpoint navpoint = webdesignProject.findNavPoint(navpointId, true);


		// Ensure the frame widget has been set correctly
		String frameName = instance.getProperty("frameWidget", null);
		// An empty frame name selects DEFAULT_FRAME, both here and in assetModificationTime.
		if (frameName.equals(""))
			frameName = DEFAULT_FRAME;
		WbdLibrary project = generator.getProject();
		// The lookup and both error messages use the name returned by
		// checkFullyQualifiedWidgetName, not the raw property value.
		String fullyQualifiedWidgetName = WbdWidget.checkFullyQualifiedWidgetName(frameName);
		WbdWidget frameWidget = project.findWidget(generator, fullyQualifiedWidgetName);
		// No widget was found under that name, so only the message is written and the method
		// stops.
		if (frameWidget == null) {
			if (renderErrorMessages)
				rh.append("Frame widget is not frame: " +  fullyQualifiedWidgetName);
			return;
		}

		// Ensure the frame is actually a frame widget.
		WbdWidgetController controller = frameWidget.getController();
		// The layouts read this widget's cell grid through FrameWidgetCellUtil, so its controller
		// must be a FrameWidget.
		if (controller == null || !(controller instanceof FrameWidget)) {
			if (renderErrorMessages)
				rh.append("Unknown frame widget: " +  fullyQualifiedWidgetName);
			return;
		}


		// Render the button menu.
		String style = instance.getProperty("style", null);
		// A null or empty style falls back to the class "buttonMenu". A selected item then gets
		// "buttonMenuCurrent".
		if (style == null || style.equals("")) {
			style = "buttonMenu";
		}
		
		// Vertical menu
		String orientation = instance.getProperty("orientation", null);
		if (orientation != null && orientation.equals("vertical"))
			renderVerticalMenu(generator, instance, ud, rh, haveLinks, renderMode, navpoint, frameWidget, style);
		else
			renderHorizontalMenu(generator, instance, ud, rh, haveLinks, renderMode, navpoint, frameWidget, style);
	}
	

	private void renderVerticalMenu(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh,
			boolean haveLinks, RenderMode renderMode, Navpoint navpoint, WbdWidget frameWidget, String style) throws WbdException {
		
		// Get the styles from the frame.
		FrameWidgetCellUtil util = new FrameWidgetCellUtil(generator, frameWidget);
		// Frame rows map to parts of the vertical menu: row 0 is the top border, row 1 the
		// selected item, row 2 an unselected item and row 3 the bottom border. Columns 0, 1 and 2
		// give the left, middle and right cells.
		String styleTL = util.getStyle(generator, 0, 0, renderMode);
		String styleTM = util.getStyle(generator, 0, 1, renderMode);
		// Only the top-middle cell's width is read, and it sets the middle column's width through
		// the top border row.
		int widthTM = util.getCell(0, 1).getW();
		String styleTR = util.getStyle(generator, 0, 2, renderMode);
		
		String styleSL = util.getStyle(generator, 1, 0, renderMode);
		String styleSM = util.getStyle(generator, 1, 1, renderMode);
		String styleSR = util.getStyle(generator, 1, 2, renderMode);
		
		String styleUL = util.getStyle(generator, 2, 0, renderMode);
		String styleUM = util.getStyle(generator, 2, 1, renderMode);
		String styleUR = util.getStyle(generator, 2, 2, renderMode);
		
		String styleBL = util.getStyle(generator, 3, 0, renderMode);
		String styleBM = util.getStyle(generator, 3, 1, renderMode);
		String styleBR = util.getStyle(generator, 3, 2, renderMode);

		
		// Render the vertical menu
		rh.append("<table cellpadding='0' cellspacing='0' width='100%'>\n");
		rh.append("<tr>\n");
		rh.append("<td align=\"left\">");
		rh.append("<table cellpadding='0' cellspacing='0' align='left'>\n");
		rh.append("<tr><td style=\"" + styleTL + "\" nowrap><td style=\"" + styleTM + "\" nowrap width=\"" + widthTM
				+ "\"><td style=\"" + styleTR + "\" nowrap></td></tr>");

		/*
		 * Iterate over the navpoint, generating a tile for each.
		 */
		if (navpoint != null) {
			
			// Get the current navpoint (if there is one).
			WbdLibrary webdesignProject = generator.getProject();
			// The current page's navpoint comes from the session for the request's credentials. It
			// is used only to decide which item is highlighted.
			String currentNavpointId = WbdSession.getNavpointId(ud.getCredentials());
			Navpoint currentNavpoint = webdesignProject.findNavPoint(currentNavpointId, true);
			
			// Render each item on the menu
			for (Navpoint child : navpoint.getChildren()) {
				// A disabled child produces no row at all.
				if (child.isTemporarilyDisabled())
					continue;
				
				// Outside PRODUCTION the link stays "#", so clicks in the designer or preview go
				// nowhere.
				String url = "#";
				if (renderMode == RenderMode.PRODUCTION) {
					url = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, child.getId());
				}

				String lStyle = styleUL;
				String mStyle = styleUM;
				String rStyle = styleUR;
				String linkStyle = style;
				
				// See if this navpoint is the current navpoint.
				String childId = child.getId();
				// Walks from the current navpoint up through its parents, so a child is
				// highlighted when it is the current page or an ancestor of it. Example: the
				// current page is C under B under A, and the menu's children are B and D; the walk
				// for B visits C, then B, matches and stops, while the walk for D reaches the root
				// without a match.
				Navpoint tmpNp = currentNavpoint;
				while (tmpNp != null) {
					String tmpId = tmpNp.getId();
					if (tmpId.equals(childId)) {
						
						// Woops this is the selected page, so make it look different.
						lStyle = styleSL;
						mStyle = styleSM;
						rStyle = styleSR;
						linkStyle = linkStyle + "Current";
						break;
					}
					tmpNp = tmpNp.getParent();
				}
				
				// Render each item on the menu
				rh.append("<tr>");
				rh.append("<td style=\"" + lStyle + "\" nowrap></td>");
				// The middle cell carries both the frame's inline style and the class, which
				// becomes "<style>Current" when the item is selected.
				rh.append("<td style=\"" + mStyle + "\" class=\"" + XData.htmlString(linkStyle) + "\" nowrap>");
				
				rh.append("<a href=\"" + url + "\">" + XData.htmlString(child.getLabel()) + "</a>");
				
				rh.append("</td>");
				rh.append("<td style=\"" + rStyle + "\" nowrap></td>");
				rh.append("</tr>");
			}

		} else
			rh.append("<tr><td>Unknown navpoint</td></tr>\n");
		// The bottom border row is written even when the navpoint is unknown, so the frame is
		// always completed.
		rh.append("<tr><td style=\"" + styleBL + "\" nowrap><td style=\"" + styleBM + "\" nowrap><td style=\"" + styleBR + "\" nowrap></td></tr>");
		rh.append("</table>\n");
	
		rh.append("</td>");
		rh.append("</tr>");
		rh.append("</table>");

	}
	
	/*
	 * Render a horizontal menu.
	 */
	private void renderHorizontalMenu(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh,
			boolean haveLinks, RenderMode renderMode, Navpoint navpoint, WbdWidget frameWidget, String style) throws WbdException {

		// Get the styles from the frame.
		FrameWidgetCellUtil util = new FrameWidgetCellUtil(generator, frameWidget);
		// Frame row 5 supplies the cells before and after the run of tabs, and rows 1 to 4 supply
		// each tab's left, middle and right styles.
		String frameStyleBefore = util.getStyle(generator, 5, 0, renderMode);
		String frameStyleAfter = util.getStyle(generator, 5, 1, renderMode);
		
		String styleL[] = new String[4];
		String styleM[] = new String[4];
		String styleR[] = new String[4];
		// Frame rows map to styleIndex slots as follows: row 1 is a selected first tab (slot 2),
		// row 2 an unselected first tab (3), row 3 a selected later tab (0) and row 4 an
		// unselected later tab (1).
		styleL[styleIndex(true, true)] = util.getStyle(generator, 1, 0, renderMode);
		styleM[styleIndex(true, true)] = util.getStyle(generator, 1, 1, renderMode);
		styleR[styleIndex(true, true)] = util.getStyle(generator, 1, 2, renderMode);
		
		styleL[styleIndex(true, false)] = util.getStyle(generator, 2, 0, renderMode);
		styleM[styleIndex(true, false)] = util.getStyle(generator, 2, 1, renderMode);
		styleR[styleIndex(true, false)] = util.getStyle(generator, 2, 2, renderMode);
		
		styleL[styleIndex(false, true)] = util.getStyle(generator, 3, 0, renderMode);
		styleM[styleIndex(false, true)] = util.getStyle(generator, 3, 1, renderMode);
		styleR[styleIndex(false, true)] = util.getStyle(generator, 3, 2, renderMode);
		
		styleL[styleIndex(false, false)] = util.getStyle(generator, 4, 0, renderMode);
		styleM[styleIndex(false, false)] = util.getStyle(generator, 4, 1, renderMode);
		styleR[styleIndex(false, false)] = util.getStyle(generator, 4, 2, renderMode);

		// Render the horizontal menu
		rh.append("<table cellpadding='0' cellspacing='0' width='100%'>\n");
		rh.append("<tr>\n");
		rh.append("<td align=\"left\">");
		rh.append("<table cellpadding='0' cellspacing='0' align='left'>\n");

		rh.append("<tr>\n");
		// All tabs share this single row and each adds three cells, so the row grows sideways with
		// the number of enabled children.
		rh.append("<td style=\"" + frameStyleBefore + "\" nowrap></td>");
		
		// Iterate over the navpoint, generating a tile for each.
		if (navpoint != null) {
			// Disabled children are skipped before first is cleared, so the first enabled child is
			// the one that gets the first-tab styles.
			boolean first = true;
			
			// Get the current navpoint (if there is one).
			WbdLibrary webdesignProject = generator.getProject();
			String currentNavpointId = WbdSession.getNavpointId(ud.getCredentials());
			Navpoint currentNavpoint = webdesignProject.findNavPoint(currentNavpointId, true);
			
			// Render each item on the menu
			for (Navpoint child : navpoint.getChildren()) {
				if (child.isTemporarilyDisabled())
					continue;
				
				String url = "#";
				if (renderMode == RenderMode.PRODUCTION) {
					url = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, child.getId());
				}
				
				// See if this navpoint is the current navpoint.
				String linkStyle = style;
				boolean selected = false;
				String childId = child.getId();
				Navpoint tmpNp = currentNavpoint;
				while (tmpNp != null) {
					String tmpId = tmpNp.getId();
					if (tmpId.equals(childId)) {
						// Found it
						linkStyle = linkStyle + "Current";
						selected = true;
						break;
					}
					tmpNp = tmpNp.getParent();
				}
				
				// Example: a selected tab that is not first uses styleIndex(false, true) = 0,
				// which holds the frame row 3 styles.
				rh.append("<td style=\"" + styleL[styleIndex(first, selected)] + "\" nowrap></td>");
				rh.append("<td style=\"" + styleM[styleIndex(first, selected)] + "\" class=\"" + XData.htmlString(linkStyle) + "\" nowrap>");
				rh.append("<a href=\"" + url + "\">" + XData.htmlString(child.getLabel()) + "</a>");
				rh.append("</td>");
				rh.append("<td style=\"" + styleR[styleIndex(first, selected)] + "\" nowrap></td>");
				
				first = false;
			}

		} else
			rh.append("<tr><td>Unknown navpoint</td></tr>\n");
		
		rh.append("</tr>\n");
		rh.append("</table>\n");
		rh.append("</td>");
		
		// The trailing cell is 90% wide and fills the rest of the outer row, which keeps the tabs
		// packed to the left.
		rh.append("<td style=\"" + frameStyleAfter + "\" width='90%'></td>");
		
		rh.append("</tr>");
		rh.append("</table>");

	}

	// Index into the style arrays for a tab: first tabs use 2-3, unselected tabs use the odd slots.
	private int styleIndex(boolean isFirstTab, boolean isSelected) {
		// Example: a first, unselected tab gives 0 + 2 + 1 = 3.
		int index = 0;
		if (isFirstTab)
			index += 2;
		if (!isSelected)
			index += 1;
		return index;
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return TOOLBOX_ICON;
	}

	@Override
	public long assetModificationTime(WbdGenerator generator, WbdWidget instance) throws WbdException {
	
		// Ensure the frame widget has been set correctly
		String frameName = instance.getProperty("frameWidget", null);
		// An empty property falls back to DEFAULT_FRAME; a frame name that is not found
		// returns 0.
		if (frameName.equals(""))
			frameName = DEFAULT_FRAME;
		WbdLibrary project = generator.getProject();
		WbdWidget frameWidget = project.findWidget(generator, WbdWidget.checkFullyQualifiedWidgetName(frameName));
		if (frameWidget != null) {
			// The menu's asset time is simply the frame widget's last-modified time, so a change
			// to the frame counts as a change to this widget.
			long time = frameWidget.lastModified(generator, 0);
			return time;
		}
		
		return 0;
	}

}
