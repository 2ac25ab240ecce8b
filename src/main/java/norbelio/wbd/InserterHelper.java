package norbelio.wbd;

import com.dinaa.data.XData;

import java.io.FileReader;
import java.io.IOException;

public class InserterHelper
{

	/**
	 * Load a snippet template file from a path.
	 * 
	 * @param templatePath
	 * @return the contents of the file
	 * @throws WbdException if the file cannot be read
	 */
	@Deprecated
	public static String loadTemplate(String templatePath)
	throws WbdException
	{
		StringBuffer fileBuf = new StringBuffer();
		try (FileReader fr = new FileReader(templatePath)) {
			char arr[] = new char[4*1024];
			for (;;) {
				int len = fr.read(arr);
				if (len < 0)
					break;
				fileBuf.append(arr, 0, len);
			}
		} catch (IOException e) {
			throw new WbdException("Error reading template " + templatePath + ":\n" + e);
		}
		return fileBuf.toString();
	}
	
	
	
	
    /**
     * Replace %%name%% place holders in the template.
     * 
     * @param content
     * @param params
     * @return the content with the parameters substituted
     */
    @Deprecated
    public static String replaceSnippetParametersZZ(String content, SnippetParam[] params)
    {

    	// Find the first (leftmost) parameter reference in the content.
    	int bestPos = Integer.MAX_VALUE;
    	SnippetParam bestParam = null;
    	for (SnippetParam param : params) {
    		String name = param.getName();
    		String pattern = "%%" + name + "%%";
    		int pos = content.indexOf(pattern);
    		if (bestPos < 0 || (pos >=0 && pos < bestPos)) {
    			// This is the best so far
    			bestPos = pos;
    			bestParam = param;
    		}
    	}
    	
    	// If we found anything, insert the value.
    	if (bestParam != null) {
    		String part1 = content.substring(0, bestPos);
    		String part2 = content.substring(bestPos + bestParam.getName().length() + 4);
    		String value = bestParam.getValue();
    		if (! bestParam.containsHtmlTags())
    			value = XData.htmlString(value);
    		
    		// Call myself to see if there are any more parameters.
    		content = part1 + value + replaceSnippetParametersZZ(part2, params);
    	}

    	return content;
    }
	
	
}
