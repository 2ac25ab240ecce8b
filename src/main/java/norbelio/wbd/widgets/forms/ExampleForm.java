/*
 * Lays out child widgets in a grid for the page designer: an optional header row and one body row,
 * each numColumns cells wide. Children are keyed by child index strings "header1".."headerN" and
 * "cell1".."cellN", which the designer view, XML save and load, and JSP generation all derive from
 * the same zero-based loop counters. In production the body row is wrapped in a JSP loop over the
 * records of an IFormProductionHelper, so it repeats once per record at runtime. Children stored
 * under an index beyond the current column count are neither drawn nor saved.
 */
package norbelio.wbd.widgets.forms;

import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.PrintWriter;

import norbelio.forms.IFormProductionHelper;
import norbelio.forms.example.ExampleFormProductionHelper;
import norbelio.forms.example.ExampleXmlFormProductionHelper;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.DesignerHelper;
import norbelio.wbd.PageImportCodeInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.UserPreferences;
import norbelio.wbd.WbdChildIndex;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdIntegerProperty;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdRadioTextProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetId;

public class ExampleForm extends WbdWidgetController implements IContainerWidget
{
	private static final String CHILD_INDEX = "child";
	
	// Snippets used by the widget.
	private static final String BEFORE_SNIPPET = "exampleForm_before.jsp";
	private static final String AFTER_SNIPPET = "exampleForm_after.jsp";
	
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData formData, CodeInserterList codeInserterList) throws WbdException
	{
		// The two page imports let the generated JSP name the helper interfaces unqualified, as
		// the cast emitted by renderForJSP does.
		codeInserterList.add(new PageImportCodeInserter(IFormProductionHelper.class.getName()));
		codeInserterList.add(new PageImportCodeInserter(ExampleFormProductionHelper.class.getName()));
		// Registers ExampleXmlFormProductionHelper by class name for this instance, with the same
		// empty parameters renderForJSP passes.
		codeInserterList.add(WbdProductionHelper.codeInserter(instance, ExampleXmlFormProductionHelper.class.getName(), getParams(instance, formData)));

	}
	

    @Override
    public String getLabel(WbdWidget instance) throws WbdException
    {
        return "Example form container";
    }


    @Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// We have no idea how big the contents will be once it becomes a web page.
		return WbdSizeInfo.unknownSizeInfo();
	}


	/**
	 * numColumns defaults to "1" and headerRow to "Y"; the getters below parse these strings on
	 * every call rather than caching them.
	 */
	@Override
    protected void init(WbdWidget instance) throws WbdException
    {
	    // Number of columns.
		instance.defineProperty(new WbdIntegerProperty("numColumns", null, "Columns", "1"));
		
		// Header row.
		instance.defineProperty(new WbdRadioTextProperty("headerRow", null, "Header", "Yes:Y,No:N", "Y"));
	}


	@SuppressWarnings("deprecation")
    @Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData formData, WbdRenderHelper rh) throws WbdException
	{
		int numColumns = getNumColumns(instance);
		boolean needHeader = needHeader(instance);

		rh.append("Example Form<br/>");
		rh.append("\n<!-- Example Form widget -->\n");
		rh.append("<div class=\"wt11\" style=\"background-color:#ffffff; padding:15px;\">\n");

	    // Line and cell colours come from the user's current colour scheme, indexed by nesting
	    // depth, so nested containers can be told apart.
	    UserPreferences pref = DesignerHelper.getUserPreferences(formData);
	    UserPreferences.ColorScheme colorScheme = pref.getCurrentColorScheme();
	    int depth = instance.getDepth();
	    String lineColor = colorScheme.getLineColor(depth);
	    String cellColor = colorScheme.getCellColor(depth);
		
		String styleClass = "infoBlockSummary";
		styleClass += " designer-properties";
	    rh.append("<table border='0' cellpadding='0' cellspacing='0' bgcolor='" + cellColor + "'>\n");
	    rh.append(" <tr>\n");
	    // Each column needs a 1px line cell plus a content cell, plus one closing line cell: with
	    // 3 columns the colspan is 3*2+1 = 7.
	    rh.append("  <td colspan=\"" + (numColumns*2 +1) + "\" style=\"height:1px; background-color:" + lineColor + "\" nowrap></td>\n");
	    rh.append(" <tr/>\n");
	    
	    if (needHeader) {
			rh.append(" <tr>\n");
	   	    for (int i = 0; i < numColumns; i++) {
	   	    	// Header children are looked up by "header1", "header2", and so on, the same keys
	   	    	// writeProperties saves and loadPropertiesFromXml restores.
	   	    	WbdChildIndex index = headerIndex(i);
	   	    	
		    	rh.append("  <td style=\"width:1px;background-color:" + lineColor + "\" nowrap></td>\n");
		    	
				WbdWidget child = instance.findChildByIndex(index);
				// An empty cell shows an "x" marker so the designer still has a visible drop
				// target.
				String emptyMarker = "<span class='wbdEmptyCell'>x</span>";
				
				// Header and body cells both get the "cell" prefix; they differ only in their
				// index string.
				WidgetId cellId = new WidgetId(instance);
				cellId.setPrefix("cell");
				cellId.setIndex(index);
				rh.append("   <td id='" + cellId.fullPath() + "' class='" + styleClass + "'>\n");
				
				if (child == null) {
					rh.append("    " + emptyMarker + " ");
					rh.append("\n");
				} else {
					child.renderForDesignerWithWrapper(generator, formData, rh);
				}
				rh.append("   </td>");
	   	    }
	   	    rh.append("  <td style=\"width:1px;background-color:" + lineColor + "\" nowrap></td>\n");
	   	    rh.append(" </tr>\n");
			rh.append(" <tr>\n");
	   	    rh.append("  <td colspan=\"" + (numColumns*2 +1) + "\" style=\"height:1px; background-color:" + lineColor + "\" nowrap></td>\n");
	   	    rh.append(" <tr/>\n");
	    }
	    
	    rh.append(" <tr>\n");
	    // The body row repeats the header logic with "cellN" indexes and is drawn whether or not a
	    // header exists.
	    for (int i = 0; i < numColumns; i++) {
	    	WbdChildIndex index = cellIndex(i);
	    	
	    	rh.append("  <td style=\"width:1px;background-color:" + lineColor + "\" nowrap></td>\n");
	    	
			WbdWidget child = instance.findChildByIndex(index);
			String emptyMarker = "<span class='wbdEmptyCell'>x</span>";
			
			WidgetId cellId = new WidgetId(instance);
			cellId.setPrefix("cell");
			cellId.setIndex(index);
			rh.append("   <td id='" + cellId.fullPath() + "' class='" + styleClass + "'>\n");
			
			if (child == null) {
				rh.append("    " + emptyMarker + " ");
				rh.append("\n");
			} else {
				child.renderForDesignerWithWrapper(generator, formData, rh);
			}
			rh.append("   </td>");
	    }
	    rh.append("  <td style=\"width:1px;background-color:" + lineColor + "\" nowrap></td>\n");
	    rh.append(" </tr>\n");
		rh.append(" <tr>\n");
	    rh.append("  <td colspan=\"" + (numColumns*2 +1) + "\" style=\"height:1px; background-color:" + lineColor + "\" nowrap></td>\n");
	    rh.append(" <tr/>\n");
	    rh.append("</table>\n");
		rh.append("</div>\n");
	}
	    
	
	/**
	 * An unparsable or null value falls back to 1, since Integer.parseInt throws
	 * NumberFormatException for both; for example "abc" gives one column.
	 */
	private int getNumColumns(WbdWidget instance) throws WbdException
	{
		// A property for specifying the number of columns.
		String numColumnStr = instance.getProperty("numColumns", null);
		int numColumns = 1;
		try {
			 numColumns = Integer.parseInt(numColumnStr);
		} catch (NumberFormatException e) {
			// Just ignore bad numbers
		}
		return numColumns;
	}
	
	private boolean needHeader(WbdWidget instance) throws WbdException
	{
		// A property for specifying whether a header row is shown.
		String headerRowStr = instance.getProperty("headerRow", null);
		// Only a value starting with N, in either case, turns the header off; "no" hides it, while
		// "Y" or "maybe" shows it.
		boolean needHeader = !headerRowStr.toUpperCase().startsWith("N");
		return needHeader;
	}
	
	
	private WbdChildIndex headerIndex(int i)
	{
		// Converts the zero-based loop counter to a one-based key, so i = 0 gives "header1".
		i++;
		return new WbdChildIndex("header" + i);
	}
	
	private WbdChildIndex cellIndex(int i)
	{
		i++;
		return new WbdChildIndex("cell" + i);
	}


	@Override
	public boolean isContainer()
	{
		return true;
	}
	
	
	/**
	 * The base class loads the plain properties first; then each cell element's index text becomes
	 * the child index of the widget inside it.
	 */
	@Override
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget widget, XNodes node) throws WbdException
	{
		// Load other properties
		super.loadPropertiesFromXml(generator, widget, node);
		
		// Load children
		XNodes cells;
		try {
			cells =  node.getNodes("./cell");
		} catch (XDataException e) {
			throw new WbdException("Error getting cells");
		}
		while (cells.next()) {
			String indexStr = cells.getText("./index");
			WbdChildIndex index = new WbdChildIndex(indexStr);
			
			try {
				XNodes widgetNode =  cells.getNodes("./widget");
				// Only the first widget node in a cell is loaded; a cell with no widget leaves
				// that index empty.
				if (widgetNode.next()) {
					WbdWidget child = WbdWidget.loadBasicPropertiesFromXml(generator, widgetNode);
					child.setParent(widget, index);
				}
			} catch (XDataException e) {
				throw new WbdException("Error finding cell widget: " + e);
			}
		}
	}
	
	/**
	 * Writes properties, then header cells if enabled, then body cells, each as a cell element
	 * with its index and an optional saved child, which is the structure loadPropertiesFromXml
	 * reads.
	 */
	@Override
	protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent) throws WbdException
	{
		// Write properties
		instance.getProperties().writeProperties(pw, indent, null);
		
		int numColumns = getNumColumns(instance);
		

		// Header row
	    if (needHeader(instance)) {
	   	    for (int i = 0; i < numColumns; i++) {
				WbdChildIndex index = headerIndex(i);
				
				pw.println(indentStr(indent) + "<cell>");
				pw.println(indentStr(indent+1) + "<index>" + index.getIndexStr() + "</index>");
				
				WbdWidget child = instance.findChildByIndex(index);
				if (child != null) {
					child.saveToFile(generator, pw, indent+1);
				}
				pw.println(indentStr(indent) + "</cell>");
	   	    }
	   	 }
	    
	    // Main body
	    for (int i = 0; i < numColumns; i++) {
			WbdChildIndex index = cellIndex(i);
			
			pw.println(indentStr(indent) + "<cell>");
			pw.println(indentStr(indent+1) + "<index>" + index.getIndexStr() + "</index>");
			
			WbdWidget child = instance.findChildByIndex(index);
			if (child != null) {
				child.saveToFile(generator, pw, indent+1);
			}
			pw.println(indentStr(indent) + "</cell>");
	    }
	}
	
	
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData formData, WbdRenderHelper rh)
			throws WbdException
	{
		rh.append("Example Form<br/>");
		return;
	}

    
	@SuppressWarnings("deprecation")
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper formData, WbdRenderHelper rh) throws Exception
	{
		int numColumns = getNumColumns(instance);
	    // Passes the same empty parameters as getCodeInserters.
	    rh.beforeProductionCode(generator, instance, getParams(instance, formData), true);
	    
		rh.append("<table cellspacing=\"5\" cellpadding=\"5\" width=\"400\">\n");
		
		
		// Header row
	    if (needHeader(instance)) {
	   	    rh.append("<tr>\n");
	   	    for (int i = 0; i < numColumns; i++) {
	   	    	rh.append("<td>\n");
				WbdChildIndex index = headerIndex(i);
				
				WbdWidget child = instance.findChildByIndex(index);
				if (child != null) {
					child.renderForJSPWithWrapper(generator, formData, rh);
				}
				rh.append("</td>\n");
	   	    }
	   	 rh.append("</tr>\n");
	    }
	    
	    // One row per form record
    rh.append("<%IFormProductionHelper formList = (IFormProductionHelper) helper;\n");
    rh.append("for (int formCount = 0; formList.nextRecord(); formCount++)\n");
    rh.append("{%>\n");

	    rh.append("<tr>\n");
	    for (int i = 0; i < numColumns; i++) {
	    	rh.append("<td>\n");
	    	WbdChildIndex index = cellIndex(i);
			
			// Each body child's JSP is generated once here but sits inside the loop, so at runtime
			// it runs once per record.
			WbdWidget child = instance.findChildByIndex(index);
			if (child != null) {
				child.renderForJSPWithWrapper(generator, formData, rh);
	   	    }
			rh.append("</td>\n");
	    }
	    
	    rh.append("</tr>\n");
	    // Closes the scriptlet loop opened above; it must come after the row's closing tag so the
	    // whole row repeats.
	    rh.append("<%}%>\n");
	    
	    rh.append("</table>\n");
	    rh.afterProductionCode(generator, instance);
	}      
	
	
	/**
	 * Returns a fresh empty array, so neither the code inserter nor the production code gets any
	 * parameters.
	 */
	private SnippetParam[] getParams(WbdWidget instance, UimData formData) throws WbdException
	{
		SnippetParam[] params = new SnippetParam[] { };
		return params;
    }

}
