package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import java.math.BigDecimal;
import java.util.Vector;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptLinkInserter;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdIntegerProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;

public class BarGraphWidget extends WbdWidgetController {
    /**
     * Define the properties associated with the widget.
     */
    @Override
    protected void init(WbdWidget instance) throws WbdException {
        // Define the Xpc that provides the data for the graph.
        instance.defineProperty(
                new WbdStringProperty(
                        "xpc", // Property identifier.
                        null, // The group name
                        "Xpc", // Label, as displayed to people editing this widget...
                        "")); // Default value

        instance.defineProperty(
                new WbdStringProperty(
                        "method", // Property identifier.
                        null, // The group name
                        "Xpc method", // Label, as displayed to people editing this widget...
                        "")); // Default value
        instance.defineProperty(
                new WbdStringProperty(
                        "xpath", // Property identifier.
                        null, // The group name
                        "xpath", // Label, as displayed to people editing this widget...
                        "")); // Default value
        instance.defineProperty(
                new WbdStringProperty(
                        "dataElements", // Property identifier.
                        null, // The group name
                        "Data elements", // Label, as displayed to people editing this widget...
                        "")); // Default value
        instance.defineProperty(
                new WbdIntegerProperty(
                        "width", // Property identifier.
                        null, // The group name
                        "Width", // Label, as displayed
                        "")); // Default value

        instance.defineProperty(
                new WbdIntegerProperty(
                        "height", // Property identifier.
                        null, // The group name
                        "Height", // Label, as displayed
                        "")); // Default value

    }

    @Override
    public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
        // Loads the chart library on every page containing this widget.
        String finalUrlForJavascript = "https://www.google.com/jsapi";
        codeInserterList.add(new JavascriptLinkInserter( finalUrlForJavascript));
    }

    @Override
    public String getLabel(WbdWidget instance) throws WbdException {
        // This is the label displayed in the toolbox
        return "Bar Graph";
    }

    @Override
    public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
        // Only a placeholder in the designer. No Xpc is run there.
        rh.append("Bar Graph goes here");
    }

    @Override
    public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper rh) throws WbdException {
        try {
            String xpcName = instance.getProperty("xpc", null);
            // Without an Xpc name nothing is rendered at all.
            if (xpcName == null || xpcName.trim().equals("")) {
                return;
            }
            String xpcMethod = instance.getProperty("method", null);
            if (xpcMethod == null || xpcMethod.trim().equals("")) {
                xpcMethod = "select";
            }
            String xpath = instance.getProperty("xpath", null);
            if (xpath == null || xpath.trim().equals("")) {
                // Default xpath selects every child of the root element, e.g. each row in the
                // example below.
                xpath = "/*/*";
            }
            String dataElements = instance.getProperty("dataElements", null);

            /*
             * The data for the graph is obtained by running an Xpc. The xpath selects
             * the row nodes to load data from, and each data element names a child
             * of a row node that provides a value.
             * e.g.
             *      <results>
             *         <row>
             *            <Type>Text</Type>
             *            <Count>12</Count>
             *          </row>
             *          <row>
             *            <Type>Image</Type>
             *            <Count>7</Count>
             *          </row>
             *      </result>
             * The data elements are expressed as a comma-separated list of
             * element:label pairs, so a definition of
             *      Type:Resources, Count:# of Resources
             * uses the Type elements for the first column and the Count elements
             * for the values. If the label is omitted, the element name is used as the label.
             * If no data elements are given, the children of the first row are used.
             */
            // First run the Xpc to provide the necessary data
            Xpc xpc = new Xpc(ud.getCredentials());
            // Runs with the credentials of the current request, in preview and JSP alike.
            xpc.start(xpcName, xpcMethod);
            XData data = xpc.run();

            // Now build the definition (list the fields that provide the values,
            // and the text that will be the labels for the columns)
            Vector<String> labels = new Vector();
            Vector<String> elements = new Vector();
            if (dataElements == null || dataElements.trim().equals("")) {
                //Developer has not provided a definition, so just get the first row we come to,
                //and use its contents as the values for the graph.
                XNodes nodes = data.getNodes(xpath);
                // Only the first row is inspected to find the element names.
                if (nodes.next()) {
                    XNodes nodes2 = nodes.getNodes("./*");
                    while (nodes2.next()) {
                        String tagName = nodes2.getCurrentNodeTag();
                        // First letter upper-cased for the label, e.g. "count" becomes "Count".
                        String label = tagName.substring(0, 1).toUpperCase() + tagName.substring(1);
                        elements.add(tagName);
                        labels.add(label);
                    }
                }
            } else {
                //Developer has provided a definition. Drill down to get the
                //element and the name for each entry.
                String desc = dataElements;
                // Splits on commas, then on the first colon. "Type:Resources, Count:# of
                // Resources" gives elements [Type, Count] and labels [Resources, # of Resources].
                // Labels cannot contain commas but may contain further colons. Empty entries such
                // as ",," are skipped.
                while (true) {
                    desc = desc.trim();
                    if (desc.equals("")) {
                        break;
                    }
                    String def = "";
                    int pos = desc.indexOf(",");
                    if (pos < 0) {
                        def = desc;
                        desc = "";
                    } else {
                        def = desc.substring(0, pos).trim();
                        desc = desc.substring(pos + 1);
                    }
                    if (!def.equals("")) {
                        pos = def.indexOf(":");
                        if (pos < 0) {
                            elements.add(def);
                            labels.add(def);
                        } else {
                            String element = def.substring(0, pos).trim();
                            String label = def.substring(pos + 1).trim();
                            elements.add(element);
                            labels.add(label);
                        }
                    }
                }
            }


            // Now build the code to execute in the browser
            StringBuffer dataCode = new StringBuffer();
            // First column is typed string and the rest number. The setValue calls below quote
            // only column 0 to match.
            String type = "string";
            for (String l : labels) {
                dataCode.append("\t\tdata.addColumn('" + type + "', '" + XData.quotedString(l) + "');\n");
                type = "number";
            }
            // Queried again so the row iteration starts from the first node.
            XNodes nodes = data.getNodes(xpath);
            int rows = nodes.getNumNodes();
            // The row count is declared up front. Rows are numbered from 0 in the setValue calls.
            dataCode.append("data.addRows(" + rows + ");\n");
            int row = 0;
            while (nodes.next()) {
                //Generate the code for one row
                int col = 0;
                for (String e : elements) {
                    String value = nodes.getText("./" + e);
                    if (col == 0) {
                        dataCode.append("data.setValue(" + row + ", " + col + ", '" + XData.quotedString(value) + "');\n");
                    } else {
                        // Emitted without quotes, so these values go into the script as numeric
                        // literals.
                        // Text or missing values that do not parse as a number are emitted as null.
                        String num = "null";
                        try {
                            num = new BigDecimal(value.trim()).toString();
                        } catch (Exception ex) {
                            // Not a number: the cell is left empty in the graph.
                        }
                        dataCode.append("data.setValue(" + row + ", " + col + ", " + num + ");\n");
                    }
                    col++;
                }
                row++;
            }

            // This is the list of colours for the bars in the graph.
            String colors = "['#c35224','#326a82','#1d7a37','#666666']";

            // Invent a unique number to identify this graph within the page.
            String id = "" + generator.getNextUniqueNumber();

            String width = instance.getProperty("width", null);
            if (width.equals("")) {
                width = "300";
            }
            String height = instance.getProperty("height", null);
            if (height.equals("")) {
                height = "250";
            }
            SnippetParam params[] = {
                new SnippetParam("id", id, true),
                new SnippetParam("width", width, true),
                new SnippetParam("height", height, true),
                new SnippetParam("dataCode", dataCode.toString(), true),
                new SnippetParam("colors", colors.toString(), true)
            };
            rh.renderSnippetForStaticPage(generator, instance, "barGraph.html", params);
        } catch (Exception e) {
            // Any failure is printed and dropped, so the page renders without the graph rather
            // than failing.
            e.printStackTrace();
        }

    }

    @Override
    public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper rh) throws Exception {
        // JSP rendering reuses the preview path, so the Xpc runs each time the page is rendered.
        renderForPreview(generator, instance, ud, rh);
    }
}
