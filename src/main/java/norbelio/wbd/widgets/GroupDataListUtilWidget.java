/*
 * Shared helper for widgets that show a grouped data list, driven by the groupingField,
 * groupSnippet and groupFrame properties that setGroupWidgetProperties defines. Parameters go one
 * of two ways: setGroupDataListProdHelperParam fills a Properties map, and
 * setGroupDataListSnippetData fills a SnippetParamList. Both routes go through checkGroupSnippet
 * and checkGroupFrame, which write to whichever target is non-null. setGroupDataListCodeInserters
 * adds the group snippet's stylesheet and the frame widget's own inserters to the page.
 */
package norbelio.wbd.widgets;

import com.dinaa.ui.UimData;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.FrameWidget;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.SnippetParamList;
import norbelio.wbd.StylesheetParamCodeInserter;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetFrameHelper;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;
import norbelio.wbd.WidgetId;
import norbelio.wbd.productionHelpers.DataListProductionHelper;

/**
 * This class contains shared code used by any widget that displays a grouped data list.
 */

public class GroupDataListUtilWidget {
	
	/**
	 * Base name that getProductionJSP turns into the production JSP file name.
	 */
	private static final String WIDGET_FILE = "groupDataList";
	
	/**
	 * These names must match the keys the other methods read through getFinalProperty; each
	 * default is an empty string.
	 */
	public void setGroupWidgetProperties (WbdWidget instance) throws WbdException {
		   instance.defineProperty(new WbdStringProperty("groupingField",
				   null, "GroupingField", ""));
		   instance.defineProperty(new WbdStringProperty("groupSnippet",
				   null, "GroupSnippet", ""));
		   instance.defineProperty(new WbdStringProperty("groupFrame",
				   null, "GroupFrame", ""));
	}
	
	/**
	 * Passes a null snippet list, so the helpers store plain keys (groupSnipFlds, groupSnipCont,
	 * topListData, bottomListData) in params. An empty groupingField is stored as "".
	 */
	public void setGroupDataListProdHelperParam (WbdGenerator generator, Properties params, WbdWidget instance, UimData ud, 
			WbdWidgetController.RenderMode renderMode, String listPath) throws WbdException {
		params.setProperty("groupingField", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "groupingField"), ""));
        checkGroupSnippet (generator, instance, ud, renderMode, listPath, null, params);
        checkGroupFrame (generator, instance, renderMode, null, params);
	}
	
	/**
	 * This overload only adds groupingField and builds no snippet or frame data.
	 */
	public void setGroupDataListProdHelperParam (WbdGenerator generator, ArrayList<SnippetParam> arrProdParams, WbdWidget instance, UimData ud) 
		throws WbdException {
		arrProdParams.add(new SnippetParam("groupingField", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "groupingField"), "")));
	} 
		
	/**
	 * Adds two independent inserters. The first is a stylesheet for the group snippet, taken from
	 * listPath plus the CSS-format name of groupSnippet, and only if that file exists; it gets
	 * webAppPrefix as a parameter. The second is whatever the frame widget adds, but only when
	 * groupFrame resolves to a widget whose controller is a FrameWidget.
	 */
	public void setGroupDataListCodeInserters (WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList, 
			 String listPath) throws WbdException {
		String groupSnippet = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "groupSnippet"), "");
		if (groupSnippet.length() > 0) {
	 		String groupSnippetFile = listPath + File.separator + WidgetHelper.getCSSFormatFileName(groupSnippet);
			// A missing stylesheet file is skipped without error.
			if (WidgetHelper.fileExist(groupSnippetFile)) {
				SnippetParam[] cssParams={
					new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true)
				};
				codeInserterList.add(new StylesheetParamCodeInserter(generator, instance, groupSnippetFile,cssParams));
			}
		}
		String groupFrame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "groupFrame"), "");
		if (groupFrame.length() > 0) {
			WbdLibrary project = generator.getProject();
			WbdWidget frameWidget = project.findWidget(generator,new WidgetId(groupFrame));
			if (frameWidget != null) {
				 WbdWidgetController controller = frameWidget.getController();
				 if (controller != null && controller instanceof FrameWidget) 
					 controller.getCodeInserters(generator, frameWidget, ud, codeInserterList);
			}
		} 
	}
	
	public String getProductionJSP() {
		return WidgetHelper.getJSPProdFormatFileName(WIDGET_FILE);
		
	}
	
	/**
	 * Passes null Properties, so the results land in snippetParamList as snippetGroupContent,
	 * topGroupData and bottomGroupData. prodHelperClass is appended last.
	 */
	public void setGroupDataListSnippetData (WbdGenerator generator, WbdWidget instance, UimData ud, SnippetParamList snippetParamList, 
	 		WbdWidgetController.RenderMode renderMode, String productionHelperClass, String listPath) throws WbdException {
		 checkGroupSnippet (generator, instance, ud, renderMode, listPath, snippetParamList, null);
		 checkGroupFrame (generator, instance, renderMode, snippetParamList, null);
		 snippetParamList.add(new SnippetParam("prodHelperClass", productionHelperClass));
	}

    /**
     * Loads the group snippet from listPath. The field list is extracted only when the content is
     * non-empty, otherwise it stays "". If both targets are null, nothing is written.
     */
    private void checkGroupSnippet (WbdGenerator generator, WbdWidget instance, UimData ud, WbdWidgetController.RenderMode renderMode, String listPath,
   		 SnippetParamList snippetParamList, Properties params) throws WbdException {
 	   String groupSnipCont = WidgetHelper.loadSnippetContent(listPath, WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "groupSnippet"), ""));
 	   String groupSnipFlds = "";
 	   if (groupSnipCont.length() > 0) 
 		   groupSnipFlds = WidgetHelper.findSnippetFields (groupSnipCont);
 	   // The snippet list takes precedence. It receives the content with its fields already
 	   // replaced through the mapping in ud, while the Properties map keeps the raw content and
 	   // its field list separately.
 	   if (snippetParamList != null) 
 		   snippetParamList.add(new SnippetParam("snippetGroupContent", DataListProductionHelper.replaceFieldsWithMapping(ud, groupSnipFlds, groupSnipCont), true));
 	   else if (params != null)  {
 		   params.setProperty("groupSnipFlds", groupSnipFlds);
           params.setProperty("groupSnipCont", groupSnipCont);
 	   }
    }
    
    private void checkGroupFrame (WbdGenerator generator, WbdWidget instance, WbdWidgetController.RenderMode renderMode, 
    		SnippetParamList snippetParamList, Properties params) throws WbdException {
  	  	String groupFrame = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "groupFrame"), "");
   	  	WbdLibrary project = generator.getProject();
   	  	WbdWidget frameWidget = project.findWidget(generator, new WidgetId(groupFrame));
   	  	// A frame helper exists only when groupFrame is non-empty and the widget is found. The
   	  	// lookup still runs for an empty name.
   	  	WidgetFrameHelper frmHelper = (groupFrame.length() > 0 && frameWidget != null) ? 
   		    	new WidgetFrameHelper (generator, groupFrame, renderMode) : null;
   		    	//to render a List in the center top position in the frame
       		     String topListData = "";
       		     String bottomListData = "";
       		    // With a frame, the top is the top frame (centred, 100% wide), the header built
       		    // from the heading property, the separator, the left content and a centred middle
       		    // start. The bottom is the middle end, the right content and the bottom frame.
       		    if (frmHelper != null ) {
       		    	topListData = frmHelper.getTopFrame(generator, WidgetHtmlHelper.createHtmlAtrbFormat("align", "center") + 
       		    			" " + WidgetHtmlHelper.createHtmlAtrbFormat("width", "100%")) + 
       		    			frmHelper.getHeaderFrame(generator, WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "heading"), "")) +
       		    			frmHelper.getSeparatorFrame(generator) +
       		    			frmHelper.getContentLeftFrame(generator) + 
       		    			frmHelper.getContentMidStartFrame(generator, "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
       		    	bottomListData = frmHelper.getContentMidEndFrame(generator) + frmHelper.getContentRightFrame(generator) +
       		    			frmHelper.getBottomFrame(generator);
       		    } 
       		    // The table is always nested inside the frame pieces. Without a frame, top and
       		    // bottom are just the table start and end. The bottom places the table end first,
       		    // so the table closes before the frame does.
       		    topListData =  topListData + WidgetHtmlHelper.getTableStart("", "", WidgetHtmlHelper.createHtmlAtrbFormat("align", "center"));
       		    bottomListData = WidgetHtmlHelper.getTableEnd() + bottomListData;
       		    
  	    	   
  	   // Same precedence as checkGroupSnippet: the snippet list wins over params.
  	   if (snippetParamList != null) {
  		   snippetParamList.add(new SnippetParam("topGroupData", topListData, true));
  		   snippetParamList.add(new SnippetParam("bottomGroupData", bottomListData, true));
  	   }else if (params != null) {
  		   params.setProperty("topListData", topListData);
          params.setProperty("bottomListData", bottomListData);
  	   }
  	
     }
    
    
}
