package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

import java.util.Properties;

/**
 * This class is used by a widget to insert code into the generated JSP
 * that creates a production helper and calls its preFetch() method.
 * For example...
 * 	WbdProductionHelper example_helper = null;
 * 	try {
 * 		Properties example_helperParams = new Properties();
 * 		example_helperParams.setProperty("name", "value");
 * 		example_helper = new example_helperClass(example_helperParams);
 * 		example_helper.callPreFetch(jh);
 * 	} catch (Exception e) {
 * 		WbdSession.addError(...);
 * 	}
 *  
 *  (The variableName is used to identify the variable, so it can be
 *  accessed later in the generated code)
 */
public class ProductionHelperCodeInserter extends CodeInserter
{
	/**
	 * Constructor.
	 *  
	 * @param productionHelperParams  Parameters passed to the helper's constructor.
	 */
	protected ProductionHelperCodeInserter(CodeInsertionPosition pos, String key, SnippetParam[] productionHelperParams) {
		// Parameters whose values are not flagged as containing HTML tags are HTML-escaped with
		// XData.htmlString before storing. Values flagged as containing tags are kept as given.
		super(pos, key);
		
		// Combine all the parameters into a Properties object.
		propertiesForViewHelper = new Properties();
		for (SnippetParam sp : productionHelperParams) {
			String name = sp.getName();
			String value = sp.getValue();
			if (! sp.containsHtmlTags()) {
				value = XData.htmlString(value);
			}
			propertiesForViewHelper.put(name, value);
		}
	}
	
	/**
	 * The given Properties object is stored by reference, so later changes to it show up in the
	 * generated code.
	 */
	protected ProductionHelperCodeInserter(CodeInsertionPosition pos, String key, Properties params) {
		super(pos, key);
		propertiesForViewHelper = params;	
	}

	@Override
	protected void insertCode(WbdGenerator generator, WbdRenderHelper rh, UimData ud)
	throws WbdException
	{
		// The variable is declared outside the try block so later generated code can still refer
		// to it. It stays null if construction or preFetch() throws.
		rh.append("\tWbdProductionHelper " + variableName + " = null;\n");
		rh.append("try {\n");
		String propertiesVariableName = variableName + "Params";
		rh.append("\tProperties " + propertiesVariableName + " = new Properties();\n");
		// The setProperty lines follow the key order of the Properties table, which is not
		// guaranteed to match the order the parameters were added.
		for (Object key : propertiesForViewHelper.keySet()) {
			String name = (String)key;
			String value = propertiesForViewHelper.getProperty(name);
			// The value goes through XData.quotedString before it is placed between the quotes.
			// The name is inserted as it stands.
			rh.append("\t" + propertiesVariableName + ".setProperty(\"" + name + "\", \"" + XData.quotedString(value) + "\");\n");
		}
		// setVariableName() and setHelperClassName() must be called before insertCode(). Otherwise
		// "null" is written into the generated source.
		rh.append("\t" + variableName + " = new " + helperClassName + "(" + propertiesVariableName + ");\n");
		rh.append("\t" + variableName + ".callPreFetch(jh);\n");
		rh.append("} catch (Exception e) {\n");
		rh.append("\tWbdSession.addError(jh.getCredentials(), \"Calling preFetch() for production helper " + variableName + "\", e);\n");
		rh.append("}\n\n");
	}

	protected void setVariableName(String variableName)
	{
		this.variableName = variableName;
	}
	protected void setHelperClassName(String helperClassName)
	{
		this.helperClassName = helperClassName;
	}

	private String variableName;
	private String helperClassName;
	private Properties propertiesForViewHelper = new Properties();
}
