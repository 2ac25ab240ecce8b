/*
 * Renders text taken from a page data section, with optional framing and font styling. The
 * designer, preview and JSP entry points all call renderWidget with a different RenderMode. That
 * method builds an outer div, optional frame pieces and an inner styled div as matching top and
 * bottom HTML. Static text is fetched through DynamicTextProductionHelper and emitted immediately.
 * In production with the dynamic render type, a JSP snippet is emitted instead. getCodeInserters
 * adds a stylesheet built from the same font properties and pulls in the chosen frame's own
 * inserters. getInitialPageData provides sample XML with two item/text entries.
 */
package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.FrameWidget;
import norbelio.wbd.Snippet;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.UsesPageData;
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
import norbelio.wbd.productionHelpers.DynamicTextProductionHelper;

public class DynamicTextWidget extends WbdWidgetController implements UsesPageData
{
    // Widget constants
    private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/dynamicText.png";
    /**
     * This base name is reused for the outer div, the CSS file name and the JSP production snippet
     * name.
     */
    private static final String WIDGET_FILE = "dynamicText";

    // Property constants
    private static final String DEF_DATASEC = "DynamicText";
    private static final String DEF_TYPE = "static";
    private static final String DEF_SIZE = "12";
    private static final String DEF_COLOR = "333333";
    private static final String DEF_WEIGHT = "normal";

    /**
     * Render the widget for the designer, preview widget, or production
     * rendering. This is a generic rendering to all implementations.
     */
    private void renderWidget(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf,
            RenderMode renderMode) throws WbdException
    {
        try {
            // Empty size, color and weight properties fall back to the DEF_ constants. For example
            // a blank size uses "12" before getPxFormat turns it into a CSS value.
            String size = WidgetHtmlHelper.getPxFormat(WidgetHelper
                    .getDefaultIfEmpty(instance.getFinalProperty(generator, "size"), DEF_SIZE));
            String color = WidgetHtmlHelper.getHexFormat(WidgetHelper
                    .getDefaultIfEmpty(instance.getFinalProperty(generator, "color"), DEF_COLOR));
            String weight = WidgetHelper
                    .getDefaultIfEmpty(instance.getFinalProperty(generator, "weight"), DEF_WEIGHT);
            String renderType = WidgetHelper.getDefaultIfEmpty(
                    instance.getFinalProperty(generator, "renderType"), DEF_TYPE);

            // The three style fragments are concatenated into a single inline style string for the
            // inner "wt" div.
            String htmlStyle = WidgetHtmlHelper.createHtmlStyleFormat("font-size", size)
                    + WidgetHtmlHelper.createHtmlStyleFormat("color", color)
                    + WidgetHtmlHelper.createHtmlStyleFormat("font-weight", weight);

            String frame = WidgetHelper.getDefaultIfEmpty(
                    instance.getFinalProperty(generator, "frame"), "");
            String topData = WidgetHtmlHelper.getDivStart(WIDGET_FILE);
            String bottomData = WidgetHtmlHelper.getDivEnd();
            WbdLibrary project = generator.getProject();
            WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frame));
            // A frame is only drawn when a frame name is set and that widget exists in the
            // project as a FrameWidget. Any other name renders without a frame.
            WidgetFrameHelper frmHelper = ((frame.length() > 0) && (frameWidget != null)
                    && (frameWidget.getController() instanceof FrameWidget))
                    ? new WidgetFrameHelper(generator, frame, renderMode) : null;
            if (frmHelper != null)
            {
                // A valid frame inserts its top, header, separator, left and middle-start pieces
                // between the outer div and the inner text div.
                topData += frmHelper.getTopFrame(generator)
                        + frmHelper.getHeaderFrame(generator, WidgetHelper.getDefaultIfEmpty(
                        instance.getFinalProperty(generator, "header"), ""))
                        + frmHelper.getSeparatorFrame(generator) + frmHelper.getContentLeftFrame(generator)
                        + frmHelper.getContentMidStartFrame(generator, "",
                        WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));

                // Closing pieces are prepended to bottomData, so they come out in the reverse
                // order of the opening pieces in topData.
                bottomData = WidgetHtmlHelper.getDivEnd() + frmHelper.getContentMidEndFrame(generator)
                        + frmHelper.getContentRightFrame(generator) + frmHelper.getBottomFrame(generator)
                        + bottomData;
            }

            // The styled "wt" div is innermost, so its end tag is prepended last and closes first.
            topData += WidgetHtmlHelper.getDivStart("wt", "", htmlStyle);
            bottomData = WidgetHtmlHelper.getDivEnd() + bottomData;

            DynamicTextProductionHelper dynamicTextHelper = new DynamicTextProductionHelper(null);

            // Static type rendering
            if (renderType.equals(DEF_TYPE) || renderMode != RenderMode.PRODUCTION)
            {
                String navpointId = WidgetHelper.getDefaultIfEmpty(
                        instance.getFinalProperty(generator, "previewNavpoint"), "");
                // In production the navpoint comes from the session credentials rather than the
                // previewNavpoint property used when designing and previewing.
                if (renderMode == RenderMode.PRODUCTION)
                {
                    navpointId = WidgetHelper.getDefaultIfEmpty(WbdSession.getNavpointId(ud.getCredentials()), "");
                }

                // The data section defaults to "DynamicText". The last argument is true only when
                // rendering in the designer.
                dynamicTextHelper.createStaticText(ud, WidgetHelper.getDefaultIfEmpty(
                        instance.getFinalProperty(generator, "pageDataSection"), DEF_DATASEC), navpointId,
                        renderMode == RenderMode.DESIGN);
                // When the helper finds no text, nothing is appended, so no empty frame or div
                // appears.
                if (dynamicTextHelper.withTextContent())
                {
                    buf.append(topData);
                    buf.append(dynamicTextHelper.getTextContent());
                    buf.append(bottomData);
                }
            } // Dynamic type rendering
            else
            {
                // The production snippet must sit between beforeProductionCode and
                // afterProductionCode.
                buf.beforeProductionCode(generator, instance, null, true);

                Snippet productionSnippet = new Snippet(generator, instance,
                        WidgetHelper.getJSPProdFormatFileName(WIDGET_FILE));
                // topData and bottomData are substituted first, then includes are expanded, then
                // the remaining parameters become variables.
                productionSnippet.replaceSpecificParameter("topData", topData);
                productionSnippet.replaceSpecificParameter("bottomData", bottomData);

                productionSnippet.substituteIncludes(generator);
                productionSnippet.replaceParametersWithVariables(generator);

                buf.append(productionSnippet.getContent());

                buf.afterProductionCode(generator, instance);
            }
        }
        catch (Exception ex)
        {
            // Any failure is rethrown as a WbdException that carries the original exception's
            // text.
            throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
        }
    }

    @Override
    public String getLabel(WbdWidget instance) throws WbdException
    {
        return "Dynamic Text";
    }

    @Override
    public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
    {
        // The size depends on the text content, so no fixed dimensions are reported.
        return WbdSizeInfo.unknownSizeInfo();
    }

    @Override
    protected void init(WbdWidget instance) throws WbdException
    {
        // renderType picks the renderWidget branch; its default is DEF_TYPE, the value that branch
        // compares against.
        instance.defineProperty(new WbdRadioTextProperty("renderType", null, "RenderType", "static:static,dynamic:dynamic",
                DEF_TYPE));
        instance.defineProperty(new WbdStringProperty("pageDataSection", null, "pageDataSection", DEF_DATASEC));
        instance.defineProperty(new WbdNavPointProperty("previewNavpoint", null, "PreviewNavpoint", ""));
        instance.defineProperty(new WbdStringProperty("header", null, "Header", ""));
        instance.defineProperty(new WbdStringProperty("frame", null, "Frame", ""));
        instance.defineProperty(new WbdStringProperty("size", null, "Size", DEF_SIZE));
        instance.defineProperty(new WbdStringProperty("color", null, "Color", DEF_COLOR));
        instance.defineProperty(new WbdRadioTextProperty("weight", null, "Weight", "normal:normal,bold:bold", DEF_WEIGHT));
    }

    @Override
    public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
    {
        renderWidget(generator, instance, ud, buf, RenderMode.DESIGN);
    }

    @Override
    public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
            throws WbdException
    {
        renderWidget(generator, instance, ud, buf, RenderMode.PREVIEW);
    }

    @Override
    public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException
    {
        renderWidget(generator, instance, ud, buf, RenderMode.PRODUCTION);
    }

    @Override
    public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
            throws WbdException
    {
        // Store properties of the widget
        SnippetParam[] cssParams =
                { new SnippetParam("fontSize", WidgetHtmlHelper.getPxFormat(WidgetHelper.getDefaultIfEmpty(
                        instance.getFinalProperty(generator, "size"), DEF_SIZE))),
                        new SnippetParam("fontWeight", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(
                                generator, "weight"), DEF_WEIGHT)),
                        new SnippetParam("fontColor", WidgetHtmlHelper.getHexFormat(WidgetHelper
                                .getDefaultIfEmpty(instance.getFinalProperty(generator, "color"), DEF_COLOR))) };
        codeInserterList.add(new StylesheetCodeInserter(generator, instance, WidgetHelper
                .getCSSFormatFileName(WIDGET_FILE), cssParams));

        // Include the code inserters of the frame used by the widget
        String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "frame"), "");
        // The frame's inserters are added only when the named widget exists and its controller is
        // a FrameWidget. This matches the check renderWidget makes before drawing a frame.
        if (frame.length() > 0)
        {
            WbdLibrary project = generator.getProject();
            WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frame));
            if (frameWidget != null)
            {
                WbdWidgetController controller = frameWidget.getController();
                if (controller != null && (controller instanceof FrameWidget))
                {
                    controller.getCodeInserters(generator, frameWidget, ud, codeInserterList);
                }
            }
        }
    }

    @Override
    public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
    {
        return ICON_IMAGE;
    }

    @Override
    public XData getInitialPageData(WbdWidget instance)
    {
        // The sample page data has one <item> with a <text> child for each entry, and is wrapped
        // as XData.
        StringBuffer xml = new StringBuffer();
        xml.append("<pageData>");

        xml.append("  <item>");
        xml.append("    <text>*FREE IPOD CHARGER - I-Rocks AC/USB Power Adapter is free after $9.99 mail-in rebate.</text>");
        xml.append("  </item>");

        xml.append("  <item>");
        xml.append("    <text>*FREE LEATHER CASE - MacAlly Bella Protective Leather Case is free after $19.99 mail-in rebate.</text>");
        xml.append("  </item>");

        xml.append("</pageData>");

        return new XData(xml);
    }
}
