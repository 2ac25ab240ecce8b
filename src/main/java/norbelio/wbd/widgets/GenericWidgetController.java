package norbelio.wbd.widgets;

import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.PrintWriter;
import java.util.Vector;

import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.VersionSelector_latestNonScratch;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * Controller for XML-defined widgets. A normal widget lists its property definitions in its XML. A
 * linked widget points at such a widget and gets one string property for each listed definition.
 */
public class GenericWidgetController extends WbdWidgetController
{
	/**
	 * Name of the hidden property that holds the definition on the primitive widget. Linked
	 * instances reach it through findPrimitiveWidget.
	 */
	private static final String DEFINITION_PROPERTY = "_definition";
	private static final String SNIPPET_DESIGN = "snippet_design.html";
	private static final String SNIPPET_PREVIEW = "snippet_preview.html";
	private static final String SNIPPET_JSP = "snippet_production.jsp";
	private static final String SNIPPET_JAVASCRIPT = "snippet_jsHeader.js";
	private static final String SNIPPET_STYLESHEET = "snippet_cssHeader.css";
	
	/**
	 * The presence of this property means checkRequiredPropertiesExist has already run on this
	 * instance, so the required properties are defined only once. It is not saved, so the work is
	 * repeated after every reload.
	 */
	private static final String ALREADY_CREATED_PROPERTIES_MARKER_PROPERTY = "_createdRequiredProperties";

	/**
	 * This value is prepended, not appended. For example, an XML element colour is held as
	 * "_unknownPropertyInConfig_colour" until checkRequiredPropertiesExist turns it into a real
	 * property.
	 */
	private static final String UNKNOWN_IN_CONFIG_FILE_PROPERTY_SUFFIX = "_unknownPropertyInConfig_";

	/**
	 * These four properties are shown only in debug mode and are flagged not to be saved to file.
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
        WbdStringProperty label = new WbdStringProperty("label", null, "Label", "");
        label.setDisplayMode(WbdProperty.DisplayMode.DEBUG_ONLY);
        label.setSaveToFile(false);
        instance.defineProperty(label);
        
        WbdStringProperty icon = new WbdStringProperty("icon", null, "Icon", "");
        icon.setDisplayMode(WbdProperty.DisplayMode.DEBUG_ONLY);
        icon.setSaveToFile(false);
        instance.defineProperty(icon);
        
        WbdStringProperty isStatic = new WbdStringProperty("isStatic", null, "Is static", "");
        isStatic.setDisplayMode(WbdProperty.DisplayMode.DEBUG_ONLY);
        isStatic.setSaveToFile(false);
        instance.defineProperty(isStatic);
        
        WbdStringProperty description = new WbdStringProperty("description", null, "Description", "");
        description.setDisplayMode(WbdProperty.DisplayMode.DEBUG_ONLY);
        description.setSaveToFile(false);
        instance.defineProperty(description);
		
	}
	
	/**
	 * Required properties must exist before the snippet parameters read them.
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException
	{
		// If this widget is linked to a normal design-time widget, make sure the required customer end-user properties exist.
		checkRequiredPropertiesExist(generator, instance);

		rh.renderSnippet(generator, instance, SNIPPET_DESIGN, getSnippetParams(generator, instance, ud));
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException
	{
		
		// If this widget is linked to a normal design-time widget, make sure the required customer end-user properties exist.
		checkRequiredPropertiesExist(generator, instance);

		rh.renderSnippet(generator, instance, SNIPPET_PREVIEW, getSnippetParams(generator, instance, ud));
	}

	/**
	 * Required properties must exist before the production parameters are built from them.
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws WbdException
	{

		// If this widget is linked to a normal design-time widget, make sure the required customer end-user properties exist.
		checkRequiredPropertiesExist(generator, instance);

		// Before the widgets
		rh.beforeProductionCode(generator, instance, getSnippetParams(generator, instance, ud),  false);
		
		// Save the widget details in the JSP
		rh.renderSnippetForProduction(generator, instance, SNIPPET_JSP);
		
		// After the widget
		rh.afterProductionCode(generator, instance);
	}
	
	/**
	 * Builds one parameter per required property of the linked primitive widget, in definition
	 * order. The value is null when the instance has no such property. A widget that is not linked
	 * gets an empty array.
	 */
	private SnippetParam[] getSnippetParams(WbdGenerator generator, WbdWidget instance, UimData ud) throws WbdException
	{
		// If this widget is linked to a normal design-time widget, make sure the required customer end-user properties exist.
		checkRequiredPropertiesExist(generator, instance);
		
		Vector<SnippetParam> list = new Vector<SnippetParam>();
		
		// Create the snippet parameters from any parameters in the widget definition
		if (instance.getLinkedWidgetName() != null) {
			// The definition lives on the primitive widget, not on this linked instance.
			WbdWidget primitiveWidget = instance.findPrimitiveWidget(generator);
			GenericWidgetControllerDefinition definition = (GenericWidgetControllerDefinition) primitiveWidget.getProperties().getProperty(DEFINITION_PROPERTY, null);
			
			// Add all the required parameters for this widget
			for (GenericWidgetControllerDefinition.RequiredProperty rp : definition.getRequiredProperties()) {
				String name = rp.getName();
				String value = instance.getProperty(name, null);
				SnippetParam param = new SnippetParam(name, value);
				list.add(param);
			}
		}
		SnippetParam[] params = new SnippetParam[list.size()];
		int i = 0;
		for (SnippetParam param : list) {
			params[i++] = param;
		}
		return params;
	}

	/**
	 * The icon comes from the primitive widget's "icon" property, not from this instance.
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// Defer to the version-specific properties of the widget we link to
		WbdWidget primitiveWidget = instance.findPrimitiveWidget(generator);
		return primitiveWidget.getProperty("icon", null);
	}
	
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		
		// If height or width is missing or not an integer (for example "" or "50%"), the size
		// falls back to 425 x 344. Integer.parseInt also throws NumberFormatException on null, so
		// null falls back too.
		int height = 344;
		try {
		 height = Integer.parseInt(instance.getFinalProperty(generator, "height"));
		}catch (NumberFormatException e) {
	    }
		
		int width = 425;
		 try {
		 width = Integer.parseInt(instance.getFinalProperty(generator, "width"));
		 }catch (NumberFormatException e) {
		 }
		
		return WbdSizeInfo.unreliableSizeInfo(width, height);
	}

	/**
	 * May return null when no label property has a value.
	 */
	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		
		VersionSelector_latestNonScratch versionSelector = new VersionSelector_latestNonScratch(false);
		String label = instance.getProperty("label", null);
		
		return label;
	}

	/**
	 * Design mode gets only the stylesheet. Preview, production and controller modes get both the
	 * script and the stylesheet. Any other mode adds nothing.
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException
	{
		WbdGenerator.GenerationMode mode = generator.getMode();
		if (mode == WbdGenerator.GenerationMode.DESIGN) {
			CodeInserter[] arr = new CodeInserter[]{
					new StylesheetCodeInserter(generator,  instance,  SNIPPET_STYLESHEET)
			};
			codeInserterList.add(arr);
		}else if (mode == WbdGenerator.GenerationMode.PREVIEW) {
			// When previewing we include snippet_jsHeader.js & snippet_cssHeader.css
			CodeInserter[] arr = new CodeInserter[]{
					new JavascriptCodeInserter(generator, instance, SNIPPET_JAVASCRIPT),
					new StylesheetCodeInserter(generator,  instance,  SNIPPET_STYLESHEET)
			};
			codeInserterList.add(arr);
			
		}else if (generator.getMode() == WbdGenerator.GenerationMode.PRODUCTION || generator.getMode() == WbdGenerator.GenerationMode.CONTROLLER) {
			// Production & controller code should include snippet_jsHeader.js & snippet_cssHeader.css
			CodeInserter[] arr = new CodeInserter[]{
					new JavascriptCodeInserter(generator, instance, SNIPPET_JAVASCRIPT),
					new StylesheetCodeInserter(generator,  instance,  SNIPPET_STYLESHEET)
			};
			codeInserterList.add(arr);
			
		}
	}

	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}
	
	
	///////////////////////////////////////////////////////////////
	
	
	private void checkRequiredPropertiesExist(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// If this is an instance of a normal design-time widget just return
		if (instance.getLinkedWidgetName() == null) {
			return;
		}
	
		// If the customer properties HAS BEEN created, do nothing.
		if (instance.getProperties().getProperty(ALREADY_CREATED_PROPERTIES_MARKER_PROPERTY, null) != null) {
			// Nothing more to do
			return;
		}
		
		// Runs once per linked instance. Each required property becomes a property on this
		// instance, seeded from the temporary property that loadPropertiesFromXml made, or "" if
		// the XML had none.
		VersionSelector_latestNonScratch versionSelector = new VersionSelector_latestNonScratch(false);
		WbdWidget primitiveWidget = instance.findPrimitiveWidget(generator);
		GenericWidgetControllerDefinition definition = (GenericWidgetControllerDefinition) primitiveWidget.getProperties().getProperty(DEFINITION_PROPERTY, null);
		
		// Add all the required parameters for this widget
		for (GenericWidgetControllerDefinition.RequiredProperty rp : definition.getRequiredProperties()) {
			String name = rp.getName();
			String label = rp.getLabel();
			String type = rp.getType();
			
			// Look up the value in the xml file
			String temporaryPropertyName = UNKNOWN_IN_CONFIG_FILE_PROPERTY_SUFFIX + name;
			// For example, the required property "colour" reads the temporary property
			// "_unknownPropertyInConfig_colour".
			String value = instance.getProperty(temporaryPropertyName, null);
			if (value == null)
				value = "";

			WbdStringProperty newProperty = null;
			// Only a null type or "string" defines a property. A required property with any other
			// type is skipped.
			if (type == null) {
				// If no type was given, assume a string
				newProperty = new WbdStringProperty(name, null, label, value);
				
			} else if (type.equals("string")) {
				newProperty = new WbdStringProperty(name, null, label, value);
			}
			
			if (newProperty != null) {
				instance.defineProperty(newProperty);
			}
		}
		
		// Finally set the marker saying customer properties HAVE been created.
		WbdProperty marker = new WbdStringProperty(ALREADY_CREATED_PROPERTIES_MARKER_PROPERTY, null, "", "");
		// The marker is hidden, read-only and unsaved, so the XML stays free of it.
		marker.setDisplayMode(WbdProperty.DisplayMode.HIDE);
		marker.setEditable(false);
		marker.setSaveToFile(false);
		instance.defineProperty(marker);
	}
	
	@Override
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget instance, XNodes node) throws WbdException
	{
		// The super call comes first so that getLinkedWidgetName reflects the XML just loaded.
		super.loadPropertiesFromXml(generator, instance, node);
		
		String linkedWidgetName = instance.getLinkedWidgetName();
		// Both null and "" count as a normal widget that carries the definition.
		if (linkedWidgetName == null || linkedWidgetName.equals("")) {
			// This is normal widget that uses the generic widget, thus it has a _definition property


			// "definition" is an artificial property we add to set up this widget
			GenericWidgetControllerDefinition definition = new GenericWidgetControllerDefinition(DEFINITION_PROPERTY, null);

			// Grab all the properties
			try {
				// Each property element supplies a name, a label and a type, and they are kept in
				// document order. Any XML error becomes a WbdException and the original message is
				// dropped.
				XNodes properties = node.getNodes("./property");
				for (int i = 0; properties.next(); i++) {
					String name = properties.getText("./name");
					String label = properties.getText("./label");
					String type = properties.getText("./type");
					definition.addRequiredProperty(name, label, type);
				}
			} catch (XDataException e) {
				throw new WbdException("Error getting properties");
			}

			// Stash the definition in the properties
			instance.defineProperty(definition);
			
		}else {
			// This is a 'customer end-user' widget, that uses another widget, which is labelled by the
			// linkedWidget property. We need to make sure the customer end-user properties we got in the
			// xml file have been defined.
			try {
				// The four internal tags are skipped. Any other tag with no property of that name
				// yet is stashed under a prefixed, hidden, unsaved name so its value can seed the
				// required property. A tag that already has a property keeps its current value.
				XNodes properties = node.getNodes("./*");
				for (int i = 0; properties.next(); i++) {
					String name = properties.getCurrentTagName();
					if (name.equals("widgetClass")) {
						// This is internal property that should not be shown to the user
						
					}else if (name.equals("idWithinRootWidget")) {
						// This is internal property that should not be shown to the user
						
					}else if (name.equals("linkedWidget")) {
						// This is required for every custom widget, but is not visible to the user.
						
					}else if (name.equals("description")) {
						// This is useful for the developer, but not visible to the user.
						
					} else {
						// See if there's already a property defined with this name
						if (instance.getProperties().getProperty(name, null) == null)  {
							// Create a new property for the unknown property in the xml
							String value = properties.getText(".");
							WbdProperty property = new WbdStringProperty(UNKNOWN_IN_CONFIG_FILE_PROPERTY_SUFFIX + name, null, "Unknown:" + name, value);
							property.setDisplayMode(WbdProperty.DisplayMode.HIDE); // This is temporary - should never be seen
							property.setEditable(false);
							property.setSaveToFile(false);
							instance.defineProperty(property);
							
						} else {
							// Assume that it is a customer property, as we have already created them from our definition
						}
					}
				}
			} catch (XDataException e) {
				throw new WbdException("Error getting properties");
			}
		}
	}

	@Override
	protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent) throws WbdException
	{
		// Just in case this widget is linked to a normal design-time widget, make sure the required customer end-user properties exist.
		checkRequiredPropertiesExist(generator, instance);
		
		// Required properties are created first so they are included in the output. The temporary
		// and marker properties are flagged not to be saved.
		instance.getProperties().writeProperties(pw, indent, null);
	}
	
}
