/*
 * Renders the pimt.html snippet at a given width and height, pointed at either a navigation point
 * or a typed URL. In designer mode it draws only a grey bordered placeholder box, defaulting to
 * 180 by 280 px. JSP output reuses renderForPreview, which defaults to 300 by 400 px, works out
 * the URL and fills the snippet. No code inserters are added.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

public class PimtWidget extends WbdWidgetController {

	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("width", null, "width", ""));
		instance.defineProperty(new WbdStringProperty("height", null, "height", ""));
		instance.defineProperty(new WbdNavPointProperty("navpoint", null, "Navpoint", ""));
		instance.defineProperty(new WbdStringProperty("url", null, "or Url", ""));
	}
	
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "PIMT";
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {

		
		// Only an empty string triggers the default. The value is pasted into the style with px
		// appended, so an empty width gives width:180px.
		String width = instance.getProperty("width", null);
		if (width.equals(""))
			width = "180";
		
		String height = instance.getProperty("height", null);
		if (height.equals(""))
			height = "280";
		
		rh.append("<div style=\"width:"+width+"px;height:"+height+"px;background-color:#e0e0e0;border-style:solid;border-width:1px;\">" +
				"<br/>Pimpt Widget" +
				"</div>");
	}
		
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		
		String width = instance.getProperty("width", null);
		if (width.equals(""))
			width = "300";
		
		String height =  instance.getProperty("height", null);
		if (height.equals(""))
			height = "400";
		
		// A set navpoint takes priority. It replaces any typed URL with the generator's navpoint
		// URL, which carries JSP code for the automatic parameters. The sample-site fallback
		// applies only when both are empty.
		String navpointId = instance.getProperty("navpoint", null);
		// The typed URL is trimmed, so a URL made of only spaces counts as empty.
		String url = instance.getProperty("url", null).trim();
		
		if(!navpointId.equals("")){
			url = generator.navpointUrlWithJspCodeToAppendAutomaticParameters(ud, navpointId);
		}
		
		if(url.equals(""))
			url = "http://www.sample-site.example";
		
		// The background colour is fixed at red and is not exposed as a property.
		String backGroundColor = "red";
		
		SnippetParam[] params = {
				new SnippetParam("width", width, true),
				new SnippetParam("height", height, true),
				new SnippetParam("url", url, true),
				new SnippetParam("backGroundColor", backGroundColor, true)
		};
		
		rh.renderSnippetForStaticPage(generator, instance, "pimt.html", params);	
	}
	
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {
		// Production output is exactly the preview output. Passing the UimHelper where UimData is
		// expected relies on UimHelper being assignable to UimData.
		renderForPreview(generator, instance, ud, rh);
	}
}
