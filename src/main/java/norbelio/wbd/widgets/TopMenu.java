/*
 * Renders a horizontal top navigation menu from the enabled children of a project navpoint, and in
 * production also appends hidden drop-down sub menu blocks. renderWidget wraps the main menu table
 * in a styled span and an outer table whose id is DEF_MENUPREFIX plus the instance's id within its
 * root widget. getCodeInserters passes that same id to the JavaScript snippet, so the two must
 * stay in step. Production output uses real navpoint URLs. Design and preview use "#noLink" and
 * leave out sub menus, and they show a placeholder menu when no navpoint is set. The four
 * properties defined in init are read back by these exact names.
 */
package norbelio.wbd.widgets;

import com.dinaa.DinaaException;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.CodeInsertionPosition;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.Navpoint;
import norbelio.wbd.Snippet;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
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

public class TopMenu extends WbdWidgetController
{
	private static final String WIDGET_FILE = "topMenu";
	/**
	 * Built once when the class loads, so it uses whatever webapp prefix WbdCache reports at that
	 * moment.
	 */
	private final static String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/topMenu.png";
	/**
	 * Shared by the outer table id in renderWidget and the defMenuId script parameter, which keeps
	 * the markup and the script pointing at the same element.
	 */
	private final static String DEF_MENUPREFIX = "widgetti-menu";

	/*
	 * Create a dummy menu
	 */
	private String getDummyMenu(String alignment) throws WbdException
	{
		StringBuffer bufMainMenu = new StringBuffer();
		bufMainMenu.append(WidgetHtmlHelper.getTableStart("wt11", "", alignment));
		bufMainMenu.append(WidgetHtmlHelper.getTRStart());

		// Emits eight placeholder items with span ids m1 to m8. A separator cell goes before every
		// item except the first, which gives 7 separators between 8 items.
		for(int i=1; i<=8; i++) {

			if (i != 1) {
				// The separator cell holds a non-breaking space and is marked nowrap, which keeps
				// the cell from being empty.
				bufMainMenu.append(WidgetHtmlHelper.getTDStart("sep", "", "", WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true")));
				bufMainMenu.append(WidgetHtmlHelper.getNoneBreakingSpace());
				bufMainMenu.append(WidgetHtmlHelper.getTDEnd());
			}

			bufMainMenu.append(WidgetHtmlHelper.getTDStart("", "", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center")));
			bufMainMenu.append(WidgetHtmlHelper.getSpanStart("mainMenu", "m"+i));
			bufMainMenu.append(WidgetHtmlHelper.getHLink("#noLink","","Menu Item " + i));
			bufMainMenu.append(WidgetHtmlHelper.getSpanEnd());
			bufMainMenu.append(WidgetHtmlHelper.getTDEnd());
		}

		bufMainMenu.append(WidgetHtmlHelper.getTREnd());
		bufMainMenu.append(WidgetHtmlHelper.getTableEnd());
		return bufMainMenu.toString();
	}

	/*
	 * Count the enabled top level menus.
	 * Returns 0 if none of them has a sub menu.
	 */
	private int getMenuCount(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"),"");

		// mnuCtr counts every enabled top level child, and withSubMnuCtr only decides whether that
		// count is returned. For example, 5 enabled children with none having children returns 0,
		// while the same 5 with one having children returns 5.
		int withSubMnuCtr = 0;
		int mnuCtr = 0;

		//	Count the menus
		if (navpoint.length() > 0)
		{
			WbdLibrary webdesignProject = generator.getProject();
			Navpoint root = webdesignProject.findNavPoint(navpoint,true);

			if (root != null)
			{
				// Disabled children are skipped before either counter is touched, so they affect
				// neither the count nor the sub menu check.
				for(Navpoint navPoints: root.getChildren())
				{
					if (navPoints.isTemporarilyDisabled()) {
						continue;
					}

					if (navPoints.hasChildren(true)) {
						withSubMnuCtr ++;
					}

					mnuCtr ++;
				}
			}
		}

		//	Only report menus if at least one has a sub menu
		if (withSubMnuCtr > 0) return mnuCtr;
		return 0;
	}

	/*
	 * Build the sub menus.
	 * And put them in this format...<DIV class="subMenu" id="s<navpointId>">....xxx..</DIV>
	 */
	private String getSubMenuDetails(WbdGenerator generator,
			WbdWidget instance, UimData ud, WbdWidgetController.RenderMode renderMode) throws WbdException
	{
		StringBuffer bufSubMenu = new StringBuffer();
		String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"),"");

		// Only the exact value "y" turns on the second level; an empty value falls back to "n".
		boolean isTwoLevelSubMenu = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "twoLevelSubMenu"),"n").equals("y");
		String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "subMenuFrame"),"");

		WbdLibrary project = generator.getProject();
		// The frame widget is looked up even when the frame name is empty. The helper is built
		// only when a name is set and a widget is found; otherwise it stays null and createSubMenu
		// emits no frame markup.
		WbdWidget frameWidget = project.findWidget(generator,new WidgetId(frame));
		WidgetFrameHelper frmHelper = ( frame.length() > 0 && frameWidget!=null ) ?
				new WidgetFrameHelper(generator,frame,renderMode) : null;

		if (navpoint.length() > 0)
		{
			WbdLibrary webdesignProject = generator.getProject();
			Navpoint root = webdesignProject.findNavPoint(navpoint,true);

			if (root != null)
			{
				for(Navpoint navPoint: root.getChildren())
				{
					if (navPoint.isTemporarilyDisabled()) {
						continue;
					}

					// Only top level items with enabled children get a sub menu block, which
					// matches the menuDrop cells that getMainMenuDetails adds to the same items.
					if (!navPoint.hasChildren(true)) {
						continue;
					}

					// With two levels on, the first level block gets the extra class " subLevel01"
					// so the stylesheet and script can tell the levels apart.
					bufSubMenu.append(createSubMenu(generator, ud, navPoint, frmHelper, isTwoLevelSubMenu? " subLevel01":""));

					if (isTwoLevelSubMenu) {

						// Second level blocks are appended flat, right after their parent's block,
						// rather than nested inside it. Each one is keyed by its own navpoint id.
						for(Navpoint navChilds: navPoint.getChildren())
						{
							if (navChilds.isTemporarilyDisabled()) {
								continue;
							}

							if (!navChilds.hasChildren(true)) {
								continue;
							}

							bufSubMenu.append(createSubMenu(generator, ud, navChilds, frmHelper, " subLevel02"));
						}
					}
				}
			}
		}

		return bufSubMenu.toString();
	}

	/**
	 *	Construct the submenu details.
	 *
	 *	 <div class="subMenu" id="s<navpointId>">
	 * 		<ul>
	 *			<li class="subItem" id="navPointID"><a href="navpoint URL">Navpoint Label</a></li>
	 *		</ul>
	 *	 </div>
	 *
	 * The list is wrapped in a table, and in the frame if one is given.
	 */
	private String createSubMenu(WbdGenerator generator,
			UimData ud, Navpoint navPoint, WidgetFrameHelper frmHelper, String subLevelStyle) throws WbdException
	{
		StringBuffer bufSubMenu = new StringBuffer();

		// The class is "subMenu" plus the level suffix, for example "subMenu subLevel01", and the
		// id is "s" followed by the navpoint id.
		bufSubMenu.append(WidgetHtmlHelper.getDivStart("subMenu" + subLevelStyle, "s" + navPoint.getId()));

		// These frame pieces open here and close after the table below, so the two frmHelper
		// blocks must change together.
		if (frmHelper != null)
		{
			bufSubMenu.append(frmHelper.getTopFrame(generator));
			bufSubMenu.append(frmHelper.getHeaderFrame(generator, ""));
			bufSubMenu.append(frmHelper.getSeparatorFrame(generator));
			bufSubMenu.append(frmHelper.getContentLeftFrame(generator));
			bufSubMenu.append(frmHelper.getContentMidStartFrame(generator));
		}

		bufSubMenu.append(WidgetHtmlHelper.getTableStart("wt11"));
		bufSubMenu.append(WidgetHtmlHelper.getTRStart());
		bufSubMenu.append(WidgetHtmlHelper.getTDStart("", "", "", WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true")));

		bufSubMenu.append(WidgetHtmlHelper.getULStart());

		for(Navpoint navChilds: navPoint.getChildren())
		{
			// Children that have their own children are still listed here as plain links; their
			// deeper list is a separate block built by getSubMenuDetails.
			if (navChilds.isTemporarilyDisabled()) {
				continue;
			}

			bufSubMenu.append(WidgetHtmlHelper.getLIStart("subItem", navChilds.getId()));

			// Always uses the real navpoint URL, because sub menus are only built in production
			// mode.
			bufSubMenu.append(WidgetHtmlHelper.getHLink(
					generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navChilds.getId()),
					"",
					navChilds.getLabel()));

			bufSubMenu.append(WidgetHtmlHelper.getLIEnd());
		}

		bufSubMenu.append(WidgetHtmlHelper.getULEnd());

		bufSubMenu.append(WidgetHtmlHelper.getTDEnd());
		bufSubMenu.append(WidgetHtmlHelper.getTREnd());
		bufSubMenu.append(WidgetHtmlHelper.getTableEnd());

		if (frmHelper != null)
		{
			bufSubMenu.append(frmHelper.getContentMidEndFrame(generator));
			bufSubMenu.append(frmHelper.getContentRightFrame(generator));
			bufSubMenu.append(frmHelper.getBottomFrame(generator));
		}

		bufSubMenu.append(WidgetHtmlHelper.getDivEnd());
		return bufSubMenu.toString();
	}

	/**
	 * Builds a one-row table of the enabled top level navpoints. An empty string comes back when
	 * the navpoint is not found in any mode, or when no navpoint is set in production.
	 */
	private String getMainMenuDetails(WbdGenerator generator,
			WbdWidget instance, UimData ud, String alignment, WbdWidgetController.RenderMode renderMode) throws DinaaException
	{
		StringBuffer bufMainMenu = new StringBuffer();
		String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"),"");

		if (navpoint.length() > 0)
		{
			WbdLibrary webdesignProject = generator.getProject();
			Navpoint root = webdesignProject.findNavPoint(navpoint,true);

			if (root != null)
			{
				// Tracks the first enabled item so that separator cells appear only between items,
				// never before the first one.
				boolean frstTool = true;
				bufMainMenu.append(WidgetHtmlHelper.getTableStart("wt11", "", alignment));
				bufMainMenu.append(WidgetHtmlHelper.getTRStart());

				for(Navpoint navPoints: root.getChildren())
				{
					if (navPoints.isTemporarilyDisabled()) continue;

					if (!frstTool) {
						bufMainMenu.append(WidgetHtmlHelper.getTDStart("sep"));
						bufMainMenu.append(WidgetHtmlHelper.getTDEnd());

					} else {
						frstTool = false;
					}

					// Outside production the links are inert, so clicking them in the designer or
					// preview does not navigate away.
					String href = (renderMode == WbdWidgetController.RenderMode.PRODUCTION) ?
							generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navPoints.getId()) : "#noLink";

					bufMainMenu.append(WidgetHtmlHelper.getTDStart("", "", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "left")));
					bufMainMenu.append(WidgetHtmlHelper.getSpanStart("mainMenu", navPoints.getId()));
					bufMainMenu.append(WidgetHtmlHelper.getHLink(href ,"",navPoints.getLabel()));
					bufMainMenu.append(WidgetHtmlHelper.getSpanEnd());
					bufMainMenu.append(WidgetHtmlHelper.getTDEnd());

					// The empty menuDrop cell marks items that have a sub menu. Items without one
					// get no such cell.
					if (navPoints.hasChildren(true)) {
						bufMainMenu.append(WidgetHtmlHelper.getTDStart("menuDrop"));
						bufMainMenu.append(WidgetHtmlHelper.getTDEnd());
					}
				}

				bufMainMenu.append(WidgetHtmlHelper.getTREnd());
				bufMainMenu.append(WidgetHtmlHelper.getTableEnd());
			}

		} else {

			// The placeholder menu is returned only in design and preview when no navpoint is set;
			// in production the result stays empty.
			if (renderMode != WbdWidgetController.RenderMode.PRODUCTION) {
				return getDummyMenu(alignment);
			}
		}

		return bufMainMenu.toString();
	}

	private void renderWidget(WbdGenerator generator,
			WbdWidget instance, UimData ud, WbdRenderHelper buf, WbdWidgetController.RenderMode renderMode) throws WbdException
	{
		try
		{
			// The same width and alignment attributes are used for the outer table, its cell, and
			// the main menu table.
			String alignment = WidgetHtmlHelper.createHtmlAtrbFormat("width", "100%") + " " +
					WidgetHtmlHelper.createHtmlAtrbFormat("align", "center");

			WidgetHtmlHelper.addSpanStart(buf,
					WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "style"),""));

			WidgetHtmlHelper.addTableStart(buf, "caMenu", DEF_MENUPREFIX + instance.getIdWithinRootWidget(), alignment);

			WidgetHtmlHelper.addTRStart(buf);
			WidgetHtmlHelper.addTDStart(buf,"","","",alignment);

			buf.append(getMainMenuDetails(generator,instance,ud,alignment,renderMode));

			WidgetHtmlHelper.addTDEnd(buf);
			WidgetHtmlHelper.addTREnd(buf);
			WidgetHtmlHelper.addTableEnd(buf);

			// Sub menu blocks sit after the outer table but inside the span, so the span's style
			// covers them too.
			if (renderMode == WbdWidgetController.RenderMode.PRODUCTION) {
				buf.append(getSubMenuDetails(generator,instance,ud,renderMode));
			}

			WidgetHtmlHelper.addSpanEnd(buf);

		} catch(Exception ex)	{
			// Any failure, including a WbdException, is rewrapped with its text only, so the
			// caller no longer sees the original exception type.
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Top Menu";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		// The names given here must match the strings passed to getFinalProperty elsewhere.
		// twoLevelSubMenu offers "y" and "n" and defaults to "n".
		instance.defineProperty(new WbdNavPointProperty("navPoint",null,"NavPoint",""));
		instance.defineProperty(new WbdStringProperty("style",null,"Style",""));
		instance.defineProperty(new WbdStringProperty("subMenuFrame",null,"SubMenuFrame",""));
		instance.defineProperty(new WbdRadioTextProperty("twoLevelSubMenu",null,"TwoLevelSubMenu","yes:y,no:n","n"));
	}


	@Override
	public void renderForDesigner(WbdGenerator generator,
			WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		renderWidget(generator,instance,ud,buf,WbdWidgetController.RenderMode.DESIGN);
	}

	@Override
	public void renderForPreview(WbdGenerator generator,
			WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		renderWidget(generator,instance,ud,buf,WbdWidgetController.RenderMode.PREVIEW);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)
			throws WbdException {

		// The UimHelper is passed where renderWidget expects UimData, so production rendering
		// shares the same code as design and preview.
		renderWidget(generator,instance,ud,buf,WbdWidgetController.RenderMode.PRODUCTION);
	}


	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance,
			UimData ud, CodeInserterList codeInserterList) throws WbdException {

		String style = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "style"),"");

		// The stylesheet is added only when a style is set and its CSS file exists at the
		// themeable path. It is given the webapp prefix as a parameter.
		if (style.length() > 0)	{

			String cssSnippet = WidgetHelper.getCSSFormatFileName(style);
			String path = instance.miscellaneousFilePath(generator, Snippet.SnippetLocation.THEMEABLE, cssSnippet);

			if (WidgetHelper.fileExist(path)) {

				SnippetParam[] cssParams = {
						new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true),
				};

				codeInserterList.add(new StylesheetCodeInserter(generator, instance, cssSnippet, cssParams));
			}
		}

		// The script is added only when at least one enabled top level item has a sub menu,
		// because getMenuCount returns 0 otherwise.
		if (getMenuCount(generator,instance) > 0) {

			boolean isTwoLevelSubMenu = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "twoLevelSubMenu"),"n").equals("y");

			SnippetParam[] jsParams = {
					new SnippetParam("defMenuId", DEF_MENUPREFIX + instance.getIdWithinRootWidget(), true)
			};
			// Produces "topMenuSub.js" when two levels are on and "topMenu.js" otherwise, and
			// places it in the page header.
			String jsSnippet = "topMenu" + (isTwoLevelSubMenu? "Sub":"") + ".js";

			codeInserterList.add(new JavascriptCodeInserter(generator, instance, jsSnippet, jsParams, CodeInsertionPosition.HEADER));
		}
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance)
			throws WbdException
	{
		return ICON_IMAGE;
	}
}
