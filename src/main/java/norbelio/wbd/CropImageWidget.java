package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.File;

import norbelio.image.ImageManipulation;

/**
 * An image cut out of an uploaded image (imageFile, a file in the widget's directory), optionally
 * resized, greyed (tint "gray") and annotated. The cropped image is made with
 * ImageManipulation (ImageMagick) and stored as a generator asset.
 */
public class CropImageWidget extends WbdWidgetController {

	private static final String TOOLBOX_ICON = "/ttsvr/norbelio/wbd/toolboxV8/images.png";

	/**
	 * The defaults are empty, so an instance placed on a page takes the values of the crop image
	 * widget it is linked to; empty numbers mean 0 (the whole image, no resizing).
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("imageFile", null, "Image file", ""));
		instance.defineProperty(new WbdIntegerProperty("x", null, "Crop x", ""));
		instance.defineProperty(new WbdIntegerProperty("y", null, "Crop y", ""));
		instance.defineProperty(new WbdIntegerProperty("width", null, "Crop width", ""));
		instance.defineProperty(new WbdIntegerProperty("height", null, "Crop height", ""));
		instance.defineProperty(new WbdIntegerProperty("targetWidth", null, "Width", ""));
		instance.defineProperty(new WbdIntegerProperty("targetHeight", null, "Height", ""));
		instance.defineProperty(new WbdStringProperty("tint", null, "Tint (gray)", ""));
		instance.defineProperty(new WbdStringProperty("annotation", null, "Annotation", ""));
		instance.defineProperty(new WbdIntegerProperty("quality", null, "Quality", ""));
		instance.defineProperty(new WbdStringProperty("alt", null, "Alternate text", ""));
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Image";
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return TOOLBOX_ICON;
	}

	/**
	 * The final URL of the cropped image of the named crop image widget.
	 */
	public static String getCropImageUrl(WbdGenerator generator, String cropImageWidgetName) throws WbdException {
		WbdWidget widget = generator.getProject().findWidget(generator, cropImageWidgetName);
		if (widget == null || !(widget.getController() instanceof CropImageWidget))
			throw new WbdException("Unknown crop image widget: " + cropImageWidgetName);
		return cropImageUrl(generator, widget);
	}

	/**
	 * The URL of the cropped image, for showing in the designer.
	 */
	public static String designUrl(WbdGenerator generator, WbdWidget cropImageInstance) throws WbdException {
		return cropImageUrl(generator, cropImageInstance);
	}

	private static int intProperty(WbdGenerator generator, WbdWidget instance, String name) throws WbdException {
		try {
			return Integer.parseInt(instance.getFinalProperty(generator, name).trim());
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	private static String property(WbdGenerator generator, WbdWidget instance, String name) throws WbdException {
		String value = instance.getFinalProperty(generator, name);
		return (value == null) ? "" : value.trim();
	}

	/**
	 * Crop the image if that has not been done for these settings, and return its URL.
	 */
	private static String cropImageUrl(WbdGenerator generator, WbdWidget instance) throws WbdException {
		String imageName = property(generator, instance, "imageFile");
		File source = new File(instance.miscellaneousFilePath(generator, Snippet.SnippetLocation.PRIMITIVE_WIDGET, imageName));
		if (!source.exists())
			throw new WbdException("Missing image " + source.getAbsolutePath() + " for " + instance.fullPath());
		int x = intProperty(generator, instance, "x");
		int y = intProperty(generator, instance, "y");
		int w = intProperty(generator, instance, "width");
		int h = intProperty(generator, instance, "height");
		int targetWidth = intProperty(generator, instance, "targetWidth");
		int targetHeight = intProperty(generator, instance, "targetHeight");
		String tint = property(generator, instance, "tint");
		String annotation = property(generator, instance, "annotation");
		int quality = intProperty(generator, instance, "quality");
		if (quality <= 0)
			quality = -1;		// ImageManipulation's default quality

		// The name depends on the settings and the source, so a change makes a new image.
		String settings = source.getAbsolutePath() + ":" + source.lastModified() + ":" + x + "," + y + "," + w + "," + h
				+ ":" + targetWidth + "x" + targetHeight + ":" + tint + ":" + annotation + ":" + quality;
		String extension = imageName.substring(Math.max(0, imageName.lastIndexOf('.')));
		String relativePath = "cropImage/" + instance.fullPath() + "-" + Integer.toHexString(settings.hashCode()) + extension;
		File output = generator.placeForWidgetToStoreAsset(relativePath);
		if (!output.exists()) {
			output.getParentFile().mkdirs();
			ImageManipulation im = new ImageManipulation(true);
			if (!im.convert(source, output, x, y, w, h, targetWidth, targetHeight, tint, annotation, quality))
				throw new WbdException("Could not crop image " + source.getAbsolutePath() + " for " + instance.fullPath());
		}
		generator.lateRegistrationOfAsset(relativePath, true);
		return generator.finalUrlForAsset(relativePath, instance, false);
	}

	private void render(WbdGenerator generator, WbdWidget instance, WbdRenderHelper rh) throws WbdException {
		String url = cropImageUrl(generator, instance);
		int width = intProperty(generator, instance, "targetWidth");
		int height = intProperty(generator, instance, "targetHeight");
		if (width <= 0 || height <= 0) {
			width = intProperty(generator, instance, "width");
			height = intProperty(generator, instance, "height");
		}
		String size = (width > 0 && height > 0) ? " width=\"" + width + "\" height=\"" + height + "\"" : "";
		rh.append("<img src=\"" + XData.htmlString(url) + "\"" + size + " alt=\"" + XData.htmlString(property(generator, instance, "alt")) + "\"/>");
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		render(generator, instance, rh);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		render(generator, instance, rh);
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws Exception {
		render(generator, instance, rh);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		// An image needs no code
	}

	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}
}
