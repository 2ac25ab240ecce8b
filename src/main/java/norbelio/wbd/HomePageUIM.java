package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

import java.io.IOException;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.ecommerce.RoutingUIM;
import norbelio.misc.AjaxUIM;
import norbelio.misc.UimRegister;

/**
 * UIM for the homepage.
 *
 * Redirects to the navpoint at the end of the "norbelio-home" alias chain.
 */
public class HomePageUIM extends AjaxUIM
{
    private static final long serialVersionUID = 2903128649602928705L;
    static Logger logger = LoggerFactory.getLogger(HomePageUIM.class);

    // The default fields
    public static final String VARIABLE_SEARCH_RESULT = "wbdSearchResult";


	private UimRegister register = new UimRegister();
		

	/**
	 * This controller does not use the usual registering of screens.
	 */
	public UimRegister getRegisteredItems()
	{
		return null;			// Register nothing
	}

	
	public HomePageUIM() throws UiModuleException
	{
	}
	

	/**
	 * The WBD cache must be loaded before navpoints are looked up. The page definition is empty
	 * because this page only redirects.
	 */
	public boolean init(UimHelper uh) throws DinaaException, ServletException, IOException
	{
		// Make sure the WBD cache is loaded.
		WbdCache.initialiseIfNecessary();
		
		// The pageDefinition is empty
		startPageDefinition();
		appendPageDefinition("<pageDefinition>");
		appendPageDefinition("</pageDefinition>");
		endPageDefinition(uh, this.register);
		return true;
	}

	
	/**
	 * The first request and every later one redirect the same way.
	 */
	public UimResult firstTimeHandler(UimHelper uh) throws ServletException, IOException, DinaaException
	{
    	UimResult result = jumpToHomePageAlias(uh);	
		return result;
	}
	
	
	public  UimResult handler(UimHelper uh, int sectionNo, boolean loadingInitialData) throws ServletException, IOException, DinaaException
	{
    	UimResult result = jumpToHomePageAlias(uh);	
		return result;
	}


	/**
	 * Follows linked navpoints from "norbelio-home" until an id is empty or cannot be found, then
	 * routes to the last navpoint found. For example, home -> B, where B links to an unknown id,
	 * ends at B.
	 */
	private static UimResult jumpToHomePageAlias(UimHelper uh) throws WbdException, DinaaException, ServletException, IOException
	{
		// Go through the chain of aliases until we get the end of the list
		Navpoint navpoint = null;
		String id = "norbelio-home";
		while (id != null && !id.equals("")) {
			Navpoint tmp = WbdCache.findNavpointInAnyLoadedProject(id, true);
			if (tmp == null) {
				break;
			}
			navpoint = tmp;
			id = navpoint.getLinkedNavpoint();
		}
		
		// Go to the final id in the chain
		return RoutingUIM.gotoNavpoint(uh, navpoint == null ? "norbelio-home" : navpoint.getId());
	}

}
