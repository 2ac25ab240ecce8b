/*
 * Defines a LightWindow image widget that works like the LightView one but has ten properties,
 * including author, tag and rel type. getCodeInserters adds the LightWindow script and stylesheet
 * links only while a production page is being generated. The designer shows just the thumbnail.
 * JSP and preview both call render, which resolves the image and thumbnail paths to asset URLs and
 * fills the "lightWindow.html" snippet with all ten values.
 */
package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * <p>
 *   LightWindow Widget
 * </p>
 */
public class LightWindowWidget extends WbdWidgetController
{

    /**
     * Define the properties of this widget.
     *
     */
    @Override
	protected void init(WbdWidget instance)
	throws WbdException
    {
    	instance.defineProperty(new WbdStringProperty("imgfile", null, "Image Path", ""));
    	instance.defineProperty(new WbdStringProperty("imgthumb", null, "Image Thumb", ""));
    	instance.defineProperty(new WbdStringProperty("imgtitle", null, "Title", ""));
    	instance.defineProperty(new WbdStringProperty("imgcaption", null, "Caption", ""));
    	instance.defineProperty(new WbdStringProperty("imgauthor", null, "Author", ""));
    	instance.defineProperty(new WbdStringProperty("imgwidth", null, "Width", ""));
    	instance.defineProperty(new WbdStringProperty("imgheight", null, "Height", ""));
    	instance.defineProperty(new WbdStringProperty("imgtag", null, "Tag", ""));
    	instance.defineProperty(new WbdStringProperty("imgrel", null, "Rel Type", ""));
    	// All ten defaults are empty, imgset included, so a new instance has no set name until one
    	// is entered.
    	instance.defineProperty(new WbdStringProperty("imgset", null, "Set", ""));
    }
    
    
    


	/**
	 * Add the Javascript and CSS links needed when generating a production page.
	 */
  @Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
	throws WbdException
    {
		WbdSession.PageGenerationMode pageGenerationMode = WbdSession.getPageGenerationMode(ud.getCredentials());
		if (pageGenerationMode == WbdSession.PageGenerationMode.GENERATING_PRODUCTION_PAGE) {
            // The requester label is the instance path plus the class name; for example,
            // "home/gallery" gives "home/gallery:norbelio.wbd.LightWindowWidget".
            String whoNeedsIt = instance.fullPath() + ":" + getClass().getName();
			String finalJsUrl = generator.finalUrlForAsset("norbelio/wbd/lightwindow/js/lightwindow.js", whoNeedsIt, false);
            String finalCssUrl = generator.finalUrlForAsset("norbelio/wbd/lightwindow/css/lightwindow.css", whoNeedsIt, false);
            // Both links are queued only for production generation; other modes get no LightWindow
            // assets from this widget.
            codeInserterList.add(new JavascriptLinkInserter(finalJsUrl));
			codeInserterList.add(new StylesheetLinkInserter(finalCssUrl));
		}
    }
    
	/**
	 * Return a human-readable label for this kind of widget.
	 * 
	 * @param instance
	 */
  @Override
	public String getLabel(WbdWidget instance)
	throws WbdException
    {
    	return "LightWindow";
    }
    
  
    @Override
    public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
    throws WbdException
    {
        // The size stays unknown whatever the imgwidth and imgheight properties hold.
        return WbdSizeInfo.unknownSizeInfo();
    }
    
    
  /*
	* Render this widget
	* for Designer
	* 
	* 	
	*/
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) 
	throws WbdException
	{
    	// Reads the imgthumb property, despite the local name, and emits a plain img tag with its
    	// resolved URL.
    	String imgFile = instance.getFinalProperty(generator, "imgthumb");
        String whoNeedsIt = instance.fullPath() + ":" + getClass().getName();
    	rh.append("   <img src=\"" + generator.finalUrlForAsset(imgFile, whoNeedsIt, true) + "\">");
	}
	
	
	/*
	* Render this widget
	* for JSP
	* 
	* 	
	*/
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh)
	throws Exception
	{
		// JSP and preview rendering share render, so their markup is the same.
		render(generator, instance, ud, rh);
	}
	
	
	
	/*
	* Render this widget
	* for Preview Mode
	* 
	* 	
	*/
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) 
	throws WbdException
	{
		render(generator, instance, ud, rh);
	}
	
	
	/*
	 *  Actual render of code
	 * 
	 * 
	 * 
	 */
	public void render(WbdGenerator generator, WbdWidget instance,UimData ud, WbdRenderHelper rh) 
	throws WbdException
	{
    	// Get the properties of this instance
    	String imgfile = instance.getFinalProperty(generator, "imgfile");
    	// The two image paths go through getFinalProperty here and then through finalUrlForAsset
    	// below. The other eight values are read as stored with getProperty.
    	String imgthumb = instance.getFinalProperty(generator, "imgthumb");
    	String imgtitle = instance.getProperty("imgtitle", null);
    	String imgcaption = instance.getProperty("imgcaption", null);
    	String imgauthor = instance.getProperty("imgauthor", null);
    	String imgwidth = instance.getProperty("imgwidth", null);
    	String imgheight = instance.getProperty("imgheight", null);
    	String imgtag = instance.getProperty("imgtag", null);
    	String imgrel = instance.getProperty("imgrel", null);
    	String imgset = instance.getProperty("imgset", null);
    	
        String whoNeedsIt = instance.fullPath() + ":" + getClass().getName();
        // These URL conversions happen before the try, so their WbdException reaches the caller
        // unwrapped.
        String finalImgFile = generator.finalUrlForAsset(imgfile, whoNeedsIt, true);
        String finalImgThumb = generator.finalUrlForAsset(imgthumb, whoNeedsIt, true);
    	
		try {
			// The names are the placeholder keys substituted into lightWindow.html.
			SnippetParam[] params = {
					new SnippetParam("imgfile",   finalImgFile),
					new SnippetParam("imgthumb",   finalImgThumb),
					new SnippetParam("imgtitle",   imgtitle),
					new SnippetParam("imgcaption", imgcaption),
					new SnippetParam("imgauthor", imgauthor),
					new SnippetParam("imgwidth",   imgwidth),
					new SnippetParam("imgheight",  imgheight),
					new SnippetParam("imgtag",     imgtag),
					new SnippetParam("imgrel",     imgrel),
					new SnippetParam("imgset",     imgset),
			};
			rh.renderSnippet(generator, instance, "lightWindow.html", params);		
		} catch (Exception e) {
			// Any exception from building parameters or rendering is replaced by a WbdException
			// whose message carries only the original exception's text.
			throw new WbdException("Error Encountered on rendering widget" + e.toString());
		}
	}
}
