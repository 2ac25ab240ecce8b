package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptLinkInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

public class AdsafeIframeWidget extends WbdWidgetController {
    /**
     * Define the properties associated with the widget.
     */
    @Override
    protected void init(WbdWidget instance) throws WbdException {
        // Define the name of the widget
        instance.defineProperty(
                new WbdStringProperty(
                        "widgetName", // Property identifier.
                        null, // The group name
                        "Widget name", // Label, as displayed to people editing this widget...
                        "WIDGET")); // Default value

        // Define the Width of the Iframe attribute
        instance.defineProperty(
                new WbdStringProperty(
                        "width", // Property identifier.
                        null, // The group name
                        "width", // Label, as displayed
                        "" // Default value
                        ));

        // Define the Height of the Iframe attribute
        instance.defineProperty(
                new WbdStringProperty(
                        "height", // Property identifier.
                        null, // The group name
                        "height", // Label, as displayed
                        "" // Default value
                        ));
        // Define the navpoint of the HTML resource attribute
        instance.defineProperty(
                new WbdNavPointProperty(
                        "navpoint", // Property identifier.
                        null, // The group name
                        "Navpoint", // Label, as displayed
                        "" // Default value
                        ));
        instance.defineProperty(
                new WbdStringProperty(
                        "url", // Property identifier.
                        null, // The group name
                        "or Url", // Label, as displayed
                        "" // Default value
                        ));
    }

    @Override
    public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
        // Script link added to every page containing this widget, whatever the render context.
        String finalUrlForJavascript = "http://www.ADsafe.org/adsafe.js";
        codeInserterList.add(new JavascriptLinkInserter( finalUrlForJavascript));
    }

    @Override
    public String getLabel(WbdWidget instance) throws WbdException {
        return "AdSafe iframe";
    }

    @Override
    public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
        //If no width and height is defined then use default values
        String width = instance.getProperty("width", null);
        // Designer placeholder size defaults to 180x280. Preview and JSP default to 300x400, so
        // the designer box can differ from the real frame.
        if (width.equals("")) {
            width = "180";
        }
        String height = instance.getProperty("height", null);
        if (height.equals("")) {
            height = "280";
        }

        //Show a blank block for adsafe iframe
        rh.append("<div style=\"width:" + width + "px;height:"+ height +"px;" + "background-color:#e0e0e0;border-style:solid;border-width:1px;\">" + "<br/>Adsafe iframe</div>");
    }

    @Override
    public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
        // Trimmed and upper-cased before use. An empty name falls back to "WIDGET", the same as
        // the property default.
        String widgetName = instance.getProperty("widgetName", null).trim().toUpperCase();
        if (widgetName.equals("")) {
            widgetName = "WIDGET";
        }
        String width = instance.getProperty("width", null);
        if (width.equals("")) {
            width = "300";
        }
        String height = instance.getProperty("height", null);
        if (height.equals("")) {
            height = "400";
        }

        //List out the key elements for the AdSafe Iframe
        String navpointId = instance.getProperty("navpoint", null);
        String url = instance.getProperty("url", null).trim();
        //If navigation point is available, then override the URL with the navigation point
        if (!(navpointId.equals(""))) {
            // In JSP this receives the real helper, so the URL carries JSP code for the automatic
            // parameters.
            url = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navpointId);
        }
        // Fallback when neither a navpoint nor a Url was given.
        if (url.equals("")) {
            url = "http://www.sample-site.example";
        }
        String backGroundColor = "red";

        SnippetParam params[] = {
        		new SnippetParam("widgetName", widgetName, true),
        		new SnippetParam("width", width, true),
        		new SnippetParam("height", height, true),
        		new SnippetParam("url", url, true),
        		new SnippetParam("backGroundColor", backGroundColor, true)
        		};
        rh.renderSnippetForStaticPage(generator, instance, "adsafe.html", params);

    }



    @Override
    public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {
    	// JSP rendering reuses the preview path. UimHelper is passed where UimData is expected, so
    	// it must be a UimData.
    	renderForPreview(generator, instance, ud, rh);
    }


}
