package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * Adds a Google Fonts stylesheet link and one CSS class per listed font to the top of the page. It
 * takes no space in the layout.
 */
public class GoogleFontsWidget extends WbdWidgetController
{
	private static final String TOOLBOX_ICON = "/ttsvr/norbelio/wbd/toolboxV8/googleFonts.png";
	private static final String ICON_RELATIVE_PATH = "norbelio/wbd/toolbox_icons/richtext_icon.png";

	
	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		init(instance, "");
	}
	
	/**
	 * typekitId becomes the default of the fonts property.
	 */
	protected void init(WbdWidget instance, String typekitId) throws WbdException
	{	
		instance.defineProperty(new WbdStringProperty("fonts", null, "Font(s)", typekitId));
		 instance.defineProperty(new WbdGoogleFontsUrlProperty("website", null, "Website", ""));
	}

	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		String imgFile = null;
		String descriptionForError = instance.fullPath() + " - " + this.getClass().getName();
		// The designer view shows a generic icon resolved through the generator, not TOOLBOX_ICON.
		imgFile = generator.finalUrlForAsset(ICON_RELATIVE_PATH, descriptionForError, false);

		WidgetHtmlHelper.addDivStart(buf);
		WidgetHtmlHelper.addImage(buf, imgFile);
		WidgetHtmlHelper.addDivEnd(buf);
	}


	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
	}


	/**
	 * An icon to be used in the Wbd Toolbox.
	 *
	 * This methods is optionally overridden to supply an URL
	 * for an icon to represent this widget in the Wbd Toolbox.
	 *
	 * @param instance	An instance of this widget.
	 * @return	The URL of an image, than represents this this widget
	 * 	in the Wbd Toolbox, or null if the
	 * 	default icon is to be used.
	 */
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return TOOLBOX_ICON;
	}


	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// A reliable zero size, since nothing is drawn in the page body.
		return WbdSizeInfo.reliableSizeInfo(0, 0);
	}


	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Google fonts";
	}


	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException
	{
	}
	

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		String fonts = instance.getFinalProperty(generator, "fonts");
		// With no fonts, no code is inserted at all.
		if (fonts == null || fonts.trim().equals("")) {
			return;
		}

		String fontList = "";
		String style = "";
		String sep = "";
		// Fonts are separated by "|". For example, "Roboto+Condensed:400|Lato" keeps fontList as
		// "Roboto+Condensed:400|Lato". It gives the classes ".gf-Roboto-Condensed:400" and
		// ".gf-Lato", with font families 'Roboto Condensed' and 'Lato'.
		for (;;) {
			
			// Find multiple font names in the property
			int pos = fonts.indexOf("|");
			String thisFont;
			String remaining;
			if (pos < 0) {
				// Just one font
				thisFont = fonts.trim();
				remaining = null;		// All done
			} else {
				// More than one font is listed, so separate them
				thisFont = fonts.substring(0, pos).trim();
				remaining = fonts.substring(pos+1).trim();
			}
			fontList += sep + thisFont;
			sep = "|";

			// Allow for font names like "Roboto Condensed", which may be given as just "Roboto", "Roboto Condensed" or "Roboto+Condensed"
			String fontWithSpaces = thisFont.replace('+', ' ');
			// Strips any suffix after ":" or "&" so font-family holds only the name, e.g.
			// "Open+Sans:400,700" becomes "Open Sans".
			for (;;) {
				int colonPos = fontWithSpaces.indexOf(":");
				int commaPos = fontWithSpaces.indexOf("&");
				if (colonPos >= 0) {
					fontWithSpaces = fontWithSpaces.substring(0, colonPos);
				} else if (commaPos >= 0) {
					fontWithSpaces = fontWithSpaces.substring(0, commaPos);
				} else {
					break;
				}
			}

			// Set up a class to use this font
			String stylename = ".gf-" + thisFont.replace('+','-');
			style += stylename + "{ font-family: '"+fontWithSpaces+"', serif; }\n";

			// A trailing "|" or a blank remainder ends the loop rather than adding an empty font.
			if (remaining == null || remaining.equals("")) {
				break;
			}
			fonts = remaining;
		}

		String code = ""
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://fonts.googleapis.com/css?family="+fontList+"\">\n"
				+"<style>\n"
				+ style
				+"</style>\n"
				;

		// The inserter name carries the whole font list, e.g. "googleFonts-Lato|Roboto".
		codeInserterList.add(new GenericCodeInserter("googleFonts-" + fontList, CodeInsertionPosition.TOP, code));
	}


	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud)
	{
		// The widget only has static text.
		return true;
	}

}
