package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;
import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for widgets that generate their HTML from a Mustache template.
 *
 * <p>The widget uses the snippets template.mustache, cssHeader.css and jsHeader.js.
 * In designer mode the template is merged with mock data from input.json, which
 * must contain a JSON object. Tags written as [[ ]] are processed first, then
 * any {{ }} tags.
 *
 * <p>When generating JSP, the [[ ]] tags are processed at generation time. Any
 * {{ }} tags remaining in the output are processed when the page runs, using the
 * view helper if one is named by the viewHelper property.
 */
public class GenericMustacheWidget extends WbdWidgetController {

    /**
     * Template processing happens in two passes. The [[ ]] tags are merged first. Any {{ }} tags
     * left in the result are merged next in designer mode, or at page run time in JSP output.
     */
    static Logger logger = LoggerFactory.getLogger(GenericMustacheWidget.class);

    private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/images.png";
    
    private static final String DEFAULT_IMAGE = WbdCache.getWebappPrefix()
            + "/norbelio/wbd/toolbox_icons/image_icon.png";

    @Override
    protected void init(WbdWidget w) throws WbdException {
        // Passes the default image to the overridable init(WbdWidget, String) hook. Subclasses do
        // their own set-up there, before the viewHelper property is defined.
        init(w,DEFAULT_IMAGE);
        
        // Define the viewHelper property as a read-only string that is not saved.
        final WbdStringProperty p;
        p = new WbdStringProperty("viewHelper", null, "viewHelper", "");
        p.setDisplayMode(WbdProperty.DisplayMode.DISPLAY);
        // The value is never written to the widget file, so whatever getFinalProperty returns for
        // viewHelper must be supplied elsewhere.
        p.setSaveToFile(false);
        p.setEditable(false);
        w.defineProperty(p);

    }
    
    // Descendants may override to supply parameters to the snippets.
	protected SnippetParam[] getSnippetParams(WbdGenerator gen, WbdWidget w,UimData ud) {
    	return new SnippetParam[] {};
    }

    // Descendants may override to do extra initialisation.
    protected void init(WbdWidget w,String img) throws WbdException {
        
    }


    @Override
    public void renderForDesigner(WbdGenerator gen, WbdWidget instance, UimData u, WbdRenderHelper buf) throws WbdException {
        
        // The primitive widget is used to check whether the stylesheet snippet exists.
        WbdWidget primitiveWidget = instance.findPrimitiveWidget(gen);
        
		
		// Include the stylesheet
		String cssSnippet = "cssHeader.css";
		if( Snippet.snippetExists(gen,primitiveWidget,Snippet.SnippetLocation.LAYOUT_WIDGET,cssSnippet)) {
			buf.append("<style>");
			buf.renderSnippetForStaticPage(gen, instance, cssSnippet, getSnippetParams(gen, instance, u));
			buf.append("</style>");
		}


		// The IOException handler below also catches a missing input.json or template. The page
		// only shows a generic message; the details go to the log.
		try {
			// Load the input.json file with this page's mock data.
			String inputName = "input.json";
			String inputPath = instance.getSnippetPath(gen, inputName, null, null);
			

	        BufferedReader br;
			br = new BufferedReader(
			        new InputStreamReader(new FileInputStream(inputPath), "UTF-8"));
	
	        JsonFactory JSON_FACTORY = new MappingJsonFactory();
	        JsonParser parser = JSON_FACTORY.createJsonParser(br);
	        
	        JsonNode json2 = null;
			try {
				// A JSON syntax error is reported on the page and nothing else is rendered. The
				// reader is still closed by the finally block.
				json2 = parser.readValueAsTree();
			} catch (JsonParseException e) {
				String error = "Invalid mock input:<br>" + XData.htmlString(e.toString());
	    		buf.append(error);
	    		return;
			} finally {
				br.close();
			}
	        
	        // Convert the JSON tree into plain maps, lists and values.
	        Object obj = (json2 == null) ? null : toObject(json2);
	        
	        // If the input is not a JSON object, show a simple message and abort.
	        Map<String,Object> map = null;
	        if (obj instanceof Map) {
	        	map = (Map<String,Object>) obj;
			} else {
	    		// A top-level array or scalar is rejected, because template names are looked up as
	    		// map keys.
	    		String error = "Invalid mock input (should be surrounded by { })<br>";
	    		buf.append(error);
	    		return;
	        }
	        
	        // This is set after parsing, so it replaces any key of the same name in input.json.
	        // Templates can test it to detect designer and preview rendering.
	        map.put("PAGE:DESIGNER_MODE", new Boolean(true));
	        
	        // loadExtraDataForDesigner runs next and may add or replace keys, including
	        // PAGE:DESIGNER_MODE.
	        Object dataProvider = map;
	
			// Other widgets can override this function if they have more data to provide
	        loadExtraDataForDesigner(gen,instance,u,map);


            // Compile the mustache template
            String templateName = "template.mustache";
            String templatePath = instance.getSnippetPath(gen, templateName, null, null);
            // The template bytes are decoded as UTF-8, like input.json.
            String code = new String( Files.readAllBytes( Paths.get( templatePath ) ), "UTF-8" );
            
            // Example: "[[title]] {{name}}" with title=Hi becomes "Hi {{name}}" after this pass.
            // The second pass then fills in name from the same map.
            if (code.indexOf("[[") >= 0) {
                MustacheFactory mf = new DefaultMustacheFactory();
                // The leading set-delimiter tag makes the compiler treat only [[ ]] as tags, so {{
                // }} text passes through unchanged.
                Mustache mustache = mf.compile(new StringReader("{{=[[ ]]=}}" + code), templatePath);
                StringWriter outputWriter = new StringWriter();
                mustache.execute(outputWriter, dataProvider).flush();
                code = outputWriter.toString();
            }
            // This pass is skipped when no {{ remains, so the cost of a second compile is only
            // paid when needed.
            if (code.indexOf("{{") >= 0) {
                MustacheFactory mf = new DefaultMustacheFactory();
                Mustache mustache = mf.compile(new StringReader(code), templatePath);
                StringWriter outputWriter = new StringWriter();
                mustache.execute(outputWriter, dataProvider).flush();
                code = outputWriter.toString();
            }
    		buf.append(code);
            
		} catch (IOException e) {
		    logger.error("Error rendering mustache template", e);
		    String error = "Internal error - ask the administrator to check the log file";
		    buf.append(error);
		}

		
    }
    
	// We can provide more data for the view
    public void loadExtraDataForDesigner(WbdGenerator gen,WbdWidget instance,UimData u,Map<String,Object> map) throws WbdException {
  
    }
    public void loadExtraDataForGenerate(WbdGenerator gen,WbdWidget instance,UimHelper u,Map<String,Object> map) throws WbdException {
  
    }
    
    
    /**
     * Convert a JSON tree into nested lists and maps. Booleans stay booleans,
     * nulls become null and all other values become text.
     */
    public static Object toObject(JsonNode node) {
        // Builds mutable collections through anonymous subclasses, so the map put in
        // renderForDesigner can still be modified.
        if (node.isArray()) {
            return new ArrayList<Object>() {{
                for (JsonNode jn : node) {
                    add(toObject(jn));
                }
            }};
        } else if (node.isObject()) {
            return new HashMap<String, Object>() {{
                Iterator<Map.Entry<String,JsonNode>> i = node.getFields();
                while (i.hasNext()) {
                    Map.Entry<String,JsonNode> next = i.next();
                    Object o = toObject(next.getValue());
                    put(next.getKey(), o);
                }
            }};
        }
        if (node.isBoolean()) {
            // Booleans are kept as Boolean, so a Mustache section on a false value renders
            // nothing.
            return node.getBooleanValue();
        }
        if (node.isNull()) {
            return null;
        }
        // Numbers and strings both become text. For example, 42 becomes "42" and 3.5 becomes
        // "3.5".
        return node.asText();
    }

    @Override
    public void renderForPreview(WbdGenerator gen, WbdWidget instance, UimData u, WbdRenderHelper r)
			throws WbdException {
    	// Preview renders exactly like the designer, including the mock data from input.json.
    	renderForDesigner(gen, instance, u, r);
    }

    @Override
    public String toolboxIcon(WbdGenerator opts, WbdWidget thisWidget) throws WbdException {
        return ICON_IMAGE;
    }

    @Override
    public WbdSizeInfo getSizeInfo(WbdGenerator opts, WbdWidget thisWidget) throws WbdException {
        return WbdSizeInfo.unknownSizeInfo();
    }
    
    @Override
    public String getLabel(WbdWidget thisWidget) throws WbdException {
        return "Mustache test";
    }


	@Override
	public void renderForJSP(WbdGenerator gen,WbdWidget instance,UimHelper uh,WbdRenderHelper rh) throws WbdException {
		
		XpcSecurity credentials = uh.getCredentials();
		String errorLocation = getClass().getName()+".renderForJSP()";
				
		// Data provider for the template; set to the view helper if there is one.
		Object dataProvider = null;
		
		/*
		 * If this widget uses a View Helper, create it, call its pre-fetch, then use it as the
		 * dataProvider.
		 */
		boolean haveViewHelper = false;
		String viewHelperClassName = instance.getFinalProperty(gen,"viewHelper"); 
		if (viewHelperClassName != null) {
			// A property that is blank or only whitespace means no view helper is used.
			viewHelperClassName = viewHelperClassName.trim();
			if (!viewHelperClassName.equals("")) {
    			haveViewHelper = true;
    			try {
	    			Class<?> viewHelperClass = Class.forName(viewHelperClassName);
					// A class that is not a WbdProductionHelper is skipped without an error. In
					// that case haveViewHelper stays true but dataProvider stays null.
					if (WbdProductionHelper.class.isAssignableFrom(viewHelperClass)) {
						// The helper class must have a public constructor taking Properties;
						// otherwise NoSuchMethodException is reported.
						Constructor<?> constructor = viewHelperClass.getConstructor(Properties.class);
						Properties properties = getPropertiesForViewHelper(gen,instance,uh);
						String navpointId = gen.getNavpointBeingGenerated().getId();
						// This is set after getPropertiesForViewHelper returns, so it replaces any
						// navpointId supplied by a subclass.
						properties.setProperty("navpointId", navpointId);
						WbdProductionHelper viewHelper = (WbdProductionHelper) constructor.newInstance(properties);
						
						// Pre-fetch all the data.
						viewHelper.callPreFetch(uh);
						
						// Data is pre-fetched at generation time, so the [[ ]] pass can read it.
						dataProvider = viewHelper;
					}
				} catch (ClassNotFoundException e) {
					String error = "renderForJSP: unknown viewHelper class "+viewHelperClassName;
	    			WbdSession.addError(credentials, errorLocation,error);
	    			return;
				} catch (SecurityException e) {
					WbdSession.addError(credentials, errorLocation,e);
					return;
				} catch (NoSuchMethodException e) {
					WbdSession.addError(credentials, errorLocation,e);
					return;
				} catch (InstantiationException e) {
					WbdSession.addError(credentials, errorLocation,e);
					return;
				} catch (IllegalAccessException e) {
					WbdSession.addError(credentials, errorLocation,e);
					return;
				} catch (IllegalArgumentException e) {
					WbdSession.addError(credentials, errorLocation,e);
					return;
				} catch (InvocationTargetException e) {
					WbdSession.addError(credentials, errorLocation,e);
					return;
				} catch (Exception e) {
					WbdSession.addError(credentials, errorLocation,e);
					return;
				}
			}
		}
		
		
		// This map is searched together with the view helper; keys added by
		// loadExtraDataForGenerate are visible to the [[ ]] pass.
		Map<String,Object> map = new HashMap<String,Object>();
		
		// Other widgets can override this function if they have more data to provide
        loadExtraDataForGenerate(gen,instance,uh,map);
        
		/*
		 * Load the mustache template
		 */
		Mustache mustache;
		Object[] scopes = { map, dataProvider };
		String templateName = "template.mustache";
		try {
			String templatePath = instance.getSnippetPath(gen, templateName, null, null);
			String template = new String( Files.readAllBytes( Paths.get( templatePath ) ), "UTF-8" );
			
			MustacheFactory mf = new DefaultMustacheFactory();
			// Only [[ ]] tags are merged at generation time. {{ }} tags stay in the output as text
			// for the run-time pass.
			StringReader templateReader = new StringReader("{{=[[ ]]=}}" + template);
			mustache = mf.compile(templateReader, templateName);
		} catch (Exception e) {
			WbdSession.addError(credentials, errorLocation+": while compiling template", e);
			return;
		}

        try {        	
            /*
             * Run the template, so we can see if there are any more merge points in the resulting HTML.
             */
            StringWriter outputWriter = new StringWriter();
            mustache.execute(outputWriter, scopes).flush();
            String generatedHtml = outputWriter.toString();
    		// Any "{{" in the output, even in plain text, selects the run-time path.
    		boolean still_a_template = (generatedHtml.indexOf("{{") >= 0);
            
    		// Container widgets always insert the generated HTML directly.
			if( thisWidgetIsAContainer() ) {
				// A container widget always has its HTML inserted directly, even if {{ }} tags
				// remain.
				still_a_template = false;
			}
    		
			if (still_a_template) {
				/*
                 * The output still contains {{ }} tags, so write JSP code that runs the
                 * template when the page is displayed.
				 * 
				 * CAUTION - the template is written into the JSP as a quoted Java string,
				 * so it must be escaped with XData.quotedString().
				 */
                
            	SnippetParam[] snippetParams = null;
                if (haveViewHelper) {
					// The generated code refers to a variable named helper. It is used only inside
					// the before/afterProductionCode bracket, and only when a view helper is
					// named.
					rh.beforeProductionCode(gen,instance,snippetParams, true);
				}
				rh.append("<%@page import=\"com.github.mustachejava.DefaultMustacheFactory\"%>");
				rh.append("<%@page import=\"com.github.mustachejava.Mustache\"%>");
				rh.append("<%@page import=\"com.github.mustachejava.MustacheFactory\"%>");
				rh.append("<%\n{\n");				
				// XData.quotedString escapes quotes and line breaks so the template stays a valid
				// Java string literal.
				rh.append("    String mustacheTemplate = \"" + XData.quotedString(generatedHtml) + "\";\n");
				rh.append("    MustacheFactory mf = new DefaultMustacheFactory();\n");
				// The generated scriptlet compiles the template again on every page request.
				rh.append("    Mustache mustache = mf.compile(new java.io.StringReader(mustacheTemplate), \"" + templateName + "\");\n");
				rh.append("    java.io.StringWriter outputWriter = new java.io.StringWriter();\n");
                if (haveViewHelper) {
                	rh.append("    mustache.execute(outputWriter, helper).flush();\n");
                } else {
                    // Without a helper, the remaining {{ }} tags run against an empty map, so
                    // their values render empty.
                    rh.append("    mustache.execute(outputWriter, new java.util.HashMap()).flush();\n");
                }					
				rh.append("    String generatedHtml = outputWriter.toString();\n");
				rh.append("%><%=generatedHtml%><%\n}\n%>");
				
				

				if (haveViewHelper) {
					rh.afterProductionCode(gen, instance);
				}
				
			} else {
				// There are no more tags requiring merging, so just send the fully generated HTML.
				rh.append(generatedHtml);
			}
        } catch (IOException e) {
            WbdSession.addError(credentials, errorLocation+": while running template", e);
        }
	}
	
	/**
	 * Does this widget use its rh and bh to insert html into the parent stream?
	 * @return false
	 */
	public boolean thisWidgetIsAContainer() {
		// Subclasses return true to have their HTML inserted directly instead of through run-time
		// JSP.
		return false;
	}
	
	
	/**
	 * Helper to insert the JS and CSS code into the header.
	 * In production or controller mode, also insert the view helper code and the page imports it needs.
	 */
	@Override
	public void getCodeInserters(WbdGenerator gen, WbdWidget instance, UimData uim, CodeInserterList codeInserters) throws WbdException {

		// Include the code from our CodeInserters.
		CodeInserter[] inserters = new CodeInserter[] {
				new StylesheetCodeInserter(gen,instance,"cssHeader.css"),
				new JavascriptCodeInserter(gen,instance,"jsHeader.js")};
		codeInserters.add(inserters);
		
		// If we're adding in production code, we need any code for the ViewHelper
        WbdGenerator.GenerationMode mode = gen.getMode();
        if (mode == WbdGenerator.GenerationMode.PRODUCTION || gen.getMode() == WbdGenerator.GenerationMode.CONTROLLER) {
        	
        	// If we require a view helper, add in the snippet.
        	String viewHelperClassName = instance.getFinalProperty(gen,"viewHelper");
    		if (viewHelperClassName != null) {
    			viewHelperClassName = viewHelperClassName.trim();
    			if (!viewHelperClassName.equals("")) {
					Properties p = getPropertiesForViewHelper(gen,instance,uim);
					// The view helper code and imports are only added in production and controller
					// modes. Other modes get only the CSS and JS inserters.
					codeInserters.add(WbdProductionHelper.codeInserter(instance, viewHelperClassName, p));
					
					/*
					 * We will also need to import a bunch of classes into the page, for everything
					 * to compile.
					 */
					codeInserters.add(new PageImportCodeInserter(viewHelperClassName));
					// These imports cover the classes used by the view helper code inserted into
					// the page.
					codeInserters.add(new PageImportCodeInserter(DefaultMustacheFactory.class.getName()));
					codeInserters.add(new PageImportCodeInserter(MustacheFactory.class.getName()));
					codeInserters.add(new PageImportCodeInserter(Mustache.class.getName()));
					codeInserters.add(new PageImportCodeInserter(StringReader.class.getName()));
					codeInserters.add(new PageImportCodeInserter(StringWriter.class.getName()));
    			}
        	}
        }
	    
	}
	
	@Override
	public boolean widgetIsStatic(WbdWidget w, UimData u) {
		return true;
	}


	/*
	 * Properties passed to the view helper's constructor.
	 * Descendants may override this to pass in other properties.
	 */
	public Properties getPropertiesForViewHelper(WbdGenerator gen, WbdWidget me, UimData uim) throws WbdException {
		// Returns a new, empty set each call. renderForJSP adds navpointId to it before
		// constructing the helper.
		return new Properties();
	}

}
