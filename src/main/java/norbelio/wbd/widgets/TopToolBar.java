/*
 * Renders a horizontal toolbar widget whose items are the enabled children of a configured
 * navigation point, and supplies the stylesheet and script it needs. renderWidget fills three
 * snippet parameters: the toolbar cells, built from the navpoint children plus per-item images
 * fetched through an Xpc page-data query; the dropdown panels for items that have children; and
 * the toolbar id. getCodeInserters passes the background images and height to the CSS template,
 * and passes the toolbar id and the combo/menu id pairs from getPopupControls to the script. The
 * "cmb"/"mnu" ids built there must match the ids emitted while rendering. In design mode,
 * placeholder cells replace the navpoint data and no dropdowns are rendered; links resolve to real
 * URLs only in production mode.
 */
package norbelio.wbd.widgets;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import java.util.HashMap;

import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.FrameWidget;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.Navpoint;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetFrameHelper;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;
import norbelio.wbd.WidgetId;

public class TopToolBar extends WbdWidgetController
{
	/**
	 * Holds the default and hover image names that the page-data query returns for one navpoint
	 * id.
	 */
	private class ToolBarImage
	{
		private String defaultImage = "";
		private String hoverImage = "";

		ToolBarImage(String defImg, String hvrImg)
		{
			this.defaultImage = defImg;
			this.hoverImage = hvrImg;
		}

		public String getDefaultImage()
		{
			return defaultImage;
		}

		public String getHoverImage()
		{
			return hoverImage;
		}
	}

	/**
	 * Base name shared by the toolbox icon and the HTML, CSS and JavaScript template file names.
	 */
	private static final String WIDGET_FILE = "topToolBar";

	private static final String ICON_IMAGE =
		WbdCache.getWebappPrefix() + "/mall/widgetti/icons/" + WIDGET_FILE + ".png";

    private static final String DEF_CMBOPEN =
        WbdCache.getWebappPrefix() + "/mall/widgetti/images/shared/cmb-opn-8x33.png";
    private static final String DEF_CMBBTN =
        WbdCache.getWebappPrefix() + "/mall/widgetti/images/shared/cmb-btn-40x33.png";

	/**
	 * Joined with the instance id to form the toolbar id given to both the HTML snippet and the
	 * script, which keeps markup and script tied to the same element.
	 */
	private static final String DEF_IDPREFIX = "widgetti-toolbar";
	private static final String DEF_DATASEC = "TopToolBar";
	/**
	 * Height used when the toolBarHeight property is empty, before getPxFormat formats it for the
	 * stylesheet.
	 */
	private static final String DEF_HEIGHT = "72";

	/**
	 * Builds five placeholder cells for the designer. Item 1 uses the bgHover class to show the
	 * selected look, and each later item is preceded by a bgSep separator cell, giving nine cells
	 * in all.
	 */
	private String getDummyToolBar() throws WbdException
	{
		StringBuffer bufBar = new StringBuffer();
		for (int i = 1; i <= 5; ++i)
		{
			if (i != 1)
			{
				bufBar.append(WidgetHtmlHelper.getTableData("bgSep"));
                bufBar.append(WidgetHtmlHelper.getTDStart("bgDef"));
			}
			else
			{
                bufBar.append(WidgetHtmlHelper.getTDStart("bgHover"));
			}
            bufBar.append(WidgetHtmlHelper.getSpanStart());
            bufBar.append("Toolbar Item " + i);
            bufBar.append(WidgetHtmlHelper.getSpanEnd());
			bufBar.append(WidgetHtmlHelper.getTDEnd());
		}
		return bufBar.toString();
	}

	// Builds the comma-separated list of combo/menu id pairs used by the dropdown script
	private String getPopupControls(WbdGenerator generator, WbdWidget instance)
		throws WbdException
	{
		StringBuffer bufBar = new StringBuffer();
		// An empty or missing navPoint yields an empty string, so the script receives no dropdown
		// pairs.
		String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"), "");
		if (navpoint.length() > 0)
		{
		    WbdLibrary webdesignProject = generator.getProject();
			Navpoint root = webdesignProject.findNavPoint(navpoint, true);
			if (root != null)
			{
				boolean isFirst = true;
				for (Navpoint navPoints : root.getChildren())
				{
					// Same filter as getPopupDetails: only enabled children that have children of
					// their own get a dropdown, so each pair listed here matches a menu div
					// rendered there.
					if (navPoints.isTemporarilyDisabled() || !navPoints.hasChildren(true))
					{
						continue;
					}

					// A comma goes before every entry but the first. For example, ids 7 and 9 give
					// {'cmb': 'cmb7', 'menu': 'mnu7'},{'cmb': 'cmb9', 'menu': 'mnu9'}.
					if (!isFirst)
					{
						bufBar.append(",");
					}
					else
					{
						isFirst = false;
					}

					bufBar.append("{" +
									"'cmb': 'cmb" + navPoints.getId() + "', " +
									"'menu': 'mnu" + navPoints.getId() + "'" +
								  "}");
				}
			}
		}
		return bufBar.toString();
	}

	/**
	 * Emits one div with class dropDown and id "mnu"+id for each enabled child that has children,
	 * listing its enabled grandchildren as links. Returns an empty string when navPoint is unset
	 * or not found.
	 */
	private String getPopupDetails(WbdGenerator generator, WbdWidget instance, UimData ud, RenderMode renderMode)
		throws WbdException
	{
		StringBuffer bufBar = new StringBuffer();
		String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"), "");
		if (navpoint.length() > 0)
		{
			// The frame decoration is used only when popupFrame names a widget the project can
			// find; otherwise the menu table is emitted bare.
			String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "popupFrame"), "");
		    WbdLibrary project = generator.getProject();
			WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frame));
			WidgetFrameHelper frmHelper = (frame.length() > 0 && frameWidget != null) ?
					new WidgetFrameHelper(generator, frame, renderMode) : null;
			WbdLibrary webdesignProject = generator.getProject();
			Navpoint root = webdesignProject.findNavPoint(navpoint, true);
			if (root != null)
			{
				for (Navpoint navPoints : root.getChildren())
				{
					if (navPoints.isTemporarilyDisabled() || !navPoints.hasChildren(true))
					{
						continue;
					}

		            bufBar.append(WidgetHtmlHelper.getDivStart("dropDown", "mnu" + navPoints.getId()));

		            // Frame pieces open before the table and close after it in mirrored order, so
		            // both blocks must use the same frmHelper check or the markup ends up
		            // unbalanced.
		            if (frmHelper != null)
		            {
			            bufBar.append(frmHelper.getTopFrame(generator));
			            bufBar.append(frmHelper.getHeaderFrame(generator, ""));
			            bufBar.append(frmHelper.getSeparatorFrame(generator));
			            bufBar.append(frmHelper.getContentLeftFrame(generator));
			            bufBar.append(frmHelper.getContentMidStartFrame(generator));
		            }

		            bufBar.append(WidgetHtmlHelper.getTableStart("wt12"));
		            bufBar.append(WidgetHtmlHelper.getTRStart());
		            bufBar.append(WidgetHtmlHelper.getTDStart());
		            bufBar.append(WidgetHtmlHelper.getULStart());

		            for (Navpoint navChilds : navPoints.getChildren())
		    		{
						if (navChilds.isTemporarilyDisabled())
						{
							continue;
						}

		    			bufBar.append(WidgetHtmlHelper.getLIStart());
						// Outside production the links point to "#"; in production the generator
						// builds the navpoint URL with JSP code that appends automatic parameters.
						String href = (renderMode == RenderMode.PRODUCTION) ?
								generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navChilds.getId()) : "#";
						bufBar.append(WidgetHtmlHelper.getHLink(href, "", navChilds.getLabel()));
						bufBar.append(WidgetHtmlHelper.getLIEnd());
		    		}

		            bufBar.append(WidgetHtmlHelper.getULEnd());
		            bufBar.append(WidgetHtmlHelper.getTDEnd());
		            bufBar.append(WidgetHtmlHelper.getTREnd());
		            bufBar.append(WidgetHtmlHelper.getTableEnd());

		            if (frmHelper != null)
		            {
			            bufBar.append(frmHelper.getContentMidEndFrame(generator));
			            bufBar.append(frmHelper.getContentRightFrame(generator));
			            bufBar.append(frmHelper.getBottomFrame(generator));
		            }

					bufBar.append(WidgetHtmlHelper.getDivEnd());
				}
			}
		}
		return bufBar.toString();
	}

	/**
	 * Builds one cell per enabled child of navPoint, with a bgSep cell between neighbours.
	 * Children without children of their own become image or text links. Children with children
	 * become combo controls whose span id "cmb"+id the script pairs with the "mnu"+id menu.
	 */
	private String getToolBarDetails(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, RenderMode renderMode)
		throws DinaaException
	{
		StringBuffer bufBar = new StringBuffer();
		String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"), "");
		if (navpoint.length() > 0)
		{
		    String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), DEF_DATASEC);
		    String selected = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "selected"), "");

		    WbdLibrary webdesignProject = generator.getProject();
			Navpoint root = webdesignProject.findNavPoint(navpoint, true);
			if (root != null)
			{
				// Queries page data for this navpoint and section. Each returned navpoint node
				// supplies an id plus default and hover image names, collected into the map so
				// cells can look up images by navpoint id. A repeated id keeps the images of the
				// last node read.
				Xpc xpc = ud.getXpc();
				xpc.start("norbelio.wbd.getPagedata", "select");
				xpc.attrib("pageDataNavPoint", navpoint);
				xpc.attrib("pageDataSection", pageDataSection);
				XData pageData = xpc.run();

				HashMap<String, ToolBarImage> hmNavPoints = new HashMap<String, ToolBarImage>();
				XNodes navItems = pageData.getNodes("/*/navpoint");
				while (navItems.next())
				{
					hmNavPoints.put(navItems.getText("id"), new ToolBarImage(navItems.getText("default"), navItems.getText("hover")));
				}

				boolean frstTool = true;
				boolean withSubNav = false;
				boolean isSelected = false;
				for (Navpoint navPoints : root.getChildren())
				{
					if (navPoints.isTemporarilyDisabled())
					{
						continue;
					}

					// withSubNav and isSelected are reassigned for every child, so values from the
					// previous item never carry over.
					withSubNav = navPoints.hasChildren(true);
					if (!frstTool)
					{
						bufBar.append(WidgetHtmlHelper.getTableData("bgSep"));
					}
					else
					{
						frstTool = false;
					}

					// Selection is an exact, case-sensitive match of the selected property against
					// the navpoint id; at most one child's look changes.
					isSelected = selected.equals(navPoints.getId());
					if (!withSubNav)
					{
						bufBar.append(WidgetHtmlHelper.getTDStart(
								(isSelected) ? "bgHover" : "bgDef",
								"",
								"",
				                WidgetHtmlHelper.createHtmlAtrbFormat("name", "tool") + " " +
				                WidgetHtmlHelper.createHtmlAtrbFormat("align", "center")
				                ));
						bufBar.append(WidgetHtmlHelper.getSpanStart());
						// Three cases. With images, a link holds both the default and hover
						// images, with only one visible (hover when selected). Without images and
						// not selected, a text link. Without images and selected, the bare label
						// with no link.
						ToolBarImage barImage = hmNavPoints.get(navPoints.getId());
						if (barImage != null)
						{
							String href = (renderMode == RenderMode.PRODUCTION) ?
									generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navPoints.getId()) : "#";

				        	bufBar.append(WidgetHtmlHelper.getHLinkStart(href));
				        	bufBar.append(WidgetHtmlHelper.getImage(WidgetHelper.getCropImageUrl(generator, barImage.getDefaultImage()), "", "default",
				        			(isSelected) ? WidgetHtmlHelper.createHtmlStyleFormat("display", "none") : ""));
				        	bufBar.append(WidgetHtmlHelper.getImage(WidgetHelper.getCropImageUrl(generator, barImage.getHoverImage()), "", "hover",
				        			(isSelected) ? "" : WidgetHtmlHelper.createHtmlStyleFormat("display", "none")));
							bufBar.append(WidgetHtmlHelper.getHLinkEnd());
						}
						else if (!isSelected)
						{
							String href = (renderMode == RenderMode.PRODUCTION) ?
									generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navPoints.getId()) : "#";

							bufBar.append(WidgetHtmlHelper.getHLink(href, "",  navPoints.getLabel(), "text"));
						}
						else
						{
							bufBar.append(navPoints.getLabel());
						}
						bufBar.append(WidgetHtmlHelper.getSpanEnd());
					}
					else
					{
						bufBar.append(WidgetHtmlHelper.getTDStart(
								"bgCntrl",
								"",
								"",
				                WidgetHtmlHelper.createHtmlAtrbFormat("name", "tool") + " " +
				                WidgetHtmlHelper.createHtmlAtrbFormat("align", "center")
				                ));
			            // Combo cell: an opening cap image, the HTML-escaped label, and an image
			            // input button. These are wrapped in a span whose id matches the cmb entry
			            // that getPopupControls lists for the script.
			            bufBar.append(WidgetHtmlHelper.getSpanStart("", "cmb" + navPoints.getId()));

			            bufBar.append(WidgetHtmlHelper.getTableStart("wt12 wcGray1"));
			            bufBar.append(WidgetHtmlHelper.getTRStart());

			            bufBar.append(WidgetHtmlHelper.getTDStart());
			            bufBar.append(WidgetHtmlHelper.getImage(DEF_CMBOPEN));
			            bufBar.append(WidgetHtmlHelper.getTDEnd());

			            bufBar.append(WidgetHtmlHelper.getTDStart(
			            		"cmbBg",
								"",
								"",
				                WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true")
				                ));
			            bufBar.append(XData.htmlString(navPoints.getLabel()));
			            bufBar.append(WidgetHtmlHelper.getTDEnd());

			            bufBar.append(WidgetHtmlHelper.getTDStart());
						bufBar.append(WidgetHtmlHelper.getFormInputStart("image", WidgetHtmlHelper.createHtmlAtrbFormat ("src", DEF_CMBBTN)));
			            bufBar.append(WidgetHtmlHelper.getTDEnd());

			            bufBar.append(WidgetHtmlHelper.getTREnd());
						bufBar.append(WidgetHtmlHelper.getTableEnd());

						bufBar.append(WidgetHtmlHelper.getSpanEnd());
					}
					bufBar.append(WidgetHtmlHelper.getTDEnd());
				}
			}
		}
		return bufBar.toString();
	}

	/**
	 * Design mode uses the placeholder cells and an empty dropdown; the other modes build both
	 * from project data. Any exception, including a failed page-data query, is rethrown as a
	 * WbdException carrying only its text.
	 */
	private void renderWidget(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, RenderMode renderMode)
		throws WbdException
	{
		try
		{
			SnippetParam[] params = new SnippetParam[3];
			// Same id formula as the script parameter in getCodeInserters; changing one without
			// the other breaks the link between markup and script.
			params[0] = new SnippetParam("toolbarid", DEF_IDPREFIX + "-" + instance.getIdWithinRootWidget(), true);
			params[1] = new SnippetParam("toolBar", (renderMode == RenderMode.DESIGN) ?
			        getDummyToolBar() : getToolBarDetails(generator, instance, ud, buf, renderMode), true);
			params[2] = new SnippetParam("dropDown", (renderMode == RenderMode.DESIGN) ?
	                "" : getPopupDetails(generator, instance, ud, renderMode), true);

            buf.renderSnippet(generator, instance, WidgetHelper.getHTMLFormatFileName(WIDGET_FILE), params);
		}
		catch (Exception ex)
		{
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Top Tool Bar";
	}

    /**
     * The toolbar reports no fixed size, leaving layout to the page and the stylesheet height.
     */
    @Override
    public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
    {
        return WbdSizeInfo.unknownSizeInfo();
    }

	/**
	 * Declares the configurable properties. The defaults for toolBarHeight and pageDataSection
	 * match the fallbacks the render and code-inserter methods apply when a value is empty.
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		instance.defineProperty(new WbdStringProperty("cropImageSeperator", null, "CropImageSeperator", ""));
		instance.defineProperty(new WbdStringProperty("cropImageDefaultBg", null, "CropImageDefaultBg", ""));
		instance.defineProperty(new WbdStringProperty("cropImageHoverBg", null, "CropImageHoverBg", ""));
		instance.defineProperty(new WbdStringProperty("toolBarHeight", null, "ToolBarHeight", DEF_HEIGHT));

		instance.defineProperty(new WbdStringProperty("popupFrame", 	null , "PopupFrame", ""));
		instance.defineProperty(new WbdStringProperty("pageDataSection", 	null , "pageDataSection", DEF_DATASEC));
		instance.defineProperty(new WbdNavPointProperty("navPoint", 	null , "NavPoint", ""));
		instance.defineProperty(new WbdNavPointProperty("selected", 	null , "Selected", ""));
	}

	/**
	 * Designer rendering shows placeholder items only, so no page-data query is run.
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud,  WbdRenderHelper buf)
		throws WbdException
	{
		renderWidget(generator, instance, ud, buf, RenderMode.DESIGN);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud,  WbdRenderHelper buf)
		throws WbdException
	{
		// Preview builds real items from project data but keeps "#" links.
		renderWidget(generator, instance, ud, buf, RenderMode.PREVIEW);
	}

	/**
	 * Production rendering. The UimHelper is passed where UimData is expected, and only this mode
	 * produces real navpoint URLs.
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud,  WbdRenderHelper buf)
		throws WbdException
	{
		renderWidget(generator, instance, ud, buf, RenderMode.PRODUCTION);
	}

	/**
	 * Adds the stylesheet and script for this toolbar. When popupFrame names a found widget whose
	 * controller is a FrameWidget, it also adds that frame's own inserters so the frame styling
	 * used by the dropdown panels is present.
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance,
				UimData ud, CodeInserterList codeInserterList) throws WbdException
	{
        String cropImageSeperator = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "cropImageSeperator"), "");
        String cropImageDefaultBg = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "cropImageDefaultBg"), "");
        String cropImageHoverBg = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "cropImageHoverBg"), "");
        // An empty height falls back to DEF_HEIGHT, then getPxFormat formats it for CSS.
        String toolBarHeight = WidgetHtmlHelper.getPxFormat(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "toolBarHeight"), DEF_HEIGHT));

        SnippetParam[] cssParams = new SnippetParam[5];
		// Each crop-image property becomes a URL for the matching bgSep, bgDef or bgHover class
		// used by the rendered cells.
		cssParams[0] = new SnippetParam("bgSep", WidgetHelper.getCropImageUrl(generator, cropImageSeperator));
		cssParams[1] = new SnippetParam("bgDef", WidgetHelper.getCropImageUrl(generator, cropImageDefaultBg));
		cssParams[2] = new SnippetParam("bgHover", WidgetHelper.getCropImageUrl(generator, cropImageHoverBg));
		cssParams[3] = new SnippetParam("height", toolBarHeight);
		cssParams[4] = new SnippetParam("webapp", WbdCache.getWebappPrefix(), true);

		SnippetParam[] jsParams = new SnippetParam[2];
		jsParams[0] = new SnippetParam("toolbarid", DEF_IDPREFIX + "-" + instance.getIdWithinRootWidget(), true);
		// The dropdown list is computed regardless of render mode, so in the designer it can name
		// menus that were not rendered.
		jsParams[1] = new SnippetParam("dropDownMenu", getPopupControls(generator, instance), true);

		CodeInserter[] arr = {
				new StylesheetCodeInserter(generator, instance,
								WidgetHelper.getCSSFormatFileName(WIDGET_FILE), cssParams),
				new JavascriptCodeInserter(generator, instance,
								WidgetHelper.getJavaScriptFormatFileName(WIDGET_FILE), jsParams)
		};
		codeInserterList.add(arr);

        // The frame lookup repeats the check in getPopupDetails, so frame code is inserted only
        // when the dropdown markup actually uses the frame.
        String popupFrame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "popupFrame"), "");
        if (popupFrame.length() > 0)
        {
            WbdLibrary project = generator.getProject();
        	WbdWidget frameWidget = project.findWidget(generator, new WidgetId(popupFrame));
        	if (frameWidget != null)
        	{
        		WbdWidgetController controller =  frameWidget.getController();
        		if (controller != null && controller instanceof FrameWidget)
        		{
        			controller.getCodeInserters(generator, frameWidget, ud, codeInserterList);
        		}
        	}
        }
	}

    /**
     * Returns the icon path fixed when the class loads, built from the webapp prefix and
     * WIDGET_FILE.
     */
    @Override
    public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
    {
        return ICON_IMAGE;
    }

	/**
	 * Reports the widget as static for every instance and request.
	 */
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}

}
