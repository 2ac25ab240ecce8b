package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Widget which links in a brand specific stylesheet.
 */
public class SwitchStylesheetWidget extends WbdWidgetController implements WbdWidgetEditor {
	
	/**
	 * Resolved once when the class loads, using the webapp prefix in effect at that moment.
	 */
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/css_icon.png";
	
	
	/**
	 * Tell the WidgetFactory controller the properties for this widget.
	 * 
	 * @param instance
	 * @throws WbdException 
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("prefix", null, "File prefix", ""));
		// The default brand becomes the stylesheet's base file name in preview.
		instance.defineProperty(new WbdStringProperty("defaultBrand", null, "Default brand", "qv"));
	}
	
	
	/**
	 * Render this widget for the designer, as the stylesheet icon.
	 * 
	 * @param generator
	 * @param instance
	 * @param ud
	 * @param
	 * @throws WbdException 
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		try {
			
			// Render the icon
			WidgetHtmlHelper.addDivStart(buf);
			WidgetHtmlHelper.addImage(buf, ICON_IMAGE);
			WidgetHtmlHelper.addDivEnd(buf);
			
		} catch (Exception ex) {
			// Only the cause's text is kept in the message; its stack trace is not carried over.
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}
	
	
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		
		String prefix = instance.getProperty("prefix", null);
		String defaultBrand = instance.getProperty("defaultBrand", null);
		// A prefix starting with "/ttsvr" is moved under the webapp prefix. substring(6) drops
		// exactly "/ttsvr", and one leading slash is then dropped, so "/ttsvr/css/" becomes
		// webappPrefix + "/css/".
		if (prefix.startsWith("/ttsvr")) {
			prefix = prefix.substring(6);
			if (prefix.startsWith("/")) {
				prefix = prefix.substring(1);
			}
			prefix = WbdCache.getWebappPrefix() + "/" + prefix;
		}
		// The prefix and brand are joined with no separator, so the prefix must end with "/" for a
		// path. For example, "css/" and "qv" give "css/qv.css".
		String stylesheet = "<link rel=\"stylesheet\" title=\"Stylesheet\" href=\"" + prefix + defaultBrand +".css\" type=\"text/css\" media=\"screen\" />\n";
		rh.append(stylesheet);

	}
	
	
	/**
	 * Nothing is rendered into the JSP; the stylesheet link is added by the code inserter.
	 * 
	 * @param generator
	 * @param instance
	 * @param meta
	 * @param
	 * @throws WbdException 
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper meta, WbdRenderHelper buf) throws WbdException {
	}
	
	
	/**
	 *  Returns the path to the icon to be used to represent this widget in the toolbox.
	 *  
	 * @param generator
	 * @param instance
	 * @return
	 * @throws WbdException 
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}
	
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getSizeInfo(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget)
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Stylesheet switcher";
	}
	
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getCodeInserters(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.CodeInserterList)
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		String prefix = instance.getProperty("prefix", null);
		String defaultBrand = instance.getProperty("defaultBrand", null);
		// The asset URL is resolved in every mode, but the link inserter is added only for
		// production pages.
		String finalPrefix = generator.finalUrlForAsset(prefix, null, true);
		if (WbdSession.getPageGenerationMode(ud.getCredentials()) == WbdSession.PageGenerationMode.GENERATING_PRODUCTION_PAGE) {
			codeInserterList.add(new SwitchStylesheetLinkInserter(finalPrefix, defaultBrand));
		}
	}
	

	/**
	 * This widget is not static.
	 */
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		// Not static, so the page is regenerated each time.
		return false;
	}


	@Override
	public UimResult forwardToDesignPage(DesignerHelper controller, UimHelper ui) throws DinaaException, ServletException, IOException {
		return ui.forwardToPage("designer");
	}
}
