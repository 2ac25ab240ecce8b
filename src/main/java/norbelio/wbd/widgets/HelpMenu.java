/*
 * Renders a help menu as HTML: a bordered frame with a header, then one block per child of a
 * chosen navpoint. Each block is titled with that child's label and lists links to the child's own
 * children. The designer, preview and JSP entry points all share one private renderer. Only the
 * JSP path passes a UimHelper, so designer and preview output carry "#" links. A stylesheet code
 * inserter registers the widget's CSS file.
 */
package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;

import norbelio.wbd.CodeInserter;
import norbelio.wbd.CodeInserterList;
import norbelio.wbd.Navpoint;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdFrame;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;

/**
 * Widget to display a menu by level 2 features within a given dinaa hierarchy.
 */
public class HelpMenu extends WbdWidgetController
{
	private static final String WIDGET_CSS = "helpMenu.css";
	private static final String DEF_NAVPOINT = "macHelpMenu";
	private static final String DEF_HEADER = "Help Topics";
	
	/**
	 * Built once when the class is initialised, from whatever prefix WbdCache returns at that
	 * moment.
	 */
	private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/helpMenu.png";

	/**
	 * @param uh If this is null, we are rendering for the designer or preview.
	 */
	private void renderWidget(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper buf) throws WbdException
	{
		// Any exception raised while rendering, including from the navpoint lookup or URL
		// building, is rethrown as a WbdException that carries only its toString text, so callers
		// see a single exception type.
		try {
			
			// The hierarchy property names the root navpoint, and DEF_NAVPOINT is passed to
			// getDefaultIfEmpty as its fallback, matching the default declared in init.
			String hierarchy = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "hierarchy"), DEF_NAVPOINT);
			String header = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "header"), DEF_HEADER);

			WbdLibrary webdesignProject = generator.getProject();
			// A null result means no navpoint was found for the name. The error branch still
			// writes inside the help-nav div, so the div start and end stay paired.
			Navpoint root = webdesignProject.findNavPoint(hierarchy, true);
			WidgetHtmlHelper.addDivStart(buf, "help-nav");

			if (root == null) {
				
				buf.append(XData.htmlString("Error: Unknown Navpoint Hierarchy " + hierarchy));
				
			} else {
				
				// Frame pieces are written in the order top, heading, lineLeft, list, lineRight,
				// bottom. The list must be appended between lineLeft and lineRight to sit inside
				// the border.
				WbdFrame frameBrd = new WbdFrame("border-");
				frameBrd.top(buf);
				frameBrd.heading(buf, WidgetHtmlHelper.getSpanStart() + XData.htmlString(header) + WidgetHtmlHelper.getSpanEnd());
				frameBrd.lineLeft(buf, null);
			
				// Entries are collected in a separate buffer and appended to buf in one call after
				// the loop.
				StringBuffer bufList = new StringBuffer();
				
				//Add the List
				
				for (Navpoint np : root.getChildren()) { //level 1 showing for each level 1 item
					
					// A disabled level 1 item is skipped together with its whole sub-list, because
					// its children loop is never reached.
					if (np.isTemporarilyDisabled()) continue;

					String id = np.getId();
					String label = np.getLabel();
					String url = "#";
					if (uh != null) {
						url = generator.navpointUrlWithoutAutomaticParameters(uh , np.getId());
					}
					
					bufList.append(WidgetHtmlHelper.getDivStart("help-nav-list"));
					bufList.append(WidgetHtmlHelper.getHeaderStart(2));
					bufList.append(XData.htmlString(label));
					bufList.append(WidgetHtmlHelper.getHeaderEnd(2));
					
					bufList.append(WidgetHtmlHelper.getULStart());
					// Each child of the level 1 item becomes one list entry linking to it, with
					// its id and label passed to getHLink.
					for(Navpoint npChild : np.getChildren()) {
						
						id = npChild.getId();
						label = npChild.getLabel();
						url = "#";
						// When uh is null, as it is from renderForDesigner and renderForPreview,
						// the link stays "#" and no navpoint URL is built.
						if (uh != null) {
							url = generator.navpointUrlWithoutAutomaticParameters(uh , npChild.getId());
						}
										
						bufList.append(WidgetHtmlHelper.getLIStart());
						bufList.append(WidgetHtmlHelper.getHLink(url,id,label));
						bufList.append(WidgetHtmlHelper.getLIEnd());
					}
						
					bufList.append(WidgetHtmlHelper.getULEnd());					
					bufList.append(WidgetHtmlHelper.getDivEnd());
				}
				buf.append(bufList.toString()); //now append the list menu for each level 1 item
				frameBrd.lineRight(buf);
				frameBrd.bottom(buf);
			}
			// Closes the help-nav div on both the error branch and the menu branch.
			WidgetHtmlHelper.addDivEnd(buf);
			
		} catch (Exception ex) {
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}
	
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Help Menu";
	}
	
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return WbdSizeInfo.unknownSizeInfo();
	}

	protected void init(WbdWidget instance) throws WbdException
	{
		// These defaults match the DEF_ constants that the renderer uses as fallbacks.
		instance.defineProperty(new WbdNavPointProperty("hierarchy", null, "Hierarchy", DEF_NAVPOINT));
		instance.defineProperty(new WbdStringProperty("header", null, "Header", DEF_HEADER));
		instance.defineProperty(new WbdNavPointProperty("selected", null, "Selected", ""));
	}

	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		this.renderWidget(generator, instance,  null, buf);
	}

	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException
	{
		this.renderWidget(generator, instance, null, buf);		
	}

	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException
	{
		this.renderWidget(generator, instance, ud, buf);
	}
	
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud, CodeInserterList codeInserterList) throws WbdException {
		CodeInserter arr[] ={ 
				new StylesheetCodeInserter(generator, instance, WIDGET_CSS) };
		// Registers helpMenu.css through a single StylesheetCodeInserter so the menu's classes are
		// styled on the page.
		codeInserterList.add(arr); 
	}
	
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return ICON_IMAGE;
	}
}
