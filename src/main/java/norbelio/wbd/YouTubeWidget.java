/*
 * Shows a YouTube player by writing out the embed markup stored in the widget's "embed" property.
 * The designer view draws a fixed grey 425 by 344 placeholder cell. Preview writes the stored
 * markup exactly as it is, and JSP output passes straight to preview. The size is reported as
 * unreliable, and the widget says it is static and has no code inserters.
 */
package norbelio.wbd;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

/**
 * This widget is used to render an embed YouTube player.
 * The embed string is provided from within Youtube.
 * Click on 'Share', then copy the embed string.
 */
public class YouTubeWidget extends WbdWidgetController {
	
	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/youtube.png";
	
	protected void init(WbdWidget instance) throws WbdException {
		// The one-argument form starts the embed property as an empty string, which
		// renderForPreview treats as nothing to output.
		init(instance, "");
	}
	protected void init(WbdWidget instance, String embed) throws WbdException {
		instance.defineProperty(new WbdStringProperty("embed", null, "Embed", embed));
		instance.defineProperty(new WbdStringProperty("description", null, "Description", "Youtube video"));
	}

	@SuppressWarnings("unused")
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
			throws WbdException {
		String embed = instance.getFinalProperty(generator, "embed");
		
		buf.append("<table cellpadding=\"0\" cellspacing=\"0\"><tr><td width=\"425\" height=\"344\" align=\"center\" valign=\"middle\" style=\"font-family:arial;font-size:11px;background-color:#c0c0c0;\">");
		buf.append("** YouTube Video will go here **");
		buf.append("</td></tr></table>");
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf)
			throws WbdException {
		String embed = instance.getFinalProperty(generator, "embed");
		// A null or empty embed writes nothing, so an unconfigured widget leaves no markup in
		// preview or JSP pages.
		if(embed != null && !embed.equals("")) {
			buf.append(embed);
		}
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException{
		String imgFile = ICON_IMAGE;
		return(imgFile);
	}
	
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		int height = 344;
		// Each dimension keeps its default (344 high, 425 wide, the same as the designer
		// placeholder) when the property value does not parse as an int. parseInt also throws
		// NumberFormatException for null, so that case is caught too.
		try {
			height = Integer.parseInt(instance.getFinalProperty(generator, "height"));
		} catch(NumberFormatException e) {
		}
		
		int width = 425;
		try {
			width = Integer.parseInt(instance.getFinalProperty(generator, "width"));
		} catch(NumberFormatException e) {
		}
		return(WbdSizeInfo.unreliableSizeInfo(width, height));
	}

	
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return("YouTube video");
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf)
			throws WbdException {
		renderForPreview(generator, instance, ud, buf);
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
			throws WbdException {
	}

	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}
}
