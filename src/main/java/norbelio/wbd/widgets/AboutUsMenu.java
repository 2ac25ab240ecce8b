/*
 * Renders a navpoint hierarchy as a vertical HTML table menu inside an aboutus-nav div, with the
 * same output for the designer, previews and generated pages. The three render entry points all
 * delegate to renderWidget, which walks the enabled children of the chosen root and calls addMenu
 * to write one three-cell row per entry. An entry that has enabled children of its own, unless it
 * is the last counted one, becomes an unlinked heading followed by a nested table of linked rows.
 * The properties defined in init supply the root and the selected entry, and getCodeInserters adds
 * the widget's stylesheet to the page.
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
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;
import norbelio.wbd.WidgetHtmlHelper;

/**
 * A menu widget built from a navpoint hierarchy, with one level of submenus.
 */
public class AboutUsMenu extends WbdWidgetController {

	/**
	 * Stylesheet name passed to StylesheetCodeInserter, so any page containing this widget gets
	 * its styling.
	 */
	private static final String WIDGET_CSS = "aboutUsMenu.css";	
    
	/**
	 * Used both as the default of the hierarchy property in init and as the fallback in
	 * renderWidget when that property is empty.
	 */
	private static final String DEF_NAVPOINT = "macAboutUsMenu";

    /**
     * Built once when the class loads, so the webapp prefix in effect at that moment is fixed into
     * the icon path.
     */
    private static final String ICON_IMAGE = WbdCache.getWebappPrefix() + "/mall/widgetti/icons/aboutUsMenu.png";

	/**
	 * Writes one table row of three cells: the left and right cells carry only their classes, and
	 * the middle cell holds the label. The label becomes a link only when withLink is true and id
	 * differs from selectedMenu, so the selected entry shows as plain escaped text. isMainMenu
	 * wraps the label in a span, which top-level rows get and submenu rows don't.
	 */
	private void addMenu(WbdRenderHelper buf, String classNameLeft, String classNameDefault, String classNameRight, String label,String link,String id,String selectedMenu, boolean withLink, boolean isMainMenu) throws WbdException
	{
		WidgetHtmlHelper.addTRStart(buf);
		WidgetHtmlHelper.addTableData(buf, classNameLeft);
		WidgetHtmlHelper.addTDStart(buf, classNameDefault);
		if (isMainMenu)
			WidgetHtmlHelper.addSpanStart(buf);
		if (withLink && !selectedMenu.equals(id))
			WidgetHtmlHelper.addHLink(buf,link, id,label);
		else
			buf.append(XData.htmlString(label));
		
		if (isMainMenu)
			WidgetHtmlHelper.addSpanEnd(buf);
		WidgetHtmlHelper.addTDEnd(buf);
		WidgetHtmlHelper.addTableData(buf, classNameRight);
		WidgetHtmlHelper.addTREnd(buf);		
	}
   /**
    * This is the method that actually renders the widget.
    * The same code is used for all three contexts:
    * - the designer
    * - showing a preview
    * - real code in a constructed web page.
    * 
    * @param uh - if this is null, we're in the designer or rendering preview mode
    * @param buf
    * @throws WbdException
    */
	private void renderWidget(WbdGenerator generator, WbdWidget instance, UimHelper uh, WbdRenderHelper buf) throws WbdException {
		
		// Any failure, including a WbdException from the helpers, is rethrown as a new
		// WbdException that carries only the original's toString text.
		try {
			
            WbdLibrary webdesignProject;
            Navpoint root;
            String id, url, selected;
            String classNameLeft, classNameDefault, classNameRight;
            
            //get the navpoint name.
            String hierarchy = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "hierarchy"), DEF_NAVPOINT);
            // An empty property becomes "", so addMenu's equals check always receives a non-null
            // value.
            selected = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "selected"), "");
            int navPointCtr = 0;
            classNameLeft = classNameDefault = classNameRight ="";
            boolean menuAdded = false;
            
            // Get the navigation point in question
            webdesignProject = generator.getProject();
            root = webdesignProject.findNavPoint(hierarchy, true);
            WidgetHtmlHelper.addDivStart(buf, "aboutus-nav");

            // If the hierarchy was not found in the project, display a message on the output stream.
            if (root == null) {
                buf.append(XData.htmlString("Error: Unknown Navpoint Hierarchy " + hierarchy));
            }
            else {
            	
            	//Getting the total navpoint count first
            	WidgetHtmlHelper.addTableStart(buf);
				// This count comes from WidgetHelper and is compared against a counter of enabled
				// direct children only; when the two agree, that entry gets the last-item classes
				// and no submenu.
				int lastNavPoint = WidgetHelper.getNavpointCount(root, true);
	            for (Navpoint np : root.getChildren()) {
	            	if (np.isTemporarilyDisabled())
	            		continue;
	            	navPointCtr += 1;
	            	// Position picks the style: with three enabled children and lastNavPoint 3,
	            	// they get F, D and L classes in turn. A single entry is both first and last,
	            	// and takes the F classes because that test comes first.
	            	if (navPointCtr ==1)
	            	{
	            		classNameLeft = "btn-F-L";
	            		classNameDefault = "btn-F";
	            		classNameRight = "btn-F-R";
	            	}
	            	else if (navPointCtr == lastNavPoint)
	            	{
	            		classNameLeft = "btn-L-L";
	            		classNameDefault = "btn-L";
	            		classNameRight = "btn-L-R";
	            	}
	            	else
	            	{
	            		classNameLeft = "btn-D-L";
	            		classNameDefault = "btn-D";
	            		classNameRight = "btn-D-R";
	            	}
	            		
	            	 id = np.getId();
	                String label = np.getLabel();
	                url = "#";
	                // In designer and preview mode there is no UimHelper, so top-level links stay
	                // "#".
	                if (uh != null) {
	                    url = generator.navpointUrlWithoutAutomaticParameters(uh, np.getId());
	                }
	                menuAdded = false;
	                // The last counted entry never gets a submenu, even if it has enabled
	                // children.
	                if (navPointCtr != lastNavPoint) //add extra submenu
					{
		                for (Navpoint npChild : np.getChildren())
		                {
		                	if (npChild.isTemporarilyDisabled())
		                		continue;
		                	// The heading row and the nested table open only at the first enabled
		                	// child. A parent whose children are all disabled therefore falls
		                	// through to an ordinary linked row below.
		                	if (!menuAdded)
		                	{
		                		//Add parent as selected menu
		                		addMenu(buf, classNameLeft, classNameDefault, classNameRight, label,"",id,selected, false, true);
		                		WidgetHtmlHelper.addTRStart(buf);
		                		WidgetHtmlHelper.addTDStart(buf, null,"3");
		                		
		                		WidgetHtmlHelper.addTableStart(buf);
		                		menuAdded = true;
		                	}
		                	
		                	// Overwriting id, label and url is harmless: once menuAdded is true,
		                	// the parent's values are not read again.
		                	id = npChild.getId();
		                	 label = npChild.getLabel();
		                     url = "#";
		                    if (uh != null) {
		                        url = generator.navpointUrlWithoutAutomaticParameters(uh, npChild.getId());
		                    }
		            		addMenu(buf, "frm-L", "frm-D", "frm-R", label,url,id,selected,true, false);
		                }
	            	}
	                // Without a submenu, the parent is written as its own linked row. Otherwise
	                // the nested table, its cell and its row are closed in reverse order of
	                // opening.
	                if (!menuAdded)
	                {
	            		addMenu(buf, classNameLeft, classNameDefault, classNameRight, label,url,id,selected,true, true);                		
	                }
	                else
	                {
	                	WidgetHtmlHelper.addTableEnd(buf);
	                	WidgetHtmlHelper.addTDEnd(buf);
	                	WidgetHtmlHelper.addTREnd(buf);
	                }
	            }
				WidgetHtmlHelper.addTableEnd(buf);
            }
            WidgetHtmlHelper.addDivEnd(buf);
		} 
		catch (Exception ex) {
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}

	@Override
	public String getLabel(WbdWidget instance) throws WbdException {
		return "About Us Menu";
	}

	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException {
		// The menu's height depends on how many navpoints are enabled, so no fixed size is
		// reported.
		return WbdSizeInfo.unknownSizeInfo();
	}

	
    @Override
	protected void init(WbdWidget instance) throws WbdException {
		// Define the navpoint hierarchy that the menu is built from.
    	instance.defineProperty(new
        		WbdNavPointProperty(
                		"hierarchy", // Property identifier. 
                		null, // The group name
                		"Hierarchy", // Label, as displayed
                		DEF_NAVPOINT)); // Default value

    	instance.defineProperty(new
        		WbdNavPointProperty(
                		"selected", // Property identifier. 
                		null, // The group name
                		"Selected", // Label, as displayed
                		""));
    }

	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		// The helper is null, indicating designer or preview mode.
		renderWidget(generator, instance, null, buf);
	}

	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud, WbdRenderHelper buf) throws WbdException {
		// The helper is null, indicating designer or preview mode.
		renderWidget(generator, instance, null, buf);
	}
	
	/**
	 * Only this path passes a real UimHelper, so it is the only one that resolves navpoint URLs
	 * instead of "#".
	 */
	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud, WbdRenderHelper buf) throws WbdException {
		renderWidget(generator, instance, ud, buf);
	}

    @Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData context, CodeInserterList codeInserterList) throws WbdException {
		CodeInserter[] arr = {
			new StylesheetCodeInserter(generator, instance, WIDGET_CSS)
		};
		codeInserterList.add(arr);
	}


    @Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException {
		// Icon shown in the toolbox
		return ICON_IMAGE;
	}
    
}
