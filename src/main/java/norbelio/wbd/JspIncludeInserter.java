package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

import java.util.HashMap;

/**
 * This class can be used to insert a jsp code at the
 * top of the page with out escaping the code of page 
 * 
 * 
 * 
 * @see CodeInserter
 * @see CodeInserter.CodeInsertionPosition
 * @see WbdPage
 *
 */
public class JspIncludeInserter extends CodeInserter
{

	private String jspUrl;
	private HashMap<String, String> params;
	public JspIncludeInserter(String jspUrl, HashMap<String, String> params)
	{
		super(CodeInsertionPosition.HEADER, jspUrl);
		this.jspUrl = jspUrl;
		this.params = params;
	}
	
    public void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
    {
        if (params == null || params.size() == 0) {
        	rh.append("<jsp:include page=\"" + XData.quotedString(jspUrl) + "\" flush=\"true\" />\n");
        } else {
	    	
        	rh.append("<jsp:include page=\"" + XData.quotedString(jspUrl) + "\" flush=\"true\">\n");
	    	for (String name : params.keySet()) {
	    		String value = params.get(name);
	        	rh.append("<jsp:param name=\"" + XData.quotedString(name) +
	        			  "\" value=\"" + XData.quotedString(value) + "\"/>\n");
	         }
	    	rh.append("</jsp:include>\n");
        }
    }
}
