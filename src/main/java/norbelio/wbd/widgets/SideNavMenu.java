package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcSecurity;

import java.util.HashMap;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.FrameWidget;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.Navpoint;
import norbelio.wbd.Snippet;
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
import norbelio.wbd.WbdSession;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetFrameHelper;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;
import norbelio.wbd.WidgetId;

/**
 * Renders a side navigation menu. Each enabled child of a root navpoint becomes a div with an h2
 * link, followed by a list of its own enabled children.
 */
public class SideNavMenu extends WbdWidgetController implements UsesPageData
{

	private static final String WIDGET_FILE = "sideNavMenu";
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/sideNavMenu.png";

	private static final String DEF_IDPREFIX = "widgetti-sidebar";
	private static final String DEF_EXPCOLL = "no";
	private static final String DEF_ADDLINK = "no";
	private static final String DEF_LAYOUT = "sideNavMenu01";
	private static final String DEF_PAGEDATA = "no";
	private static final String DEF_DATASEC = "sideNavMenu";

	/**
	 * Placeholder menu for the designer, built from fixed sample data. Every link is "#noLink".
	 */
	private void renderSideNavDummy(WbdWidget instance, WbdRenderHelper buf) throws WbdException
	{
		try
		{
			XData data = getDummyData();
			XNodes navPoints = data.getNodes("/*/navpoint");
			while(navPoints.next())
			{
				WidgetHtmlHelper.addDivStart(buf, "nav-list wt");
                WidgetHtmlHelper.addHeaderStart(buf, 2, "wt");
                WidgetHtmlHelper.addSpanStart(buf, "wt");
                WidgetHtmlHelper.addHLink(buf, "#noLink", "", navPoints.getText("label"), "wt");
                WidgetHtmlHelper.addSpanEnd(buf);
                WidgetHtmlHelper.addHeaderEnd(buf, 2);

                // Iterate the child navpoints
                WidgetHtmlHelper.addULStart(buf, "wt");
                XNodes navChilds = navPoints.getNodes("navpoint");
                while(navChilds.next())
                {
                	WidgetHtmlHelper.addLIStart(buf, "wt");
                    WidgetHtmlHelper.addHLink(buf, "#noLink", "", navChilds.getText("label"), "wt");
                    WidgetHtmlHelper.addLIEnd(buf);
                }
                WidgetHtmlHelper.addULEnd(buf);

				WidgetHtmlHelper.addDivEnd(buf);
			}
		}
		catch(Exception ex)
		{
			// Any failure is rethrown as a WbdException carrying only the text of the cause.
			throw new WbdException("Error encountered on rendering designer widget: (" + ex.toString() + ")");
		}
	}

	private void renderSideNavWithNavPoints(WbdGenerator generator, WbdWidget instance, UimData ud,
		WbdRenderHelper rh, String navpoint, RenderMode renderMode) throws WbdException
	{
		try
		{
			// Retrieve the properties of the widget
			String expcoll = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "expcoll"), DEF_EXPCOLL);
			String addLinkOnMainMenu = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "addLinkOnMainMenu"), DEF_ADDLINK);

			// Identify the current navpoint
			String pageUrl = "";
			Navpoint currPoint = null;
			Navpoint root = null;
			boolean includeAutomaticUrlParameters = !generator.isStatic();
			WbdLibrary webdesignProject = generator.getProject();
			if (renderMode == RenderMode.PRODUCTION)
			{
				String currNavId = WidgetHelper.getDefaultIfEmpty(WbdSession.getNavpointId(ud.getCredentials()), "");
				currPoint = webdesignProject.findNavPoint(currNavId, true);

				String defaultNavpoint = currPoint == null ? "" : currPoint.getId();
				// selectedNavpoint, when set, overrides the session's navpoint as the page whose
				// URL drives the "nav-open" and "active" classes.
				String navpointId = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "selectedNavpoint"), defaultNavpoint);
				pageUrl = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navpointId);
			}

			// Start with the configured navpoint
			if (navpoint.length() > 0)
				root = webdesignProject.findNavPoint(navpoint, true);
			else if (currPoint != null)
				root = menuRoot(currPoint);
			// Nothing is rendered inside the container when no root resolves, for example in
			// production with no configured navpoint and no session navpoint found.
			if (root == null)
				return;

			// Do we use the page data for this widget?
			boolean usePageData = false;
			HashMap<String, String> hmNavImageCap = new HashMap<String, String>();
			HashMap<String, String> hmNavPoints = new HashMap<String, String>();
			HashMap<String, String> hmNavParams = new HashMap<String, String>();
			String usePageDataOnLinks = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "usePageDataOnLinks"), DEF_PAGEDATA);
			// Any value other than "no" turns page data on.
			if (!usePageDataOnLinks.equals("no"))
			{
				// Retrieve the data section to be used on this widget
				String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), DEF_DATASEC);
				XData pageData = null;

				// Build the xpc to retrieve required pageData
				Xpc xpc = ud.getXpc();
				xpc.start("norbelio.wbd.getPagedata", "select");
				xpc.attrib("pageDataNavPoint", root.getId());
				xpc.attrib("pageDataSection", pageDataSection);
				pageData = xpc.run();
				// The lookup falls back to the session navpoint only in production. In design and
				// preview a "notfound" result is iterated as is.
				if (pageData.getRootElement().getNodeName().equals("notfound") && renderMode == RenderMode.PRODUCTION)
				{
					// Fall back to the current navpoint
					xpc = ud.getXpc();
					xpc.start("norbelio.wbd.getPagedata", "select");
					xpc.attrib("pageDataNavPoint", WbdSession.getNavpointId(ud.getCredentials()));
					xpc.attrib("pageDataSection", pageDataSection);
					pageData = xpc.run();
				}

				// Iterate the pageData nodes
				XNodes navItems = pageData.getNodes("/*/navpoint");
				while(navItems.next())
				{
					String navId = navItems.getText("id");

					// Use the target navpoint in case it will be opened in new window
					String externalLink = navItems.getText("externalLink");
					if (externalLink.length() > 0)
					{
						// Store the navpoint target
						if (WidgetHelper.getDefaultIfEmpty(navItems.getText("newWindow"), "yes").equals("yes"))
							hmNavPoints.put(navId, navId);
						else
							hmNavPoints.put(navId, externalLink);
					}

					// Also get the link parameters to be appended to the link
					String linkParam = WidgetHelper.getDefaultIfEmpty(navItems.getText("linkParam"), "");
					if (linkParam.length() > 0)
						hmNavParams.put(navId, linkParam);

					// Store the navpoint cropImage caption
					String cropImageCap = navItems.getText("cropImageCaption");
					if (cropImageCap.length() > 0)
						hmNavImageCap.put(navId, cropImageCap);
				}
				// This is set even when the query returned no navpoint entries. Lookups then miss,
				// and links fall back to the normal navpoint URL.
				usePageData = true;
			}

			boolean withSubMenu = false;
			for (Navpoint navPoints : root.getChildren())
			{
				// Check if the navpoint is disabled
				if (navPoints.isTemporarilyDisabled())
					continue;

				// Add the div start to show the child navpoints of this root
				WidgetHtmlHelper.addDivStart(rh, "nav-list wt");

				// Check if this navpoint has sub menus
				withSubMenu = navPoints.hasChildren(true);

                // Add the header start to show this root navpoint and
                // the span start to handle the hover style
                WidgetHtmlHelper.addHeaderStart(rh, 2, "wt");
                // "nav-open" is only emitted in production with expand/collapse enabled, so the
                // script added in getCodeInserters can show the branch that holds the current page
                // already open.
                WidgetHtmlHelper.addSpanStart(rh, (renderMode == RenderMode.PRODUCTION &&
                		!expcoll.equals("no") && isParentOpen(generator, ud, rh, navPoints, pageUrl, ud.getCredentials()) ? "nav-open " : "") + "wt");

                // Add the link for the current navpoint
                WidgetHtmlHelper.addHLinkStart(rh, renderMode == RenderMode.PRODUCTION &&
                		(expcoll.equals("no") || !withSubMenu || !addLinkOnMainMenu.equals("no"))? getLinkUrl(generator, ud, navPoints.getId(),
                		usePageData, hmNavPoints, hmNavParams) : "#noLink", "", "wt");
                rh.append(getLinkCaption(generator, navPoints.getId(), navPoints.getLabel(),
                        usePageData, hmNavImageCap));
                WidgetHtmlHelper.addHLinkEnd(rh);

                // Close the span start and header start tag
                WidgetHtmlHelper.addSpanEnd(rh);
                WidgetHtmlHelper.addHeaderEnd(rh, 2);
                if (withSubMenu)
                {
	                // Iterate the child navpoints
	                WidgetHtmlHelper.addULStart(rh, "wt");
	                for (Navpoint navChilds : navPoints.getChildren())
	                {
	    				// Check if the navpoint is disabled
	    				if (navChilds.isTemporarilyDisabled())
	    					continue;

	    				// Derive the child page url
	                    String url = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navChilds.getId());
	            		// A child is marked "active" when its generated URL equals the page URL
	            		// worked out above.
	            		WidgetHtmlHelper.addLIStart(rh, "wt" + (url.equals(pageUrl) ? " active" : ""));
	                    WidgetHtmlHelper.addHLinkStart(rh, renderMode == RenderMode.PRODUCTION ? getLinkUrl(generator,
	                            ud, navChilds.getId(), usePageData, hmNavPoints, hmNavParams) : "#noLink", "", "wt");
	                    rh.append(getLinkCaption(generator, navChilds.getId(), navChilds.getLabel(),
	                            usePageData, hmNavImageCap));
	                    WidgetHtmlHelper.addHLinkEnd(rh);
	                    WidgetHtmlHelper.addLIEnd(rh);
	                }
	                WidgetHtmlHelper.addULEnd(rh);
                }

                // Add the div end
				WidgetHtmlHelper.addDivEnd(rh);
			}
		}
		catch(Exception ex)
		{
			throw new WbdException("Error encountered on rendering designer widget: (" + ex.toString() + ")");
		}
	}

	/**
	 * The crop image replaces the label only when page data is on and the caption resolves to a
	 * non-empty image URL. Otherwise the plain label is used.
	 */
	private String getLinkCaption(WbdGenerator generator, String navPointId, String navPointLabel, boolean usePageData,
			HashMap<String, String> hmNavImageCap) throws WbdException
	{
		String linkCaption = "";
		if (usePageData && hmNavImageCap.containsKey(navPointId))
		{
			String cropImage = WidgetHelper.getCropImageUrl(generator, hmNavImageCap.get(navPointId));
			if (cropImage.length() > 0)
				linkCaption = WidgetHtmlHelper.getImage(cropImage);
		}
		if (linkCaption.length() > 0)
			return linkCaption;

		return navPointLabel;
	}

	private String getLinkUrl(WbdGenerator generator, UimData ud, String navPointId, boolean usePageData,
			HashMap<String, String> hmNavPoints, HashMap<String, String> hmNavParams) throws WbdException
	{
		return getLinkUrl(generator, ud, ud.getCredentials(), navPointId, usePageData, hmNavPoints, hmNavParams);
	}

	/**
	 * Without page data, or when the navpoint has no page-data link, the normal navpoint URL is
	 * used, and linkParam is appended only in the page-data case.
	 */
	private String getLinkUrl(WbdGenerator generator, UimData ud, XpcSecurity credentials, String navPointId, boolean usePageData,
			HashMap<String, String> hmNavPoints, HashMap<String, String> hmNavParams) throws WbdException
	{
		if (usePageData)
		{
			String navLink = hmNavPoints.get(navPointId);
			String navParam = hmNavParams.get(navPointId);
			if (navParam == null)
				navParam = "";

			if (navLink != null && navLink.length() > 0)
			{
				// An entry whose stored value equals its own id is a page-data entry set to open
				// in a new window. The click is handed to navigateNavLink, which looks the id up
				// in the hsNavLinks map built by getPageDataLinks. That map's url already has
				// linkParam appended, so navParam is not added here.
				if (navLink.equals(navPointId))
					return "javascript:navigateNavLink('" + navPointId + "');";

				return navLink + navParam;
			}
			return generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navPointId) + navParam;
		}
		return generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navPointId);
	}

	private void renderWidget(WbdGenerator generator, WbdWidget instance, UimData ud,
		WbdRenderHelper buf, RenderMode renderMode) throws WbdException
	{
		try
		{
			// Retrieve the properties of the widget
			String frame = instance.getFinalProperty(generator, "frame");
			if (frame == null)
				frame = "";
			// The header is only shown through the frame, so it has no effect without one.
			String header = instance.getFinalProperty(generator, "header");
			if (header == null)
				header = "";
			String navpoint = instance.getFinalProperty(generator, "navpoint");
			if (navpoint == null)
				navpoint = "";

			// Retrieve the framework for this widget if there is any
			WbdLibrary project = generator.getProject();
			WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frame));
			// A frame is applied only when the property is set and the frame widget is found.
			// Otherwise the menu renders without frames.
			WidgetFrameHelper frmHelper = (frame.length() <= 0 || frameWidget == null) ? null :
				new WidgetFrameHelper(generator, frame, renderMode);

			// Add the div id and class
			String sideNavId = DEF_IDPREFIX + "-" + instance.getIdWithinRootWidget();
			// The id "widgetti-sidebar-<id>" is also passed as navId to the CSS and JS snippets in
			// getCodeInserters. Both places must build it the same way or the styles and script
			// will not reach this div.
			WidgetHtmlHelper.addDivStart(buf, sideNavId + " wt11", sideNavId);

        	// Add the framework frames
			if (frmHelper != null)
			{
				// Add the default values
				frmHelper.addTopFrame(generator, buf);
				frmHelper.addHeaderFrame(generator, buf, header);
				frmHelper.addSeparatorFrame(generator, buf);
				frmHelper.addContentLeftFrame(generator, buf);

				// Add the start of the content mid frame
				frmHelper.addContentMidStartFrame(generator, buf);
			}

			// Add the sidenav menu container content
			if (renderMode != RenderMode.PRODUCTION && navpoint.length() <= 0)
				renderSideNavDummy(instance, buf);
			else
				renderSideNavWithNavPoints(generator, instance, ud, buf, navpoint, renderMode);

			// Add the framework frames
			if (frmHelper != null)
			{
				// Add the end of the content mid frame
				frmHelper.addContentMidEndFrame(generator, buf);

				frmHelper.addContentRightFrame(generator, buf);
				frmHelper.addBottomFrame(generator, buf);
			}

			// Finish with the container div
			WidgetHtmlHelper.addDivEnd(buf);
		}
		catch(Exception ex)
		{
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}

	/**
	 * Checks the specified nav point and iterates its child to
	 * determine if this will be the currently opened nav point list
	 */
	private boolean isParentOpen(WbdGenerator generator, UimData ud, WbdRenderHelper buf,
			Navpoint navPoint, String pageUrl, XpcSecurity credentials) throws WbdException
	{
		// Derive the current page url
		String navpointId = navPoint.getId();
        String url = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navpointId);
        if (url.equals(pageUrl) && navPoint.hasChildren(true))
			return true;

		// Iterate child navpoints
		for (Navpoint navChilds : navPoint.getChildren())
		{
			// Check if the navpoint is disabled
			if (navChilds.isTemporarilyDisabled())
				continue;

			// Derive the child page url
			String childUrl = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navChilds.getId());
			if (childUrl.equals(pageUrl))
				return true;
		}
		return false;
	}

	private XData getDummyData()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<select>");
		buf.append("	<navpoint>");
		buf.append("		<label>Main Menu 01</label>");
		buf.append("		<navpoint>");
		buf.append("			<label>Sub Menu 01</label>");
		buf.append("		</navpoint>");
		buf.append("		<navpoint>");
		buf.append("			<label>Sub Menu 02</label>");
		buf.append("		</navpoint>");
		buf.append("	</navpoint>");
		buf.append("	<navpoint>");
		buf.append("		<label>Main Menu 02</label>");
		buf.append("		<navpoint>");
		buf.append("			<label>Sub Menu 03</label>");
		buf.append("		</navpoint>");
		buf.append("		<navpoint>");
		buf.append("			<label>Sub Menu 04</label>");
		buf.append("		</navpoint>");
		buf.append("	</navpoint>");
		buf.append("</select>");

		return new XData(buf.toString());
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Side Nav Menu";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		// The navpoint to add the link
		instance.defineProperty(new WbdNavPointProperty("navpoint", null, "Navpoint", ""));

		// The framework that will be applied in this widget
		instance.defineProperty(new WbdStringProperty("frame", null, "Frame", ""));
		instance.defineProperty(new WbdStringProperty("header", null, "Header", ""));

		// Options on setting yes/no values for desired features to be applied in this widget
		instance.defineProperty(new WbdRadioTextProperty("expcoll", null, "Expand/Collapse", "yes:yes,no:no", DEF_EXPCOLL));
		instance.defineProperty(new WbdRadioTextProperty("addLinkOnMainMenu", null, "AddLinkOnMainMenu", "yes:yes,no:no", DEF_ADDLINK));

		// Layout for this widget to be used in CSS
		instance.defineProperty(new WbdStringProperty("layout", null, "Layout", ""));

		// Option to use page data on links, and if yes, the section to retrieve
		instance.defineProperty(new WbdRadioTextProperty("usePageDataOnLinks", null, "UsePageDateForLinks", "yes:yes,no:no", DEF_PAGEDATA));
		instance.defineProperty(new WbdStringProperty("pageDataSection", null, "PageDataSection", DEF_DATASEC));

        // In production, the selected navpoint that will determine the currently opened navpoint
        instance.defineProperty(new WbdNavPointProperty("selectedNavpoint", null, "SelectedNavpoint", ""));
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh) throws WbdException
	{
		renderWidget(generator, instance, ud, rh, RenderMode.DESIGN);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper rh) throws WbdException
	{
		renderWidget(generator, instance, ud, rh, RenderMode.PREVIEW);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud,
			WbdRenderHelper rh) throws WbdException
	{
		renderWidget(generator, instance, ud, rh, RenderMode.PRODUCTION);
	}

	private String getPageDataLinks(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException
	{
		StringBuffer bufNavLinks = new StringBuffer();
		try
		{
			// Retrieve the properties of the widget
			String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navpoint"), "");
			// Falls back to the menu root resolved from the session navpoint, as rendering does,
			// so both read the same page data.
			if (navpoint.length() == 0)
				navpoint = getSessionRootId(generator, ud);

			if (navpoint.length() > 0)
			{
				// Retrieve the data section to be used on this widget
				String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), DEF_DATASEC);
				XData pageData = null;

				// Build the xpc to retrieve required pageData
				Xpc xpc = ud.getXpc();
				xpc.start("norbelio.wbd.getPagedata", "select");
				xpc.attrib("pageDataNavPoint", navpoint);
				xpc.attrib("pageDataSection", pageDataSection);
				pageData = xpc.run();
				if (pageData.getRootElement().getNodeName().equals("notfound"))
				{
					// Fall back to the current navpoint, as rendering does
					xpc = ud.getXpc();
					xpc.start("norbelio.wbd.getPagedata", "select");
					xpc.attrib("pageDataNavPoint", WbdSession.getNavpointId(ud.getCredentials()));
					xpc.attrib("pageDataSection", pageDataSection);
					pageData = xpc.run();
				}

				// Iterate the pageData nodes
				XNodes navItems = pageData.getNodes("/*/navpoint");
				// Only new-window entries (newWindow "yes" or empty) go into the map. The result
				// looks like {'id1': {url:'...', prop:'...'},'id2': {...}}, or "" when there is no
				// such entry.
				while(navItems.next())
				{
					if (WidgetHelper.getDefaultIfEmpty(navItems.getText("newWindow"), "yes").equals("yes"))
					{
						if (bufNavLinks.length() > 0)
							bufNavLinks.append(",");
						else
							bufNavLinks.append("{");
						bufNavLinks.append("'" + navItems.getText("id") + "': " +
							"{url:'" + navItems.getText("externalLink") + navItems.getText("linkParam") + 
							"', prop:'" + createWindowProperties(navItems.getText("showStatus"),
							navItems.getText("showMenu"), navItems.getText("winHeight"), navItems.getText("winWidth")) + "'}");
					}
				}
				if (bufNavLinks.length() > 0)
					bufNavLinks.append("}");
			}
		}
		catch(Exception ex)
		{
			throw new WbdException("Error encountered on getting page data links: (" + ex.toString() + ")");
		}
		return bufNavLinks.toString();
	}

	private String getSessionRootId(WbdGenerator generator, UimData ud) throws Exception
	{
		String currNavId = WidgetHelper.getDefaultIfEmpty(WbdSession.getNavpointId(ud.getCredentials()), "");
		Navpoint currPoint = generator.getProject().findNavPoint(currNavId, true);
		return currPoint == null ? "" : menuRoot(currPoint).getId();
	}

	/** Use the grandparent of the current point, falling back to the nearest available ancestor */
	private static Navpoint menuRoot(Navpoint currPoint)
	{
		Navpoint root = currPoint.getParent();
		if (root != null)
		{
			currPoint = root;
			root = currPoint.getParent();
		}
		if (root == null)
			root = currPoint;
		return root;
	}

	/**
	 * Returns "" when status and menu are shown and no size is given, leaving the window to
	 * browser defaults. For example, showStatus "no" with the rest empty gives
	 * "height=480,width=640,menubar=yes,scrollbars=yes,status=no,resizable=yes".
	 */
	private String createWindowProperties(String showStatus, String showMenu, String winHeight, String winWidth)
	{
		boolean isShowStatus = WidgetHelper.getDefaultIfEmpty(showStatus, "yes").equals("yes");
		boolean isShowMenu = WidgetHelper.getDefaultIfEmpty(showMenu, "yes").equals("yes");
		winHeight = WidgetHelper.getDefaultIfEmpty(winHeight, "");
		winWidth = WidgetHelper.getDefaultIfEmpty(winWidth, "");

		// Build the properties
		if (!isShowStatus || !isShowMenu || winHeight.length() > 0 || winWidth.length() > 0)
		{
			return "height=" + WidgetHelper.getDefaultIfEmpty(winHeight, "480") + ","
				+ "width=" + WidgetHelper.getDefaultIfEmpty(winWidth, "640") + ","
				+ "menubar=" + (isShowMenu ? "yes" : "no") + ",scrollbars=yes,"
				+ "status=" + (isShowStatus ? "yes" : "no") + ",resizable=yes";
		}

		return "";
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		// Get the widget properties
		String expcoll = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "expcoll"), DEF_EXPCOLL);
		String layout = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "layout"), DEF_LAYOUT);

		// Add CSS only when the layout snippet exists
		String snippet = WidgetHelper.getCSSFormatFileName(layout);
		// CSS is only inserted when a snippet exists for the chosen layout, so an unknown layout
		// leaves the menu unstyled instead of failing.
		if (Snippet.snippetExists(generator, instance, snippet))
		{
			// Add the CSS
			SnippetParam[] cssParams = new SnippetParam[] {
				new SnippetParam("navId", DEF_IDPREFIX + "-" +
					instance.getIdWithinRootWidget()), new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true) };
			codeInserterList.add(new StylesheetCodeInserter(generator, instance, snippet, cssParams));
		}

		// Add javascript only when collapsibility has been enabled
		if (!expcoll.equals("no"))
		{
			// Add the JS
			SnippetParam[] jsParams = new SnippetParam[] {
				new SnippetParam("navId", DEF_IDPREFIX + "-" + instance.getIdWithinRootWidget()) };
			codeInserterList.add(new JavascriptCodeInserter(generator, instance,
				WidgetHelper.getJavaScriptFormatFileName(DEF_DATASEC), jsParams));
		}

		// Add javascript only if page data is used on links
		String usePageDataOnLinks = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "usePageDataOnLinks"), DEF_PAGEDATA);
		if (!usePageDataOnLinks.equals("no"))
		{
			// Derive the js params
			SnippetParam[] paramLinks = new SnippetParam[] { new SnippetParam("hsNavLinks",
				getPageDataLinks(generator, instance, ud), true) };
			// This script receives the map from getPageDataLinks and provides navigateNavLink for
			// the new-window links.
			codeInserterList.add(new JavascriptCodeInserter(generator, instance,
				WidgetHelper.getJavaScriptFormatFileName(DEF_DATASEC + "Link"), paramLinks));
		}

		// Identify the framework to be used on this widget
		String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "frame"), "");
		if (frame.length() > 0)
		{
			// Retrieve the framework for this widget if there is any
			WbdLibrary project = generator.getProject();
			WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frame));
			// Returning here skips only the frame's inserters, because this widget's own inserters
			// have already been added.
			if (frameWidget == null)
				return;

			// Ensure that this framework is controlled by the framework widget controller
			WbdWidgetController controller = frameWidget.getController();
			// The frame's CSS and JS are only collected when its controller is a FrameWidget.
			if (controller != null && controller instanceof FrameWidget)
			{
				// Collect the css classes and javascript snippets of the framework
				controller.getCodeInserters(generator, frameWidget, ud, codeInserterList);
			}
		}
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return ICON_IMAGE;
	}

	/**
	 * Sample page data showing the expected shape: id, optional externalLink, newWindow, window
	 * options and linkParam per navpoint.
	 */
	@Override
	public XData getInitialPageData(WbdWidget instance)
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<pageData>");
		xml.append("	<navpoint>");
		xml.append("		<id>macNavLinks-macNavLinks.27</id>");
		xml.append("		<default>productFinderImages.tonerFinderRhinotek</default>");
		xml.append("		<externalLink>http://www.configurator-partner.example/configurator/store/searchIndex.aspx</externalLink>");
		xml.append("		<newWindow>yes</newWindow>");
		xml.append("		<showStatus>no</showStatus>");
		xml.append("		<showMenu>no</showMenu>");
		xml.append("		<winHeight>480</winHeight>");
		xml.append("		<winWidth>640</winWidth>");
		xml.append("	</navpoint>");
		xml.append("	<navpoint>");
		xml.append("		<id>macNavLinks-macNavLinks.161</id>");
		xml.append("		<linkParam>#paymentType</linkParam>");
		xml.append("	</navpoint>");
		xml.append("</pageData>");

		return new XData(xml);
	}

	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud)
	{
		return true;
	}
}
