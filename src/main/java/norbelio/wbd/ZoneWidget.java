/*
 * A container widget that holds one child slot, at child index "0", and renders whatever that
 * child renders. Designer, preview and JSP rendering each look the child up and forward to the
 * same method on its controller, producing nothing when no child is set. Loading reads the child
 * from a cell element's widget element, and saving writes it back inside a single cell element, so
 * the two match. The edit pane clears page-specific CSS, emits the layout editor HTML, then its
 * setup script.
 */
package norbelio.wbd;

import com.dinaa.data.XDataException;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Most of the pages we create have a border at the top and bottom.
 * This widget is used to allow the definition of the border.
 *
 */
public class ZoneWidget extends WbdWidgetController {
	
	/**
	 * loadPropertiesFromXml and writeProperties build their own index from the same "0" string, so
	 * that string must stay in step with this one.
	 */
	public static final WbdChildIndex CHILD_INDEX = new WbdChildIndex("0");

	protected void init(WbdWidget instance) throws WbdException {
		instance.defineProperty(new WbdStringProperty("backgroundColor", null, "Color", "white"));
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "Zone";
	}
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return(WbdSizeInfo.unknownSizeInfo());
	}
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		WbdWidget child = instance.findChildByIndex(CHILD_INDEX);
		if(child != null) {
			child.getController().renderForDesigner(generator, child, ud, buf);
		}
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		WbdWidget child = instance.findChildByIndex(CHILD_INDEX);
		if(child != null) {
			child.getController().renderForPreview(generator, child, ud, buf);
		}
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	protected void loadPropertiesFromXml(WbdGenerator generator, WbdWidget widget, XNodes node) throws WbdException {
		super.loadPropertiesFromXml(generator, widget, node);
		
		// Find the existing child nodes. These can be any type of widget
		XNodes cells;
		try {
			// A failed cell query is reported as a WbdException whose message leaves out the
			// XDataException's text.
			cells = node.getNodes("./cell");
		} catch (XDataException e) {
			throw new WbdException("Error getting cells");
		}
		while(cells.next()) {
			// Every cell's widget is attached with index "0", the only index the render methods
			// look up.
			WbdChildIndex index = new WbdChildIndex("0");
			
			try {
				// Find the child widget for this cell.
				XNodes widgetNode = cells.getNodes("./widget");
				// Only the first widget element inside a cell is loaded, and a cell without one
				// attaches nothing.
				if(widgetNode.next()) {
					WbdWidget child = WbdWidget.loadBasicPropertiesFromXml(generator, widgetNode);
					child.setParent(widget, index);
				}
			} catch (XDataException e) {
				throw new WbdException("Error finding cell widget: " + e);
			}
		}
	}

	@Override
	protected void writeProperties(WbdGenerator generator, WbdWidget instance, PrintWriter pw, int indent) throws WbdException {
		// Write the properties
		instance.getProperties().writeProperties(pw, indent, null);
				
		WbdChildIndex index = new WbdChildIndex("0");
		// The cell element is written even when there is no child, so the saved XML always holds
		// one cell for loadPropertiesFromXml to read.
		pw.println(indentStr(indent) + "<cell>");
		WbdWidget child = instance.findChildByIndex(index);
		if(child != null) {
			child.saveToFile(generator, pw, indent+1);
		}
		pw.println(indentStr(indent) + "</cell>");
	}

	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		return(WbdCache.getWebappPrefix() + "/norbelio/wbd/page.png");
	}

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws Exception {
		WbdWidget child = instance.findChildByIndex(CHILD_INDEX);
		if(child != null) {
			child.getController().renderForJSP(generator, child, ud, buf);
		}
	}

	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
	}

	@Override
	public boolean pagesCanOnlyReferenceThisWidget() {
		// Other widgets can only place this widget within their code.
		return true;
	}
	@Override
	public void showEditPane(WbdGenerator generator, DesignerHelper helper, UimHelper uh, WbdRenderHelper rh, WbdWidget instance) throws WbdException, IOException {

		// Reset the CSS to load any CSS required for the page.
		rh.append("<script>");
		// The CSS reset goes out before the pane markup, so the page-specific CSS is cleared
		// before the layout editor HTML is added.
		rh.append("TtPageSpecificCSS.removeAll();");
		rh.append("</script>");
		
		String htmlForLayoutEditorPane = helper.htmlForLayoutEditorPane(generator, uh, instance);
		rh.append(htmlForLayoutEditorPane);	

		// The setup script comes after the pane HTML. The browser parses in order, so the elements
		// it configures already exist when it runs.
		rh.append("<script>\n");
		rh.append(helper.javascriptToSetUpLayoutEditorPane(generator, uh, instance));
		rh.append("</script>\n");
	}
	

}
