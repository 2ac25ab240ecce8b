package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * Image widget.
 *
 * This widget represents an image. The following properties are defined.
 *
 * <ul>
 * <li><b>imageFile</b> The image to be displayed.</li>
 * <li><b>description</b> The description of this image (alt text)</li>
 * </ul>
 */
public class ImageWidget extends WbdWidgetController
{
	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/images.png";
	/**
	 * Evaluated once when the class loads, so later changes to the webapp prefix do not affect it.
	 */
	private static final String DEFAULT_IMAGE = WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/image_icon.png";

	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		init(instance, DEFAULT_IMAGE);
	}
	
	/**
	 * imgUrl becomes the default of imageFile and may be an uploaded file or an external URL.
	 */
	protected void init(WbdWidget instance, String imgUrl) throws WbdException
	{
		// Define the image file, which may be a file uploaded into WBD, or something from the internet.
		instance.defineProperty(new WbdStringProperty("imageFile", null, "Image file", imgUrl));
		
		// Define the description of the image
		instance.defineProperty(new WbdStringProperty("description", null, "Description", "Image File"));
	}
	

	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		// Get the URL for the image
		String imgFile = instance.getFinalProperty(generator, "imageFile");
		// The widget path and class name identify this widget in any error about resolving the
		// asset.
		String whoNeedsIt = instance.fullPath() + ":" + this.getClass().getName();
		String finalUrlForAsset = generator.finalUrlForAsset(imgFile, whoNeedsIt, true);
		// The resolved URL is written into the src attribute as is.
		buf.append("   <img src=\"" + finalUrlForAsset + "\">");
	}


	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		// Preview output is identical to the designer view.
		renderForDesigner(generator, instance, ud, buf);
	}


	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return ICON_IMAGE;
	}

	/**
	 * The size is reported as unreliable because the image may not exist yet. A missing or
	 * non-numeric width or height gives 0.
	 */
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// Not practical to guess the size, given the image may not be present yet.
		// The dimensions of the image may be specified by the width and height properties.
		int height = 0;
		try {
			height = Integer.parseInt(instance.getFinalProperty(generator, "height"));
		} catch (NumberFormatException e) {
			// Make widget height default.
		}
		int width = 0;
		try {
			width = Integer.parseInt(instance.getFinalProperty(generator, "width"));
		} catch (NumberFormatException e) {
			// Make widget width default.
		}
		return WbdSizeInfo.unreliableSizeInfo(width, height);
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Image";
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException
	{
		// JSP output is the same img tag as the designer view.
		renderForDesigner(generator, instance, ud, buf);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException
	{
	}
	
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud)
	{
		// This widget is static, however if the image file is moved, etc, the
		// widget will need to be modified.
		return true;
	}
}
