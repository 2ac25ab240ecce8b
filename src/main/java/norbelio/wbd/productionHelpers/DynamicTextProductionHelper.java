/*
 * Builds an HTML text fragment from page data items. preFetch reads the section and navpoint
 * parameters and hands them to createStaticText. createStaticText either runs an Xpc "select" on
 * page data or, in simulate mode, parses built-in sample XML, then renders each item's child
 * elements on one line. The result is kept in two fields that getTextContent and withTextContent
 * read, so those getters are only meaningful after createStaticText has run.
 */
package norbelio.wbd.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.Xpc;

import java.util.Properties;

import norbelio.ecommerce.AutomaticUrlParametersMode;
import norbelio.ecommerce.RoutingUIM;
import norbelio.wbd.Navpoint;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;

public class DynamicTextProductionHelper extends WbdProductionHelper {

	
	private static final String DEF_TYPE_TEXT = "text";
	private static final String DEF_TYPE_NAVPOINT = "navPoint";
		
	private String textContent;
	private boolean withContent;
	
	
	public DynamicTextProductionHelper(Properties params) {
		super(params);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		
		String pageDataSection = 
			WidgetHelper.getDefaultIfEmpty(getParameter("pageDataSection"), ""); 
		String navPointId = 
			WidgetHelper.getDefaultIfEmpty(getParameter("navPointId"), ""); 
		
		// preFetch always returns null; its useful effect is the text and flag stored by
		// createStaticText.
		createStaticText(ud, pageDataSection, navPointId, WbdCache.simulateMode());
		
		return null;
	}
	
	/**
	 * Creates the dynamic text 
	 */
	public void createStaticText(UimData ud,
			String pageDataSection, String navPointId, boolean isDummy) throws WbdException {	
		
		// Reset first so that a failed run leaves empty text and withContent false instead of the
		// previous call's output.
		textContent = "";
		withContent = false;
		
		try {
									
			XData pageData = null;
			
			if(!isDummy) {			
				Xpc xpc = new Xpc(ud.getCredentials());
				xpc.start("norbelio.wbd.getPagedata", "select");								
				xpc.attrib("pageDataSection", pageDataSection);
				xpc.attrib("pageDataNavPoint", navPointId);							
				pageData = xpc.run(); 				
			} else {
				pageData = getDummyPageData();
			}
			
			StringBuffer textData = new StringBuffer();
			XNodes itemList = pageData.getNodes("/*/item");
			while(itemList.next()) {
				XNodes textList = itemList.getNodes("./*");				
				// A non-breaking space goes before every child element except the first; for an
				// item with text then navPoint this yields text, space, link.
				boolean isFirst = true;
				while(textList.next()) {
					String type = textList.getCurrentTagName();
					String value = textList.getText(".").trim();
					// The separator is added even when the element later adds nothing, such as an
					// unknown tag or an unresolved navpoint.
					if(!isFirst) {
						textData.append(WidgetHtmlHelper.getNoneBreakingSpace());
					} else {
						isFirst = false;
					}
					
					if(type.equals(DEF_TYPE_TEXT)) {
						textData.append(value);
					} else if(type.equals(DEF_TYPE_NAVPOINT) && value.length() > 0){
						Navpoint navPoint = WbdCache.findNavpointInAnyLoadedProject(value, true);
						if(navPoint != null) {
							textData.append(WidgetHtmlHelper.getHLink(
									isDummy ? "#noLink" : RoutingUIM.navpointUrl(ud, navPoint.getId(),AutomaticUrlParametersMode.INSERT_AUTOMATIC_URL_PARAMETERS_NOW),
									"", 
									navPoint.getLabel()));
						}					
					}					
				}
				// Every item ends with a line break, including the last one.
				textData.append(WidgetHtmlHelper.getBr());
			}
			textContent = textData.toString();
			// Set only after all items are rendered, so a thrown exception leaves the flag false.
			withContent = true;			
			
		} catch(Exception ex) {
			// Any failure, including XML access, is rethrown as WbdException carrying only the
			// cause's text, not the exception itself.
			throw new WbdException("Error encountered on creating static list widget: (" + ex.toString() + ")");
		}
	}
	
	/**
	 * @return the withContent
	 */
	public boolean withTextContent() {
		return withContent;
	}
	

	/**
	 * @return the textContent
	 */
	public String getTextContent() {
		return textContent;
	}	
	
	/**
	 * Builds sample page data used in simulate mode.
	 * 
	 * @return XData
	 */
	private XData getDummyPageData() {		
		
		StringBuffer buf = new StringBuffer();
		buf.append("<pageData>\n");
		
		buf.append("\t\t<item>\n");
		buf.append("\t\t\t<text>Sample Text</text>\n");		
		buf.append("\t\t</item>\n");
		
		buf.append("\t\t<item>\n");
		buf.append("\t\t\t<text>Sample with NavPoint:</text>\n");
		buf.append("\t\t\t<navPoint>macmsc-testPage</navPoint>\n");		
		buf.append("\t\t</item>\n");
		
		buf.append("\t\t<item>\n");
		buf.append("\t\t\t<text>Add your own dynamic text</text>\n");
		buf.append("\t\t</item>\n");
		
		buf.append("</pageData>\n");
		
		return new XData(buf.toString());
	}	  
}
