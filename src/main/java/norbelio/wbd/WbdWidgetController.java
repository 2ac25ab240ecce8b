package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;

import norbelio.misc.AjaxUIM;
import norbelio.repository.NorbeLio;

/**
 * Base class for widget controllers. Subclasses must supply the designer, preview and JSP
 * rendering, the label and the code inserters. Everything else has a default. The final methods
 * without a generator argument always throw "Obsolete method", so they cannot be overridden.
 * Callers must use the overloads that take a WbdGenerator.
 */
public abstract class WbdWidgetController {

	public static enum RenderMode { DESIGN, PREVIEW, ANIMATOR, PRODUCTION };

	
	/**
	 * Built once, when the class loads, from the webapp prefix at that time.
	 */
	private static final String DEFAULT_TOOLBOX_ICON = 
			WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/default_icon.png";

	
	/** When the designer loads the controller, it is passed XML to
	 * load into the instance.
	 * @param instance
	 * @throws WbdException 
	 */
	protected abstract void init(WbdWidget instance) throws WbdException;
	
	/**
	 * Add the widget to the animator HTML page, simply so the animator code
	 * can calculate the size of each widget on the page.
	 * 
	 * Widgets may override this to give hints about their responsive
	 * requirements, or they may choose to just render as for the
	 * preview pane.
	 * 
	 * @param instance
	 * @param ud
	 * @param rh
	 * @throws WbdException
	 */
	public final void renderForAnimatorPage(WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		throw new WbdException("Obsolete method");
	}
	/**
	 * Writes a placeholder div for the animator page, sized and coloured by how reliable the
	 * widget's size info is.
	 */
	public void renderForAnimatorPage(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		String id = instance.fullPath();

		// Determine how much we need to animate this widget
		int problemLevel = 0;
		WbdSizeInfo sizeInfo = getSizeInfo(generator, instance);
		// When live HTML is allowed, the preview rendering is used instead, with no placeholder
		// div or script.
		if(sizeInfo.useLiveHtml()) {
			// Live html for this widget is safe
			renderForPreview(generator, instance, ud, rh);
			return;
		}
		
		// Get the background color, depending on how much animation will be required
		int minWidth = sizeInfo.getMinWidth();
		int maxWidth = sizeInfo.getMaxWidth();
		WbdSizeInfo.Reliability wr = sizeInfo.getWidthReliability();
		// UNKNOWN and UNRELIABLE widths both fall back to a 70 to 130px range and raise the
		// problem level to 2.
		if(wr == WbdSizeInfo.Reliability.UNKNOWN) {
			minWidth = 70;
			maxWidth = 130;
			if(problemLevel < 2)
				problemLevel = 2;
		} else if(wr == WbdSizeInfo.Reliability.UNRELIABLE) {
			// Try and handle this
			minWidth = 70;
			maxWidth = 130;
			if(problemLevel < 2)
				problemLevel = 2;
		}
		
		int minHeight = sizeInfo.getMinHeight();
		int maxHeight = sizeInfo.getMaxHeight();
		WbdSizeInfo.Reliability hr = sizeInfo.getHeightReliability();
		// The same fallback applies to height. With the default getSizeInfo, both dimensions end
		// up 70 to 130px and red.
		if(hr == WbdSizeInfo.Reliability.UNKNOWN) {
			minHeight = 70;
			maxHeight = 130;
			if(problemLevel < 2)
				problemLevel = 2;
		} else if(hr == WbdSizeInfo.Reliability.UNRELIABLE) {
			// Try and handle this
			minHeight = 70;
			maxHeight = 130;
			if(problemLevel < 2)
				problemLevel = 2;
		}
		
		String [] problemColors = { "green", "orange", "red" };
		// problemLevel here is only ever 0 (green, both dimensions reliable) or 2 (red).
		String color = problemColors[problemLevel];
		
		// Animation happens only when a range exists. A fixed 200x50 size gives no animateWidget
		// call, while any fallback range always animates.
		boolean doAnimate = (minWidth != maxWidth || minHeight != maxHeight);

		// The div starts at the minimum size. Its id is the widget's full path, and the same id is
		// passed to animateWidget. The script block is written even when it stays empty.
		rh.append("<div id='" + id + "' style='"
				+ "width:" + minWidth + "px;"
				+ "height:" + minHeight + "px;"
				+ "background-color:" + color + ";"
				+ "'></div>\n");
		rh.append("<script type='text/javascript'>\n");
		if(doAnimate)
			rh.append("animateWidget('" + id + "'," + minWidth + "," + maxWidth + "," + minHeight + "," + maxHeight + ");\n");
		rh.append("</script>\n");
	}

	
	public abstract void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException;
	
	public abstract void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException;
	
	/**
	 * Subclasses that know their size should override this. The default gives the red 70 to 130px
	 * fallback on the animator page.
	 */
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}


	/**
	 * This method is called by the designer when the operation does NOT involve
	 * a property value. This may involve displaying a pop-up dialog, to allow the
	 * user to pick something, such as a button image or a list of countries.
	 * 
	 * The call is passed to a method named "op_" + op on this controller.
	 * 
	 * @param designer
	 * @param uh
	 * @param helper
	 * @param instance
	 * @param op
	 * @throws IOException 
	 * @throws DinaaException 
	 */
	public void op(DesignerUIM designer, UimHelper uh, DesignerHelper helper, WbdWidget instance, String op) throws IOException, DinaaException {
		
		// Some services require extra parameters. The most efficient way to handle this is 
		// using reflection to call the method, then getting the parameters inside the method
		// knowing what they are.
		String requiredMethod = "op_" + op;
		Method method = null;
		Class<?> cls = this.getClass();
		// getMethods sees only public methods, inherited ones included. Each parameter type must
		// equal the runtime class of its argument exactly, so an op_ method declared with a
		// supertype parameter is never matched. The first match wins.
		for(Method m : cls.getMethods()) {
			String name = m.getName();
			if(name.equals(requiredMethod)) {
				
				// Make sure it has the correct arguments
				Class<?> [] parameterTypes = m.getParameterTypes();
				if(parameterTypes.length == 4) {
					if(parameterTypes[0] == designer.getClass() &&
							parameterTypes[1] == uh.getClass() &&
							parameterTypes[2] == helper.getClass() &&
							parameterTypes[3] == instance.getClass()) {
						method = m;
						break;
					}	
				}	
			}
		}
		
		if(method != null) {
			// Call the method
			Object [] args = new Object[4];
			args[0] = designer;
			args[1] = uh;
			args[2] = helper;
			args[3] = instance;
			try {
				method.invoke(this, args);
			} catch (IllegalArgumentException e) {
				throw new DinaaException("Internal error: cannot call method " + requiredMethod + ": " + e);
			} catch (IllegalAccessException e) {
				throw new DinaaException("Internal error: cannot call method " + requiredMethod + ": " + e);
			} catch (InvocationTargetException e) {
				// Unwraps the target exception, so the DinaaException carries the op_ method's own
				// message and stack trace.
				Throwable cause = e.getCause();
				DinaaException exception = new DinaaException("Error calling DesignerUIM." + requiredMethod + "():\n" + cause);
				exception.setStackTrace(cause.getStackTrace());
				throw exception;
			}
			return;
		}
		
		// Reached when no public op_ method with exactly matching argument classes exists.
		throw new WbdException("Unknown method '" + op + "' for widget class " + this.getClass().getName());
	}
	
	
	/**
	 * Get a description of the widget to be displayed in the widget toolbox 
	 * on the left of the page designer.
	 * 
	 * @param generator
	 * @param instance
	 * @return The description
	 * @throws WbdException 
	 */
	public final String toolboxDescription(WbdWidget instance) throws WbdException {
		throw new WbdException("Obsolete method");
	}
	/**
	 * Any exception while reading "description" is swallowed. A missing or failing property gives
	 * an empty string, never null.
	 */
	public String toolboxDescription(WbdGenerator generator, WbdWidget instance) throws WbdException {
		String description = null;
		try {
			description = instance.getOptionalProperty(generator, "description", null);
		} catch(Exception e) { }
		if(description == null)
			description = "";
		return description;
	}
	
	
	/**
	 * Get the URL of the icon to be displayed in the widget toolbox 
	 * on the left of the page designer.
	 * 
	 * Widgets should override this method when providing an icon 
	 * specific to that widget.
	 * 
	 * @param instance
	 * @return  A URL of the icon, such as
	 * "http://localhost:8080/xxx/norbelio/wbd/toolbox_icons/default_icon.png" or
	 * "http://localhost:8080/xxx/norbelio/widgets/xxx-1.0/icon.png"
	 * @throws WbdException 
	 */
	public final String toolboxIcon(WbdWidget instance) throws WbdException {
		throw new WbdException("Obsolete method");
	}
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		// Look for a property of the widget, that provides a URL that the
		// designer can use to get an icon to display on the left of the 
		// page designer.
		generator.getVersionSelector();
		// A missing or empty "icon" property falls back to the default toolbox icon.
		String icon = instance.getOptionalProperty(generator, "icon", null);
		if(icon == null || icon.equals("")) {
			// Just use the default
			icon = DEFAULT_TOOLBOX_ICON;
		}
			
		return icon;
	}
	
	
	
	
	/**
	 * Writes the properties, then an editableSnippet element per snippet and a tab element per
	 * extra tab. Text is escaped with XData.xmlFmt and indented by indentStr(indent).
	 */
	protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent) throws WbdException {
		
		// Write all the properties
		instance.getProperties().writeProperties(pw, indent, null);
		String pad = indentStr(indent);
		
		// Write the editable snippets for this widget
		for(WbdEditableSnippet s : instance.getEditableSnippets()) {
			pw.println(pad + "<editableSnippet>");
			pw.println(pad + "  <name>" + XData.xmlFmt(s.getName()) + "</name>");
			for(String theme : s.getThemes()) {
				pw.println(pad + "  <theme>" + XData.xmlFmt(theme) + "</theme>");
			}
			pw.println(pad + "</editableSnippet>");
		}
		
		
		// Write the extra tabs for editing this widget
		for(ExtraWidgetTab t : instance.getExtraTabs()) {
			pw.println(pad + "<tab>");
			pw.println(pad + "  <label>" + XData.xmlFmt(t.getLabel()) + "</label>");
			pw.println(pad + "  <url>" + XData.xmlFmt(t.getUrl()) + "</url>");
			pw.println(pad + "</tab>");
		}
	}
	
	/**
	 * Only property names the instance already knows are read. A missing or empty XML element
	 * leaves that property untouched.
	 */
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget instance, XNodes node) throws WbdException {
		for(String name : instance.getPropertyNames(generator, false, null)) {
			String value = node.getText(name);
			if(value != null && !value.equals("")) {
				instance.setPropertyWhileLoading(name, null, value);
			}
		}
	}


	/**
	 * Two spaces per level, capped at the length of the spaces string. For example, indent 3 gives
	 * 6 spaces. A negative indent makes substring throw.
	 */
	public static String indentStr(int indent) {
		String spaces = "                                                                                                   ";
		indent *= 2;
		if(indent >= spaces.length())
			indent = spaces.length();
		return spaces.substring(0,indent);
	}



	
	/**
	 * Get the URL of the thumbnail used to represent the widget on the page
	 * designer, when the widget is added to the page, or 'selected' whilst editing.
	 * 
	 * @param generator
	 * @param instance
	 * @return
	 * @throws WbdException 
	 */
	public final String getThumbnailUrl(WbdWidget instance) throws WbdException {
		throw new WbdException("Obsolete method");
	}
	public String getThumbnailUrl(WbdGenerator generator, WbdWidget instance) throws WbdException {
		String path = WbdWidget.thumbnailPath(instance.fullPath(), instance.getVersion());
		File file = new File(path);
		// The thumbnail is used only if its file exists and is non-empty. The URL is "/" + webapp
		// + "/thumbnails/" + image file. Otherwise the toolbox icon is returned.
		if(file.exists() && file.length() > 0) {
			String imageFile = WbdWidget.thumbnailImageFile(instance.fullPath(), instance.getVersion());
			String imageUrl = NorbeLio.getWebapp() + "/thumbnails" + "/" + imageFile;
			return "/" + imageUrl;
		}
		return toolboxIcon(generator, instance);
	}
	
	
	public abstract String getLabel(WbdWidget instance) throws WbdException;
	
	

	/**
	 * Any widget with an isContainer of 'true' must implement the following methods:
	 * 
	 * - make sure the controller's "other" children are included in editing functions
	 * 
	 * - duplicateAllChildren(WbdWidget, UimIndex)
	 * 
	 * @return
	 */
	public boolean isContainer() {
		return false;
	}
	

	/**
	 * This method is called when a widget is added to the page, and allows the widget
	 * to create any variables that are needed for other pages to use. For example,
	 * the button widget creates a URL for other pages to use, and this generates the
	 * name of the function to call for that URL.
	 * 
	 * @param widget
	 */
	public void registerAssetsProducedByThisWidget(WbdGenerator generator, WbdWidget widget) throws WbdException {
		// By default, do nothing
	}
	
	
	public final void publishToDesignWebDir(WbdWidget instance) throws WbdException {
		throw new WbdException("Obsolete method");
	}
	public void publishToWebDirectory(WbdGenerator generator, WbdWidget instance) throws WbdException {
		// By default, do nothing
	}
	
	/**
	 * This deletes any widget files, when a widget is deleted from 
	 * a page.
	 * <p>
	 * Overriding controllers that add files to the design or live 
	 * directories can override this method, calling the superclass
	 * method, and then deleting any files added by the call to 
	 * publish...().
	 * 
	 * @param widget
	 * @throws WbdException 
	 */
	public final void unpublishToDesignWebDir(WbdWidget widget) throws WbdException {
		throw new WbdException("Obsolete method");
	}
	public void unpublishToWebDirectory(WbdGenerator generator, WbdWidget widget) throws WbdException {
		// By default, do nothing
	}
	


	/**
	 * This method is not generally overriden in a container, but is used to allow
	 * tabs of individual controllers.
	 *  
	 * @return
	 */
	public UimResult forwardToPropertiesPage(UimHelper uh, AjaxUIM module) throws DinaaException, ServletException, IOException {
		return module.forwardToPage(uh.getRequest(), uh.getResponse(), "widgetDetails");
	}

	
	public abstract void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper rh) throws Exception;
	
	
	
	/**
	 * Generate the code.  You must add all code inserters required by
	 * this widget, and all its children.  Note that the list must be 
	 * sorted into order of preference.   If three are three code 
	 * inserters all with the same function, and with <code>$1</code>
	 * on three lines, we want all three sets of property values.  
	 * However, if one code inserter is <code>var a = $1;</code>
	 * and one is <code>var a = $1 + 5;</code>, we only want 
	 * one set of values.
	 * 
	 * @param ud
	 * @param codeInserterList
	 * @throws WbdException 
	 */
	public final void getCodeInserters(WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		throw new WbdException("Obsolete method");
	}
	public abstract void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException;
	
	
	/**
	 * Assuming the property values were known at compile time, is the widget the 
	 * same no matter where it is used? If the widget contains special validation
	 * controls, then this would have to return false;
	 */
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return false;
	}
	
	
	/**
	 * Return true if pages may only reference this widget, not a parent or
	 * child widget.
	 * 
	 * @return
	 */
	public boolean pagesCanOnlyReferenceThisWidget() {
		return false;
	}
	
	
	/**
	 * Return the navpoint group for this widget, or null if there is none.
	 * 
	 * @return
	 */
	public String getAutoNavpointGroup() {
		return null;
	}
	
	
	/**
	 * Return the modification time of the widget's assets (zero by default).
	 * 
	 * @param generator
	 * @param instance
	 * @return
	 */
	public long assetModificationTime(WbdGenerator generator, WbdWidget instance) throws WbdException {
		// Zero means no asset time is reported.
		return 0;
	}
	
	
	
	
	
	/**
	 * This method is called with the properties to be rendered
	 * after the user clicks on the widget in the page designer.
	 * <p>
	 * It calls renderPropertiesHeading() and renderProperties()
	 * to write the headings and properties to the designer.
	 * <p>
	 * Widgets rarely need to override this method.
	 */
	public void renderProperties(WbdGenerator generator, UimData ud, WbdRenderHelper rh, WbdWidget instance, WidgetId id, boolean displayOnly) throws WbdException {
		// Get the label for this widget class/version
		String label = instance.getController().getLabel(instance);
		
		// Render 'this' widget
		WbdChildIndex index = id.getIndex();
		// A non-empty index string marks a child inside a container. Its heading becomes the label
		// plus " [" + index + "]".
		boolean isChild = !index.getIndexStr().equals("");	
		String fullLabel = label;
		if(isChild) {
			fullLabel += " [" + index.getIndexStr() + "]";
		}
			
		rh.renderPropertiesHeading(generator, ud, instance, id, fullLabel, -1);
		String [] ignoredProperties = { "_widgetId", "_controller" };  // '_widgetId *must* be property 0 (zero)
		rh.renderProperties(generator, ud, instance, id, ignoredProperties);
		
		// Render children for containers
		if(isChild) {
			// Clearing the index changes the caller's id. The container's own properties are then
			// rendered under the plain label, after the child's.
			id.setIndex(null);
			rh.renderPropertiesHeading(generator, ud, instance, id, label, -1);
			rh.renderProperties(generator, ud, instance, id);
		}
	}


	/**
	 * Show the content for the 'edit' tab. This method can be overridden when you
	 * need more control of how the widget is rendered for editing.
	 * <p>
	 * Otherwise widget controllers need only override renderForPreview().
	 * 
	 * @param generator
	 * @param helper
	 * @param uh
	 * @param rh
	 * @param instance
	 * @throws WbdException
	 * @throws DinaaException
	 * @throws ServletException
	 * @throws IOException
	 */
	public void showEditPane(WbdGenerator generator, DesignerHelper helper,
			UimHelper uh, WbdRenderHelper rh, WbdWidget instance)
			throws WbdException, DinaaException, ServletException, IOException {
		// Wraps the preview rendering in the centre cell of a bordered table. The script from the
		// helper that updates the menu bar is written last.
		rh.append("<!doctype html>");
		
		rh.append("<div class=\"ttdesigner-default-edit-pane-div\">");
		rh.append("  <table class=\"ttdesigner-default-edit-pane-container\" cellpadding=\"0\" cellspacing=\"0\">");
		rh.append("<tr><td class=\"\"/><td class=\"ttdesigner-default-edit-pane-vert\"/><td/><td class=\"ttdesigner-default-edit-pane-vert\"/><td class=\"\"/></tr>");
		rh.append("<tr><td class=\"ttdesigner-default-edit-pane-hor\"/><td class=\"ttdesigner-default-edit-pane-verthor\"/><td/><td class=\"ttdesigner-default-edit-pane-verthor\"/><td class=\"ttdesigner-default-edit-pane-hor\"/></tr>");
		rh.append("<tr><td class=\"\"/><td class=\"\"/><td>");
		renderForPreview(generator, instance, uh, rh);
		rh.append("</td><td class=\"\"/><td class=\"\"/></tr>");
		rh.append("<tr><td class=\"ttdesigner-default-edit-pane-hor\"/><td class=\"ttdesigner-default-edit-pane-verthor\"/><td/><td class=\"ttdesigner-default-edit-pane-verthor\"/><td class=\"ttdesigner-default-edit-pane-hor\"/></tr>");
		rh.append("<tr><td class=\"\"/><td class=\"ttdesigner-default-edit-pane-vert\"/><td/><td class=\"ttdesigner-default-edit-pane-vert\"/><td class=\"\"/></tr>");
		rh.append("</table>");
		rh.append("</div>");
		rh.append("<script>\n");
		rh.append(helper.javascriptToUpdateInfoInMenuBar(generator, uh, instance));
		rh.append("</script>\n");
	}
 
	
}
