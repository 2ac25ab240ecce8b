package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

import java.util.Collections;
import java.util.Properties;

import javax.servlet.ServletException;

/**
 * Runtime helper for a generated page. callPreFetch stores the data, and getData passes it through
 * lateFetch before it reaches the tag.
 */
public abstract class WbdProductionHelper {

	/*
	 * The data for  this page.
	 */
	private XData data;
	
	/*
	 * Parameters given in the snippet.
	 */
	private Properties params;
	
	/**
	 * Constructor.
	 * Saves the parameters from the snippet.
	 * 
	 * @param params
	 */
	public WbdProductionHelper(Properties params) {
		this.params = params;
	}
	
	
	
	/**
	 * Call preFetch() and keep the data it returns.
	 * 
	 * @param ud
	 * @throws Exception
	 */
	public void callPreFetch(UimData ud) throws Exception {
		XData data = preFetch(ud);
		this.data = data;
	}
	public abstract XData preFetch(UimData ud) throws Exception;
	
	
	/**
	 * Called before data is passed from the helper to the tag.
	 * 
	 * @param ud
	 * @param existingData
	 * @return The data to pass to the tag
	 * @throws Exception
	 */
	public XData lateFetch(UimData ud, XData existingData) throws Exception {
		return existingData;
	}

	
	/**
	 * Get the data from the helper.
	 * 
	 * @param ud
	 * @return The data, or an empty data element if there is none
	 * @throws ServletException
	 */
	public XData getData(UimData ud) throws ServletException {
		
		try {
			// The result of lateFetch replaces the stored data, so repeated calls chain on the
			// previous result.
			data = lateFetch(ud, data);
			if (data == null) {
				// A null result is never returned. Callers get an empty <data/> element, which is
				// not stored.
				return new XData("<data/>");
			}
			return data;
			
		} catch (Exception e) {
			ServletException ne = new ServletException(e);
			// Keeps the original stack trace so the servlet error points at the helper failure.
			ne.setStackTrace( e.getStackTrace());
			throw ne;
		}
	}
	
	
	/**
	 * Makes a Java identifier from the widget path by replacing '.' and '@'. For example "a.b@c"
	 * gives "productionHelper_a_b_c". Other characters are left as they are.
	 */
	public static String variableName(WbdWidget instance) {
		String var = "productionHelper_"+instance.fullPath();
		var = var.replaceAll("\\.", "_");
		var = var.replaceAll("\\@", "_");
		return var;
	}
	
	
	/**
	 * 
	 * @param instance
	 * @param className
	 * @param productionHelperParams
	 * @return The code inserter for the helper
	 */
	public static ProductionHelperCodeInserter codeInserter(WbdWidget instance, String className, SnippetParam[] productionHelperParams) {
				
		if (productionHelperParams == null) {
			productionHelperParams = new SnippetParam[0];
		}
		String variableName = variableName(instance);
		// The key combines class and variable, so the same helper class on two widgets gives two
		// separate inserters.
		String key = className+":"+variableName;	
		ProductionHelperCodeInserter obj = new ProductionHelperCodeInserter(CodeInsertionPosition.PRE_FETCH, key, productionHelperParams);
		obj.setVariableName(variableName);
		obj.setHelperClassName(className);
		return obj;
	}

	
	/**
	 * 
	 * @param instance
	 * @param className
	 * @return The code inserter for the helper
	 */
	public static ProductionHelperCodeInserter codeInserter(WbdWidget instance, String className) {
		
		Properties propertiesForViewHelper = new Properties();
		String variableName = variableName(instance);
		String key = className+":"+variableName;	
		ProductionHelperCodeInserter obj = new ProductionHelperCodeInserter(CodeInsertionPosition.PRE_FETCH, key, propertiesForViewHelper);
		obj.setVariableName(variableName);
		obj.setHelperClassName(className);
		return obj;
	}
	
	
	/**
	 * 
	 * @param instance
	 * @param className
	 * @param propertiesForViewHelper
	 * @return The code inserter for the helper
	 */
	public static ProductionHelperCodeInserter codeInserter(WbdWidget instance, String className, Properties propertiesForViewHelper) {
				
		if (propertiesForViewHelper == null) {
			propertiesForViewHelper = new Properties();
		}
		String variableName = variableName(instance);
		String key = className+":"+variableName;	
		ProductionHelperCodeInserter obj = new ProductionHelperCodeInserter(CodeInsertionPosition.PRE_FETCH, key, propertiesForViewHelper);
		obj.setVariableName(variableName);
		obj.setHelperClassName(className);
		return obj;
	}
	
	
	/**
	 * Return a parameter from the snippet.
	 * 
	 * @param name
	 * @return The parameter value, or null
	 */
	public String getParameter(String name) {
		if (params == null) {
			return null;
		}
		String value = params.getProperty(name);
		return value;
	}

	/**
	 * Return the parameter names used in the snippet.
	 * 
	 * @return The parameter names
	 */
	public Iterable<String> getParameterNames() {
		if (params == null) {
			return Collections.<String>emptySet();
		}
		return params.stringPropertyNames();
	}
	
}
