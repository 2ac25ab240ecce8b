package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * <h1>Purpose</h1>
 * XPC method to retrieve a particular page data XML document for a navpoint.
 */
public class GetPagedataXpc implements XpcMethod {

    static Logger logger = LoggerFactory.getLogger(GetPagedataXpc.class);

    @Override
	public XData runMethod(XpcSecurity credentials,Element elem) throws DinaaException {
    	
		/* ======================================
		 * Part 1: Check the input parameters
		 * ====================================== */
    	
		// /xpc/input
		XData input = new XData(elem);
		
		// Figure out which navpoint we are using. The navpoint ID comes from the first of:
		// (a) The pageDataNavPoint input parameter
		// (b) The navpoint held in the session
		// (c) The navPointDummy input parameter
    	String navpointId = input.getText("/*/pageDataNavPoint");
    	// An empty string counts as missing at every step. navpointId can still be null after the
    	// last fallback.
    	if (navpointId == null || navpointId.equals("")) {
    		navpointId = WbdSession.getNavpointId(credentials);
		}
		if(navpointId == null || navpointId.equals("")) {
    		navpointId = input.getText("/*/navPointDummy");
		}
		
		// Get the section name of the page data we wish to load.
		// We also need this parameter to be present
		String pageDataSection = input.getText("/*/pageDataSection");
		// The section name is required because it selects which page data file to load.
		if (pageDataSection == null || pageDataSection.equals("")) {
			throw new WbdException("Parameter pageDataSection not specified in XPC input");
		}
		// The section must be one plain file name, such as "main", and not "..", "a/b" or "a\\b".
		// This way it is used only as a single name component.
		if (pageDataSection.equals(".") || pageDataSection.equals("..")
				|| pageDataSection.indexOf('/') >= 0 || pageDataSection.indexOf('\\') >= 0
				|| !new File(pageDataSection).getName().equals(pageDataSection)) {
			throw new WbdException("Invalid pageDataSection in XPC input");
		}
		
		
		/*
		 * Part 2: Work out the filename for the pageData
		 */
    	boolean ignoreDisabledNavpoints = false;
    	Navpoint navPoint = WbdCache.findNavpointInAnyLoadedProject(navpointId, ignoreDisabledNavpoints);
    	if (navPoint == null) {
    		return new XData("<notfound/>");
    	}
    	String path = navPoint.getPagedataFilename(pageDataSection);

		/*
		 * Part 3: Check the file exists
		 */
    	File file = new File(path);
    	// A missing file is not an error for the caller, who receives a <notfound/> document
    	// instead.
    	if (!file.exists()) {
    		logger.error("Missing page data file: "+path);
    		return new XData("<notfound/>");
    	}
    	
    	/*
    	 * Part 4: Load the file into memory
    	 */
    	logger.debug("Loading data from "+path);
		StringBuilder contents = new StringBuilder();
    	XData data;
    	try {
		    BufferedReader bufInput = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
		    try {
		      String line = null; //not declared within while loop
		      /*
		      * readLine is a bit quirky :
		      * it returns the content of a line MINUS the newline.
		      * it returns null only for the END of the stream.
		      * it returns an empty String if two newlines appear in a row.
		      */ 
		      while (( line = bufInput.readLine()) != null){
		        // Each line is followed by a newline, so line breaks from the file are kept
		        // in the text handed to XData.
		        contents.append(line).append('\n');
		      }
		      
		    }
		    finally {
		    	bufInput.close();
		    }
		    data = new XData(contents.toString());
    	} catch (Exception e) {
    		// Any read or XML construction failure is reported with the path only; the cause is
    		// not included.
    		throw new WbdException("Error reading page data file: "+path);
    	}
    	
    	/*
    	 * Return the contents
    	 */
    	data.checkParsed();
		// checkParsed makes sure the document has been parsed before it is returned.
		return data;
    }
}
