/*
 * Controls a mobile button widget in the web designer: init registers its editable properties, the
 * designer and preview views fill a static HTML snippet, and JSP generation renders a production
 * JSP snippet between the before- and after-production calls. Both render paths take their
 * replacement values from getSnippetParams. That method reads the linkUrl and imageUrl properties
 * and resolves only the link through the generator.
 */
package com.norbelio.ttWbd.widgets;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRadioTextProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * A Wbd widget that acts as the controller class for a widget
 * that is used in a web design.
 */
public class MobileButtonWidget extends WbdWidgetController {
	/**
	 * Static HTML snippet for both the designer and the preview view, since renderForPreview
	 * delegates to renderForDesigner.
	 */
	private static final String SNIPPET_DESIGN = "mobileButton.html";
	/**
	 * JSP snippet emitted only by renderForJSP; it gets its parameters through
	 * beforeProductionCode, not through the render call itself.
	 */
	private static final String SNIPPET_PRODUCTION = "mobileButton_production.jsp";
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#init(norbelio.wbd.WbdWidget)
	 */
	protected void init(WbdWidget instance) throws WbdException {
		// Declares the editable properties by name; getSnippetParams reads linkUrl and imageUrl
		// back with these exact names, so renaming one here breaks that lookup.
		instance.defineProperty(new WbdStringProperty("styleClass", null, "Style class", ""));
		instance.defineProperty(new WbdRadioTextProperty("linkType", null, "Link Type", "Navpoint:navpoint,Url:url", "navpoint"));
		instance.defineProperty(new WbdNavPointProperty("nextNavpoint", null, "Navpoint", ""));
		instance.defineProperty(new WbdStringProperty("linkUrl", null, "Link Url", ""));
		instance.defineProperty(new WbdStringProperty("imageUrl", null, "Image widget", ""));
		instance.defineProperty(new WbdStringProperty("theme", null, "Theme", ""));
	}

	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getCodeInserters(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.CodeInserterList)
	 */
	public void getCodeInserters(
			WbdGenerator generator,
			WbdWidget wbdWidget,
			UimData uimData,
			CodeInserterList inserterList) throws WbdException {
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getLabel(norbelio.wbd.WbdWidget)
	 */
	public String getLabel(WbdWidget wbdWidget) throws WbdException {
		return "mobileButton";
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getSizeInfo(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget)
	 */
	public WbdSizeInfo getSizeInfo(
			WbdGenerator generator,
			WbdWidget wbdWidget) throws WbdException {
		// Reports to the generator that the widget's size is not known in advance.
		return WbdSizeInfo.unknownSizeInfo();
	}
	

	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForDesigner(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.WbdRenderHelper)
	 */
	public void renderForDesigner(
			WbdGenerator generator,
			WbdWidget wbdWidget,
			UimData uimData,
			WbdRenderHelper rh) throws WbdException {
		// The parameters are built fresh on every designer render, so property edits show up in
		// the next render.
		rh.renderSnippetForStaticPage(generator, wbdWidget, SNIPPET_DESIGN, getSnippetParams(generator, wbdWidget, uimData));
	}

	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForPreview(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.WbdRenderHelper)
	 */
	public void renderForPreview(
			WbdGenerator generator,
			WbdWidget wbdWidget,
			UimData uimData,
			WbdRenderHelper rh) throws WbdException {
		// Preview output is identical to the designer output.
		renderForDesigner(generator, wbdWidget, uimData, rh);
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForJSP(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimHelper, norbelio.wbd.WbdRenderHelper)
	 */
	public void renderForJSP(
			WbdGenerator generator,
			WbdWidget wbdWidget,
			UimHelper uimHelper,
			WbdRenderHelper rh) throws Exception {
		
		// The snippet parameters are supplied here, ahead of renderSnippetForProduction, which
		// takes none of its own; afterProductionCode then closes the sequence, so these three
		// calls keep this order.
		rh.beforeProductionCode(generator, wbdWidget, getSnippetParams(generator, wbdWidget, uimHelper), false);
		rh.renderSnippetForProduction(generator, wbdWidget, SNIPPET_PRODUCTION);
		rh.afterProductionCode(generator, wbdWidget);
	}



	/**
	 * Builds the two name/value pairs substituted into the snippets; linkType, nextNavpoint,
	 * styleClass and theme are not passed.
	 */
	private SnippetParam[] getSnippetParams(
			WbdGenerator generator,
			WbdWidget wbdWidget,
			UimData uimData) throws WbdException {
		
		// linkUrl is turned into the final URL by finalUrlForAsset, while imageUrl is passed on
		// exactly as entered.
		String linkUrl = generator.finalUrlForAsset(wbdWidget.getProperty("linkUrl", null), null, true);
		String imageUrl = wbdWidget.getProperty("imageUrl", null);
	
		SnippetParam params[] = { new SnippetParam("linkUrl", linkUrl),new SnippetParam("imageUrl", imageUrl)};
		
		return params;
	}


	

}
