/*
 * Renders a tabbed panel whose tabs come from page-data XML, where each tab element supplies an
 * id, a label, an optional overflow flag and the id of another widget to show as its content. In
 * production the XML is fetched by an XPC select keyed on the session's navpoint and the
 * pageDataSection property; in designer and preview a fixed four-tab sample from
 * getInitialPageData is used instead. renderWidget writes a list of tab links followed by one
 * hidden content div per tab. getCodeInserters runs the same page-data query to gather the content
 * widgets' scripts and styles, then adds the tab library, this widget's stylesheet and a script
 * snippet. The HTML and the script agree on the tab id "st" plus the widget's id within its root
 * widget.
 */
package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.JavascriptLinkInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.UsesPageData;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSession;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;
import norbelio.wbd.WidgetId;

public class SimpleTabWidget extends WbdWidgetController implements UsesPageData {
	
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/simpleTab.png";
	private static final String WIDGET_FILE = "simpleTab";
	/**
	 * Prefix of the tab id; renderWidget and getCodeInserters both append getIdWithinRootWidget to
	 * it, so the ids in the markup match the tabId passed to the script.
	 */
	private static final String DEF_TABID = "st";
		
	/**
	 * The UimHelper is only read in PRODUCTION mode, which is why the designer and preview callers
	 * can pass null.
	 */
	private void renderWidget(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf, RenderMode renderMode) throws WbdException {
		
		try {			
			XData tabData = null;
			if (renderMode == RenderMode.PRODUCTION) {
				// An empty pageDataSection leaves tabData null, and the widget then writes no HTML
				// at all.
				String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), "");
				if (pageDataSection.length() > 0) {
					Xpc xpc = ud.getXpc();
					xpc.start("norbelio.wbd.getPagedata", "select");
					xpc.attrib("navpointId", WbdSession.getNavpointId(ud.getCredentials()));
					xpc.attrib("pageDataSection", pageDataSection);
					tabData = xpc.run();
				}
			} else {
				tabData = getInitialPageData(instance);
			}
			
			if (tabData != null) {
				// For example, id within root widget 3 gives "st3", the outer div "divst3" and the
				// content class "st3Cont".
				String tabId = DEF_TABID + instance.getIdWithinRootWidget();
				XNodes nodes = tabData.getNodes("/*/tab");
				int idCtr = 0;
				StringBuffer bufTabs = new StringBuffer();
				StringBuffer bufContent = new StringBuffer();
				String attrib = WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "nowrap");
				while(nodes.next()) {
					// The default string is built before getDefaultIfEmpty is called, so idCtr
					// goes up on every tab, not only on tabs without an id. A third tab with no id
					// therefore becomes "tab-3".
					String id = WidgetHelper.getDefaultIfEmpty(nodes.getText("id"), "tab-" + ++idCtr);
					String label = WidgetHelper.getDefaultIfEmpty(nodes.getText("label"), "No Label");
					String overflow = WidgetHelper.getDefaultIfEmpty(nodes.getText("overflow"), "");
					String widget = nodes.getText("widget");
					// Each tab is a list item wrapping a link to "#"+id, and that id is also the
					// id of the tab's content div. In production the item starts with
					// display:none.
					bufTabs.append( 
							WidgetHtmlHelper.getLIStart("tab", "", (renderMode == RenderMode.PRODUCTION) ? WidgetHtmlHelper.createHtmlStyleFormat("display", "none") : "" ) +
									WidgetHtmlHelper.getHLinkStart("#"+id) +
										WidgetHtmlHelper.getTableStart() +
											WidgetHtmlHelper.getTRStart() + 
												WidgetHtmlHelper.getTableData("open", "", attrib) +	// nowrap
												WidgetHtmlHelper.getTableData("mid wt10 wcGray1", label, attrib) +
												WidgetHtmlHelper.getTableData("close", "", attrib) +
											WidgetHtmlHelper.getTREnd() +
										WidgetHtmlHelper.getTableEnd() +
									WidgetHtmlHelper.getHLinkEnd() +
								WidgetHtmlHelper.getLIEnd()						
					);
					
					String contentHtml = ""; 
					// Production renders the referenced widget in place through its own
					// renderForJSP, into a separate helper so that its output can be wrapped in
					// this tab's div.
					if (renderMode == RenderMode.PRODUCTION) {
						WbdRenderHelper bufRender = new WbdRenderHelper();
						WbdLibrary project = generator.getProject();
						WbdWidget contentWidget = project.findWidget(generator, new WidgetId(widget));
						if (contentWidget != null) {
							contentWidget.getController().renderForJSP(generator, contentWidget, ud, bufRender);
							contentHtml =  bufRender.toString();
						} else {
							// The widget id did not resolve in the project, so a bold error
							// paragraph is shown in the tab instead.
							contentHtml = WidgetHtmlHelper.getParagraphStart("wt11 wcR") + 
											WidgetHtmlHelper.getBoldText("Widget Not Available!!!") +
											WidgetHtmlHelper.getParagraphEnd();
						}
					} else {
						// Designer and preview modes do not resolve the widget; they show its id
						// as bold text.
						contentHtml = WidgetHtmlHelper.getParagraphStart("wt11 wcGray1") +
										WidgetHtmlHelper.getBoldText(widget) +
										WidgetHtmlHelper.getParagraphEnd();
					}
					
					// Content divs always start hidden. An overflow value of exactly "yes" adds a
					// visible-overflow style, and any other value adds nothing.
					bufContent.append(
							WidgetHtmlHelper.getDivStart("content " + tabId + "Cont", id, WidgetHtmlHelper.createHtmlStyleFormat("display", "none") + 
																	 ((overflow.equals("yes")) ? " " + WidgetHtmlHelper.createHtmlStyleFormat("overflow", "visible") : "")
									) +
								contentHtml +
							WidgetHtmlHelper.getDivEnd()
					);
				}
								
				// Tabs and content are built in one pass into two buffers, then written in order:
				// the outer div, the list of all tabs, and then all content divs after the list.
				WidgetHtmlHelper.addDivStart(buf, "simpleTab wt11 wcGray1", "div" + tabId);
				WidgetHtmlHelper.addULStart(buf, "tabSec", tabId);
				buf.append(bufTabs.toString());
				WidgetHtmlHelper.addULEnd(buf);
				
				buf.append(bufContent.toString());
				WidgetHtmlHelper.addDivEnd(buf);
			}
		} catch(Exception ex) {
			// Only the message text of the cause is kept; its type and stack trace are not carried
			// into the WbdException.
			throw new WbdException("Error encountered on rendering widget: ("+ex.toString()+")");
		}
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getLabel(norbelio.wbd.WbdWidget)
	 */
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Simple Tab";
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getSizeInfo(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget)
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}
	
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		// Both properties default to empty. An empty pageDataSection means no tabs in production,
		// and an empty tabWidth means no width style.
		instance.defineProperty(new WbdStringProperty("pageDataSection", null, "PageDataSection", ""));
		instance.defineProperty(new WbdStringProperty("tabWidth", null, "TabWidth", ""));
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForDesigner(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		// Designer mode reads the sample data from getInitialPageData.
		renderWidget(generator, instance, null, buf, RenderMode.DESIGN);
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForPreview(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {		
		renderWidget(generator, instance, null, buf, RenderMode.PREVIEW);
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#renderForJSP(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimHelper, norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {		
		renderWidget(generator, instance, ud, buf, RenderMode.PRODUCTION);
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#getCodeInserters(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData, norbelio.wbd.CodeInserterList)
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, 
									CodeInserterList codeInserterList) throws WbdException {
		try {
			// Content widgets are only looked up while a production page is being generated; in
			// other modes just this widget's own assets are added.
			if (WbdSession.getPageGenerationMode(ud.getCredentials()) == WbdSession.PageGenerationMode.GENERATING_PRODUCTION_PAGE) {
				String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), "");
				if (pageDataSection.length() > 0) {					
					Xpc xpc = ud.getXpc();
					xpc.start("norbelio.wbd.getPagedata", "select");
					xpc.attrib("navpointId", WbdSession.getNavpointId(ud.getCredentials()));
					xpc.attrib("pageDataSection", pageDataSection);
					XData pagedata = xpc.run();
					XNodes nodes = pagedata.getNodes("/*/tab");
					// Tabs are walked in document order, and tabs whose widget id does not resolve
					// add nothing.
					while(nodes.next()) {
						String contentWidgetId = nodes.getText("./widget");
						
						// include all the script/style of the containing widget
						WbdLibrary project = generator.getProject();
						WbdWidget contentWidget = project.findWidget(generator, new WidgetId(contentWidgetId));
						if (contentWidget != null) {
							// Widgets that pages may only reference have their whole subtree
							// collected, starting at depth 0. Other widgets add only their own
							// inserters.
							if (contentWidget.getController().pagesCanOnlyReferenceThisWidget())
								contentWidget.getCodeInsertersRecursive(generator, ud, codeInserterList, 0);
							else
								contentWidget.getController().getCodeInserters(generator, contentWidget, ud, codeInserterList);
						}
					}
				}
			}
			
			// Identifies this widget instance and class as the one that asked for the asset URL.
			String whoNeedsIt = instance.fullPath() + ":" + this.getClass().getName();
			String finalJsUrl = generator.finalUrlForAsset("norbelio/frameworks/control.tabs/control.tabs.2.0.1.js", whoNeedsIt, false);
			codeInserterList.add(new JavascriptLinkInserter(finalJsUrl));
			
			String tabWidth = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "tabWidth"), "");
			// A non-empty tabWidth becomes a width style in pixel format, which the stylesheet
			// snippet receives as extraParam.
			if (tabWidth.length() > 0) {
				tabWidth = WidgetHtmlHelper.createHtmlStyleFormat("width", WidgetHtmlHelper.getPxFormat(tabWidth));
			}
			SnippetParam[] cssParams = new SnippetParam[] {					
					new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true),
					new SnippetParam("extraParam", tabWidth, true),
			};
			codeInserterList.add(new StylesheetCodeInserter(generator, instance, WidgetHelper.getCSSFormatFileName(WIDGET_FILE), cssParams));

			SnippetParam[] jsParams = new SnippetParam[] {
					new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true),
					new SnippetParam("tabId", DEF_TABID + instance.getIdWithinRootWidget(), true),
			};
			// The tabId here must stay equal to the one renderWidget builds, or the script cannot
			// find the list and the content divs.
			codeInserterList.add(new JavascriptCodeInserter(generator, instance, WidgetHelper.getJavaScriptFormatFileName(WIDGET_FILE), jsParams));
		} catch(Exception e) {
			WbdException wbdException = new WbdException("Error getting code inserters for tab content widgets:\n" + e);
			// Keeps the cause's stack trace on the wrapper so the original failure point is
			// reported.
			wbdException.setStackTrace(e.getStackTrace());
			throw wbdException;
		}
	}
	/* (non-Javadoc)
	 * @see norbelio.wbd.WbdWidgetController#toolboxIcon()
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}
	
	/* (non-Javadoc)
	 * @see norbelio.wbd.UsesPageData#getInitialPageData(norbelio.wbd.WbdWidget)
	 */
	@Override
	public XData getInitialPageData(WbdWidget instance) {		
		// Four tabs, id01 to id04, with bracketed labels and widget text. None of them has an
		// overflow element, so every sample tab uses the default overflow.
		StringBuffer xml = new StringBuffer();
		xml.append("<pageData>\n");
		xml.append("<tab>\n");
		xml.append("        <id>id01</id>\n");
		xml.append("        <label>[Label 01]</label>\n");		
		xml.append("        <widget>[Add your widget here 01]</widget>\n");
		xml.append("</tab>\n");
		xml.append("<tab>\n");
		xml.append("        <id>id02</id>\n");
		xml.append("        <label>[Label 02]</label>\n");		
		xml.append("        <widget>[Add your widget here 02]</widget>\n");
		xml.append("</tab>\n");
		xml.append("<tab>\n");
		xml.append("        <id>id03</id>\n");
		xml.append("        <label>[Label 03]</label>\n");		
		xml.append("        <widget>[Add your widget here 03]</widget>\n");
		xml.append("</tab>\n");
		xml.append("<tab>\n");
		xml.append("        <id>id04</id>\n");
		xml.append("        <label>[Label 04]</label>\n");		
		xml.append("        <widget>[Add your widget here 04]</widget>\n");
		xml.append("</tab>\n");
		xml.append("</pageData>");

		return new XData(xml);		
	}
}
