package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptStringCodeInserter;
import norbelio.wbd.StylesheetStringCodeInserter;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdRichTextProperty;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHtmlHelper;
import norbelio.wbd.WidgetId;

public class AdvanceRichTextWidget extends WbdWidgetController {

    private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/advanceRichText.png";

    private void renderWidget(WbdGenerator generator, WbdWidget instance, WbdRenderHelper buf) throws WbdException {
        try {
            String htmlText;

            // The final property value is rendered, while renderProperties edits the stored value
            // from getProperty.
            htmlText = instance.getFinalProperty(generator, "htmlText");

            WidgetHtmlHelper.addDivStart(buf, "wt12 wcGray3");
            // Appended unescaped, so the property's markup becomes part of the page as written.
            buf.append(htmlText);
            WidgetHtmlHelper.addDivEnd(buf);
        } catch (Exception ex) {
            throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
        }
    }

    @Override
    public void init(WbdWidget instance) throws WbdException {
        instance.defineProperty(
                new WbdRichTextProperty(
                        "htmlText", // Property identifier.
                        null, // The group name
                        "HTMLText", // Label, as displayed
                        "[Add HTML Text Here]" // Default value
                        ));
        // Stylesheet and script text edited in their own textareas and emitted through
        // getCodeInserters, not inside the widget's div.
        instance.defineProperty(
                new WbdRichTextProperty(
                        "stylesheetString", // Property identifier.
                        null, // The group name
                        "HTMLStyle", // Label, as displayed
                        "" // Default value
                        ));
        instance.defineProperty(
                new WbdRichTextProperty(
                        "javascriptString", // Property identifier.
                        null, // The group name
                        "HTMLScript", // Label, as displayed
                        "" // Default value
                        ));
    }

    /**
     * Size depends on the HTML content, so it cannot be reported here.
     */
    @Override
    public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
        // The size depends on the HTML content, so it is not known in advance.
        return WbdSizeInfo.unknownSizeInfo();
    }

    @Override
    public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {

        // Since the same code is used regardless of the context, the rendering code is extracted
        // to the function renderWidget
        renderWidget(generator, instance, buf);
    }

    @Override
    public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {

        // Since the same code is used regardless of the context, the rendering code is extracted
        // to the function renderWidget
        renderWidget(generator, instance, buf);
    }

    @Override
    public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {

        // Since the same code is used regardless of the context, the rendering code is extracted
        // to the function renderWidget
        renderWidget(generator, instance, buf);
    }

    @Override
    public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
        // Icon shown in the toolbox
        return ICON_IMAGE;
    }

    @Override
    public String getLabel(WbdWidget instance) throws WbdException {
        // This is the label displayed in the toolbox
        return "Advance Rich Text";
    }

    /**
     * When an HTML file is created that includes this widget, we ensure that it has the
     * stylesheet and javascript entered for this widget.
     */
    @Override
    public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
        String stylesheetString = instance.getFinalProperty(generator, "stylesheetString");
        // Empty stylesheet or script text adds no inserter, so pages get no empty style or script
        // blocks.
        if (stylesheetString.length() > 0) {
            codeInserterList.add(new StylesheetStringCodeInserter(stylesheetString));
        }

        String javascriptString = instance.getFinalProperty(generator, "javascriptString");
        if (javascriptString.length() > 0) {
            codeInserterList.add(new JavascriptStringCodeInserter(javascriptString));
        }
    }

    /**
     * Declared static, so it must not come to depend on request-time data.
     */
    @Override
    public boolean widgetIsStatic(WbdWidget instance, UimData ud) {

        // The widget does not depend on run-time data.
        return true;
    }

    @Override
    public void renderProperties(WbdGenerator generator, UimData ud, WbdRenderHelper rh, WbdWidget instance, WidgetId id, boolean displayOnly) throws WbdException {
        rh.renderPropertiesHeading(generator, ud, instance, id, "Text Area", -1);
        rh.append("<div id=\"id-designer-properties-edit-text-div\">");
        rh.append("<div class=\"designer-properties-edit-text-left\">");
        // Excludes the three text properties and the internal ones from the generic list. The text
        // properties are edited in the textareas below.
        String[] ignoredPropertiesForLeft = {
            "htmlText", "stylesheetString", "javascriptString",
            "_initialized", "_widgetId", "_controller"
        };
        rh.renderProperties(generator, ud, instance, id, ignoredPropertiesForLeft);
        rh.append("</div>");
        rh.append("<div class=\"designer-properties-clearfloat\"></div>");

          // The text editing areas are only shown if the user may edit the widget
        if (instance.mayEdit(ud)) {
            String html = instance.getProperty("htmlText", null);
            String javascript = instance.getProperty("javascriptString", null);
            String stylesheet = instance.getProperty("stylesheetString", null);

            rh.append("<div id=\"id-designer-properties-edit-text-slider\">");
            rh.append("<form method=\"post\" action=\"somepage\">");
            // Escaped with htmlString so the stored markup shows as text inside the textarea and
            // cannot end it early.
            rh.append("<textarea id=\"id-designer-properties-edit-text-textarea\" name=\"content\">" + XData.htmlString(html, true) + "</textarea>");
            rh.append("</form>");
            rh.append("Javascript<br/><textarea id=\"id-designer-properties-edit-text-javascriptString\">" + XData.htmlString(javascript, true) + "</textarea><br/><br/>");
            rh.append("Stylesheet<br/><textarea id=\"id-designer-properties-edit-text-stylesheetString\">" + XData.htmlString(stylesheet, true) + "</textarea><br/>");
            rh.append("<input id=\"id-designer-properties-edit-text-updatebutton\" type=\"button\" value=\"update page\"/>");
            rh.append("<input id=\"id-designer-properties-edit-text-revertbutton\" type=\"button\" value=\"revert\"/>");
            rh.append("</div>\n");

            // In display-only mode the textareas are written without the script that starts the
            // editor.
            if (!displayOnly) {
                rh.append("<script>jQuery(function(){TtText.init(true)});</script>");
            }
        }
        rh.append("</div>");
    }
}
