/*
 * UI module that declares an empty page definition and sends every request, first-time or later,
 * to the navpoint named by WbdCache's navTestsPage property.
 */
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

public class MobileUIM extends AjaxUIM
{

	private static final long serialVersionUID = 2903128649602928705L;
	static Logger logger = LoggerFactory.getLogger(MobileUIM.class);
	/**
	 * This is passed to endPageDefinition in init and returned as-is by getRegisteredItems.
	 */
	private UimRegister register = new UimRegister();
	

	public MobileUIM() throws UiModuleException
	{
		super();
	}

	/**
	 * Provide a list of the component items registered in this UIM.
	 */
	public UimRegister getRegisteredItems()
	{
		return register;
	}
	
	public boolean init(UimHelper uh) throws DinaaException, ServletException, IOException
	{
		
        // The start, append and end calls go in this order, and the definition holds only an empty
        // pageDefinition element.
        startPageDefinition();

      	appendPageDefinition("<pageDefinition>");
        appendPageDefinition("</pageDefinition>");

        endPageDefinition(uh, register);
        
        return true;
	}

	public UimResult firstTimeHandler(UimHelper uh) throws ServletException, IOException, DinaaException
	{
		return RoutingUIM.gotoNavpoint(uh, WbdCache.getProperty("navTestsPage"));
	}
	
	@Override
	public UimResult handler(UimHelper uh, int sectionNo, boolean loadingFromSession) throws ServletException, IOException, DinaaException
	{
		// The section number and session flag are ignored, so this routes exactly as
		// firstTimeHandler does.
		return RoutingUIM.gotoNavpoint(uh, WbdCache.getProperty("navTestsPage"));
	}
}
