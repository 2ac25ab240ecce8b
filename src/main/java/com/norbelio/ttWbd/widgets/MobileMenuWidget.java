/*
 * Controls a mobile menu widget that lists the direct child navpoints of a chosen parent navpoint.
 * The designer and preview views draw one plain bordered box per child label. JSP generation
 * instead writes a content div holding a listview with one link per child, each URL built by
 * RoutingUIM. Both paths look the parent up with the project's findNavPoint and, when it returns
 * null, print the same placeholder box asking for the Parent navpoint property. No snippet files
 * are rendered; all markup is appended directly to the render helper.
 */
package com.norbelio.ttWbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.ecommerce.AutomaticUrlParametersMode;
import norbelio.ecommerce.RoutingUIM;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.Navpoint;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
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
public class MobileMenuWidget extends WbdWidgetController {
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#init(norbelio.wbd.WbdWidget)
	 */
	protected void init(WbdWidget instance) throws WbdException {
		// Declares the editable properties by name; renderForJSP reads styleClass, parentNavpoint,
		// icon, imageUrl and theme back with these exact names.
		instance.defineProperty(new WbdStringProperty("styleClass", null, "Style class", ""));
		instance.defineProperty(new WbdNavPointProperty("parentNavpoint", null, "Parent navpoint", ""));
		instance.defineProperty(new WbdRadioTextProperty("showArrow", null, "Show Arrow", "Yes:yes,No:no", "yes"));
		instance.defineProperty(new WbdStringProperty("icon", null, "Icon", ""));
		instance.defineProperty(new WbdStringProperty("imageUrl", null, "imageUrl", ""));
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
		return "mobileMenu";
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
		
		// The project holds the navpoint tree in which the parentNavpoint property is looked up.
		WbdLibrary webdesignProject = generator.getProject();
		
		String navpointHierarchy = wbdWidget.getProperty("parentNavpoint", null);
		
		// When the lookup returns null, a fixed 320 by 100 pixel placeholder box is drawn instead
		// of any menu entries.
		Navpoint root = webdesignProject.findNavPoint(navpointHierarchy, true);
		if (root == null){
			rh.append("<div style=\"width:320px; height:100px; border-style:solid; border-width:1px;\">\n");
			rh.append("Unknown navpoint - please set the Parent navpoint property for this widget<br/>\n");
			rh.append("</div>\n");
		}else{
			// Only direct children are listed, each as its own 320 by 20 pixel box showing its
			// label; deeper levels are not walked.
			for (Navpoint np: root.getChildren()){	
				String label = np.getLabel();							
				
				rh.append("<div style=\"width:320px; height:20px; border-style:solid; border-width:1px;\">\n");
				rh.append("" + label + "\n");
				rh.append("</div>\n");
			}
		}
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
		
		// These values are read once, before the loop, and then drive the per-item branches for
		// every child.
		String imageUrl = wbdWidget.getProperty("imageUrl", null);	
		String icon = wbdWidget.getProperty("icon", null);
		String styleClass = wbdWidget.getProperty("styleClass", null);
		String theme = wbdWidget.getProperty("theme", null);
		
		WbdLibrary webdesignProject = generator.getProject();
		
		String navpointHierarchy = wbdWidget.getProperty("parentNavpoint", null);
		
		Navpoint root = webdesignProject.findNavPoint(navpointHierarchy, true);
		if (root == null){
			rh.append("<div style=\"width:320px; height:100px; border-style:solid; border-width:1px;\">\n");
			rh.append("Unknown navpoint - please set the Parent navpoint property for this widget<br/>\n");
			rh.append("</div>\n");
		}else{
			// extraStuff collects optional attributes for the ul tag, each with a leading space;
			// for example, theme z and styleClass menu give data-theme="z" class="menu".
			String extraStuff = "";
			
			// The theme property is overridden with a fixed jQuery Mobile theme.
			theme = "z";
			// Because theme is fixed just above, this test always passes and data-theme is always
			// written.
			if (!theme.equals(""))
				extraStuff += " data-theme=\"" + theme + "\"";
			
			// An empty styleClass adds no class attribute.
			if (!styleClass.equals(""))
				extraStuff += " class=\"" + styleClass + "\"";

			
			rh.append("<div data-role=\"content\">\n");
			rh.append("<ul data-role=\"listview\"" + extraStuff + ">\n");
			for (Navpoint np: root.getChildren()){		
				String label = np.getLabel();		
				// The link target is built from the child's navpoint id, while the visible text is
				// the label, HTML-escaped by XData.htmlString.
				String url = RoutingUIM.navpointUrl(uimHelper, np.getId(), AutomaticUrlParametersMode.APPEND_JSP_CODE_TO_THE_URL_TO_GET_THEM);
				rh.append("	<li>\n");
				// A non-empty imageUrl takes precedence over icon: the item gets a fixed image
				// with class ui-li-icon followed by a plain link, and the icon property is
				// ignored.
				if (!imageUrl.equals("")){
					rh.append("		<img src=\"/ttsvr/tenam/images/icon_sun.png\" class=\"ui-li-icon\"/>\n");
					rh.append("		<a href=\"" + url + "\">" + XData.htmlString(label) + "</a>\n");
				}
				else{
					// Without imageUrl, a non-empty icon becomes the link's data-icon attribute;
					// with both empty, the link carries no icon attribute.
					if (!icon.equals("")){
						rh.append("		<a  href=\"" + url + "\" data-icon=\"" + icon + "\">" + XData.htmlString(label) + "</a>\n");
					} else {
						rh.append("		<a href=\"" + url + "\">" + XData.htmlString(label) + "</a>\n");
					}
				}
				
				rh.append("	</li>\n");
			}		
			rh.append("</ul>\n");
			rh.append("</div>\n");
		}
	}



	/**
	 * Pairs the values of the myProperty and myNavpoint properties with snippet parameter names of
	 * the same spelling.
	 */
	private SnippetParam[] getSnippetParams(
			WbdGenerator generator,
			WbdWidget wbdWidget,
			UimData uimData) throws WbdException {
		
		// Sample property values
		String myProperty = wbdWidget.getProperty("myProperty", null);
		String myNavpoint = wbdWidget.getProperty("myNavpoint", null);
	
		// The replacement values which will be added to HTML and JSP code snippets.
		SnippetParam params[] = {
				new SnippetParam("myProperty", myProperty),
				new SnippetParam("myNavpoint", myNavpoint)
		};
		return params;
	}


}
