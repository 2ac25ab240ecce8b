package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * Load Typekit fonts into the page.
 * 
 */
public class TypekitFontsWidget extends WbdWidgetController
{
	/**
	 * The toolbox icon is a fixed server path, while the designer icon is resolved from
	 * ICON_RELATIVE_PATH through finalUrlForAsset.
	 */
	private static final String TOOLBOX_ICON = "/ttsvr/norbelio/wbd/toolboxV8/typekitFonts.png";	
	private static final String ICON_RELATIVE_PATH = "norbelio/wbd/toolbox_icons/richtext_icon.png";

	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		init(instance, "");
	}
	protected void init(WbdWidget instance, String typekitId) throws WbdException
	{
		instance.defineProperty(new WbdStringProperty("typekitId", null, "Typekit Id", typekitId));
		instance.defineProperty(new WbdTypekitUrlProperty("website", null, "Website", ""));
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		// The description names this widget and controller in any error finalUrlForAsset reports
		// for the asset.
		String descriptionForError = instance.fullPath() + " - " + getClass().getName();
		String imgFile = generator.finalUrlForAsset(ICON_RELATIVE_PATH, descriptionForError, false);

		WidgetHtmlHelper.addDivStart(buf);
		WidgetHtmlHelper.addImage(buf, imgFile);
		WidgetHtmlHelper.addDivEnd(buf);
		return;
	}

	/**
	 * Nothing is rendered here; the fonts arrive through the scripts added by getCodeInserters.
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException
	{
		// Nothing necessary
		return;
	}

	/*
	 * Render to the Published form
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws WbdException
	{
		// Nothing necessary
		return;
	}

	/*
	 * Return the image shown inside the toolbox, to select the
	 * widget as it will be added.
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return(TOOLBOX_ICON);
	}
	
	/**
	 * Return the size of the widget, for drawing a box around it in the designer.
	 * 
	 * @param generator
	 * @param instance
	 * @return
	 * @throws WbdException 
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		// The widget has no visible output, so it takes up no space.
		return WbdSizeInfo.reliableSizeInfo(0, 0);
	}

	/*
	 * Return the label shown on the toolbox button.
	 */
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Typekit fonts";
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {

		// Get the Typekit Id for the site
		String typekitId = instance.getFinalProperty(generator, "typekitId");
		if (typekitId != null && !typekitId.equals("")) {
			String code = 
				"<script type=\"text/javascript\" src=\"http://use.typekit.com/" + typekitId + ".js\"></script>\n" +
				"<script type=\"text/javascript\">try{Typekit.load();}catch(e){}</script>\n";
			codeInserterList.add(new GenericCodeInserter("typekit", CodeInsertionPosition.TOP, code));
		}
	}

	/*
	 * Allow the published page to be cached.
	 */
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}
}
