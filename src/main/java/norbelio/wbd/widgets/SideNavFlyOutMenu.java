/*
 * Renders a side navigation menu whose entries are the enabled children of a configured navpoint;
 * each entry that has children of its own also gets a separate fly-out block listing those
 * children. The three render entry points all call renderWidget, which reads the properties,
 * builds an optional frame helper and then picks real navpoints or four placeholder entries.
 * getCodeInserters adds a layout stylesheet, the widget script and the frame widget's inserters.
 * The script receives a list of id pairs built by getFlyOutControls, and these must match the
 * "mnu" link ids and "flyOut" block ids written during rendering.
 */
package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.util.HashMap;
import java.util.Iterator;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.FrameWidget;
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
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetFrameHelper;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;
import norbelio.wbd.WidgetId;

public class SideNavFlyOutMenu extends WbdWidgetController {
    /**
     * Script file added for every instance by getCodeInserters, with the fly-out id pairs as its
     * parameter.
     */
    private static final String WIDGET_JS = "sideNavFlyOutMenu.js";
    /**
     * The icon path is built once, at class initialisation, from the webapp prefix in WbdCache.
     */
    private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/sideNavFlyOutMenu.png";
    /**
     * getCodeInserters joins this prefix and the instance id with "-" for the stylesheet's navId,
     * giving the same string renderWidget passes to addDivStart.
     */
    private static final String DEF_IDPREFIX = "widgetti-flyout";
    /**
     * Used as the layout name when the layout property is empty, and from it the stylesheet
     * template name is derived.
     */
    private static final String DEF_LAYOUT = "sideNavFlyOutMenu01";

    /**
     * Used in design and preview when no navpoint is set: it renders the four placeholder entries
     * from getDummyData as "#" links, framed like the real menu, and it produces no fly-outs. Any
     * failure is rethrown as a WbdException carrying the cause's text.
     */
    private void renderSideNavDummy(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper buf, String header,
            WidgetFrameHelper frmHelper) throws WbdException {
        try {
            XData data = getDummyData();
            XNodes navPoints = data.getNodes("/*/navpoint");

            // The opening frame pieces go top, header, separator, content-left and
            // content-mid-start, and the closing pieces later must follow in matching order:
            // mid-end, right, bottom.
            if (frmHelper != null) {
                frmHelper.addTopFrame(generator, buf);
                frmHelper.addHeaderFrame(generator, buf, header);
                frmHelper.addSeparatorFrame(generator, buf);
                frmHelper.addContentLeftFrame(generator, buf);
                frmHelper.addContentMidStartFrame(generator, buf);
            }

            while (navPoints.next()) {
                WidgetHtmlHelper.addDivStart(buf, "nav-list");
                WidgetHtmlHelper.addHeaderStart(buf, 2);

                WidgetHtmlHelper.addSpanStart(buf);

                WidgetHtmlHelper.addHLink(buf, "#", "", navPoints.getText("label"));

                WidgetHtmlHelper.addSpanEnd(buf);

                WidgetHtmlHelper.addHeaderEnd(buf, 2);
                WidgetHtmlHelper.addDivEnd(buf);
            }

            if (frmHelper != null) {
                frmHelper.addContentMidEndFrame(generator, buf);
                frmHelper.addContentRightFrame(generator, buf);
                frmHelper.addBottomFrame(generator, buf);
            }
        } catch (Exception ex) {
            throw new WbdException("Error encountered on rendering designer widget: (" + ex.toString() + ")");
        }
    }

    /**
     * Renders nothing between the frame pieces when navpoint is empty. The frame's closing pieces
     * are still added in that case.
     */
    private void renderSideNavWithNavPoints(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper buf, String header,
            WidgetFrameHelper frmHelper, String navpoint, RenderMode renderMode) throws WbdException {
        // Any exception inside is rethrown as a WbdException carrying the cause's text.
        try {
            Navpoint root = null;

            if (frmHelper != null) {
                frmHelper.addTopFrame(generator, buf);
                frmHelper.addHeaderFrame(generator, buf, header);
                frmHelper.addSeparatorFrame(generator, buf);
                frmHelper.addContentLeftFrame(generator, buf);
                frmHelper.addContentMidStartFrame(generator, buf);
            }

            // An empty navpoint skips all lookups and emits only the closing frame pieces; in
            // production this is the only output for an unset navpoint.
            if (navpoint.length() > 0) {
                WbdLibrary webdesignProject = generator.getProject();
                root = webdesignProject.findNavPoint(navpoint, true);

                // Fly-out HTML is collected here, keyed by child id, and written only after the
                // frame's closing pieces, so the fly-outs sit outside the framed box but still
                // inside the widget's div. HashMap iteration means they are not written in menu
                // order.
                HashMap<String, String> hsFlyoutMenu = new HashMap<String, String>();
                // build the menu item for main menu
                if (root != null) {
                    // If root is null, nothing is written between the frame pieces.
                    boolean withSubMenu = false;
                    for (Navpoint navPoints : root.getChildren()) {
                        if (navPoints.isTemporarilyDisabled()) {
                            continue; // is disabled - move to next item
                        }

                        WidgetHtmlHelper.addDivStart(buf, "nav-list");
                        // This is the same test getFlyOutControls uses, after the same disabled
                        // check, so every span marked nav-fly-def has a matching id pair in the
                        // script parameter.
                        withSubMenu = navPoints.hasChildren(true);

                        WidgetHtmlHelper.addHeaderStart(buf, 2);

                        WidgetHtmlHelper.addSpanStart(buf, (withSubMenu) ? "nav-fly-def" : "");

                        // Only production builds real URLs with JSP parameter code; design and
                        // preview use "#". Those modes also pass a null helper, which this
                        // condition keeps away from the URL builder.
                        String url = (renderMode == RenderMode.PRODUCTION) ? generator.navpointUrlWithJspCodeToAppendAutomaticParameters(uh,
                                navPoints.getId()) : "#";

                        // The "mnu" plus id value is the 'menu' half of the pair getFlyOutControls
                        // emits for this child.
                        WidgetHtmlHelper.addHLink(buf, url, "", navPoints.getLabel(), "", WidgetHtmlHelper.createHtmlAtrbFormat("id",
                                "mnu" + navPoints.getId()));

                        WidgetHtmlHelper.addSpanEnd(buf);

                        WidgetHtmlHelper.addHeaderEnd(buf, 2);

                        if (withSubMenu) {
                            // A repeated child id would replace the earlier fly-out, so only the
                            // last one is written.
                            hsFlyoutMenu.put(navPoints.getId(), getFlyOutDetails(generator, instance, uh, navPoints, renderMode));
                        }

                        WidgetHtmlHelper.addDivEnd(buf);
                    }
                }

                if (frmHelper != null) {
                    frmHelper.addContentMidEndFrame(generator, buf);
                    frmHelper.addContentRightFrame(generator, buf);
                    frmHelper.addBottomFrame(generator, buf);
                }

                Iterator<String> hsIterator = hsFlyoutMenu.keySet().iterator();

                while (hsIterator.hasNext()) {
                    buf.append(hsFlyoutMenu.get(hsIterator.next()));
                }
            } else if (frmHelper != null) {
                frmHelper.addContentMidEndFrame(generator, buf);
                frmHelper.addContentRightFrame(generator, buf);
                frmHelper.addBottomFrame(generator, buf);
            }
        } catch (Exception ex) {
            throw new WbdException("Error encountered on rendering designer widget: (" + ex.toString() + ")");
        }
    }

    /**
     * Builds the comma-joined object literals passed to the script, one for each enabled child
     * that has children. For example, children A (with children), B (without) and C (with) give
     * "{'menu': 'mnuA', 'flyout': 'flyOutA'},{'menu': 'mnuC', 'flyout': 'flyOutC'}". The result is
     * empty when navpoint is unset, not found or has no such child.
     */
    private String getFlyOutControls(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException {
        StringBuffer bufBar = new StringBuffer();
        String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navpoint"), "");

        if (navpoint.length() > 0) {
            WbdLibrary webdesignProject = generator.getProject();
            Navpoint root = webdesignProject.findNavPoint(navpoint, true);

            if (root != null) {
                boolean isFirst = true;

                for (Navpoint navPoints : root.getChildren()) {
                    if (navPoints.isTemporarilyDisabled()) {
                        continue; // is disabled - move to next item
                    }
                    if (navPoints.hasChildren(true) == false) {
                        continue;
                    }
                    // isFirst puts a comma before each pair except the first, so there is no
                    // leading or trailing comma.
                    if (!isFirst) {
                        bufBar.append(",");
                    } else {
                        isFirst = false;
                    }
                    bufBar.append("{'menu': 'mnu" + navPoints.getId() + "', 'flyout': 'flyOut" + navPoints.getId() + "'}");
                }
            }
        }
        return bufBar.toString();
    }

    /**
     * Returns one child's fly-out as a string rather than writing to buf, so the caller can hold
     * it until the main frame is closed. The block starts with the "flyOut" plus id value named in
     * getFlyOutControls and holds a one-cell table with a list of the child's enabled children as
     * links. It is framed by the flyOutFrame property's widget, not the main frame.
     */
    private String getFlyOutDetails(WbdGenerator generator, WbdWidget instance, UimData ud, Navpoint navPoints, RenderMode renderMode)
            throws WbdException {
        StringBuffer bufBar = new StringBuffer();

        String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "flyOutFrame"), "");
        WbdLibrary project = generator.getProject();
        WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frame));
        // A frame helper is made only when the property is non-empty and names a widget the
        // project finds; otherwise the table is written unframed.
        WidgetFrameHelper frmHelper = (((frame.length() > 0) && (frameWidget != null)) ? new WidgetFrameHelper(generator, frame, renderMode)
                : null);

        bufBar.append(WidgetHtmlHelper.getDivStart("flyOut", "flyOut" + navPoints.getId()));

        if (frmHelper != null) {
            bufBar.append(frmHelper.getTopFrame(generator));
            bufBar.append(frmHelper.getHeaderFrame(generator, ""));
            bufBar.append(frmHelper.getSeparatorFrame(generator));
            bufBar.append(frmHelper.getContentLeftFrame(generator));
            bufBar.append(frmHelper.getContentMidStartFrame(generator));
        }

        // add table
        bufBar.append(WidgetHtmlHelper.getTableStart("wt12"));
        // add tags
        bufBar.append(WidgetHtmlHelper.getTRStart());
        bufBar.append(WidgetHtmlHelper.getTDStart());

        // add main elements
        bufBar.append(WidgetHtmlHelper.getULStart());

        // Only one level below the menu entry is listed, so deeper navpoints never appear in the
        // fly-out.
        for (Navpoint navChilds : navPoints.getChildren()) {
            if (navChilds.isTemporarilyDisabled()) {
                continue; // is disabled - move to next item
            }

            bufBar.append(WidgetHtmlHelper.getLIStart());

            String navpointId = navChilds.getId();

            // As in the main menu, only production builds real URLs, which keeps the null UimData
            // of design and preview away from the URL builder.
            String url = (renderMode == RenderMode.PRODUCTION) ? generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navpointId)
                    : "#";
            bufBar.append(WidgetHtmlHelper.getHLink(url, "", navChilds.getLabel()));
            // add end
            bufBar.append(WidgetHtmlHelper.getLIEnd());
        }

        // add main elements end
        bufBar.append(WidgetHtmlHelper.getULEnd());
        // add tags
        bufBar.append(WidgetHtmlHelper.getTDEnd());
        bufBar.append(WidgetHtmlHelper.getTREnd());

        // add table end
        bufBar.append(WidgetHtmlHelper.getTableEnd());

        if (frmHelper != null) {
            bufBar.append(frmHelper.getContentMidEndFrame(generator));
            bufBar.append(frmHelper.getContentRightFrame(generator));
            bufBar.append(frmHelper.getBottomFrame(generator));
        }

        bufBar.append(WidgetHtmlHelper.getDivEnd());
        return bufBar.toString();
    }

    /**
     * Reads the frame, header and navpoint properties, empty when unset, and wraps the whole
     * output in one div built from the instance id. Any failure, including a WbdException from the
     * inner renderers, is wrapped again, so error messages can nest.
     */
    private void renderWidget(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper buf, RenderMode renderMode)
            throws WbdException {
        try {
            String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "frame"), "");
            String header = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "header"), "");
            String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navpoint"), "");
            WbdLibrary project = generator.getProject();
            WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frame));

            // A frame helper is made only for a non-empty frame name that resolves to a project
            // widget; a null helper makes both renderers skip every frame piece.
            WidgetFrameHelper frmHelper = (((frame.length() > 0) && (frameWidget != null)) ? new WidgetFrameHelper(generator, frame,
                    renderMode) : null);

            WidgetHtmlHelper.addDivStart(buf, "widgetti-flyout-" + instance.getIdWithinRootWidget());

            // Production always takes the navpoint path, even with no navpoint set. Design and
            // preview show the placeholder menu only while navpoint is empty.
            if ((renderMode == RenderMode.PRODUCTION) || (navpoint.length() > 0)) {
                renderSideNavWithNavPoints(generator, instance, uh, buf, header, frmHelper, navpoint, renderMode);
            } else {
                renderSideNavDummy(generator, instance, uh, buf, header, frmHelper);
            }

            WidgetHtmlHelper.addDivEnd(buf);
        } catch (Exception ex) {
            throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
        }
    }

    private XData getDummyData() {
        StringBuffer buf = new StringBuffer();

        buf.append("<select>");
        buf.append("\t<navpoint>");
        buf.append("\t\t<label>Main Menu 01</label>");
        buf.append("\t</navpoint>");
        buf.append("\t<navpoint>");
        buf.append("\t\t<label>Main Menu 02</label>");
        buf.append("\t</navpoint>");
        buf.append("\t<navpoint>");
        buf.append("\t\t<label>Main Menu 03</label>");
        buf.append("\t</navpoint>");
        buf.append("\t<navpoint>");
        buf.append("\t\t<label>Main Menu 04</label>");
        buf.append("\t</navpoint>");
        buf.append("</select>");

        return new XData(buf.toString());
    }

    @Override
    public String getLabel(WbdWidget instance) throws WbdException {
        return "Side Nav Fly Out Menu";
    }

    @Override
    public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
        return WbdSizeInfo.unknownSizeInfo();
    }

    @Override
    protected void init(WbdWidget instance) throws WbdException {
        // All five properties default to empty. Layout then falls back to DEF_LAYOUT, and an empty
        // frame, flyOutFrame or header means no frame or an empty heading.
        instance.defineProperty(new WbdNavPointProperty("navpoint", null, "Navpoint", ""));
        instance.defineProperty(new WbdStringProperty("frame", null, "Frame", ""));
        instance.defineProperty(new WbdStringProperty("flyOutFrame", null, "FlyOutFrame", ""));
        instance.defineProperty(new WbdStringProperty("header", null, "Header", ""));
        instance.defineProperty(new WbdStringProperty("layout", null, "Layout", ""));
    }

    @Override
    public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
        // The designer and preview entry points pass a null UimHelper; only renderForJSP passes a
        // real one, which production URLs need.
        renderWidget(generator, instance, null, buf, RenderMode.DESIGN);
    }

    @Override
    public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
        renderWidget(generator, instance, null, buf, RenderMode.PREVIEW);
    }

    @Override
    public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {
        renderWidget(generator, instance, ud, buf, RenderMode.PRODUCTION);
    }

    @Override
    public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
            throws WbdException {
        // The stylesheet gets navId as the prefix plus the instance id, and the script gets the
        // fly-out pairs from getFlyOutControls.
        String layout = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "layout"), DEF_LAYOUT);
        SnippetParam[] cssParams = { new SnippetParam("navId", DEF_IDPREFIX + "-" + instance.getIdWithinRootWidget()) };
        SnippetParam[] jsParams = { new SnippetParam("flyOutMenu", getFlyOutControls(generator, instance, ud), true) };

        String template = WidgetHelper.getCSSFormatFileName(layout);

        // The stylesheet is added only if a snippet exists for the layout's CSS file name, while
        // the script inserter is always added.
        if (Snippet.snippetExists(generator, instance, template)) {
            codeInserterList.add(new StylesheetCodeInserter(generator, instance, template, cssParams));
        }

        codeInserterList.add(new JavascriptCodeInserter(generator, instance, WIDGET_JS, jsParams));

        // If the frame property names a widget whose controller is a FrameWidget, that controller
        // adds its own inserters to the same list, so the frame's styles and scripts come with
        // this menu.
        String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "frame"), "");

        if (frame.length() > 0) {
            WbdLibrary project = generator.getProject();
            WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frame));

            if (frameWidget != null) {
                WbdWidgetController controller = frameWidget.getController();

                if ((controller != null) && (controller instanceof FrameWidget)) {
                    controller.getCodeInserters(generator, frameWidget, ud, codeInserterList);
                }
            }
        }
    }

    @Override
    public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
        return ICON_IMAGE;
    }

    @Override
    public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
        // Reports true for every instance and every UimData.
        return true;
    }
}
