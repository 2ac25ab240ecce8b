/*
 * Shows the result of an XPC select as an HTML table, where the select request is XML text taken
 * from the testXpc property. Designer and preview both call render, which runs the request, takes
 * column names from the first records and writes a header row and one row per record. The column
 * headers are made readable by splitting camel-case names into words. renderForJSP writes a fixed
 * one-row table, and getCodeInserters adds no assets.
 */
package norbelio.wbd.widgets;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XDataNotFoundException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcException;

import java.util.Vector;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

public class TableWidget extends WbdWidgetController {
	
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/norbelio/wbd/toolbox_icons/table_icon.png";

	/*
	 * (non-Javadoc)
	 * 
	 * @see norbelio.wbd.WbdWidgetController#init(norbelio.wbd.WbdWidget)
	 */
	@Override
	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("uim", null, "UIM", ""));
		instance.defineProperty(new WbdStringProperty("xmlVariable", null, "XML variable", ""));
		instance.defineProperty(new WbdStringProperty("testXpc", null, "testXpc", ""));
	}

	
	/**
	 * Any failure building or running the XPC is swallowed and yields the "invalid XPC" table. A
	 * failure reading the result ends the table with an error row.
	 */
	private void render(WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
		String testXpc = instance.getProperty("testXpc", null);
		XData output = null;
		try {
			// A null or blank testXpc leaves output null, and the "invalid XPC" table is written.
			if (testXpc != null && !testXpc.trim().equals("")) {
				XData in = new XData(testXpc.trim());
				in.getDocument();
				Xpc xpc = ud.getXpc();
				output = xpc.run(ud, in, "select", null);
			}
		} catch (XDataException e1) {
		} catch (XpcException e1) {
		} catch (DinaaException e) {
		}
		if (output == null) {
			rh.append("<table>\n");
			rh.append("<tr>\n");
			rh.append("<td>invalid XPC</td>\n");
			rh.append("</tr>\n");
			rh.append("</table>\n");
		} else {
			boolean tableOpen = false;
			try {

				// Find the list of unique fields we will display
				XNodes records = output.getNodes("/select/*");
				Vector<String> fieldNames = new Vector<String>();
				int cnt = 0;
				// Only the first five records are scanned for columns, so a field that first
				// appears in a later record gets no column. For example, records {a,b} and {b,c}
				// give the columns a, b, c in first-seen order.
				while (cnt < 5 && records.next()) {		// Examine the first few records
					XNodes fields = records.getNodes("./*");
					while (fields.next()) {
						String fieldName = fields.getCurrentTagName();
						
						// If it's not already in our list, add it to the end
						boolean found = false;
						// A linear search is enough here, because only the small number of fields
						// in the first five records is checked.
						for (String s : fieldNames) {
							if (s.equals(fieldName)) {
								found = true;
								break;
							}
						}
						if (!found)
							fieldNames.add(fieldName);
					}
					cnt++;
				}
				
				// Output a table header, based on the field names
				rh.append("<table>\n");
				// From this point the opening table tag has been written, so an error row must be
				// added inside it rather than in a new table.
				tableOpen = true;
				rh.append("<tr>\n");
				for(String fieldName : fieldNames) {
					// Break name into words (e.g. catName becomes "Cat Name")
					boolean atStart = true;
					String label = "";
					// The first character is upper-cased, and each later upper-case character gets
					// a space before it. For example, "catName" gives "Cat Name" and "URL" gives
					// "U R L".
					for (char c : fieldName.toCharArray()) {
						if (atStart) {
							label += Character.toUpperCase(c);
							atStart = false;
						} else {
							if (Character.isUpperCase(c)) {
								label += " " + c;
							} else {
								label += c;
							}
						}
					}
						
					rh.append("<td>" + XData.htmlString(label) + "</td>");
					// Every data column is followed by a 10-wide nowrap spacer cell, both in the
					// header and in each row.
					rh.append("<td width='10' nowrap/>\n");
				}
				rh.append("</tr>\n");
				
				// Now output the data
				records = output.getNodes("/select/*");
				while(records.next()) {
					rh.append("<tr>\n");
					for(String fieldName : fieldNames) {
						String value = records.getText("./" + fieldName);
						rh.append("<td>" + XData.htmlString(value) + "</td>");
						rh.append("<td width='10' nowrap/>\n");
					}
					rh.append("</tr>\n");
				}
				rh.append("</table>\n");
			} catch (XDataNotFoundException e) {
				appendReadError(rh, tableOpen);
			} catch (XDataException e) {
				appendReadError(rh, tableOpen);
			}
		}
	}

	/**
	 * Writes an error row and closes the table. It opens a table first only if render has not
	 * already opened one, so the tags stay balanced.
	 */
	private void appendReadError(WbdRenderHelper rh, boolean tableOpen) throws WbdException {
		if (!tableOpen)
			rh.append("<table>\n");
		rh.append("<tr>\n");
		rh.append("<td>unable to read XPC result</td>\n");
		rh.append("</tr>\n");
		rh.append("</table>\n");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see norbelio.wbd.WbdWidgetController#renderForDesigner(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData,
	 * norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh)
			throws WbdException {
		render(instance, ud, rh);
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see norbelio.wbd.WbdWidgetController#renderForPreview(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimData,
	 * norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh)
			throws WbdException {
		render(instance, ud, rh);
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see norbelio.wbd.WbdWidgetController#renderForJSP(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget, com.dinaa.ui.UimHelper,
	 * norbelio.wbd.WbdRenderHelper)
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {
		// Writes the same three-cell row (A, B, C) whatever the widget's properties are, and runs
		// no XPC.
		rh.append("<table>\n");
		rh.append("<tr>\n");
		rh.append("<td>A</td>\n");
		rh.append("<td>B</td>\n");
		rh.append("<td>C</td>\n");
		rh.append("</tr>\n");
		rh.append("</table>\n");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see norbelio.wbd.WbdWidgetController#toolboxIcon(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget)
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return ICON_IMAGE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see norbelio.wbd.WbdWidgetController#getCodeInserters(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget,
	 * com.dinaa.ui.UimData, norbelio.wbd.CodeInserterList)
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList)
			throws WbdException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see norbelio.wbd.WbdWidgetController#getLabel(norbelio.wbd.WbdWidget)
	 */
	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Table";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see norbelio.wbd.WbdWidgetController#getSizeInfo(norbelio.wbd.WbdGenerator, norbelio.wbd.WbdWidget)
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}
}
