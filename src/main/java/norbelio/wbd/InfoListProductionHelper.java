package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Production helper that collects the summaries of infoblocks matching a category code.
 */
public class InfoListProductionHelper extends WbdProductionHelper
{
	/**
	 * The three vectors run in parallel: index i of each refers to the same infoblock. They stay
	 * null until preFetch runs and are replaced on each call.
	 */
	Vector<String> navpointIds = null;
	Vector<String> summaryList = null;
	Vector<String> widgetIds = null;
	
	
	public InfoListProductionHelper(Properties params)
	{
		super(params);
	}

	
	@Override
	final public XData preFetch(UimData ud) throws Exception
	{
		String categoryCode = getCategoryCode();
		
		// Get the easiest thing i.e. the summary html
		summaryList = new Vector<String>();
		navpointIds = new Vector<String>();
		widgetIds = new Vector<String>();
	    // An infoblock is added only when its categories match and its summary file exists and
	    // yields at least one character. A read error skips the infoblock.
	    for (Navpoint infoblock: WbdCache.allInfoblockNavpoints()) {
			/*
	    	 * Find the info block based on the given categories. 
	    	 */
			if(withCategoryCodeMatch(categoryCode, infoblock.getCategories())){
				String path = infoblock.getInfoblockFilename(WbdSession.InfoblockGenerationMode.GENERATE_SUMMARY);
				File file = new File(path);
				boolean moreAdded=false;
		    	
				if (file.exists()){
		    		char buf[] = new char[4096];
		    		int len;
		    		StringBuffer html = new StringBuffer();
		    		FileReader reader = null;
		    		try {
		    			reader = new FileReader(path);
		    			while ((len = reader.read(buf)) > 0) {
		    				html.append(buf,0, len);
		    				moreAdded=true;
		    			}  		
		    		} catch (Exception e) {
		    			// The file doesn't exist? Leave html empty
		    			moreAdded=false;
		        	} finally {
		        		try { if (reader != null) reader.close(); } catch (IOException e) {}
		        	}
		    		
		    		if(moreAdded){
		    			summaryList.add(html.toString());
			    		navpointIds.add(infoblock.getId());
			    		widgetIds.add(infoblock.getPageWidget());
		    		}
		    	}
			}
			
		}
		// Results are left in the fields for the getters. Nothing is returned as XData.
		return null;
	}
	
	private String getCategoryCode() {
		return getParameter("categoryCode");
	}
	
	/**
	 * 
	 * A broader search will match a category code from the broadest level to the smallest. 
	 * Expect a category order such as East > Vic > 3040 > Town, so having just East specified will match all 
	 * categories but having Town specified will not match.
	 */
	protected boolean withCategoryCodeMatch(String matchCategoryCode, String infoCategoryCode) {
		// An empty code on either side never matches.
		if(matchCategoryCode.length()>0 && infoCategoryCode.length()>0){
			
			//Get the codes we want to look for.
			StringTokenizer stMatchCatCode = new StringTokenizer(matchCategoryCode, ",");
			
			// Loop search list of values.
			while(stMatchCatCode.hasMoreTokens()) {
				// A "*" in a search code is dropped, so "EG*" searches like "EG", and a lone "*"
				// becomes empty and matches every info code.
				String matchValue = stMatchCatCode.nextToken().replace("*", "");
				
				//The categories in the info.
				StringTokenizer stInfoCatCode = new StringTokenizer(infoCategoryCode, ",");
				
				//Loop the info values
					while(stInfoCatCode.hasMoreTokens()) {
						String infoValue = stInfoCatCode.nextToken();
						// Prefix match, e.g. search "EG" hits info "EG3875".
						if (infoValue.indexOf(matchValue) == 0) {
							// The infoCode starts with the match code
							return true;
						}
						
						
						// Now allow for partial codes e.g. "abc*"
						boolean isInfoAllCode = infoValue.charAt(infoValue.length() - 1) == '*'; //Check if the all value.
						
						// Now remove the '*' so we can compare
						infoValue = infoValue.replace("*", "");

						// A longer search code matches a shorter info code only if the info code
						// ended with "*". For example, search "EG3875" matches info "EG*" but not
						// info "EG".
						if (matchValue.length() > infoValue.length()) {
							// It's a more specific search than the infoCode that may contain a '*", so remove wildcard and match.
							/* Uses:
							 *   Browse > all of East Gippsland
							 *   Info has EG
							 *   Browse > town = Bairnsdale
							 *   Info has "EG*"
							 * We would match on the "EG*".
							 */
							if(isInfoAllCode && matchValue.indexOf(infoValue) == 0){
								return true;
							}
						}
					}
			}

		}
		return false;
	}
	
	

	public final Vector<String> getNavpointIds(){
		return navpointIds;
	}
	
	public final Vector<String> getSummaries(){
		return summaryList;
	}
	
	public final Vector<String> getWidgetIds(){
		return widgetIds;
	}
}
