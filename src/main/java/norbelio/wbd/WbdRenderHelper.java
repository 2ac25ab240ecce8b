package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;

import javax.servlet.ServletException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to help generate HTML, with helper methods to use when rendering a widget.
 */
public class WbdRenderHelper
{
	/**
	 * Shared by all instances of this class.
	 */
	static Logger logger = LoggerFactory.getLogger(WbdRenderHelper.class);
	
	/**
	 * Not final because replaceWebAppMarker swaps in a new buffer. Any reference to the old buffer
	 * held elsewhere will not see the result.
	 */
	private StringBuffer buf;
	private StringBuffer bufStyle;


	public WbdRenderHelper()
	{
        this.buf = new StringBuffer();		// The buffer into which we write the generated html or javascript
        this.bufStyle = new StringBuffer();	// The buffer into which we write the inline CSS
	}
	
	/**
	 * Skips a style whose exact text already occurs anywhere in the inline CSS, so widgets
	 * rendered many times add their CSS only once. A style that is only a substring of one already
	 * added is skipped too.
	 */
	public void appendStyle(String style)
	{
		if (bufStyle.indexOf(style) >= 0)
			return;
		bufStyle.append(style);
	}
	
	public String getStyle()
	{
		if (bufStyle.length() > 0)
			return bufStyle.toString();
		return "";
	}
	
	/**
	 * Plain substring test over everything generated so far. Callers can use it to avoid emitting
	 * the same block twice, and a partial match also counts.
	 */
	public boolean isExist(String string)
	{
		return buf.indexOf(string) >= 0;
	}


	public void append(String string)
	{
		buf.append(string);
	}

	public void append(char[] arr, int pos, int len)
	{
		buf.append(arr, pos, len);
	}

	public void append(char c)
	{
		buf.append(c);
	}

	public void append(StringBuffer messageBuf)
	{
		buf.append(messageBuf);
	}

	@Override
	public String toString()
	{
		return buf.toString();
	}

	/**
	 * Replace the $webapp marker with the name of the web application.
	 * Note that the generated content is trimmed as a side effect.
	 */
	public void replaceWebAppMarker()
	{
        buf = replaceText(buf, WEBAPP_PREFIX_MARKER, WbdCache.getWebappPrefix());
	}
	/**
	 * Case-sensitive literal with no word boundary, so "$webappName" becomes the prefix followed
	 * by "Name".
	 */
	private static final String WEBAPP_PREFIX_MARKER = "$webapp";


	//================================================
	//	Functions used by WbdWidgets to create their rendering
	//================================================
	
	/**
	 * Render a heading for a group of properties in the property list
	 * on the right-hand side of the designer. E.g.
	 * 	Login Page:
	 * @param label
	 */
	public void renderWidgetHeading(String label)
	{
		buf.append("<span class='wbdPropertiesWidgetHeading'>" + label + ":</span><br>\n");
	}
	
	/**
	 * Start a table showing the properties of a widget, in the 
	 * right-hand area in the designer.
	 * @param bgColor
	 */
	public void renderPropertyStartTable(String bgColor) {
		
		// A null colour leaves out the bgColor attribute entirely rather than writing an empty
		// one.
		String bgColorStr = (bgColor == null)? "": " bgColor='" + bgColor + "'";
		buf.append("<table class='designer-properties-table' cellspacing='0' cellpadding='0'" + bgColorStr +">\n");
	}
	
	/**
	 * End the table showing the properties of a widget, during rendering
	 * in the right-hand area in the designer.
	 */
	public void renderPropertyEndTable() {
		buf.append("</table>\n");
	}
	
	/**
	 * Render the name and value of a property within a table running down the
	 * right hand side of the designer.
	 * 
	 * The name will be on the left of the screen, with the value immediately 
	 * following.
	 * 
	 * @param name		The label for the property
	 * @param valueHtml		The html for the value of the property
	 */
	public void renderPropertyRow(String name, String valueHtml) {
		buf.append("<tr>\n");
		buf.append(" <td class='designer-properties-name-cell' nowrap>&nbsp;" + name + ":&nbsp;</td>\n");
		buf.append(" <td class='designer-properties-value-cell' nowrap>" + valueHtml + "</td>\n");
		buf.append("</tr>\n");
	}
	
	/**
	 * Render a row in the property table, in the right hand side of the designer,
	 * with a full row of HTML.
	 * 
	 * @param html		The HTML for the row
	 */
	public void renderPropertyFullRow(String html) {
		buf.append("<tr>\n");
		// Spans three columns so the HTML fills the width of a property table row.
		buf.append(" <td colspan='3' class='wbdPropertyName'>" + html + "</td>\n");
		buf.append("</tr>\n");
	}
	
	/**
	 * Start a table showing the library of widgets on the left
	 * hand side of the designer.
	 */
	public void renderLibraryStartTable() {
		buf.append("<table class='wbdLibraryTableZ' cellspacing='0' cellpadding='0' width='100%'>\n");
	}
	
	
	/**
	 * Render a row in the widget library on the left hand side of the designer.
	 * This consists of an icon with a name, and registers the icon for a tooltip.
	 * 
	 * @param location				The location name of the widget
	 * @param iconFile					The name of the image file to be used for the icon 
	 * on the left of the row.
	 * @param libararyTitle			The title shown at the left side of the row
	 * @param tooltipDescription	A description of the widget
	 */
	public void renderLibraryRow(String location, String iconFile, String libararyTitle, String tooltipDescription) {
		if (iconFile == null) {
			iconFile = WbdCache.getWebappPrefix() + "/norbelio/wbd/iconGrid.png"; 
		}
		if (tooltipDescription == null)
			tooltipDescription = "";
		// These ids are derived before location is overwritten below, so they use the bare
		// location name while the div id gets the "lib!" prefix.
		String iconId = "icon!" + location;
		String rowId = "libRow!" + location;
		location = "lib!" + location;
		buf.append(" <!-- Library " + libararyTitle + "-->\n");
		buf.append("   <div id='" + location + "' class='widgetDiv designer-draggable' onmouseover='this.style.cursor=\"move\";'>\n");
		buf.append("    <table cellpadding='0' cellspacing='0'>\n");
		buf.append("     <tr>\n");
		buf.append("      <td><img id='" + iconId + "' class='wbdLibraryIcon' src='" + iconFile + "'/></td>\n");
		buf.append("      <td class='wbdLibraryName' nowrap>&nbsp;" + libararyTitle + "&nbsp;</td>\n");
		buf.append("     </tr>\n");
		buf.append("    </table>\n");
		buf.append("   </div>\n");
		buf.append("   <script type='text/javascript'>\n");
		// Links the icon to the draggable div's id, so the script can find the widget from the
		// icon.
		buf.append("	$('" + iconId + "').widgetId = '" + location + "';\n");
		buf.append("	WbdTooltip.add('" + iconId + "');\n");
		buf.append("   </script>\n");
	}
	
	
	/**
	 * Render a context menu. Currently this renders nothing.
	 * @param elementName
	 * @param menu
	 */
	public void renderContextMenu(String elementName, ContextMenu menu) {
	}
	
	/**
	 * Render a message row in the widget library within the left
	 * hand side of the designer.
	 * @param msg
	 */
	public void renderLibraryMsg(String msg) {
		buf.append(" <tr>\n");
		buf.append("  <td class='wbdLibraryVertical' nowrap></td>\n");
		buf.append("  <td colspan='3' class='wbdLibraryName'>" + msg + "</td>\n");
		buf.append("  <td class='wbdLibraryVertical' nowrap></td>\n");
		buf.append(" </tr>\n");
	}
	
	/**
	 * Render a separator (e.g. a blank line) in the list
	 * of widgets in the widget library in the left hand side of
	 * the designer.
	 */
	public void renderLibrarySeparator() 
	{
		buf.append("<div class='wbdLibrarySpacer'></div>\n");
	}
	
	/**
	 * Render a horizontal line in the list of widgets in the widget
	 * library on the left hand side of the designer.
	 */
	public void renderLibraryHorizontalLine() {
		buf.append(" <tr>\n");
		buf.append("  <td colspan='5' class='wbdLibraryHorizontal'></td>\n");
		buf.append(" </tr>\n");
	}
	
	/**
	 * End the table showing rows in the widget library.
	 */
	public void renderLibraryEndTable() {
		buf.append("</table>\n");
	}
	
	/**
	 * Render a blank line in the property table.
	 */
	public void renderPropertyWidgetSeparator() {
		buf.append("<div class='wbdPropertiesWidgetSpacer'></div>\n");
	}
	
	/**
	 * Render Javascript to make a widget droppable. Currently this renders nothing.
	 * 
	 * @param id		The id of the element
	 */
	public void javascriptToMakeDroppable(String id)
	{
	}

	
	/**
	 * Load a named snippet from the webapp's norbelio/wbd directory, replace any parameters and put it in the output.
	 * 
	 * @param gen		The WBD generator this is being rendered within.
	 * @param wbdWidget			The WBD widget whose attributes may be interpolated into the snippet.
	 * @param snippetName		The name of a HTML snippet file located within the snippets subdirectory of the wbd files.
	 * @param params	Parameters to be replaced in the snippet. 
	 */
	public void renderSnippet(WbdGenerator gen, WbdWidget wbdWidget, String snippetName, SnippetParam[] params)
			throws WbdException
	{
		SnippetParamList list = new SnippetParamList(params);
		renderSnippet2(gen, wbdWidget, snippetName, list);
	}
	public void renderSnippet2(WbdGenerator gen, WbdWidget wbdWidget, String snippetName, SnippetParamList params)
			throws WbdException
	{
		// A null list behaves like an empty one, so no parameters are replaced.
		if (params == null) {
			params = new SnippetParamList();
		}
		

		////////////////////////////////////////////////////////////////////////////////////////////////////
		// Load the snippet file
		////////////////////////////////////////////////////////////////////////////////////////////////////
		Snippet snippet = new Snippet(gen, wbdWidget, snippetName);

		////////////////////////////////////////////////////////////////////////////////////////////////////
		// Replace the resource references with the real URL for the resource
		////////////////////////////////////////////////////////////////////////////////////////////////////
		String descriptionForReportingErrors = wbdWidget.findPrimitiveWidget(gen).fullPath() + ", " + snippetName;
		// The order matters: URLs are replaced first, then special markers, then parameters.
		// Parameter values inserted in the last step are therefore not passed through URL or
		// marker replacement.
		snippet.replaceUrls(gen, descriptionForReportingErrors);
		
		////////////////////////////////////////////////////////////////////////////////////////////////////
		// Replace the special markers
		////////////////////////////////////////////////////////////////////////////////////////////////////
		snippet.replaceSpecialMarkers();

		////////////////////////////////////////////////////////////////////////////////////////////////////
		// Replace the parameters 
		////////////////////////////////////////////////////////////////////////////////////////////////////
		snippet.replaceParameters(gen, params);

		////////////////////////////////////////////
		// Now add this, the main content, to the HTML page
		////////////////////////////////////////////
		gen.maybeInsertDebugMessage(this, snippet, "before");
		buf.append(snippet.getContent());
		gen.maybeInsertDebugMessage(this, snippet, "after");
		
	}
	
	/**
	 * Generate the HTML page for an static widget.
	 * 
	 * @param gen		The WBD generator this is being rendered within.
	 * @param wbdWidget			The widget to be rendered.
	 * @param snippetName		The name of the snippet to be loaded and interpolated
	 * 							with the renderer's attributes.
	 */
	public void renderSnippetForStaticPage(WbdGenerator gen, WbdWidget wbdWidget, String snippetName, SnippetParam[] params)
			throws WbdException
	{
		SnippetParamList list = new SnippetParamList(params);
		// The widget's default parameters are added after the caller's own parameters.
		list.addDefaultParameters(wbdWidget);
		
		
		////////////////////////////////////////////
		// Load the snippet file
		////////////////////////////////////////////
		Snippet snippet = new Snippet(gen, wbdWidget, snippetName);
		snippet.renderForStaticPage(gen, wbdWidget, this, snippetName, list);
	}


	/**
	 * Generate the HTML page for a page used on the production server.
	 * @param gen		The WBD generator this is being rendered within.
	 * @param wbdWidget			The widget to be rendered for the production mode.
	 * @param snippetName		The name of the snippet to be loaded and interpolated
	 * 							with the renderer's attributes.
	 */
	public void renderSnippetForProduction(WbdGenerator gen, WbdWidget wbdWidget, String snippetName)
			throws WbdException
	{

		////////////////////////////////////////////
		// Load the snippet file
		////////////////////////////////////////////
		Snippet snippet = new Snippet(gen, wbdWidget, snippetName);
		snippet.renderForProduction(gen, wbdWidget, this, snippetName);

	}
	

	
	/**
	 * Render the instance (if provided) or the helper's currently selected widget for display in the designer.
	 * 
	 * @param generator
	 * @param uh
	 * @param helper
	 * @param instance
	 * @throws WbdException
	 */
	public void renderForDesigner(WbdGenerator generator, UimHelper uh, DesignerHelper helper, WbdWidget instance)
	throws WbdException
	{
		/*
		 *  Determine which widget is to be rendered
		 */
		if (instance == null) {
			// With no instance and no current widget, nothing is rendered and both buffers are
			// left unchanged.
			instance = helper.getCurrentWidget();
		}
		if (instance != null)
		{
			/*
			 *  Set up the XPC variables for rendering the widget in the designer.
			 */
			XpcSecurity credentials = uh.getCredentials();
			// The session is cleared before the mode is set, so values from an earlier render do
			// not carry into this one.
			WbdSession.clearAll(credentials);
			WbdSession.setPageGenerationMode(credentials, WbdSession.PageGenerationMode.DESIGNER);
			generator.setWidgetBeingGenerated(instance);		// The primitive widget currently being generated
			generator.setNavpointBeingGenerated(null);
			generator.setShowGrid(helper.getShowGrid());
			boolean temporarySimpleMode = helper.getTemporarySimpleMode();
			boolean userSimpleMode = DesignerHelper.getUserSimpleMode(uh);
			// Simple mode is on if either the temporary setting or the user's own setting is on.
			generator.setSimpleMode(temporarySimpleMode || userSimpleMode);
			
			/*
			 *  Construct the URL of the servlet which refreshes the current widget in the designer.
			 */
			String url = WbdCache.getWebappPrefix()
						+ "/servlet/norbelio.wbd.DesignerUIM"
						+ "?op=render"
						+ "&w=" + instance.fullPath()
						+ "&dropFunctions=N";
			UserPreferences pref = DesignerHelper.getUserPreferences(uh);

			///////////////////////////////////////////////////////////////////
			// Render the current widget in the designer
			///////////////////////////////////////////////////////////////////
			
			/*
			 * Note: If preV8LayoutEditing is enabled, we add a class to the #ttPage-designer div.
			 */
			boolean preV8LayoutEditing = pref.preV8LayoutEditing();
			// Opens two nested divs that are closed after the widget is rendered. The closing tags
			// below must stay in step with these.
			buf.append("<div id=\"ttPage-designer-holder\">");
			if (preV8LayoutEditing) {
				buf.append("<div id=\"ttPage-designer\" class=\"preV8LayoutEditing\">");
			} else {
				buf.append("<div id=\"ttPage-designer\">");
			}

			
			/*
			 * Render the widget, using the standard renderer.
			 */
			instance.renderForDesignerWithWrapper(generator, uh, this);
			buf.append("</div>");
			buf.append("</div>");
			// Runs after the wrapper is closed. It trims and rewrites the whole buffer, including
			// anything appended before this method was called.
			replaceWebAppMarker();
		}
	}
	
	/**
	 * Render this widget for the server part of the preview
	 * @param generator		The WBD generator this is being rendered within.
	 * @param ud
	 * @param controller
	 * @param instance
	 * @throws WbdException
	 */
	public void renderForPreview(WbdGenerator generator, UimData ud, DesignerHelper controller, WbdWidget instance)
	throws WbdException
	{
		/*
		 *  Determine which widget is to be rendered
		 */
		if (instance == null) {
			instance = controller.getCurrentWidget();
		}
		if (instance != null)
		{
			/*
			 *  Set up the XPC variables for rendering the widget in the preview.
			 */
			XpcSecurity credentials = ud.getCredentials();
			WbdSession.clearAll(credentials);
			// Same setup as the designer path, but in PREVIEW mode, and grid and simple-mode
			// settings are not applied.
			WbdSession.setPageGenerationMode(credentials, WbdSession.PageGenerationMode.PREVIEW);
			generator.setWidgetBeingGenerated(instance);		// The primitive widget currently being generated
			// The navpoint that shows this page (its page data), if any
			Navpoint navpoint = null;
			for (Navpoint np : generator.getProject().allNavPoints()) {
				if (instance.fullPath().equals(np.getFinalPageWidget())) {
					navpoint = np;
					WbdSession.setNavpointId(credentials, np.getId());
					break;
				}
			}
			generator.setNavpointBeingGenerated(navpoint);

			///////////////////////////////////////////////////////////////////
			// Render the current widget for the preview
			///////////////////////////////////////////////////////////////////
			instance.getController().renderForPreview(generator, instance, ud, this);
			replaceWebAppMarker();
		}
	}
	
	/**
	 * Render this widget for the animator page
	 * @param generator		The WBD generator this is being rendered within.
	 * @param ud
	 * @param controller
	 * @param instance
	 * @throws WbdException
	 */
	public void renderForAnimatorPage(WbdGenerator generator, UimData ud, DesignerHelper controller, WbdWidget instance)
	throws WbdException
	{
		/*
		 *  Determine which widget is to be rendered
		 */
		if (instance == null) {
			instance = controller.getCurrentWidget();
		}
		if (instance != null)
		{
			/*
			 *  Set up the XPC variables for rendering the widget.
			 */
			XpcSecurity credentials = ud.getCredentials();
			WbdSession.clearAll(credentials);
			// The animator renders in DESIGNER mode but does not set the widget or navpoint being
			// generated on the generator.
			WbdSession.setPageGenerationMode(credentials, WbdSession.PageGenerationMode.DESIGNER);
			
			///////////////////////////////////////////////////////////////////
			// Render the current widget in the animator
			///////////////////////////////////////////////////////////////////
			instance.getController().renderForAnimatorPage(generator, instance, ud, this);
			replaceWebAppMarker();
		}
	}
	

	
	/**
	 * Insert some debugging and a start of code block
	 * 
	 * The generated code looks like...
	 * <%-- Widget root X (type=norbelio.wbd.widgets.ServletWidget) --%>
	 * <%
	 *		try {
	 *			WbdProductionHelper helper = ...;
	 *			String snippetVar_onSubmit = "...";
	 * 
	 * @param gen
	 * @param instance
	 * @param staticParameters
	 * @param needHelper
	 * @throws WbdException
	 */
	public void beforeProductionCode(WbdGenerator gen, WbdWidget instance, SnippetParam staticParameters[], boolean needHelper)
		throws WbdException
	{
		// This method is not relevant in static mode
		if (gen.isStatic())
			return;
		
		///////////////////////////////////////////////////////////////
		// Construct a list of parameters to be replaced in a snippet.
		///////////////////////////////////////////////////////////////
		SnippetParamList paramList = new SnippetParamList(staticParameters);
		paramList.addDefaultParameters(instance);
		
		// Now write the before code
		beforeProductionCode2(gen, instance, paramList, needHelper);
	}

	/**
	 * Opens a JSP scriptlet containing an unclosed "try {" and then closes the scriptlet.
	 * afterProductionCode must be emitted for the same widget afterwards, or the generated JSP
	 * will not compile.
	 */
	public void beforeProductionCode2(WbdGenerator gen, WbdWidget instance, SnippetParamList staticParameters, boolean needHelper)
	{
		// This method is not relevant in static mode
		if (gen.isStatic())
			return;
			
		String widgetDesc = instance.fullPath() + " (type=" + instance.getController().getClass().getName()+")";
		this.append("<%-- Widget " + widgetDesc + " --%>\n");
		this.append("<%\n");
		this.append("try {\n");
		
		if (needHelper) {
			// The generated line declares a variable named "helper", so it may be emitted only
			// once per scriptlet block.
			this.append("\tWbdProductionHelper helper = " + WbdProductionHelper.variableName(instance) + ";\n");
		}
			
		/*
		 * Add a line defining each constant, using the name "snippetVar_" + name.
		 */
		if (staticParameters != null) {
			for (SnippetParam param: staticParameters.params()) {
				// Values are quoted with XData.quotedString so they can sit inside a Java string
				// literal. Names are inserted as they are and must form valid Java identifiers
				// after "snippetVar_".
				buf.append("\tString snippetVar_" + param.getName() + " = \"" + XData.quotedString(param.getValue()) + "\";\n");
			}			
		}
		this.append("%>\n");
	}
	
	/**
	 * This pairs with method beforeProductionCode above, which generates the
	 * opening try{} clause.
	 * @param gen
	 * @param instance
	 */
	public void afterProductionCode(WbdGenerator gen, WbdWidget instance)
	{
		// This method is not relevant in static mode
		if (gen.isStatic())
			return;
		
		// Repeats the description used in the opening comment, so the error message names the same
		// widget.
		String widgetDesc = instance.fullPath() + " (type=" + instance.getController().getClass().getName()+")";
		this.append("<%\n");
		this.append("} catch (Exception e) {\n");
		// The generated code relies on a variable "jh" being in scope in the JSP. Exceptions from
		// the widget are recorded against the session instead of stopping the page.
		this.append("WbdSession.addError(jh.getCredentials(), \"Rendering widget " + widgetDesc +"\", e);\n");
		this.append("}\n");
		this.append("%>\n");	
	}



	/**
	 * Replace every occurrence of a string within the (trimmed) source text.
	 * 
	 * @param value			Source text
	 * @param stringToFind	String to search for
	 * @param stringToReplace	Replacement string
	 * @return
	 */
	private StringBuffer replaceText (StringBuffer value, String stringToFind, String stringToReplace)
	{
		int pos;
		StringBuffer	stringResult = new StringBuffer();
		String tmpResult;
		String tmpValue = value.toString().trim();
		while(true)
		{
			pos = tmpValue.indexOf(stringToFind);
			if (pos < 0)
			{
				if (tmpValue.length() > 0)
				{
					stringResult.append(tmpValue);
				}
				return stringResult;
			}
			else 
			{
				tmpResult = tmpValue.substring(0, pos);
				if (tmpResult.length() > 0)
				{
					stringResult.append(tmpResult);
				}
				
				stringResult.append(stringToReplace);
				tmpValue = tmpValue.substring(pos + stringToFind.length());
			}
		}
	}

	public void eventToPreventDraggingToHighlighting(UimData ud)
	{
	}

	/**
	 * Generate code to send back the grid positions of the instance
	 * (if provided) or the helper's currently selected widget.
	 * 
	 * @param generator
	 * @param ud
	 * @param helper
	 * @param instance
	 * @return The generated code, or an empty string if there is no widget.
	 * @throws ServletException
	 */
	public static String get_sendBackGridPositions_code(WbdGenerator generator, UimData ud, DesignerHelper helper, WbdWidget instance)
	throws ServletException
	{
		/*
		 *  Determine which widget is to be rendered
		 */
		if (instance == null) {
			instance = helper.getCurrentWidget();
		}
		if (instance != null)
		{
			StringBuffer buf = new StringBuffer();
			GridWidget.get_sendBackGridPositions_code(instance, buf);
			return buf.toString();
		}
		return "";
	}

	/**
	 * Escapes with XData's HTML rules, not with commons-lang like escapeHtml below.
	 */
	public final String htmlString(String string){
		return XData.htmlString(string);
	}

	/**
	 * Render the heading bar at the top of the
	 * property view on the right side of the designer.
	 * 
	 * @param generator
	 * @param ud Session details
	 * @param instance
	 * @param id
	 * @param fullLabel
	 * @param optionalWidth
	 * @throws WbdException
	 */
	public void renderPropertiesHeading(WbdGenerator generator, UimData ud, WbdWidget instance, WidgetId id, String fullLabel, int optionalWidth)
			throws WbdException
	{
		/*
		 * Construct any debugging details: the index of repeated elements,
		 * the id of the widget within the root widget, and the underlying
		 * controller class.
		 */
		String extraDetails = "";
		WbdChildIndex index = id.getIndex();	// Index of repeated elements, if used
		// An empty index string means the widget is not a repeated child, so no "[index]" suffix
		// is shown.
		boolean isChild = ! (index.getIndexStr().equals(""));
		if (isChild)
		{
			extraDetails += " ["+ index.getIndexStr()+"]";
		}
		/*
		 * Add the '@' sign and class name, if debug details are enabled.
		 */
		UserPreferences pref = DesignerHelper.getUserPreferences(ud);
		boolean showDebugProperties = pref.showDebugProperties();
		if (showDebugProperties)
		{
			String idWithinRootWidget;
			idWithinRootWidget = instance.getIdWithinRootWidget();
			String controllerClass = instance.getController().getClass().getSimpleName();
			// The id and class name are escaped because this text goes straight into HTML.
			extraDetails += "@" + htmlString(idWithinRootWidget) + "<br/>" + htmlString(controllerClass);
		}

		////////////////////////////////////////////////////////////////////////
		// Render the table heading
		////////////////////////////////////////////////////////////////////////
		append("<div class=\"designer-properties-heading\">");
		append("  <div class=\"designer-properties-up-div\">");
		append("    <img id=\"id-designer-properties-up\" src=\"/ttsvr/norbelio/designer/images/up1.png\"/>");
		append("  </div>");
		append("  <div class=\"designer-properties-heading-label\">");
		// The lock icon is shown when the current user may not edit the widget.
		if ( ! instance.mayEdit(ud)) {
			append("    <img class=\"designer-properties-lockImage\" src=\"/ttsvr/norbelio/wbd/images/designer/lock_closed.png\"/>");
		}
		append(htmlString(fullLabel));
		append("  </div>\n");
		// The debug div is written only when there is an index or debug detail to show.
		if (! extraDetails.equals("")) {
			append("  <div class=\"designer-properties-heading-debug\">" + extraDetails + "</div>\n");
		}
		append("  <div class=\"designer-properties-clearfloat\"></div>\n");
		append("  <div class=\"designer-properties-down-div\">");
		append("    <img id=\"id-designer-properties-down\"  src=\"/ttsvr/norbelio/designer/images/down1.png\"/>");
		append("  </div>");
		append("</div>");
	}
	
	/**
	 * Render the properties of a widget within a table. This may
	 * be used in the designer, and the properties may be displayed
	 * in a text box allowing them to be edited.
	 * 
	 * @param generator
	 * @param ud 		Session details
	 * @param instance	The widget whose properties are to be displayed
	 * @param id		The widget's identifier within this page, based on its
	 * 					parentage and location within that parent's array of children.
	 * @throws WbdException
	 */
	public void renderProperties(WbdGenerator generator, UimData ud, WbdWidget instance, WidgetId id)
		throws WbdException
	{
		renderProperties(generator, ud, instance, id, null);
	}

	/**
	 * Render the properties of a widget within a table. This may
	 * be used in the designer, and the properties may be displayed
	 * in a text box allowing them to be edited.
	 * 
	 * @param generator
	 * @param ud 		Session details
	 * @param instance	The widget whose properties are to be displayed
	 * @param id		The widget's identifier within this page, based on its
	 * 					parentage and location within that parent's array of children.
	 * @param ignoredProperties	A list of property names that are not to be listed here.
	 * @throws WbdException
	 */
	public void renderProperties(WbdGenerator generator, UimData ud, WbdWidget instance, WidgetId id, String[] ignoredProperties)
		throws WbdException
	{
		/*
		 * Add a property for the full location of the widget.
		 */
		WbdLabelProperty idProperty = new WbdLabelProperty("_widgetId", null, "Widget Id", instance.fullPath());
		// Shown only when the user has turned on debug properties. It is not saved with the
		// widget, because it is derived from the widget's path each time.
		idProperty.setDisplayMode(WbdProperty.DisplayMode.DEBUG_ONLY);
		idProperty.setSaveToFile(false);
		instance.defineProperty(idProperty);

		/*
		 * Add a property for the controller for the widget.
		 */
		String controllerClass = instance.getController().getClass().getSimpleName();
		WbdLabelProperty controllerProperty = new WbdLabelProperty("_controller", null, "Controller", controllerClass);
		controllerProperty.setDisplayMode(WbdProperty.DisplayMode.DEBUG_ONLY);
		controllerProperty.setSaveToFile(false);
		instance.defineProperty(controllerProperty);

		/*
		 * Add a property for the linked widget.
		 */
		WbdLinkWidgetProperty linkWidgetProperty = new WbdLinkWidgetProperty("_linkedWidget", null, "Link to", instance.getLinkedWidgetName());
		// Not saved to file, because it is rebuilt from the widget's linked name on every render.
		linkWidgetProperty.setSaveToFile(false);
		instance.defineProperty(linkWidgetProperty);


		UserPreferences pref = DesignerHelper.getUserPreferences(ud);
		boolean showDebugProperties = pref.showDebugProperties();

		////////////////////////////////////////////////////////////////////////
		// Render all the properties
		////////////////////////////////////////////////////////////////////////
		WbdChildIndex index = id.getIndex();	// Index of repeated elements, if used
		this.renderPropertyStartTable(null);
		Iterable<String> names = instance.getPropertyNames(generator, false, index);
		for (String name: names)
		{
			/*
			 * If there are any properties that are to be ignored, check for them now.
			 */
			if (ignoredProperties != null) {
				boolean ignore = false;
				for (int i = 0; i < ignoredProperties.length; i++) {
					// Names must match exactly, including case.
					if (ignoredProperties[i].equals(name)) {
						// This is an ignored property
						ignore = true;
						break;
					}
				}
				if (ignore) {
					continue;
				}
			}
			
			/*
			 * Find the property.
			 */
			WbdProperty p = instance.findNestedProperty(generator, name, index);
			if (p == null) {
				// A name with no matching property is reported and skipped, so the rest of the
				// table still renders.
				System.err.println("Missing property: " + instance.fullPath() + "#" + name + "[" + index.getIndexStr() + "]");
				continue;
			}
			WbdProperty.DisplayMode displayMode = p.getDisplayMode();
			if (displayMode == WbdProperty.DisplayMode.HIDE) {
				/*
				 * This property is not to be shown to anyone.
				 */
				continue;
			} else if (displayMode == WbdProperty.DisplayMode.DEBUG_ONLY) {
				/*
				 * This property is to be shown IF the user has enabled the showing of
				 * debug properties in the preferences.
				 */
				if ( ! showDebugProperties) {
					continue;
				}
			}

			/*
			 * Work out if this property is to be editable, based on the access
			 * we have to the widget.
			 */
			boolean readOnly = ! instance.mayEdit(ud);

			/*
			 * Render this property.
			 */
			p.render(this, id.fullPath(), readOnly);
		}

		this.renderPropertyEndTable();
	}
	
	/**
	 * Escape a string so that it can be used as an argument in Java.
	 * @param input
	 * @return
	 */
	public String escapeJava(String input)
	{
		// Commons-lang returns null for a null input.
		String newString = StringEscapeUtils.escapeJava(input);
		return newString;
	}

	/**
	 * Escape a string so that it can be used as an argument in Javascript.
	 * @param input
	 * @return
	 */
	public String escapeJavascript(String input)
	{
		// Also escapes single quotes, double quotes and "/", so the result can sit inside either
		// kind of JavaScript string literal.
		String newString = StringEscapeUtils.escapeEcmaScript(input);
		return newString;
	}
	
	/**
	 * Escape a string so that it can be used in HTML.
	 * @param input
	 * @return
	 */
	public String escapeHtml(String input)
	{
		// escapeHtml4 does not escape the single quote, so use its output in text or in
		// double-quoted attributes only.
		String newString = StringEscapeUtils.escapeHtml4(input);
		return newString;
	}
	
}
