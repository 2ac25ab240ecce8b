/*
 * Renders one link to a navpoint chosen through the widget's "navpoint" property. Designer,
 * preview and JSP rendering all go through renderLink, and only the JSP path passes true to get
 * working navigation markup. The other two paths write a "#" link showing the label. renderLink
 * looks up the navpoint in the generator's project and walks up the parents to the nearest page
 * widget to see whether its framework is "jqmobile". If so it emits a button-style anchor with a
 * URL; otherwise the anchor calls jmpNavpoint. Any exception while rendering is written into the
 * output rather than thrown.
 */
package norbelio.wbd;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

public class LinkWidget extends WbdWidgetController {

	// Toolbox icon
	private static final String TOOLBOX_ICON = "/ttsvr/norbelio/wbd/toolboxV8/listWidget.png";
	
	@Override
	protected void init(WbdWidget instance)
	throws WbdException {
		// Defines the two properties that renderLink reads back by name; "lwmenu" is the default
		// CSS class prefix.
		instance.defineProperty(new WbdNavPointProperty("navpoint", null, "navpoint", ""));
		instance.defineProperty(new WbdStringProperty("stylePrefix", null, "Style", "lwmenu"));
	}

	@Override
	public String getLabel(WbdWidget instance)
	throws WbdException {
		return "Link";
	}
	
	@Override
	public void renderForDesigner(
			WbdGenerator generator,
			WbdWidget instance,
			UimData ud,
			WbdRenderHelper buf)
	throws WbdException {
		renderLink(generator, instance, ud, buf, false);
	}
		
	private void renderLink(
			WbdGenerator generator,
			WbdWidget instance,
			UimData ud,
			WbdRenderHelper buf,
			boolean withLinks)
	throws WbdException {
		
		try {
			String stylePrefix = instance.getProperty("stylePrefix", null);
			String navpointId = instance.getProperty("navpoint", null);
			
			// Get the navpoint
			WbdLibrary webdesignProject = generator.getProject();
			// A null result is handled below by rendering a placeholder instead of a link.
			Navpoint navpoint = webdesignProject.findNavPoint(navpointId, true);
			
			// Check if we're using JQuery mobile - this requires different link markup
			boolean isJqmobile = false;
			WbdWidget p = instance.getParent();
			// Stops at the first PageWidget ancestor; if there is none, isJqmobile stays false and
			// the plain markup is used.
			while (p != null) {
				WbdWidgetController wwc = p.getController();
				if (wwc instanceof PageWidget) {
					// This is the page containing our item. See if it's a jqmobile page
					String framework = p.getProperty("framework", null);
					if (framework.equals("jqmobile")) {
						isJqmobile = true;
					}
					break;
				}
				p = p.getParent();
			}

			// Render the navpoint
			if (navpoint == null) {
				// Includes the requested id so the designer can see which reference could not be
				// resolved.
				buf.append("<div class='" + stylePrefix + "' nowrap>" + XData.htmlString("-- unknown navpoint --" + navpointId) + "</div>\n");
			} else {
				String id = navpoint.getId();
				String label = navpoint.getLabel();
				if (withLinks) {
					if (isJqmobile) {
						// jQuery Mobile pages navigate through a real href, shown as a button with
						// a slide transition.
						String url = generator.navpointUrlWithoutAutomaticParameters(ud, navpoint.getId());
						buf.append("<a href=\"" + XData.quotedString(url) + "\" data-transition=\"slide\" data-role=\"button\">\n" + XData.htmlString(label) + "</a>");

					} else {
						// Other pages navigate client-side by passing the navpoint id to
						// jmpNavpoint.
						buf.append("<a href=\"#\" class='" + stylePrefix + "' onclick='jmpNavpoint(\"" + id + "\")'>\n" + XData.htmlString(label) + "</a>");
					}
				} else {
					// Designer and preview show only the label, with a link that goes nowhere.
					buf.append("<a href=\"#\">" + XData.htmlString(label) + "</a>");
				}
			}
			
		} catch (Exception e) {
			// The exception does not propagate; its text appears in the rendered output instead.
			buf.append("Error creating menus: " + e);
		}
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance,
			UimData ud, WbdRenderHelper buf)
	throws WbdException {
		renderLink(generator, instance, ud, buf, false);
	}
	
	@Override
	public String toolboxIcon(
			WbdGenerator generator,
			WbdWidget instance)
	throws WbdException {
		return TOOLBOX_ICON;
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance)
	throws WbdException {
		return WbdSizeInfo.unknownSizeInfo();
	}

	@Override
	public void renderForJSP(
			WbdGenerator generator,
			WbdWidget instance,
			UimHelper ud,
			WbdRenderHelper buf)
	throws WbdException {
		renderLink(generator, instance, ud, buf, true);
	}

	
	@Override
	public void getCodeInserters(WbdGenerator generator,
			WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException {
		
		CodeInserter[] arr = {
		};
		// The array is empty, so this widget contributes no inserted code.
		codeInserterList.add(arr);
	}

	@Override
	public boolean widgetIsStatic(WbdWidget instance, UimData ud) {
		return true;
	}
}
