package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;

/**
 * WebCollage Widget controller class.
 */
public class WebCollageWidget extends WbdWidgetController 
{
    private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/webCollage.png";
    private static final String DESIGN_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/images/common/webCollage/logo.png";
    
    private void renderWidget(WbdGenerator generator, WbdWidget widgetInstance, WbdRenderHelper buf, boolean isProduction) throws WbdException 
    {
        try
        {
            String otherAtrb = WidgetHtmlHelper.createHtmlAtrbFormat("align", "center") + " " + WidgetHtmlHelper.createHtmlAtrbFormat("valign", "middle");
            
            WidgetHtmlHelper.addTableStart(buf, "", "", otherAtrb);
            {
                WidgetHtmlHelper.addTRStart(buf);
                {
                    WidgetHtmlHelper.addTDStart(buf, "", "", "", otherAtrb);
                    {
                        // Preview and JSP rendering write the script tag, while design mode shows
                        // only a static logo so no external script runs in the designer.
                        if(isProduction) 
                        {
                            String webCollageLink = WidgetHelper.getDefaultIfEmpty(widgetInstance.getFinalProperty(generator, "webCollageLink"), "");
                            // When the link is empty, the cell is left empty rather than writing a
                            // script tag with no source.
                            if(webCollageLink.length() > 0) {
                                // The link is inserted without escaping, so any quote in the
                                // property value would end up inside the tag's src attribute.
                                buf.append("<script src=\"" + webCollageLink + "\"></script>");
                            }
                        } 
                        else 
                        {
                            WidgetHtmlHelper.addImage(buf, DESIGN_IMAGE);
                        }
                    }
                    WidgetHtmlHelper.addTDEnd(buf);
                }
                WidgetHtmlHelper.addTREnd(buf);
            }
            WidgetHtmlHelper.addTableEnd(buf);
        }
        catch(Exception ex)
        {
            throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
        }
    }
    
    /**
     * Method to retrieve the label that should be used for this
     * widget in the widget toolbox, palette, etc. 
     */
    @Override
    public String getLabel(WbdWidget widgetInstance) throws WbdException {
        return "WebCollage";
    }

    /**
     * Get information about the size needed for this widget.
     */
    @Override
    public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget widgetInstance)
            throws WbdException {
        // Note the size for this type of widget is unknown.
        return WbdSizeInfo.unknownSizeInfo();
    }

    @Override
    protected void init(WbdWidget instance) throws WbdException {
        instance.defineProperty(new WbdStringProperty("webCollageLink",null, "WebCollageLink", ""));
    }

    /**
     * Render the widget for the design view.
     * 
     * @param widgetInstance - the widget to be rendered
     * @param ud - the UimData object for the rendering.
     * @param bufRender - where to render to
     */
    @Override
    public void renderForDesigner(WbdGenerator generator, WbdWidget widgetInstance, UimData ud, WbdRenderHelper bufRender)
            throws WbdException {
        renderWidget(generator, widgetInstance, bufRender, false);
    }

    /**
     * Render the widget for a static html preview.
     * 
     * @param widgetInstance - the widget to be rendered
     * @param ud - the UimData object for the rendering.
     * @param bufRender - where to render to
     */
    @Override
    public void renderForPreview(WbdGenerator generator, WbdWidget widgetInstance, UimData ud, WbdRenderHelper bufRender)
            throws WbdException {
        // Preview passes true, so it loads the external script just as the JSP output does.
        renderWidget(generator, widgetInstance, bufRender, true);
    }

    /**
     * Render the widget for a static JSP page
     * 
     * @param widgetInstance - the widget to be rendered
     * @param ud - the UimData object for the rendering.
     * @param bufRender - where to render to
     */
    @Override
    public void renderForJSP(WbdGenerator generator, WbdWidget widgetInstance, UimHelper ud, WbdRenderHelper bufRender)
            throws WbdException {
        renderWidget(generator, widgetInstance, bufRender, true);
    }

    /**
     * This widget adds no CodeInserter objects.
     */
    @Override
    public void getCodeInserters(WbdGenerator generator, WbdWidget widgetInstance, UimData ud, CodeInserterList inserterList) throws WbdException 
    {
        
    }

    @Override
    public String toolboxIcon(WbdGenerator generator, WbdWidget widgetInstance) throws WbdException {
        return ICON_IMAGE;
    }
}
