/*
 * Renders a navigation widget that lays out the enabled children of a chosen navpoint as a grid of
 * linked images, opening a fresh table for each row of `column` cells inside an outer div and
 * table. In designer mode it draws placeholder sample images; in preview and JSP modes it runs a
 * page data "select" query keyed by navpoint and section and matches the returned entries to child
 * navpoints by id. In JSP mode the links call displayPricePopup for entries that have tooltip
 * text. getCodeInserters reads the same properties and runs the same query to attach a hover
 * script, a stylesheet and a script holding a literal of new-window links. init defines the
 * properties that every render path reads back through getFinalProperty.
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

public class ImageToolTipList extends WbdWidgetController implements UsesPageData {
    /**
     * Base name for the inserted script and stylesheet; the link script uses this name with "Link"
     * appended.
     */
    private static final String WIDGET_FILE = "imageToolTipList";

    private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/imageList.png";

    /**
     * Placeholders used only by the designer preview; the small one replaces the large one when
     * showImageText is on.
     */
    private static final String DEF_SAMPLE_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/images/navigation/imageList/sample.jpg";
    private static final String DEF_SAMPLESMALL_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/images/navigation/imageList/sampleSmall.jpg";
    /**
     * Joined with the instance id to form the outer div id, and passed under the same form as
     * imageListId to the hover script, so both places must build it identically.
     */
    private static final String DEF_IDPREFIX = "widgetti-imageToolTipList";
    private static final String DEF_DATASEC = "ImageToolTipList";
    /**
     * The render methods fall back to the literal "no" rather than these two constants, while
     * getCodeInserters uses the constants, so changing one side alone makes rendering and code
     * insertion disagree.
     */
    private static final String DEF_IMGHOVER = "no";
    private static final String DEF_IMGTEXT = "no";
    /**
     * Default cells per row; the two spacing defaults are pixel paddings, height feeding
     * padding-top between rows and width feeding padding-left between cells.
     */
    private static final String DEF_COLUMN = "4";
    private static final String DEF_HEIGHT = "4";
    private static final String DEF_WIDTH = "4";

    // ----------------------------------------------------------------------------------------------------
    //	Render methods
    // ----------------------------------------------------------------------------------------------------

    private void renderDummyImageList(WbdGenerator generator, WbdWidget instance, WbdRenderHelper buf) throws WbdException {
        // Builds a placeholder grid with the same number of cells the live list would show,
        // counting enabled children of the configured navpoint.
        String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"), "");

        int limitList = 0;
        if (navpoint.length() > 0) {
            WbdLibrary webdesignProject = generator.getProject();
            Navpoint root = webdesignProject.findNavPoint(navpoint, true);
            if (root != null) {
                Iterator iter = root.getChildren().iterator();
                while (iter.hasNext()) {
                    Navpoint navPoints = (Navpoint) iter.next();
                    if (navPoints.isTemporarilyDisabled())
                        continue;

                    limitList++;
                }
            }
        }
        // Falls back to twelve cells when no navpoint is set, it is not found, or every child is
        // disabled; with the default four columns that gives three full rows.
        if (limitList == 0)
            limitList = 12;

        // Any value other than exactly "no" turns text on, so "yes" and also "No" (the comparison
        // is case-sensitive) both enable it.
        boolean showImageText = !WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "showImageText"), "no").equals("no");
        int column = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "column"), DEF_COLUMN));
        int spacingWidth = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "spacingWidth"), DEF_WIDTH));
        int spacingHeight = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "spacingHeight"), DEF_HEIGHT));

        // colCtr counts cells in the row being built; isFirst stays true until the first row
        // closes, so only later rows receive top padding.
        int colCtr = 0;
        boolean isFirst = true;
        for (int i = 1; i <= limitList; i++) {
            if (colCtr == 0) {
                WidgetHtmlHelper.addTableStart(buf, "wt12 wcGray2", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
                WidgetHtmlHelper.addTRStart(buf);
            }

            // The first cell of a row gets no left padding and cells in the first row get no top
            // padding; e.g. with four columns and spacing 4, cells two to four get left padding
            // and every cell from the fifth on gets top padding.
            WidgetHtmlHelper.addTDStart(buf, "", "", "", "", (colCtr != 0 ? getColSpacing(spacingWidth) : "") + (isFirst ? "" : getRowSpacing(spacingHeight)));

            String tdAttribute = "";
            if (showImageText) {
                // The same attribute string is shared by the image cell, the spacer cell and the
                // text cell of the inner table.
                tdAttribute = WidgetHtmlHelper.createHtmlAtrbFormat("valign", "middle") + " " + WidgetHtmlHelper.createHtmlAtrbFormat("align", "center") + " " + WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true");
                WidgetHtmlHelper.addTableStart(buf, "wt12", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
                WidgetHtmlHelper.addTRStart(buf);
                WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute);
            }
            WidgetHtmlHelper.addHLinkStart(buf, "#noLink");
            WidgetHtmlHelper.addImage(buf, (showImageText ? DEF_SAMPLESMALL_IMAGE : DEF_SAMPLE_IMAGE));
            WidgetHtmlHelper.addHLinkEnd(buf);
            if (showImageText) {
                WidgetHtmlHelper.addTDEnd(buf);
                WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute + " " + WidgetHtmlHelper.createHtmlAtrbFormat("width", "5px"));
                WidgetHtmlHelper.addNoneBreakingSpace(buf);
                WidgetHtmlHelper.addTDEnd(buf);
                WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute);
                // In the designer every cell repeats the same unsuffixed pricePopupLink id, unlike
                // the live list, which appends the navpoint id.
                WidgetHtmlHelper.addDivStart(buf, "", "pricePopupLink");
                WidgetHtmlHelper.addHLinkStart(buf, "#noLink", "pricePopupLink");
                buf.append("Sample Only");
                WidgetHtmlHelper.addHLinkEnd(buf);
                WidgetHtmlHelper.addDivEnd(buf);
                WidgetHtmlHelper.addTDEnd(buf);
                WidgetHtmlHelper.addTREnd(buf);
                WidgetHtmlHelper.addTableEnd(buf);
                // The hidden popup text sits after the inner table but still inside the grid cell.
                WidgetHtmlHelper.addDivStart(buf, "", "pricePopupText", "visibility: hidden; display: none;");
                buf.append("lorem ipsum");
                WidgetHtmlHelper.addDivEnd(buf);
            }
            WidgetHtmlHelper.addTDEnd(buf);
            // Pre-increment counts the cell just closed; with column 4 the fourth cell makes
            // colCtr 4, closes the row's table and resets the counter.
            if (++colCtr == column) {
                WidgetHtmlHelper.addTREnd(buf);
                WidgetHtmlHelper.addTableEnd(buf);
                isFirst = false;
                colCtr = 0;
            }//if
        }//for

        // Closes a partial last row; e.g. ten cells in four columns leave colCtr at 2 after the
        // loop, so this closes the third table.
        if ((colCtr != 0) && (colCtr < column)) {
            WidgetHtmlHelper.addTREnd(buf);
            WidgetHtmlHelper.addTableEnd(buf);
        }//if

    }//renderDummyImageList

    /**
     * Emits nothing when navpoint is empty or not found, which leaves renderWidget's wrapper cell
     * empty.
     */
    private void renderImageList(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, boolean isProduction) throws DinaaException {
        String navpoint = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navPoint"), "");
        if (navpoint.length() > 0) {
            String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), DEF_DATASEC);
            WbdLibrary webdesignProject = generator.getProject();
            Navpoint root = webdesignProject.findNavPoint(navpoint, true);
            if (root == null)
                return;

            Xpc xpc = ud.getXpc();
            // The Xpc call is built in order: start names the service and action, attrib adds the
            // keys, then run returns the result as XData.
            xpc.start("norbelio.wbd.getPagedata", "select");
            xpc.attrib("pageDataNavPoint", navpoint);
            xpc.attrib("pageDataSection", pageDataSection);
            XData pageData = xpc.run();

            // Both maps are keyed by navpoint id, and a duplicate id in the page data overwrites
            // the earlier entry; the link map only gets entries whose tooltip text is non-empty.
            HashMap<String, NavPointImage> hmNavPoints = new HashMap<String, NavPointImage>();
            HashMap<String, String> hmLinkNavPoints = new HashMap<String, String>();
            // Selects navpoint elements directly under the root element, the same layout
            // getInitialPageData produces.
            XNodes navItems = pageData.getNodes("/*/navpoint");
            while (navItems.next()) {
                hmNavPoints.put(navItems.getText("id"), new NavPointImage(navItems.getText("default"), navItems.getText("hover")));
                //	load page data containing tool tip text
                if ((WidgetHelper.getDefaultIfEmpty(navItems.getText("tooltiptext"), "")).length() > 0)
                    hmLinkNavPoints.put(navItems.getText("id"), navItems.getText("tooltiptext"));
            }

            boolean showImageText = !WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "showImageText"), "no").equals("no");
            boolean allowImgHover = !WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "imgHover"), "no").equals("no");
            int column = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "column"), DEF_COLUMN));
            int spacingWidth = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "spacingWidth"), DEF_WIDTH));
            int spacingHeight = WidgetHelper.convertToInt(WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "spacingHeight"), DEF_HEIGHT));

            int colCtr = 0;
            boolean isFirst = true;
            // Cell order follows the navpoint tree's children, not the page data; page data only
            // supplies images and tooltips for matching ids.
            Iterator iter = root.getChildren().iterator();
            while (iter.hasNext()) {
                Navpoint navPoints = (Navpoint) iter.next();

                if (navPoints.isTemporarilyDisabled())
                    continue;

                if (colCtr == 0) {
                    WidgetHtmlHelper.addTableStart(buf, "wt12 wcGray2", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
                    WidgetHtmlHelper.addTRStart(buf);
                }

                WidgetHtmlHelper.addTDStart(buf, "", "", "", WidgetHtmlHelper.createHtmlAtrbFormat("name", "imgList"), (colCtr != 0 ? getColSpacing(spacingWidth) : "") + (isFirst ? "" : getRowSpacing(spacingHeight)));

                // Children with no page data entry fall through to the plain label link in the
                // else branch.
                NavPointImage navImage = hmNavPoints.get(navPoints.getId());
                if (navImage != null) {
                    String tdAttribute = "";
                    if (showImageText) {
                        tdAttribute = WidgetHtmlHelper.createHtmlAtrbFormat("valign", "middle") + " " + WidgetHtmlHelper.createHtmlAtrbFormat("align", "center") + " " + WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true");
                        WidgetHtmlHelper.addTableStart(buf, "wt12", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
                        WidgetHtmlHelper.addTRStart(buf);
                        WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute);
                    }
                    // Only JSP output gets a popup link from getToolTip; preview output uses the
                    // "#noLink" placeholder.
                    WidgetHtmlHelper.addHLinkStart(buf, (isProduction ? getToolTip(ud, navPoints.getId(), hmLinkNavPoints) : "#noLink"));
                    // When hover is allowed a second image, hidden with display:none, follows the
                    // default one inside the same link.
                    WidgetHtmlHelper.addImage(buf, WidgetHelper.getCropImageUrl(generator, navImage.getDefaultImage()), "", "default");
                    if (allowImgHover)
                        WidgetHtmlHelper.addImage(buf, WidgetHelper.getCropImageUrl(generator, navImage.getHoverImage()), "", "hover", WidgetHtmlHelper.createHtmlStyleFormat("display", "none"));
                    WidgetHtmlHelper.addHLinkEnd(buf);
                    if (showImageText) {
                        WidgetHtmlHelper.addTDEnd(buf);
                        WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute + " " + WidgetHtmlHelper.createHtmlAtrbFormat("width", "5px"));
                        WidgetHtmlHelper.addNoneBreakingSpace(buf);
                        WidgetHtmlHelper.addTDEnd(buf);
                        WidgetHtmlHelper.addTDStart(buf, "", "", "", tdAttribute);
                        // Suffixing the id with the navpoint id keeps each cell's link div and
                        // popup text div (pricePopupLink<id>, pricePopupText<id>) distinct.
                        WidgetHtmlHelper.addDivStart(buf, "", "pricePopupLink" + navPoints.getId());
                        WidgetHtmlHelper.addHLinkStart(buf, (isProduction ? getToolTip(ud, navPoints.getId(), hmLinkNavPoints) : "#noLink"));
                        buf.append(navPoints.getLabel());
                        WidgetHtmlHelper.addHLinkEnd(buf);
                        WidgetHtmlHelper.addDivEnd(buf);
                        WidgetHtmlHelper.addTDEnd(buf);
                        WidgetHtmlHelper.addTREnd(buf);
                        WidgetHtmlHelper.addTableEnd(buf);
                        //	display tool text popup
                        String toolTip = WidgetHelper.getDefaultIfEmpty(hmLinkNavPoints.get(navPoints.getId()), "");
                        // The popup div is emitted only for non-empty tooltip text, which matches
                        // the case where getToolTip returns a displayPricePopup call.
                        if (toolTip.length() > 0) {
                            WidgetHtmlHelper.addDivStart(buf, "", "pricePopupText" + navPoints.getId(), "visibility: hidden; display: none;");
                            buf.append(toolTip);
                            WidgetHtmlHelper.addDivEnd(buf);
                        }//if
                    }
                } else {
                    WidgetHtmlHelper.addHLink(buf, (isProduction ? getToolTip(ud, navPoints.getId(), hmLinkNavPoints) : "#noLink"), "", navPoints.getLabel(), "wt12 wcGray2");
                }
                WidgetHtmlHelper.addTDEnd(buf);
                if (++colCtr == column) {
                    WidgetHtmlHelper.addTREnd(buf);
                    WidgetHtmlHelper.addTableEnd(buf);
                    isFirst = false;
                    colCtr = 0;
                }//if
            }//while

            if ((colCtr != 0) && (colCtr < column)) {
                WidgetHtmlHelper.addTREnd(buf);
                WidgetHtmlHelper.addTableEnd(buf);
            }//if
        }//if

    }//renderImageList

    /**
     * The second parameter receives a navpoint id; e.g. id "a.27" with non-empty text in the map
     * gives "javascript:displayPricePopup('a.27');", while a missing or empty entry gives
     * "javascript:void(0);".
     */
    private String getToolTip(UimData ud, String toolTipText, HashMap<String, String> hmLinkNavPoints) throws WbdException {
        if (hmLinkNavPoints.containsKey(toolTipText)) {
            String toolTip = hmLinkNavPoints.get(toolTipText);
            if (toolTip == null || toolTip.length() <= 0) {
                return "javascript:void(0);";
            }
            return "javascript:displayPricePopup('" + toolTipText + "');";
        }
        return "javascript:void(0);";

    }//getToolTip

    /**
     * Returns a padding-left style for positive widths and an empty string for zero or negative
     * ones, so spacing 0 removes the gap.
     */
    private String getColSpacing(int spacingWidth) {
        if (spacingWidth > 0)
            return WidgetHtmlHelper.createHtmlStyleFormat("padding-left", WidgetHtmlHelper.getPxFormat("" + spacingWidth));

        return "";
    }//getColSpacing

    /**
     * Same rule as getColSpacing, applied to padding-top between rows.
     */
    private String getRowSpacing(int spacingHeight) {
        if (spacingHeight > 0)
            return WidgetHtmlHelper.createHtmlStyleFormat("padding-top", WidgetHtmlHelper.getPxFormat("" + spacingHeight));

        return "";
    }//getRowSpacing

    /**
     * Wraps either list in a div carrying the prefixed instance id, which the hover script gets as
     * imageListId, and a one-cell table; isDesign picks the placeholder list.
     */
    private void renderWidget(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, boolean isDesign, boolean isProduction) throws WbdException {
        try {
            WidgetHtmlHelper.addDivStart(buf, "imageToolTipList", DEF_IDPREFIX + "-" + instance.getIdWithinRootWidget());
            WidgetHtmlHelper.addTableStart(buf, "wt12 wcGray2", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
            WidgetHtmlHelper.addTRStart(buf);

            WidgetHtmlHelper.addTDStart(buf);
            if (isDesign)
                renderDummyImageList(generator, instance, buf);
            else
                renderImageList(generator, instance, ud, buf, isProduction);

            WidgetHtmlHelper.addTDEnd(buf);
            WidgetHtmlHelper.addTREnd(buf);
            WidgetHtmlHelper.addTableEnd(buf);
            WidgetHtmlHelper.addDivEnd(buf);
        } catch (Exception ex) {
            // Any failure, including a DinaaException from the Xpc query, is rethrown as a
            // WbdException carrying only the original's toString text, without the cause attached.
            throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
        }

    }//renderWidget

    // ----------------------------------------------------------------------------------------------------
    //	WidgetController methods
    // ----------------------------------------------------------------------------------------------------

    @Override
    public String getLabel(WbdWidget instance) throws WbdException {
        return "Image ToolTip List";
    }

    @Override
    public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
            throws WbdException {
        // The widget's size depends on the child count and settings, so no fixed size is reported.
        return WbdSizeInfo.unknownSizeInfo();
    }

    @Override
    protected void init(WbdWidget instance) throws WbdException {
        // The property names declared here are the keys the render methods and getCodeInserters
        // read; renaming one here requires renaming every matching getFinalProperty call.
        instance.defineProperty(new WbdStringProperty("pageDataSection", null, "pageDataSection", DEF_DATASEC));
        instance.defineProperty(new WbdNavPointProperty("navPoint", null, "NavPoint", ""));
        instance.defineProperty(new WbdRadioTextProperty("imgHover", null, "AllowHoverImage", "yes:yes,no:no", DEF_IMGHOVER));
        instance.defineProperty(new WbdRadioTextProperty("showImageText", null, "ShowImageText", "yes:yes,no:no", DEF_IMGTEXT));
        instance.defineProperty(new WbdStringProperty("column", null, "Column", DEF_COLUMN));
        instance.defineProperty(new WbdStringProperty("spacingHeight", null, "SpacingHeight", DEF_HEIGHT));
        instance.defineProperty(new WbdStringProperty("spacingWidth", null, "SpacingWidth", DEF_WIDTH));
    }

    @Override
    public void renderForDesigner(WbdGenerator generator, WbdWidget instance,
                                  UimData ud, WbdRenderHelper buf) throws WbdException {
        // Designer mode renders placeholders without querying page data.
        renderWidget(generator, instance, ud, buf, true, false);
    }

    @Override
    public void renderForPreview(WbdGenerator generator, WbdWidget instance,
                                 UimData ud, WbdRenderHelper buf) throws WbdException {
        // Preview renders real page data but with "#noLink" links and no popup calls.
        renderWidget(generator, instance, ud, buf, false, false);
    }

    @Override
    public void renderForJSP(WbdGenerator generator, WbdWidget instance,
                             UimHelper ud, WbdRenderHelper buf) throws WbdException {
        // JSP output is the only path where isProduction turns on the displayPricePopup links.
        renderWidget(generator, instance, ud, buf, false, true);
    }

    // ----------------------------------------------------------------------------------------------------
    //	get codeinserter methods
    // ----------------------------------------------------------------------------------------------------

    private String getPageDataNavLinks(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException {
        // Builds a JavaScript object literal of new-window links, e.g. {'id1': {url:'...',
        // prop:'...'},'id2': {...}}, or returns an empty string when no navpoint is set or no
        // entry qualifies.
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
                    //	only navpoints that open in a new window get an entry
                    if (WidgetHelper.getDefaultIfEmpty(navItems.getText("newWindow"), "yes").equals("yes")) {
                        // The first entry opens the brace, later ones are preceded by a comma, and
                        // the closing brace is added after the loop only if something was written.
                        if (bufNavLinks.length() > 0)
                            bufNavLinks.append(",");
                        else
                            bufNavLinks.append("{");
                        // The url is the tooltip text when present, otherwise the generated
                        // navpoint URL; e.g. id "x.1" with no tooltip and showStatus "no" gives
                        // prop
                        // "height=480,width=640,menubar=yes,scrollbars=yes,status=no,resizable=yes".
                        bufNavLinks.append("'" + navItems.getText("id") + "': {url:'" + (WidgetHelper.getDefaultIfEmpty(navItems.getText("tooltiptext"), "").length() > 0 ? navItems.getText("tooltiptext") : generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navItems.getText("id"))) + "', prop:'" + createWindowProperties(navItems.getText("showStatus"), navItems.getText("showMenu"), navItems.getText("winHeight"), navItems.getText("winWidth")) + "'}");
                    }
                }//while
                //	end of nav links
                if (bufNavLinks.length() > 0)
                    bufNavLinks.append("}");
            }
        } catch (Exception ex) {
            throw new WbdException("Error encountered on getting page data links: (" + ex.toString() + ")");
        }

        return bufNavLinks.toString();
    }//getPageDataNavLinks

    private String createWindowProperties(String showStatus, String showMenu, String winHeight, String winWidth) {
        // Status bar and menu default to shown when empty.
        boolean isShowStatus = WidgetHelper.getDefaultIfEmpty(showStatus, "yes").equals("yes");
        boolean isShowMenu = WidgetHelper.getDefaultIfEmpty(showMenu, "yes").equals("yes");
        winHeight = WidgetHelper.getDefaultIfEmpty(winHeight, "");
        winWidth = WidgetHelper.getDefaultIfEmpty(winWidth, "");

        // Returns an empty string when everything is at its default: status and menu shown and no
        // size given.
        if (isShowStatus && isShowMenu && winHeight.length() == 0 && winWidth.length() == 0)
            return "";

        // Missing sizes fall back to 480 high and 640 wide; e.g. showMenu "no" and winWidth "800"
        // give "height=480,width=800,menubar=no,scrollbars=yes,status=yes,resizable=yes".
        return "height=" + WidgetHelper.getDefaultIfEmpty(winHeight, "480") + ",width=" + WidgetHelper.getDefaultIfEmpty(winWidth, "640") + ",menubar=" + (isShowMenu ? "yes" : "no") + ",scrollbars=yes," + "status=" + (isShowStatus ? "yes" : "no") + ",resizable=yes";
    }

    /**
     * Adds up to three independent inserters; the link script is added only when
     * getPageDataNavLinks returns a non-empty literal, and that step runs the page data query on
     * every call.
     */
    @Override
    public void getCodeInserters(WbdGenerator generator, WbdWidget instance,
                                 UimData ud, CodeInserterList codeInserterList) throws WbdException {
        //	javascript for image hover
        if (!WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "imgHover"), DEF_IMGHOVER).equals("no")) {
            // imageListId must equal the div id renderWidget emits, which is why both use
            // DEF_IDPREFIX plus getIdWithinRootWidget.
            SnippetParam jspParams[] = {new SnippetParam("imageListId", DEF_IDPREFIX + "-" + instance.getIdWithinRootWidget(), true),};
            codeInserterList.add(new JavascriptCodeInserter(generator, instance, WidgetHelper.getJavaScriptFormatFileName(WIDGET_FILE), jspParams));
        }

        //	stylesheet for image with text
        if (!WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "showImageText"), DEF_IMGTEXT).equals("no"))
            codeInserterList.add(new StylesheetCodeInserter(generator, instance, WidgetHelper.getCSSFormatFileName(WIDGET_FILE)));

        //	javascript for individual navigation links
        String navLinks = getPageDataNavLinks(generator, instance, ud);
        if (navLinks.length() > 0) {
            SnippetParam paramLinks[] = {new SnippetParam("hsNavLinks", navLinks, true),};
            codeInserterList.add(new JavascriptCodeInserter(generator, instance, WidgetHelper.getJavaScriptFormatFileName(WIDGET_FILE + "Link"), paramLinks));
        }

    }// getCodeInserters

    // ----------------------------------------------------------------------------------------------------
    //	other methods
    // ----------------------------------------------------------------------------------------------------

    @Override
    public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
        return ICON_IMAGE;
    }

    // ----------------------------------------------------------------------------------------------------
    //	inner classes
    // ----------------------------------------------------------------------------------------------------

    private class NavPointImage {
        /**
         * The hover image falls back to the default when the hover value is empty, so enabling
         * imgHover without a hover image swaps in the same picture.
         */
        private String defaultImage, hoverImage;

        NavPointImage(String defImg, String hvrImg) {
            defaultImage = defImg;
            if (hvrImg.length() > 0)
                hoverImage = hvrImg;
            else
                hoverImage = defImg;
        }//NavPointImage

        public String getDefaultImage() {
            return defaultImage;
        }

        public String getHoverImage() {
            return hoverImage;
        }

    }//NavPointImage

    // ----------------------------------------------------------------------------------------------------
    // UsesPageData methods
    // ----------------------------------------------------------------------------------------------------

    @Override
    public XData getInitialPageData(WbdWidget instance) {
        StringBuffer xml = new StringBuffer();
        xml.append("<pageData>");
        xml.append("\t<navpoint>");
        xml.append("\t\t<id>macNavLinks-macNavLinks.27</id>");
        xml.append("\t\t<default>productFinderImages.tonerFinderRhinotek</default>");
        xml.append("\t\t<externalLink>http://partner-one.example/configurator/searchIndex.aspx</externalLink>");
        xml.append("\t\t<newWindow>yes</newWindow>");
        xml.append("\t\t<showStatus>no</showStatus>");
        xml.append("\t\t<showMenu>no</showMenu>");
        xml.append("\t\t<winHeight>480</winHeight>");
        xml.append("\t\t<winWidth>640</winWidth>");
        xml.append("\t</navpoint>");
        xml.append("\t<navpoint>");
        xml.append("\t\t<id>macNavLinks-macNavLinks.28</id>");
        xml.append("\t\t<default>productFinderImages.tonerFinderVerbatim</default>");
        xml.append("\t\t<externalLink>http://partner-two.example/toner_search/index.cfm?partner_id=5</externalLink>");
        xml.append("\t\t<newWindow>no</newWindow>");
        xml.append("\t</navpoint>");
        xml.append("</pageData>");
        return new XData(xml);
    }//getInitialPageData

}//ImageToolTipList
