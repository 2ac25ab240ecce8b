package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import java.util.Vector;

/**
 * Tabs whose labels and content widgets come from a navpoint page data section. The designer and
 * preview use fixed example tabs instead.
 */
public class TabsWidget extends WbdWidgetController implements UsesPageData {
	
	private static final String TOOLBOX_ICON = "/ttsvr/norbelio/wbd/toolboxV8/tabs.png";
	
	private static final String DEFAULT_USERREVIEWS_IMAGEPATH
								= WbdCache.getWebappPrefix() + "/mall/widgetti/images/reviews/read/";
	private static final String DEFAULT_REBATES_IMAGEPATH
								= WbdCache.getWebappPrefix() + "/mall/widgetti/images/pdp/pdpTabRebates/";
	
	/**
	 * Tell the WidgetFactory controller the properties for this widget.
	 * 
	 * @param instance
	 * @throws WbdException 
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("width", null, "Width", ""));
		instance.defineProperty(new WbdStringProperty("pageDataSection", null, "Pagedata", ""));
		// The style value is the prefix of every snippet name used, so "wTab" selects
		// wTab_top.html, wTab_tab.html, wTab_content.html and so on.
		instance.defineProperty(new WbdRadioTextProperty( "style", null, "Style", "Tabs:wTab,Images:wImgTab", "wTab"));
		
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		// activated=false also means only the first content div is rendered, because renderContent
		// receives !activated.
		render(generator, instance, ud, rh, exampleLabels(), exampleContent(), exampleTabWidget(), false);
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForPreview(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		render(generator, instance, ud, rh, exampleLabels(), exampleContent(), exampleTabWidget(), true);
	}

	/**
	 * The three example lists are parallel: index i in each describes the same tab. renderTabs
	 * reads widgetList at every index of labelList, so it must be at least as long.
	 */
	private Vector<String> exampleLabels() {
		Vector<String> list = new Vector<String>();
		list.add("Accessories");
		list.add("Enhanced Products");
		list.add("Similar Items");
		list.add("Service Plans");
		return list;
	}
	private Vector<String> exampleTabWidget() {
		Vector<String> list = new Vector<String>();
		list.add("zones.pdpTabAccessories");
		list.add("zones.pdpTabEnhancedProducts");
		list.add("zones.pdpTabSimilarItems");
		list.add("zones.pdpTabWarranty");
		return list;
	}
	private Vector<String> exampleContent() {
		Vector<String> list = new Vector<String>();
		list.add("<span class=\"wt12\"><br><br><br>This is a simple example of a set of tabs.<br><br><br>The labels and the widgets used to display the content of the tabs are specified<br>by the page data of the navpoint, and can be entered using the Navpoint Editor.</span>");
		list.add("<span class=\"wt12\"><p><br><br>This is the second tab.</p></span>");
		list.add("<span class=\"wt12\"><br><br><br>This is the third tab.</span>");
		list.add("<span class=\"wt12\"><p><br><br>This is the fourth and final tab.</p></span>");
		return list;
	}

	public void render(
			WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh,
			Vector<String> labelList, Vector<String>contentList, Vector<String>widgetList, boolean activated) throws WbdException {
		
		String tabStyle = instance.getFinalProperty(generator, "style");
		
		// Ties each tab to its content div and stays distinct for each widget path on the page.
		String tabSet ="tabs_"+instance.fullPath();
		
		String width = instance.getFinalProperty(generator, "width").trim();
		String styleExtra = "";
		
		// Width is a bare number of pixels, so "300" gives "width:300px;". An empty width adds no
		// style.
		if (!width.equals("")) {
			styleExtra += "width:" + width + "px;";
		}
		
		SnippetParam params[] = {
				new SnippetParam("styleExtra", styleExtra),
				new SnippetParam("tabSet", tabSet),
				new SnippetParam("tabStyle", tabStyle)
		};

		// The image style puts the content above the tabs, while other styles put the tabs first.
		// Both use the same top, middle and bottom snippets.
		if (tabStyle.equals("wImgTab")) {
			rh.renderSnippet(generator, instance, tabStyle+"_top.html", params);
			renderContent(generator, instance, rh, contentList, tabSet, tabStyle, !activated);
			rh.renderSnippet(generator, instance, tabStyle+"_middle.html", params);
			renderTabs(generator, instance, rh, labelList, widgetList, tabSet, tabStyle);
			rh.renderSnippet(generator, instance, tabStyle+"_bottom.html", params);
		} else {
			rh.renderSnippet(generator, instance, tabStyle+"_top.html", params);
			renderTabs(generator, instance, rh, labelList, widgetList, tabSet, tabStyle);
			rh.renderSnippet(generator, instance, tabStyle+"_middle.html", params);
			renderContent(generator, instance, rh, contentList, tabSet, tabStyle, !activated);
			rh.renderSnippet(generator, instance, tabStyle+"_bottom.html", params);
		}
		
		// The activation snippet is emitted only for preview and JSP output.
		if (activated) {
			rh.renderSnippet(generator, instance, "activate.html", params);
		}
	}
	
	private void renderContent(WbdGenerator generator, WbdWidget instance, WbdRenderHelper rh, 
			Vector<String>contentList, String tabSet, String tabStyle, boolean oneDivOnly
			) throws WbdException
	{

		for (int i = 0; i < contentList.size(); i++) {
			
			// Only the first div starts visible; the rest stay hidden until their tab is selected.
			String divStyleExtra = i == 0 ? "" : "display:none;";
			
			String content = contentList.elementAt(i);
			// indexOf > 0 does not count a match at the very start of the content.
			if (content.indexOf("mall.product.PdpTabRebateWidget") >0) {
				// This is a rather nasty hack.
				// When the pop-up with rebate info is displayed, the user can scroll down
				// past the end of the tab, so they scroll down past the end of the div.
				// (or to be precise, they scroll the browser window past the true end of 
				// the document).
				// Apart from not looking good, this doesn't allow the visitor access
				// to the buttons at the bottom of the box.
				// For some reason, moving the buttons into the block fixes this.
				// However normally we shouldn't really move the buttons.
				// This hack just makes the overflow (and hence the part outside the div) visible.
				divStyleExtra += "overflow:visible;";
			}

			SnippetParam divParams[] = {
					new SnippetParam("tabCnt", ""+i),
					new SnippetParam("content", content, true),
					new SnippetParam("tabSet", tabSet),
					new SnippetParam("tabStyle", tabStyle),
					new SnippetParam("divStyleExtra", divStyleExtra)
			};
			
			rh.renderSnippet(generator, instance, tabStyle+"_content.html", divParams);
			
			if (oneDivOnly)
				break;	// For the moment, just do the first one
		}
	}
	
	private void renderTabs(WbdGenerator generator, WbdWidget instance, WbdRenderHelper rh, Vector<String>labelList, Vector<String>widgetList, String tabSet, String tabStyle) throws WbdException{
		for (int i = 0; i < labelList.size(); i++) {
			String label = labelList.elementAt(i);
			
			// The tab id comes from the widget list at the same index as the label.
			SnippetParam tabParams[] = {
					new SnippetParam("tabCnt", ""+i),
					new SnippetParam("tabId", widgetList.elementAt(i)),
					new SnippetParam("tabLabel", label, true),	// escape the HTML
					new SnippetParam("tabSet", tabSet),
					new SnippetParam("tabStyle", tabStyle)
			};
			rh.renderSnippet(generator, instance, tabStyle+"_tab.html", tabParams);
		}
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
		String imgFile = TOOLBOX_ICON;
		return imgFile;
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getSizeInfo(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget)
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		
		// An empty or non-numeric value leaves the size at 0, and the result is marked unreliable.
		int height = 0;
		try {
			height = Integer.parseInt(instance.getFinalProperty(generator, "height"));
		} catch (NumberFormatException ex) {
		}
		int width = 0;
		try {
			width = Integer.parseInt(instance.getFinalProperty(generator, "width"));
		} catch (NumberFormatException ex) {
		}
		return WbdSizeInfo.unreliableSizeInfo(width, height);
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Tabs";
	}
	
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForJSP(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimHelper, norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {

		String tabStyle = instance.getFinalProperty(generator, "style");

		// Find the page data section, to get the tab details.
		String pageDataSection = instance.getFinalProperty(generator, "pageDataSection");
		String navpointId = WbdSession.getNavpointId(ud.getCredentials());
		Xpc xpc = ud.getXpc();
		xpc.start("norbelio.wbd.getPagedata", "select");
		xpc.attrib("navpointId", navpointId);
		xpc.attrib("pageDataSection", pageDataSection);
		XData pagedata = xpc.run();
		// A missing section is recorded as an error, but rendering continues with whatever tab
		// nodes the result holds.
		if (pagedata.getRootType().equals("notfound")) {
			WbdSession.addError(ud.getCredentials(), "TabsWidget " + instance.fullPath(), "Pagedata section '" + pageDataSection + "' not found");
		}
		
		Vector<String> labels = new Vector<String>();
		Vector<String> content = new Vector<String>();
		Vector<String> tabWidgets = new Vector<String>();
		
		XNodes nodes = pagedata.getNodes("/*/tab");
		// Tab numbers start at 1 and are used only in the fallback label.
		int i = 1;
		while (nodes.next()) {
			
			String label = nodes.getText("./label");
			String contentWidgetId = nodes.getText("./widget");
			
			// This is a bit of a hack. Normmaly JSP tools shouldn't generate their own HTML,
			// but should do it via the Dinaa(?) JSP engine.
			String contentHtml = null;
			try {
				
				// Render the widget
				WbdRenderHelper buf = new WbdRenderHelper();
				WbdLibrary project = generator.getProject();
				WbdWidget contentWidget = project.findWidget(generator, new WidgetId(contentWidgetId));
				if (contentWidget == null) {
					WbdSession.addError(ud.getCredentials(), "Rendering tab #1", "Unknown widget '" + contentWidgetId + "'"); 
				} else {
					contentWidget.getController().renderForJSP(generator, contentWidget, ud, buf);
					contentHtml = buf.toString();
				}
				
				// If the label was not established. Check if it's an image widget.
				if (label.equals("")) {
					WbdWidgetController controller = contentWidget == null ? null : contentWidget.getController();
					if (controller instanceof CropImageWidget) {
						String url = CropImageWidget.designUrl(generator, contentWidget);
						label = "<img src=\"" + url + "\" class=\"" + tabStyle + "Icon\">";
					} else {
						label = "&hash;" + i;
					}
				}
				
			} catch (Exception ex) {
				// A failure is recorded, and the loop goes on to the next tab. This tab still gets
				// its label and the "Not available" content.
				WbdSession.addError(ud.getCredentials(), "Rendering tab #1", ex); 
			}
			labels.add(label);
			tabWidgets.add(contentWidgetId);
			
			// Render the content as HTML
			if (contentHtml == null) {
				content.add("<span class=\"wt12\"><br><br><br><br>Not available</span>");
			} else {
				content.add(contentHtml);
			}
			i++;
		}
		
		// Render the tabs
		render(generator, instance, ud, rh, labels, content, tabWidgets, true);
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getCodeInserters(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.CodeInserterList)
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		
		// Only production pages collect each content widget's own inserters, so those widgets'
		// scripts and styles reach the page.
		if (WbdSession.getPageGenerationMode(ud.getCredentials()) == WbdSession.PageGenerationMode.GENERATING_PRODUCTION_PAGE) {
			/*
			 * We are generating a page for the production site.
			 */
			try {
				String pageDataSection = instance.getFinalProperty(generator, "pageDataSection");
				String navpointId = WbdSession.getNavpointId(ud.getCredentials());
				Xpc xpc = ud.getXpc();
				xpc.start("norbelio.wbd.getPagedata", "select");
				xpc.attrib("navpointId", navpointId);
				xpc.attrib("pageDataSection", pageDataSection);
				XData pagedata = xpc.run();
				
				//Collect the code inserters for each of the tabs
				XNodes nodes = pagedata.getNodes("/*/tab");
				int i = 1;
				while (nodes.next()) {
					String contentWidgetId = nodes.getText("./widget");
					WbdLibrary project = generator.getProject();
					WbdWidget contentWidget = project.findWidget(generator, new WidgetId(contentWidgetId));
					if (contentWidget != null) {
						contentWidget.getController().getCodeInserters(generator, contentWidget, ud, codeInserterList);
					}
					i++;
				}
			} catch (Exception ex) {
				
				// Rethrow the exception.
				WbdSession.addError(ud.getCredentials(), "TabsWidget: Error getting code inserters for tab content widgets", ex);
				WbdException wbdException = new WbdException("TabsWidget: Error getting code inserters for tab content widgets:\n" + ex);
				// The wrapper reuses the cause's stack trace, so the report points to where the
				// failure started.
				wbdException.setStackTrace(ex.getStackTrace());
				throw wbdException;
			}
		}

		SnippetParam cssParams[] = {
				new SnippetParam("defaultUserReviewsImagePath", DEFAULT_USERREVIEWS_IMAGEPATH),
				new SnippetParam("defaultRebatesImagePath", DEFAULT_REBATES_IMAGEPATH)
		};

		// Identifies this instance and controller as the requester of each asset.
		String whoNeedsIt = instance.fullPath() + ":" + this.getClass().getName();
		String finalJsUrl = generator.finalUrlForAsset("norbelio/frameworks/control.tabs/control.tabs.2.0.1.js", whoNeedsIt, false);
		// The tab-switching script link is added in every mode except the designer.
		if (WbdSession.getPageGenerationMode(ud.getCredentials()) != WbdSession.PageGenerationMode.DESIGNER) {
			codeInserterList.add(new JavascriptLinkInserter(finalJsUrl));
		}
		
		String finalCssUrl = generator.finalUrlForAsset("norbelio/wbd/tabs.css", whoNeedsIt, false);
		// The CSS snippet receives the default review and rebate image paths as parameters.
		CodeInserter arr[] = {
			new StylesheetLinkInserter(finalCssUrl),
			new StylesheetCodeInserter(generator, instance, "pdpTabs.css", cssParams)
		};
		codeInserterList.add(arr);
		
		// JavaScript for the tab switching should be added only once to the header.
		if (WbdSession.getPageGenerationMode(ud.getCredentials()) != WbdSession.PageGenerationMode.DESIGNER) {
			String tabStyle = instance.getFinalProperty(generator, "style");
			// Only the "wTab" style needs wTab.js; the image style gets no header script here.
			if (tabStyle != null && tabStyle.equals("wTab")) {
				// This code inserter inserts the javascript only once,
				// not once per usage.
				codeInserterList.add(
						new JavascriptCodeInserter(generator, instance, "wTab.js",
								CodeInsertionPosition.HEADER));
			}
		}
		
	}

	@Override
	public XData getInitialPageData(WbdWidget instance) {
		StringBuffer xml = new StringBuffer();
		xml.append("<pageData>");
		xml.append("<tab>");
		xml.append("        <label>Overview</label>");
		xml.append("        <widget>zones.pdpTabDetailWidget</widget>");
		xml.append("</tab>");
		xml.append("<tab>");
		xml.append("        <label>Technical Specs</label>");
		xml.append("        <widget>zones.pdpTabTechSpecs</widget>");
		xml.append("</tab>");
		xml.append("</pageData>");

		return new XData(xml);
	}
	
	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		// Static, unlike SwitchStylesheetWidget.
		return true;
	}
}
