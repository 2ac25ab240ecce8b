/*
 * Renders page data items into an HTML text fragment. preFetch takes the section and navpoint
 * parameters and passes them to createStaticText, which reads page data through an Xpc "select"
 * or, in simulate mode, from built-in sample XML. Each item becomes one line whose child elements
 * are joined with non-breaking spaces. The text and a success flag are stored in fields that
 * getTextContent and withTextContent return, so calls must follow createStaticText.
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

/**
 * This is a junk production Helper. Just use the DynamicTextProductionHelper
 * from now on
 */
public class Junk_DynamicTextProductionHelper extends WbdProductionHelper {

	
	private static final String DEF_TYPE_TEXT = "text";
	private static final String DEF_TYPE_NAVPOINT = "navPoint";
		
	private String textContent;
	private boolean withContent;
	
	
	public Junk_DynamicTextProductionHelper(Properties params) {
		super(params);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		
		String pageDataSection = 
			WidgetHelper.getDefaultIfEmpty(getParameter("pageDataSection"), ""); 
		String navPointId = 
			WidgetHelper.getDefaultIfEmpty(getParameter("navPointId"), ""); 
		
		// Nothing is returned from preFetch; callers read the stored text and flag afterwards.
		createStaticText(ud, pageDataSection, navPointId, WbdCache.simulateMode());
		
		return null;
	}
	
	/**
	 * Creates the dynamic text 
	 */
	public void createStaticText(UimData ud,
			String pageDataSection, String navPointId, boolean isDummy) throws WbdException {	
		
		// Cleared up front so an exception leaves no stale text from an earlier call and the flag
		// reads false.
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
				// isFirst suppresses the separator only before an item's first element; every
				// later element is preceded by a non-breaking space.
				boolean isFirst = true;
				while(textList.next()) {
					String type = textList.getCurrentTagName();
					String value = textList.getText(".").trim();
					if(!isFirst) {
						textData.append(WidgetHtmlHelper.getNoneBreakingSpace());
					} else {
						isFirst = false;
					}
					
					// Text elements contribute their trimmed content; any other tag name adds
					// nothing beyond the separator already appended.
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
				// A line break closes each item, the last included.
				textData.append(WidgetHtmlHelper.getBr());
			}
			textContent = textData.toString();
			// Reached only after every item is rendered, so the flag is true only for a complete
			// result.
			withContent = true;			
			
		} catch(Exception ex) {
			// Errors of any kind become a WbdException whose message embeds the cause's toString;
			// the cause is not chained.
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
