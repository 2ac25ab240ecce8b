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
 * UIM whose first-time and regular handlers both route to the "norbelio-testPage" navpoint.
 */
public class TestPageUIM extends AjaxUIM {
	
	private static final long serialVersionUID = 2903128649602928705L;

	/** the logger */
	static Logger logger = LoggerFactory.getLogger(TestPageUIM.class);


	/** session variable to store the search results */
	public static final String VARIABLE_SEARCH_RESULT = "wbdSearchResult";


	/** the registry attached to this UIM package */
	private UimRegister register;

	
	public TestPageUIM() throws UiModuleException {
		register = new UimRegister();
	}

	
	public UimRegister getRegisteredItems() {
		return null;
	}

	
	public boolean init(UimHelper uh) throws DinaaException, ServletException, IOException {
		// The cache must be ready before the page definition is registered.
		WbdCache.initialiseIfNecessary();
		
		// Define the navigable locations in the UIM.
		startPageDefinition();
		// The definition has no locations between its tags.
		appendPageDefinition("<pageDefinition>");
		
		// location #0
		appendPageDefinition("</pageDefinition>");
		endPageDefinition(uh, register);

		return true;
	}


	/**
	 * Handle the very first time the page is displayed for this session.
	 *
	 * @param uh the class providing callback methods into the engine/container
	 * @return a forwarding command
	 *
	 */
	public UimResult firstTimeHandler(UimHelper uh) throws ServletException, IOException, DinaaException {

		return RoutingUIM.gotoNavpoint(uh, "norbelio-testPage");
	}


	/** 
	 * Handle requests from the web page by going to the test page navpoint.
	 *
	 * @param uh the class providing callback methods into the engine/container
	 * @param sectionNo the action number
	 * @param loadingInitialData used for Ajax data-cache updates
	 * @return a forwarding command
	 * @throws ServletException
	 * @throws IOException
	 * @throws DinaaException
	 *
	 */
	public UimResult handler(UimHelper uh, final int sectionNo, final boolean loadingInitialData)
												throws ServletException, IOException, DinaaException
	{
		// sectionNo and loadingInitialData are ignored, so every request goes to the same
		// navpoint.
		return RoutingUIM.gotoNavpoint(uh, "norbelio-testPage");
	}

}
