package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import java.lang.reflect.Constructor;
import java.util.Properties;
import java.util.Vector;

/**
 * Abstract base for list widgets. It lays out a grid of items, each rendered from an HTML snippet,
 * inside the table-cell styles of a frame widget. Subclasses supply extra properties, the label
 * and the production helper class that fetches the items.
 */
public abstract class ListWidget extends WbdWidgetController
{
	private static final String TOOLBOX_ICON			= WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/listWidget_icon.png";
	private static final String DEFAULT_FRAME			= "frames.listA";
	private static final String DEFAULT_SNIPPET_NAME	= "list1";
	private static final String DEFAULT_REQUIRED_FIELDS = "edp,dpno,imagePath,name,description,oldPrice,displayPrice,cartPrice,priceMsg,priceMsg2,rating,productUrl";
	private static final String DUMMY_XPC = "wbd.dummySolrSearchResult";
	private static final String DUMMY_XPATH = "/select/*";
	private static final String DEFAULT_NOLIST = "show";
	private static final String DEFAULT_TYPE = "static";
	
	/**
	 * Defines the editable properties. Subclass properties are defined between the column count
	 * and the Xpath. Unset values fall back in render to the constants above.
	 */
	protected final void init(WbdWidget instance) throws WbdException
	{
		instance.defineProperty(new WbdStringProperty("frameWidget",	null, "Frame", ""));
		instance.defineProperty(new WbdStringProperty("heading", 		null, "Heading", ""));
		instance.defineProperty(new WbdStringProperty("rows", 			null, "Rows", ""));
		instance.defineProperty(new WbdStringProperty("cols", 			null, "Columns", ""));
		defineExtraProperties(instance);
		instance.defineProperty(new WbdStringProperty("listXpath", 		null, "Xpath", "/*/item"));
		instance.defineProperty(new WbdSnippetProperty("snippetName",	null, "Snippet",  "", instance, null, ".html"));
		instance.defineProperty(new WbdStringProperty("requiredFields", null, "Reqd. Elements", ""));
		instance.defineProperty(new WbdRadioTextProperty("noList",		null, "No-List", "Show:show,Hide:hide", DEFAULT_NOLIST));
		instance.defineProperty(new WbdRadioTextProperty("type",		null, "Type", "Static:static,Dynamic:dynamic", DEFAULT_TYPE));
		instance.defineProperty(new WbdRadioTextProperty("debug",		null, "Debug", "Yes:Y,No:N", "N"));
	}

	public abstract void defineExtraProperties(WbdWidget instance) throws WbdException;

	public final WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return WbdSizeInfo.unknownSizeInfo();
	}

	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return TOOLBOX_ICON;
	}
	
	public final void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		render(generator, instance, ud, buf, DUMMY_XPC, DUMMY_XPATH, RenderMode.DESIGN);
	}
	
	/**
	 * There are three outcomes. A dynamic production page gets JSP code that builds the list when
	 * the page is served. Otherwise the items are fetched now and written as static HTML: from the
	 * dummy XPC when dummyDataXpc and dummyDataXPath are both non-null, else from the production
	 * helper.
	 */
	public final void render(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf, String dummyDataXpc, String dummyDataXPath, RenderMode renderMode) throws WbdException
	{
		// See what type of page we generating
		boolean renderDynamicPage = false;
		boolean generatingProductionPage = false;
		WbdSession.PageGenerationMode mode = WbdSession.getPageGenerationMode(ud.getCredentials());
		if (mode == WbdSession.PageGenerationMode.GENERATING_PRODUCTION_PAGE) {
			// We're generating a production page.
			generatingProductionPage = true;

			// Check what type of page were generating (dynamic or static)
			String type = instance.getProperty("type", null);
			// The type property only matters for production pages, so preview and designer always
			// take the static path.
			if (type != null && type.equals("dynamic")) {
				renderDynamicPage = true;
			}
		}
		
		// When rendering a production page, don't put blocks of Java code
		// into the html, because it usually ends up making an illegal
		// mess of the html. If an error occurs, we'll need to show
		// the error somewhere on the html, but not in the middle of
		// the code.
		boolean renderErrorMessages = !generatingProductionPage;
		
		//
		// Find the definition of the List widget
		//
		WbdLibrary project = generator.getProject();					// Current project
		WbdWidget listWidget = project.findWidget(generator, "toolbox.listWidget"); // Get the definition of the List widget
		
		//
		// Render the list
		//
		try {
			// Get the properties from the widget instance.
			String heading = instance.getProperty("heading", null);
			if (heading == null) {
				heading = "";
			}


			// Make sure the number of columns is an integer.
			int cols = 1;
			// A missing, non-numeric or smaller value leaves one column. cols must be at least 1,
			// because 100/cols below divides by it.
			String colsParam = instance.getProperty("cols", null);
			try {
				if (colsParam != null) {
					cols = Math.max(1, Integer.parseInt(colsParam));
				}
			} catch (NumberFormatException e) { ; }
			
			// Make sure the number of rows is an integer.
			int rows = 1;
			// Same rule for rows: a missing or non-numeric value gives one row.
			String rowsParam = instance.getProperty("rows", null);
			try {
				if (rowsParam != null) {
					rows = Integer.parseInt(rowsParam);
				}
			} catch (NumberFormatException e) { ; }
			
			// Create additional elements based on the current data, and show separators between them.
			XData data = null;

			// If the list has no items, we can either show or hide the list frame.
			String noList = instance.getProperty("noList", null);
			if (noList == null) {
				noList = DEFAULT_NOLIST;
			}

			// Check if we want to debug the list items.
			String debugStr = instance.getProperty("debug", null);
			// Any value starting with Y or y turns debugging on, which prints each item's values
			// above it.
			boolean debug = (debugStr != null && debugStr.toUpperCase().startsWith("Y"));

			// Get the list of required elements.
			String requiredFields = instance.getProperty("requiredFields", null);
			// An empty property counts as unset, so this widget always has at least the default
			// field list.
			if (requiredFields == null || requiredFields.equals("")) {
				requiredFields = DEFAULT_REQUIRED_FIELDS;
			}

			// Work out the xpath used to find the individual elements.
			String listXPath = instance.getProperty("listXpath", null);
			if (listXPath == null || listXPath.equals("")) {
				listXPath = "/*/item";
			}

			// Get the frame boundary helper code from the frames widget.
			String frameName = instance.getProperty("frameWidget", null);
			// An empty frame name selects frames.listA.
			if (frameName.equals("")) {
				frameName = DEFAULT_FRAME;
			}
			String fullyQualifiedWidgetName = WbdWidget.checkFullyQualifiedWidgetName(frameName);
			WbdWidget frameWidget = generator.getProject().findWidget(generator, fullyQualifiedWidgetName);
			// If the frame can't be used, the widget writes nothing but this message, and in
			// production not even that.
			if (frameWidget == null) {
				if (renderErrorMessages) {
					buf.append("Frame widget is not frame: " + fullyQualifiedWidgetName);
				}
				return;
			}
			

			WbdWidgetController controller = frameWidget.getController();
			if (controller == null || !(controller instanceof FrameWidget)) {
				if (renderErrorMessages) {
					buf.append("Unknown frame widget: " + fullyQualifiedWidgetName);
				}
				return;
			}
			
			//
			// Construct the frame that surrounds the list.
			// The frame is constructed from 5 rows of 3 columns.
			// Some cells are styles. The center is where the list is drawn.
			//
			FrameWidgetCellUtil util = new FrameWidgetCellUtil(generator, frameWidget);
			// Style rows: 0 is the top edge, 1 holds the heading, 2 sits under it, 3 is every item
			// row and 4 is the bottom edge. Columns are west, middle and east.
			String frameStyleNW  = util.getStyle(generator, 0, 0, renderMode);
			String frameStyleN   = util.getStyle(generator, 0, 1, renderMode);
			String frameStyleNE  = util.getStyle(generator, 0, 2, renderMode);
			
			String frameStyleW1  = util.getStyle(generator, 1, 0, renderMode);
			String frameStyleM1  = util.getStyle(generator, 1, 1, renderMode);
			String frameStyleE1  = util.getStyle(generator, 1, 2, renderMode);
			
			String frameStyleW2  = util.getStyle(generator, 2, 0, renderMode);			
			String frameStyleM2  = util.getStyle(generator, 2, 1, renderMode);			
			String frameStyleE2  = util.getStyle(generator, 2, 2, renderMode);			
			
			String frameStyleW3  = util.getStyle(generator, 3, 0, renderMode);
			String frameStyleM3  = util.getStyle(generator, 3, 1, renderMode);
			String frameStyleE3  = util.getStyle(generator, 3, 2, renderMode);
			
			String frameStyleSW  = util.getStyle(generator, 4, 0, renderMode);
			String frameStyleS   = util.getStyle(generator, 4, 1, renderMode);
			String frameStyleSE  = util.getStyle(generator, 4, 2, renderMode);

			// Get the HTML that will be inserted for each row of the list.
			String snippetName = instance.getProperty("snippetName", null);
			if (snippetName == null || snippetName.equals("")) {
				snippetName = DEFAULT_SNIPPET_NAME;
			}
			
			// Define the prefix for all our class names.
			String shortFrameName = frameName;
			// Class names use the last dotted part of the frame name, so frames.listA gives
			// listA_NW, listA_N and so on.
			int lastDot = shortFrameName.lastIndexOf('.');
			if (lastDot >= 0) {
				shortFrameName = shortFrameName.substring(lastDot + 1);
			}
			

			// Construct the table header that comes first.
			int middleCols = cols*2 - 1;
			// Integer percentage per item column: cols=3 gives "33%".
			String columnWidth = "" + (100/cols) + "%";
			StringBuffer tableTop = new StringBuffer();
			tableTop.append("<table cellpadding='0' cellspacing='0' width='100%' align='center'>\n");
			tableTop.append(" <tr>\n");
			tableTop.append("  <td class='"+shortFrameName+"_NW' nowrap style=\"" + frameStyleNW + "\"></td>\n");
			tableTop.append("  <td colspan='"+middleCols+"' class='"+shortFrameName+"_N' style=\"" + frameStyleN + "\"></td>\n");
			tableTop.append("  <td class='"+shortFrameName+"_NE' style=\"" + frameStyleNE + "\"></td>\n");
			tableTop.append(" </tr>\n");
			tableTop.append(" <tr>\n");
			tableTop.append("  <td class='"+shortFrameName+"_W1' nowrap style=\"" + frameStyleW1 + "\"></td>\n");
			tableTop.append("  <td colspan='"+middleCols+"' class='"+shortFrameName+"_M1' style=\"" + frameStyleM1 + "\">"+heading+"</td>\n");
			tableTop.append("  <td class='"+shortFrameName+"_E1' style=\"" + frameStyleE1 + "\"></td>\n");
			tableTop.append(" </tr>\n");
			tableTop.append(" <tr>\n");
			tableTop.append("  <td class='"+shortFrameName+"_W2' nowrap style=\"" + frameStyleW2 + "\"></td>\n");
			tableTop.append("  <td colspan='"+middleCols+"' class='"+shortFrameName+"_M2' style=\"" + frameStyleM2 + "\"></td>\n");
			tableTop.append("  <td class='"+shortFrameName+"_E2' style=\"" + frameStyleE2 + "\"></td>\n");
			tableTop.append(" </tr>\n");
			
			// Construct the elements used for middle rows of the table.
			StringBuffer tableLeft = new StringBuffer();
			tableLeft.append(" <tr>\n");
			tableLeft.append("  <td class='"+shortFrameName+"_W3' nowrap style=\"" + frameStyleW3 + "\"></td>\n");
			StringBuffer tableBeforeCell = new StringBuffer();
			tableBeforeCell.append("  <td class='"+shortFrameName+"_M3' valign='top' style=\"" + frameStyleM3 + "\" width="+columnWidth+">\n");
			StringBuffer tableAfterCell = new StringBuffer();
			tableAfterCell.append("  </td>\n");
			StringBuffer tableBetweenColumns = new StringBuffer();
			tableBetweenColumns.append("  <td class='"+shortFrameName+"_hsep' nowrap></td>\n");
			StringBuffer tableRight = new StringBuffer();
			tableRight.append("  <td class='"+shortFrameName+"_E3' nowrap style=\"" + frameStyleE3 + "\"></td>\n");
			tableRight.append(" </tr>\n");
			
			// Constuct the row that separates the rows of the table.
			StringBuffer tableBetweenRows = new StringBuffer();
			tableBetweenRows.append(" <tr>\n");
			tableBetweenRows.append("  <td class='"+shortFrameName+"_SW' style=\"" + frameStyleW3 + "\" nowrap></td>\n");
			// Separator cells line up with the row above. Even positions sit under items (_vsep)
			// and odd ones under column separators (_hvsep), so cols=2 gives _vsep, _hvsep, _vsep.
			for (int c = 0; c < middleCols; c++) {
				String styleClass = shortFrameName +((c%2 == 0) ? "_vsep" : "_hvsep");
				tableBetweenRows.append("  <td class='" + styleClass + "' nowrap></td>\n");
			}
			tableBetweenRows.append("  <td class='"+shortFrameName+"_SE' style=\"" + frameStyleE3 + "\" nowrap></td>\n");
			tableBetweenRows.append(" </tr>\n");
			
			// Construct the bottom of the table.
			StringBuffer tableBottom = new StringBuffer();
			tableBottom.append(" <tr>\n");
			tableBottom.append("  <td class='"+shortFrameName+"_SW' nowrap style=\"" + frameStyleSW + "\"></td>\n");
			tableBottom.append("  <td colspan='"+middleCols+"' class='"+shortFrameName+"_S' style=\"" + frameStyleS + "\"></td>\n");
			tableBottom.append("  <td class='"+shortFrameName+"_SE' nowrap style=\"" + frameStyleSE + "\"></td>\n");
			tableBottom.append(" </tr>\n");
			tableBottom.append("</table>\n");
			
			// The table pieces are built before this branch because both paths use them; the
			// dynamic path hands them to the JSP snippet instead of writing them.
			if (renderDynamicPage) {
				//
				// For a dynamic widget, the HTML for each element is created when the page is opened.
				// The generated widget includes the code to do that, and then embeds the snippet used
				// for each list item.
				//
				
				// Create a variable for each required element
				StringBuffer requiredVariableCode = new StringBuffer();;
				// Splits requiredFields on commas and trims each name. Each name becomes part of a
				// Java variable name and of a Java string literal in the generated code, so it
				// must be usable in both.
				boolean runout = false;
				String remaining = requiredFields;
				while (! runout) {
					int comma = remaining.indexOf(",");
					String name;
					String variableName;
					if (comma < 0) {
						// The last item in the list
						name = remaining.trim();
						variableName = "snippetVar_" + name;
						runout = true;
					} else {
						// Process the next item in the list
						name = remaining.substring(0, comma).trim();
						remaining = remaining.substring(comma + 1);
						variableName = "snippetVar_" + name;
					}
					
					// Construct a variable containing the value of the named element for the current item.
					requiredVariableCode.append("String " + variableName + " = list.getText(\"" + name + "\");\n");
					
					// One element needs special handling.
					if (name.equals("rating")) {
						// The incoming value is a number from zero to five stars, as a real number.
						// The widget wants a percentage (zero to 100 percent). We need to convert.
						requiredVariableCode.append("if (" + variableName + " != null && !" + variableName + ".equals(\"\"))\n");
						requiredVariableCode.append("{\n");
						requiredVariableCode.append("  try {\n");
						requiredVariableCode.append("    " + variableName + " = \"\" + ((Double.parseDouble(" + variableName + ") / 5) * 100);\n");
						requiredVariableCode.append("  } catch (NumberFormatException e) { /* should not happen */ }\n");
						requiredVariableCode.append("}\n");
					}
				}

				// Create the code and associated snippet for the page.
				buf.beforeProductionCode(generator, instance, null, true);

				// Create the snippet that will be output to the page.
				Snippet productionSnippet = new Snippet(generator, instance, Snippet.SnippetLocation.THEMEABLE, "list.production.jsp");
				
				// Substitute various parameters...
				productionSnippet.replaceSpecificParameter("rows", rowsParam);
				// Like rows, this passes the raw property string rather than the parsed number, so
				// the default of 1 does not apply here.
				productionSnippet.replaceSpecificParameter("cols", colsParam);
				// Only the exact value show gives true; hide or anything else hides an empty list.
				productionSnippet.replaceSpecificParameter("noList", noList.equals("show") ? "true" : "false");
				productionSnippet.replaceSpecificParameter("tableTop", tableTop.toString());
				productionSnippet.replaceSpecificParameter("tableLeft", tableLeft.toString());
				productionSnippet.replaceSpecificParameter("tableBeforeCell", tableBeforeCell.toString());
				productionSnippet.replaceSpecificParameter("tableAfterCell", tableAfterCell.toString());
				productionSnippet.replaceSpecificParameter("tableBetweenColumns", tableBetweenColumns.toString());
				productionSnippet.replaceSpecificParameter("tableRight", tableRight.toString());
				productionSnippet.replaceSpecificParameter("tableBetweenRows", tableBetweenRows.toString());
				productionSnippet.replaceSpecificParameter("tableBottom", tableBottom.toString());
				productionSnippet.replaceSpecificParameter("requiredVariableCode", requiredVariableCode.toString());
				
				// Include the HTML snippet that is used to define each item,
				Snippet htmlSnippet = new Snippet(generator, listWidget, Snippet.SnippetLocation.THEMEABLE, snippetName + ".html");
				htmlSnippet.replaceSpecificParameter("webAppPrefix", WbdCache.getWebappPrefix());
				productionSnippet.replaceSpecificParameter("SNIPPET_CONTENT", htmlSnippet.getContent());
				
				// Substitute other stuff
				productionSnippet.substituteIncludes(generator);
				productionSnippet.replaceParametersWithVariables(generator);
				
				// Add the snippet to the page
				buf.append(productionSnippet.getContent());

				// Finished with the code
				buf.afterProductionCode(generator, instance);

				// Finished with the dynamic page
				return;
			}
				
			//
			// For a static page, get the elements to replace those in the snippet
			// before creating the final HTML.
			//
			if (dummyDataXpc != null && dummyDataXPath != null) {
				// Create dummt data to show in the designer.
				listXPath = dummyDataXPath;
				// Designer only: the dummy data's XPath replaces the listXpath property.
				Xpc xpc = ud.getXpc();
				xpc.start(dummyDataXpc, "select");
				data = xpc.run();
				
			} else {
				
				// When rendering the page for preview or production, call the helper class.
				try {
					String productionHelperClassName = getProductionHelperClassName();
					
					// Have Java call the constructor for the production helper
					Class<?> productionHelperClass = Class.forName(productionHelperClassName);
					// Every instance property is copied into the helper's Properties. A null value
					// would make setProperty throw NullPointerException, which the catch below
					// reports.
					Properties tmpProperties = new Properties();
					WbdPropertyList properties = instance.getProperties();
					for (WbdProperty property: properties.getProperties()) {
						tmpProperties.setProperty(property.getName(), property.getValue());
					}
					Class<?>[] parameterTypes = {Properties.class};
					// The helper class needs a public constructor taking a single Properties
					// argument.
					java.lang.reflect.Constructor<?> constructor = productionHelperClass.getConstructor(parameterTypes);
					Object object = constructor.newInstance(new Object[] { tmpProperties });
					if (object instanceof WbdProductionHelper) {
						// It implements the required interface
					} else {
						// This is thrown inside the try, so the catch below wraps it again with
						// the production helper prefix.
						throw new WbdException(getClass().getName() + ".getProductionHelperClassName() returned non " + WbdProductionHelper.class.getName() + " class name: " + productionHelperClassName);
					}
						
					// Call the production helper to get the data
					WbdProductionHelper productionHelper = (WbdProductionHelper)object;
					// Order matters: prefetch, then the main fetch, then lateFetch, whose result
					// replaces the data.
					productionHelper.callPreFetch(ud);
					data = productionHelper.getData(ud);
					
					// Some data required by the html (ie. the image sizes) may not have been included in the original fetch,
					// because the need wasn't discovered until the HTML was designed.
					data = productionHelper.lateFetch(ud, data);
					
				} catch (Exception e) {
					// Any failure, including reflection errors, becomes a WbdException carrying
					// the original message and stack trace, but not the original as its cause.
					WbdException  wbdException = new WbdException("Error getting data from production helper:\n" + e.toString());
					wbdException.setStackTrace(e.getStackTrace());
					throw wbdException;
				}
			}
			
			// Make sure there's at least one element in the list, or we are showing lists that are eemoty.
			XNodes list = data.getNodes(listXPath);
			// With no items and noList set to show, only the top and bottom of the frame are
			// written, since the row loop stops at once. With hide, nothing is written.
			if (list.getNumNodes() > 0 || noList.equals("show")) {

				// Output the table header that comes first.
				buf.append(tableTop);

				// For each item in the list. 
				boolean runOut = ! list.next();
				// At most rows × cols items are shown and the rest are ignored. Rows stop once
				// items run out, but a started row is padded with empty cells. For example,
				// rows=2, cols=3 with 4 items gives one full row, then a row with 1 item and 2
				// empty cells.
				for (int r = 0; r < rows && ! runOut; r++) {
						
					// Separate the rows from each other
					if (r > 0) {
						buf.append(tableBetweenRows);
					}
						
					// Define the start of the row
					buf.append(tableLeft);
						
					for (int c = 0; c < cols; c++) {
													
						// Separate the columns from each other
						if (c > 0) {
							buf.append(tableBetweenColumns);
						}
						
						// Define the start of the cell.
						buf.append(tableBeforeCell);
							
						// Insert the users extra text into the cell
						if (! runOut) {
							
							// Construct a vector of parameters from the selected XNodes.
							Vector<SnippetParam> params = new Vector<SnippetParam>();
							
							// Same parsing as the dynamic path, reading each named value from the
							// current node.
							boolean runout = false;
							String remaining = requiredFields;
							while (! runout) {
								int comma = remaining.indexOf(",");
								String name;
								String value;
								if (comma < 0) {
									// The last item in the list
									name = remaining.trim();
									value = list.getText(name);
									runout = true;
								} else {
									// Process the next item in the list
									name = remaining.substring(0, comma).trim();
									remaining = remaining.substring(comma + 1);
									value = list.getText(name);
								}
								
								// For the rating, convert from zero to five stars to a percentage.
								if (name.equals("rating")) {
									// Stars to percent: "4.5" / 5 * 100 gives "90.0". An
									// unparseable value passes through unchanged.
									if (value != null && ! value.equals("")) {
										try {
											value = "" + ((Double.parseDouble(value) / 5) * 100);
										} catch (NumberFormatException e) { /* should not happen */ }
									}
								}
								
								// Use this as a parameter on the snippet.
								params.add(new SnippetParam(name, value, true));
								
								// While debugging, show the value
								if (debug) {
									buf.append("<span class=\"wpDebug\">" + name + "=" + XData.htmlString(value) + "</span><BR>");
								}
							}
							
							// Add the web prefix (in case the widget used this in an href or image path)
							params.add(new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true));
							
							// Change the parameters from a vector to an array.
							SnippetParam[] htmlWidgetParams = new SnippetParam[params.size()];
							int index = 0;
							for (SnippetParam param: params) {
								htmlWidgetParams[index++] = param;
							}
							
							// Render the snippet, substituting the parameter values
							buf.renderSnippet(generator, listWidget, snippetName + ".html", htmlWidgetParams);
							// Advance only after rendering, so each filled cell uses exactly one
							// node.
							runOut = ! list.next();
						}
						
						// Close off the cell
						buf.append(tableAfterCell);
					}
								
					// Close off the row
					buf.append(tableRight);
				}
				buf.append(tableBottom);
			}

			return;
		} catch (DinaaException e) {
			// Only DinaaException is wrapped here; WbdException and runtime exceptions propagate
			// unchanged.
			WbdException exception = new WbdException("Error creating list:\n" + e);
			exception.setStackTrace(e.getStackTrace());
			throw exception;
		}
	}

	public final void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		// Null dummy arguments make render fetch real data through the production helper.
		render(generator, instance, ud, buf, null, null, RenderMode.PREVIEW);
	}

	public abstract String getLabel(WbdWidget instance) throws WbdException;

	public final void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException
	{
		render(generator, instance, ud, buf, null, null, RenderMode.PRODUCTION);
	}
	
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException
	{
		// Include the CSS file used to style the widget.
		generator.getProject().findWidget(generator, "toolbox.listWidget"); // Get the definition of the List widget
		// The stylesheet shares the snippet's base name: list1 gives list1.html for items and
		// list1.css here.
		String snippetName = instance.getFinalProperty(generator, "snippetName");
		if (snippetName == null || snippetName.equals("")) {
			snippetName = DEFAULT_SNIPPET_NAME;
		}
		SnippetParam[] cssParams = new SnippetParam[]{ new SnippetParam("webAppPrefix", WbdCache.getWebappPrefix(), true) };
		codeInserterList.add(new StylesheetCodeInserter(generator, instance, snippetName + ".css", cssParams));
		

		// If this list is a dynamic page, include the code to manage the page production.
		String type = instance.getProperty("type", null);
		// A dynamic list builds its items when the page is served, so the page needs the
		// production helper and an import for XNodes, the type the generated code reads from.
		if (type != null && type.equals("dynamic")) {
			String xpcName = instance.getProperty("xpcName", null);
			String listXPath = instance.getProperty("listXpath", null);
			
			// Add the code inserter
			SnippetParam[] productionHelperParams = new SnippetParam[]{
				new SnippetParam("xpcName",		xpcName),
				new SnippetParam("listXPath",	listXPath),
			};
			String productionHelperClassName = getProductionHelperClassName();
			codeInserterList.add(WbdProductionHelper.codeInserter(instance, productionHelperClassName, productionHelperParams));
			
			// Get the inserter to add the import statement.
			codeInserterList.add(new PageImportCodeInserter(productionHelperClassName));
			codeInserterList.add(new PageImportCodeInserter(XNodes.class.getName()));
		}
		
		//
		// Get the frame boundary helper code from the frames widget.
		//
		String listFrameWidget = instance.getProperty("frameWidget", null);
		if (listFrameWidget.equals("")) {
			listFrameWidget = DEFAULT_FRAME;
		}

		// Insert the frame widget's code
		WbdWidget frameWidget = generator.getProject().findWidget(generator, listFrameWidget);
		// A missing or non-frame widget is skipped silently here, whereas render writes a message
		// outside production.
		if (frameWidget != null) {
			// Make sure it's the correct type of widget
			WbdWidgetController controller = frameWidget.getController();
			if (controller != null && controller instanceof FrameWidget) {
				controller.getCodeInserters(generator, frameWidget, ud, codeInserterList);
			}
		}
	}

	/**
	 * A subclass must override method to provide the name of the production helper.
	 * 
	 * The production helper must implement the interface norbelio.wbd.WbdProductionHelper
	 * and must have a constructor that takes Properties, and returns the configured
	 * object.
	 */
	public abstract String getProductionHelperClassName();
}
