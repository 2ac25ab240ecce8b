/*
 * Abstract widget controller that renders a data list, an HTML snippet repeated over a grid of
 * rows and columns, optionally wrapped in a frame and followed by a more link and a pluggable
 * widget. The designer, preview and JSP entry points all delegate to renderWidget with a render
 * mode. Production mode with a non-static list type fills a JSP template with snippet parameters;
 * every other case builds the list at once through a DataListProductionHelper the subclass
 * supplies. getCodeInserters adds the stylesheet, the production helper class, page imports, and
 * the frame's and pluggable widget's own inserters. init must run before renderForDesigner,
 * because it sets isChildWidget.
 */
package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.FrameWidget;
import norbelio.wbd.PageImportCodeInserter;
import norbelio.wbd.Snippet;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.SnippetParamList;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdRadioTextProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdSnippetProperty;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetFrameHelper;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;
import norbelio.wbd.WidgetId;
import norbelio.wbd.productionHelpers.DataListProductionHelper;

public abstract class DataListWidget  extends WbdWidgetController {
	
	/**
	 * Base name handed to getJSPProdFormatFileName to derive the production JSP template file
	 * name.
	 */
	private static final String WIDGET_FILE = "dataList";
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/dataList.png";
;
	/**
	 * Both the default listType and the value it is compared against; any other value, such as
	 * "dynamic", takes the JSP template path in production mode.
	 */
	private static final String DEF_LISTTYPE = "static";
	/**
	 * Default for showFields; any value other than "no" adds the fields row in design mode.
	 */
	private static final String DEF_SHOW = "no";
	private static final String DEF_ROW = "1";
	private static final String DEF_COLUMN = "1";
	private static final String DEF_DEFALIGNMENT = "center";
	
	/**
	 * Substituted in design mode when no snippet is set, and used as the snippet default in
	 * getCodeInserters.
	 */
	private static final String DEF_DUMMYSNIPPET = "dummySnippet";
	
	/**
	 * Set in init from the subclass's getWidgetProperties; when false, the designer shows a prompt
	 * instead of the list.
	 */
	private boolean isChildWidget = false;
	/**
	 * While empty, getDataListPath resolves the directory from the project on every call.
	 */
	private String widgetPath = "";
	
	
	public DataListWidget() {
	}
	
	//# to be used by Snippet element
	protected String getDataListPath(WbdGenerator generator) {
		try {
			if (widgetPath.length()<=0) {
				WbdLibrary project = generator.getProject();
				String fullyQualifiedWidgetName = "common.dataList";
				WbdWidget widget = project.findWidget(generator, fullyQualifiedWidgetName);
				return(widget.getWidgetVersionDirectory() + "/");
			}
			return(widgetPath);
		} catch (Exception ex) {
			return("");
		}
	}
	
	/**
	 * Returns a table row holding the pluggable widget's rendered output only when the widget is
	 * found and its controller implements DataListPluggable, otherwise "". The cell class is the
	 * snippet name plus " wt"; it is built before the design-mode dummy snippet is substituted, so
	 * an unset snippet gives just " wt".
	 */
	private String getPluggableWidget(WbdGenerator generator, WbdWidget instance, UimData ud, String snippet, WbdWidgetController.RenderMode renderMode) throws WbdException {
		String pluggableWidget = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pluggableWidget"), "");
		if (pluggableWidget.length()>0) {
			WbdLibrary project = generator.getProject();
			WbdWidget plugWidget = project.findWidget(generator, new WidgetId(pluggableWidget));
			if (plugWidget != null) {
				WbdWidgetController controller = plugWidget.getController();
				if (controller!=null && (controller instanceof DataListPluggable)) {
					DataListPluggable dlPluggable = (DataListPluggable)controller;
					return(	WidgetHtmlHelper.getTRStart() + 
							WidgetHtmlHelper.getTDStart(snippet + " wt", "", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "right")) + 
							WidgetHtmlHelper.getSpanStart("dlPluggable wt") + 
							dlPluggable.getRenderedWidget(generator, plugWidget, ud, renderMode) + 
							WidgetHtmlHelper.getSpanEnd() + 
							WidgetHtmlHelper.getTDEnd() + 
							WidgetHtmlHelper.getTREnd()
							);
				}
			}
		}
		return("");
	}
	
	
	/**
	 * Collects the properties, builds the frame and table wrapping as top and bottom strings, then
	 * renders the snippet list in the way the mode and list type require.
	 */
	private void renderWidget(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, WbdWidgetController.RenderMode renderMode) throws WbdException {
		try {
			
			//## fetch properties
			String listType = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "listType"), DEF_LISTTYPE);
			String snippet = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "snippet"), "");
			String moreLinkText = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "moreLinkText"), "");
			String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "frame"), "");
			// Computed before the dummy snippet substitution below, so it uses the snippet as
			// configured.
			String dataListPluggable = getPluggableWidget(generator, instance, ud, snippet, renderMode);
			
			//## if design mode, use dummy value
			if (renderMode == WbdWidgetController.RenderMode.DESIGN && snippet.length()<=0) { snippet = DEF_DUMMYSNIPPET; }
			
			
			String topListData = "";
			String bottomListData = "";
			
		    WbdLibrary project = generator.getProject();
	        WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frame));		    
			// A frame helper exists only when a frame name is set and resolves to a widget;
			// otherwise frame is cleared below, which also suppresses the separators later.
			WidgetFrameHelper frmHelper = ((frame.length()>0 && frameWidget!=null) ? new WidgetFrameHelper(generator, frame, renderMode) : null);
			String rowAlign = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "rowAlign"), DEF_DEFALIGNMENT);
			
			if (frmHelper!=null) {
				// Opens the frame's top, header (with the heading property), separator, left
				// content and middle content cell aligned by rowAlign; bottomListData closes the
				// middle, right and bottom parts in reverse order.
				topListData = 	frmHelper.getTopFrame(generator, WidgetHtmlHelper.createHtmlAtrbFormat("align", rowAlign) + " " + WidgetHtmlHelper.createHtmlAtrbFormat("width", "100%")) + 
								frmHelper.getHeaderFrame(generator, WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "heading"), "")) + 
								frmHelper.getSeparatorFrame(generator) + 	
								frmHelper.getContentLeftFrame(generator) + 
								frmHelper.getContentMidStartFrame(generator, "", WidgetHtmlHelper.createHtmlAtrbFormat("align", rowAlign));

				bottomListData = 	frmHelper.getContentMidEndFrame(generator) + 
									frmHelper.getContentRightFrame(generator) + 
									frmHelper.getBottomFrame(generator);

				// The short frame name becomes the prefix of the separator cell classes, e.g.
				// short name "box" gives "box_hsep" and "box_vsep".
				frame = frmHelper.getShortFrameName();
			} else {
				frame = "";
			}
			
			//## wrap list in a table aligned by rowAlign
			topListData += (	WidgetHtmlHelper.getTableStart("", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", rowAlign)));
			bottomListData = WidgetHtmlHelper.getTableEnd() + bottomListData;


			//## check validity of snippet content
			String snippetContent = WidgetHelper.loadSnippetContent(getDataListPath(generator), snippet);
			// Without snippet content nothing is rendered, apart from a "Snippet not supported"
			// message in design mode.
			if (snippetContent.length()>0) {
				
				//## get fields from snippet content 
				String snippetFields = WidgetHelper.findSnippetFields(snippetContent);
				
				//## if production mode and listType is not static
				if (listType.equals(DEF_LISTTYPE)==false && renderMode==WbdWidgetController.RenderMode.PRODUCTION) {
					
					String vertSep = "";
					String horzSep = "";
					// Without a frame both separators stay empty strings in the template.
					if (frame.length()>0) {
						//## horzSep - html <td>, vertSep is displayed as <tr><td></td></tr> in production jsp
						horzSep = WidgetHtmlHelper.getTableData(frame + "_hsep", "", WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true"));
						vertSep = WidgetHtmlHelper.getTRStart() + WidgetHtmlHelper.getTableData(frame + "_vsep", "", WidgetHtmlHelper.createHtmlAtrbFormat("nowrap", "true")) + WidgetHtmlHelper.getTREnd();
					}
					
					//## add production helper entry
					buf.beforeProductionCode(generator, instance, null, true);
					
					//## load production jsp template
					String prodContent = WidgetHelper.loadFileContent(getDataListPath(generator), getProductionJSP());

					SnippetParamList snippetParamList = new SnippetParamList();

					// Double quotes are backslash-escaped, so Say "Hi" becomes Say \"Hi\" in the
					// template.
					snippetParamList.add(new SnippetParam("header", moreLinkText.replace("\"", "\\\""), true));			
					snippetParamList.add(new SnippetParam("snippet", snippet));
					snippetParamList.add(new SnippetParam("rows", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "rows"), DEF_ROW)));
					snippetParamList.add(new SnippetParam("columns", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "columns"), DEF_COLUMN)));
					snippetParamList.add(new SnippetParam("horzSep", horzSep, true));
					snippetParamList.add(new SnippetParam("vertSep", vertSep, true));
					snippetParamList.add(new SnippetParam("topListData", topListData, true));					
					snippetParamList.add(new SnippetParam("dataListPluggable", dataListPluggable, true));						
					snippetParamList.add(new SnippetParam("bottomListData", bottomListData, true));
					snippetParamList.add(new SnippetParam("rowAlign", rowAlign, true));
					//## replace map table with actual values in snippet content for production
					snippetParamList.add(new SnippetParam("snippetContent", DataListProductionHelper.replaceFieldsWithMapping(ud, snippetFields, snippetContent), true));

					//## for misc snippetData
					processMiscSnippetData(generator, instance, ud, snippetParamList, renderMode);

					//## final content
					String finalProdContent = WidgetHelper.replaceParameters(prodContent, snippetParamList);

					buf.append(finalProdContent);
					
					buf.afterProductionCode(generator, instance);
					
				} else {
					//## static list, or preview/designer mode

					DataListProductionHelper dataListHelper = getDataListProductionHelper(generator, instance, ud, snippetFields, renderMode);
					
					if (renderMode == WbdWidgetController.RenderMode.DESIGN) {	//## populate dummy data
						dataListHelper.loadDummyListContent(getDataListPath(generator));
					} else {	//## pre-fetch data
						dataListHelper.preFetch(ud);
					}
					
					//## list specific properties
					String rows = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "rows"), DEF_ROW);
					String cols = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "columns"), DEF_COLUMN);
					
					//## create static list
					dataListHelper.createStaticList(ud, snippetContent, snippetFields, rows, cols, frame, rowAlign);
					
					//## render list
					if (dataListHelper.withListContent()) {
						buf.append(topListData);
						
						buf.append(dataListHelper.getListContent());
						
						// The row listing the snippet's fields appears only in design mode when
						// showFields is not "no".
						if (renderMode == WbdWidgetController.RenderMode.DESIGN && WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "showFields"), DEF_SHOW).equals(DEF_SHOW)==false) {
							buf.append(WidgetHtmlHelper.getTRStart());
							buf.append(WidgetHtmlHelper.getTDStart("wt12 wcGray1"));
							buf.append(WidgetHtmlHelper.getEmphasizedText(snippetFields));
							buf.append(WidgetHtmlHelper.getTDEnd());
							buf.append(WidgetHtmlHelper.getTREnd());
						}

						//## more link
						String moreLink = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "moreLinkNavPoint"), "");
						String moreLinkParam = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "moreLinkParam"), "");
						
						// Outside production a configured nav point becomes "#noLink", so preview
						// and design links lead nowhere; an empty nav point stays empty.
						if (moreLink.length()>0) {
							if (renderMode != WbdWidgetController.RenderMode.PRODUCTION) {
								moreLink = "#noLink";
							}
						}
						
						
						dataListHelper.createMoreLink(ud, moreLink, moreLinkParam);
						
						// More link, pluggable row and bottomListData go in this order so the
						// table and frame close after all rows.
						buf.append(dataListHelper.getMoreLink(moreLinkText, snippet, WidgetHelper.convertToInt(rows), WidgetHelper.convertToInt(cols)));
						
						buf.append(dataListPluggable);
						
						buf.append(bottomListData);
					}
				}

			} else if (renderMode == WbdWidgetController.RenderMode.DESIGN) {
				WidgetHtmlHelper.addDiv(buf, "", "Snippet not supported", "", "wt14 wcR");
			}
		} catch (Exception ex) {
			// Every exception, including a WbdException, is rewrapped with only its toString text.
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}
	
	public String getLabel(WbdWidget instance) throws WbdException {
		return("Data List");
	}
	
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return(WbdSizeInfo.unknownSizeInfo());
	}

	/**
	 * getWidgetProperties runs first so isChildWidget is set before the properties are defined;
	 * the rows, columns, rowAlign and listType defaults match the fallbacks used in rendering.
	 */
	protected void init(WbdWidget instance) throws WbdException {
		isChildWidget = getWidgetProperties(instance);
		
		instance.defineProperty(new WbdSnippetProperty("snippet", null, "Snippet", "", instance, null, ".html"));
		instance.defineProperty(new WbdStringProperty("frame", null, "Frame", ""));
		instance.defineProperty(new WbdStringProperty("heading", null, "Heading", ""));
		instance.defineProperty(new WbdStringProperty("rows", null, "Rows", DEF_ROW));
		instance.defineProperty(new WbdStringProperty("columns", null, "Columns", DEF_COLUMN));
		// Options are comma-separated Label:value pairs; the stored value is the part after the
		// colon.
		instance.defineProperty(new WbdRadioTextProperty("rowAlign", null, "RowAlign", "Left:left,Center:center,Right:right", DEF_DEFALIGNMENT));
		instance.defineProperty(new WbdRadioTextProperty("listType", null, "ListType", "Static:" + DEF_LISTTYPE + ",Dynamic:dynamic", DEF_LISTTYPE));
		instance.defineProperty(new WbdNavPointProperty("moreLinkNavPoint", null, "MoreLinkNavPoint", ""));
		instance.defineProperty(new WbdStringProperty("moreLinkText", null, "MoreLinkText", ""));
		instance.defineProperty(new WbdStringProperty("moreLinkParam", null, "MoreLinkParam", ""));
		instance.defineProperty(new WbdStringProperty("pluggableWidget", null, "PluggableWidget", ""));
		//## show line with fields info in design mode
		instance.defineProperty(new WbdRadioTextProperty("showFields", null, "ShowFields", "yes:yes,no:" + DEF_SHOW, DEF_SHOW));
	}
	

	/**
	 * Only the designer checks isChildWidget; preview and JSP rendering go ahead for any instance.
	 */
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		if (isChildWidget == false) {
			buf.append(WidgetHtmlHelper.getSpan("wt12 wcO2", "", "Please use specific data list type..."));
		} else {
			renderWidget(generator, instance, ud, buf, WbdWidgetController.RenderMode.DESIGN);
		}
	}

	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, ud, buf, WbdWidgetController.RenderMode.PREVIEW);
	}
	
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {
		// The UimHelper argument is passed where renderWidget takes UimData.
		renderWidget(generator, instance, ud, buf, WbdWidgetController.RenderMode.PRODUCTION);
	}
	
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		String snippet = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "snippet"), DEF_DUMMYSNIPPET);
		
		if(snippet.length() > 0){
			// The stylesheet inserter is added only if the derived CSS snippet exists, and it
			// receives the webapp prefix as a parameter.
			String template = WidgetHelper.getCSSFormatFileName(snippet);
			
			//## add stylesheet
			if (Snippet.snippetExists(generator, instance, template)) {
				//## Stylesheet generic
				SnippetParam[] cssParams = {
						new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true),
				};
				StylesheetCodeInserter inserter = new StylesheetCodeInserter(generator, instance, template, cssParams);
				codeInserterList.add(inserter);
			}

			String listType = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "listType"), DEF_LISTTYPE);
			// Only non-static list types need the production helper class, the page imports and
			// the pluggable widget's inserters.
			if (listType.equals(DEF_LISTTYPE)==false) {
				String snippetContent = WidgetHelper.loadSnippetContent(getDataListPath(generator), snippet);
				
				//## production helper class
				//## get extra params
				ArrayList<SnippetParam> arrProdParams = getProductionHelperParams(generator, instance, ud);
				
				// Continues past the copy loop, so with two subclass parameters snippetFields
				// lands at index 2, moreLink at 3 and moreLinkParam at 4.
				int prmCtr = 0;
				//## room for the three params added below
				SnippetParam[] productionHelperParams = new SnippetParam[arrProdParams.size() + 3];
				for (; prmCtr<arrProdParams.size(); prmCtr++) {
					productionHelperParams[prmCtr] = arrProdParams.get(prmCtr);
				}
				
				//## The fields used in the snippet
				productionHelperParams[prmCtr++] = new SnippetParam("snippetFields", WidgetHelper.findSnippetFields(snippetContent));
				
				//## The more link NavPoint
				productionHelperParams[prmCtr++] = new SnippetParam("moreLink", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "moreLinkNavPoint"), ""));

				//## Params for more link NavPoint
				productionHelperParams[prmCtr++] = new SnippetParam("moreLinkParam", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "moreLinkParam"), ""));

				
				//## generate inserter
				codeInserterList.add(WbdProductionHelper.codeInserter(instance, this.getProductionHelperClassName(), productionHelperParams));
				
				// Imports the generated JSP page needs: the subclass helper, the base helper,
				// HashMap and Iterator.
				codeInserterList.add(new PageImportCodeInserter(this.getProductionHelperClassName()));
				codeInserterList.add(new PageImportCodeInserter(DataListProductionHelper.class.getName()));
				codeInserterList.add(new PageImportCodeInserter(HashMap.class.getName()));
				codeInserterList.add(new PageImportCodeInserter(Iterator.class.getName()));
				
				String pluggableWidget = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pluggableWidget"), "");
				// Pluggable inserters are added only for dynamic lists, while frame inserters
				// below are added for any list type.
				if (pluggableWidget.length()>0) {
					WbdLibrary project = generator.getProject();
					WbdWidget plugWidget = project.findWidget(generator, new WidgetId(pluggableWidget));
					if (plugWidget != null) {
						WbdWidgetController controller = plugWidget.getController();
						if (controller!=null && (controller instanceof DataListPluggable)) {
							controller.getCodeInserters(generator, plugWidget, ud, codeInserterList);
						}
					}
				}
			}
		}
		
		// Delegates to the frame widget only when its controller is a FrameWidget.
		String frame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "frame"), "");
		if (frame.length()>0) {
			WbdLibrary project = generator.getProject();
			WbdWidget frameWidget = project.findWidget(generator, new WidgetId(frame));
			if (frameWidget != null) {
				WbdWidgetController controller = frameWidget.getController();
				if (controller!=null && (controller instanceof FrameWidget)) {
					controller.getCodeInserters(generator, frameWidget, ud, codeInserterList);
				}
			}
		}


		//## for misc code inserter
		processMiscCodeInserter(generator, instance, ud, codeInserterList);
	}

	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return(ICON_IMAGE);
	}

    /**
     * Seeds the page data with five identical item entries carrying a placeholder dpno for the
     * user to replace.
     */
    public XData getInitialPageData(WbdWidget instance) {
    	StringBuffer pageData = new StringBuffer("<pageData>\n");

    	for (int i=0; i<5; i++) {
			pageData.append("\t<item><dpno>AddSKUHere</dpno></item>\n");
    	}

    	pageData.append("</pageData>");

        return new XData(pageData.toString());
    }



//### ------------------------------------------------------------
	
    protected String getProductionJSP() {
		// Subclasses may override this to use a different production JSP template.
		return(WidgetHelper.getJSPProdFormatFileName(WIDGET_FILE));
    }
    
    /**
     * Empty hook called just before template substitution; overrides add parameters to the list.
     */
    protected void processMiscSnippetData(WbdGenerator generator, WbdWidget instance, UimData ud, SnippetParamList snippetParamList, WbdWidgetController.RenderMode renderMode) throws WbdException {
    }
    
    /**
     * Empty hook called at the end of getCodeInserters; overrides add their own inserters.
     */
    protected void processMiscCodeInserter(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
    }
    


//### ------------------------------------------------------------
	
	abstract public String getProductionHelperClassName();
	/**
	 * Its result is stored in isChildWidget during init, and it controls whether the designer
	 * renders the list.
	 */
	abstract public boolean getWidgetProperties(WbdWidget instance) throws WbdException;
	/**
	 * These parameters fill the start of the production helper parameter array, ahead of the three
	 * fixed ones.
	 */
	abstract public ArrayList<SnippetParam> getProductionHelperParams(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException;
	/**
	 * Supplies the helper used on the static, preview and design paths for dummy loading,
	 * prefetching, list building and the more link.
	 */
	abstract public DataListProductionHelper getDataListProductionHelper(WbdGenerator generator, WbdWidget instance, UimData ud, String snippetFields, WbdWidgetController.RenderMode renderMode) throws WbdException;
}
