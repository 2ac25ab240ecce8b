/*
 * Adds a date-series graph widget to a page. init declares the data source and size properties.
 * getCodeInserters adds an IE-only excanvas script, the dygraph script links and a shared
 * dateGraph.js snippet. renderForPreview runs the configured Xpc and chooses the series columns.
 * It then builds JavaScript literals for CSV data, series visibility, per-row labels and per-row
 * legends, and passes them with the size and a unique id to the dateGraph.html snippet.
 * renderForJSP reuses the preview rendering, so production output matches preview.
 */
package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import java.util.Vector;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.CodeInsertionPosition;
import norbelio.wbd.GenericCodeInserter;
import norbelio.wbd.JavascriptLinkInserter;
import norbelio.wbd.JavascriptSnippetCodeInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdIntegerProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

/**
 * Display a graph of a data section.
 */
public class DateGraphWidget extends WbdWidgetController {

	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		// All six properties default to empty. renderForPreview returns early when xpc is empty,
		// and substitutes its own defaults for an empty method, xpath, width or height.
		instance.defineProperty(new WbdStringProperty(	"xpc", null, "Xpc", "") );
		instance.defineProperty(new WbdStringProperty("method", null, "Xpc method", "") );
		instance.defineProperty(new WbdStringProperty("xpath", null, "xpath", "") );
		instance.defineProperty(new WbdStringProperty("dataElements", null, "Data elements", "") );
		instance.defineProperty(new WbdIntegerProperty("width", null, "Width", "") );
		instance.defineProperty(new WbdIntegerProperty("height", null, "Height", "") );
	}
	
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		// Every asset request below passes this key, which joins the widget's full path and this
		// controller's class name.
		String whoNeedsIt = instance.fullPath() + ":" + this.getClass().getName();
		String finalExcanvasUrl = generator.finalUrlForAsset("norbelio/frameworks/dygraph-20101013/excanvas.js",
				whoNeedsIt, false);
		// The IE conditional comment means only Internet Explorer loads excanvas; other browsers
		// skip the tag.
		String code = "" +
			"<!--[if IE]><script src=\"" + finalExcanvasUrl + "\"></script><![endif]-->\n";
		codeInserterList.add(new GenericCodeInserter(code, CodeInsertionPosition.HEADER, code) );
		
		
		// With the flag true, one minified combined script is linked. Setting it false links the
		// canvas, core and color scripts separately, in that order.
		boolean useCombinedJs = true;
		if (useCombinedJs) {
			
			// Just use the one combined file, dygraph-combined-min.js
			String finalDygraphCombinedUrl = generator.finalUrlForAsset("norbelio/frameworks/dygraph-20101013/dygraph-combined-min.js",
					whoNeedsIt, false);
			codeInserterList.add(new JavascriptLinkInserter(finalDygraphCombinedUrl) );
			
		} else {
		
			
			// Or we might want to use the full, uncompressed files
			String finalDygraphCanvasUrl = generator.finalUrlForAsset("norbelio/frameworks/dygraph-20101013/dygraph-canvas.js",
					whoNeedsIt, false);
			codeInserterList.add(new JavascriptLinkInserter(finalDygraphCanvasUrl) );
			
			String finalDygraphUrl = generator.finalUrlForAsset("norbelio/frameworks/dygraph-20101013/dygraph.js",
					whoNeedsIt, false);
			codeInserterList.add(new JavascriptLinkInserter(finalDygraphUrl) );
	
			String finalRgbcolorUrl = generator.finalUrlForAsset("norbelio/frameworks/dygraph-20101013/rgbcolor.js",
					whoNeedsIt, false);
			codeInserterList.add(new JavascriptLinkInserter(finalRgbcolorUrl) );
		}

		
		// The shared dateGraph.js snippet takes no parameters; per-instance values go to
		// dateGraph.html in renderForPreview instead.
		SnippetParam[] params = {};
	
		codeInserterList.add(new JavascriptSnippetCodeInserter(generator, instance, "dateGraph.js",
				params, CodeInsertionPosition.TOP));
		

	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Date Graph";
	}

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper renderHelper) throws WbdException {
		renderHelper.append("Date Graph goes here");
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper renderHelper) throws WbdException {
		
		try {
			// Look up the Xpc
			String xpcName = instance.getProperty("xpc", null);
			// With no Xpc named there is no data to graph, so nothing is appended for this widget.
			if (xpcName == null || xpcName.trim().equals("")) {
				return;
			}
			String xpcMethod = instance.getProperty("method", null);
			if (xpcMethod == null || xpcMethod.trim().equals("")) {
				xpcMethod = "select";
			}
			String xpath = instance.getProperty("xpath", null);
			if (xpath == null || xpath.trim().equals("")) {
				xpath = "/*/*";
			}
			String dataElements = instance.getProperty("dataElements", null);

			// Execute the Xpc
			Xpc xpc = new Xpc(ud.getCredentials());
			// start must precede run; the returned XData feeds the series guessing below, the row
			// loop and the variableLegend check.
			xpc.start(xpcName, xpcMethod);
			XData data = xpc.run();

			// See if we're displaying variable legends.
			String variableLegendStr = data.getText("/*/variableLegend");
			// Any text beginning with Y or y, such as "yes", turns on per-row legends; otherwise
			// legendLabels ends as "[]".
			boolean variableLegend = variableLegendStr.toUpperCase().startsWith("Y");

			// Put the data elements into 
			//      elements = an array of the elements
			//      labels = an array of the labels
			Vector<String> labels = new Vector<String>();
			Vector<String> elements = new Vector<String>();
			if (dataElements != null && !dataElements.trim().equals("")) {

				// The string is split on commas into element or element:label tokens. For example
				// "sales:Sales, cost, Date" gives elements [sales, cost] and labels [Sales, cost].
				String desc = dataElements;
				while (true) {
					desc = desc.trim();
					if (desc.equals("")) {
						break;
					}
					String def = "";
					int pos;
					pos = desc.indexOf(",");
					if (pos < 0) {
						def = desc;
						desc = "";
					} else {
						def = desc.substring(0, pos).trim();
						desc = desc.substring(pos + 1);
					}
					// Empty tokens, from ",," or a trailing comma, are skipped.
					if (def.equals("")) {
						continue;
					}

					// each item contain a token:label pair
					pos = def.indexOf(":");
					if (pos < 0) {
						// Date and Label are read separately for each row, so they never become
						// series columns.
						if ( ! def.equals("Date") && ! def.equals("Label")) {
							labels.add(def);
							elements.add(def);
						}

					} else {
						String element = def.substring(0, pos).trim();
						String label = def.substring(pos + 1).trim();
						if ( ! element.equals("Date") && ! element.equals("Label")) {
							elements.add(element);
							labels.add(label);
						}

					}


				}

			} else {


				// Guess the data elements
				// (use the elements of the first data node, which isn't variableLegend)
				XNodes nodes = data.getNodes(xpath);
				while (nodes.next()) {
					if (nodes.getCurrentTagName().equals("variableLegend")) {
						continue;
					}
					XNodes nodes2 = nodes.getNodes("./*");
					while (nodes2.next()) {
						String tagName = nodes2.getCurrentNodeTag();

						// Get the label
						String label = tagName.substring(0, 1).toUpperCase() + tagName.substring(1);

						// Skip over Date and Label fields, and any legendN fields
						if ( ! tagName.equals("Date") && ! tagName.equals("Label")) {
							// legendN children hold per-row legend text rather than values.
							// "legend1" is skipped, but "legendary" is kept because its seventh
							// character is not a digit.
							if ( ! (tagName.startsWith("legend") && tagName.length() > 6 && Character.isDigit(tagName.charAt(6)))) {
								elements.add(tagName);
								labels.add(label);
							}
						}

					}
					// Only process the first data node
					break;
				}
			}

			// Build up our javascript arrays.
			//
			// Set the visibility for each of the series
			StringBuffer visibility = new StringBuffer("[");
			String sep = "";
			// For two series this yields "[true,true,false]"; the trailing false hides the Row
			// index column appended to each data row.
			for (int i = 0; i < elements.size(); i++) {
				visibility.append(sep + "true");
				sep = ",";
			}
			visibility.append(sep + "false]");	// for the row column
			
			// The header for the data for the graph
			StringBuffer csv = new StringBuffer("\"Date");
			for (String l : labels) {
				csv.append("," + XData.quotedString(l));
			}
			csv.append(",Row\\n\"\n");
			
			// Some more information used to display the row labels.
			StringBuffer dateLabelArray = new StringBuffer("var l=new Array();\n");
			StringBuffer dateLabels = new StringBuffer("[");
			StringBuffer legendLabels = new StringBuffer("[");
			int row = 0;
			XNodes nodes = data.getNodes(xpath);
			// The rows are read with the same xpath and variableLegend skip as the guessing step,
			// so every data row has the columns chosen above.
			while (nodes.next()) {
				if (nodes.getCurrentTagName().equals("variableLegend")) {
					continue;
				}

				String date = nodes.getText("./Date");
				// Each row line begins with +, so all rows concatenate onto the header as a single
				// JavaScript string expression.
				csv.append("+\"" + XData.quotedString(date));
				for (String e : elements) {
					String value = nodes.getText("./" + e);
					csv.append("," + XData.quotedString(value));
				}
				// The zero-based row index becomes the hidden Row column, which links a graph
				// point back to its entries in dateLabels and legendLabels.
				csv.append("," + row);
				csv.append("\\n\"\n");
				
				// If the Label is blank the date itself is the row label, so dateLabels always has
				// one entry per row.
				String label = nodes.getText("./Label").trim();
				if (row > 0) {
					dateLabels.append(",");
				}
				if (label.equals("")) {
					dateLabels.append("\"" + XData.quotedString(date) + "\"");
					dateLabelArray.append("l[\""
							+ XData.quotedString(date)
							+ "\"]=\""
							+ XData.quotedString(date)
							+ "\";\n");
				} else {
					dateLabels.append("\"" + XData.quotedString(label) + "\"");
					dateLabelArray.append("l[\""
							+ XData.quotedString(date)
							+ "\"]=\""
							+ XData.quotedString(label)
							+ "\";\n");
				}
				
				if (variableLegend) {
					if (row > 0) {
						legendLabels.append(",");
					}
					legendLabels.append("[");
					for (int i = 0; i < labels.size(); i++) {
						// legendN pairs with the Nth series. A missing or empty legend falls back
						// to that series' column label, so each inner array has labels.size()
						// entries.
						String legendStr = nodes.getText("legend" + (i+1));
						if (legendStr.equals("")) {
							// Use the same as the column heading..
							legendStr = labels.elementAt(i);
						}
						if (i > 0) {
							legendLabels.append(",");
						}
						legendLabels.append("\"" + XData.quotedString(legendStr) + "\"");
					}
					legendLabels.append("]");
				}

				// row counts only data rows, so the comma separators in dateLabels and
				// legendLabels stay aligned with the CSV rows.
				row++;
			}
			dateLabels.append("]");
			legendLabels.append("]");
			
			// The colors
			String colors = "['#c35224','#326a82','#1d7a37','#666666']";


			
			// Work out the next available id
			String id = "" + generator.getNextUniqueNumber();

			// Provide a default height and width (in case they aren't specified)
			String width = instance.getProperty("width", null);
			if (width.equals("")) {
				width = "300";
			}
			String height = instance.getProperty("height", null);
			if (height.equals("")) {
				height = "250";
			}
			
			SnippetParam[] params = {
					new SnippetParam("id", id, true),
					new SnippetParam("width", width, true),
					new SnippetParam("height", height, true),
					new SnippetParam("csvData", csv.toString(), true),
					new SnippetParam("dateLabels", dateLabels.toString(), true),
					new SnippetParam("legendLabels", legendLabels.toString(), true),
					new SnippetParam("colors", colors.toString(), true),
					new SnippetParam("visibility", visibility.toString(), true),
			};
			// Every value is already a JavaScript literal, so the snippet can place each one
			// directly into script.
			renderHelper.renderSnippetForStaticPage(generator, instance, "dateGraph.html", params);
						
		} catch (Exception e) {
			// Any failure prints its stack trace and is swallowed, so the page keeps rendering
			// without this graph.
			e.printStackTrace();
		}

	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper renderHelper) throws Exception {
		// Production rendering is the same as preview, so the Xpc runs whenever the JSP output is
		// generated.
		renderForPreview(generator, instance, ud, renderHelper);
	}


}
