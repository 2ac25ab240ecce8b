package norbelio.basic;

/*
 * Stand-in for the platform's sign-in module: the user's main menu, entered after a sign-in
 * when the user's startup option is "menu". It shows the page WEB-INF/views/menu.jsp.
 */

import java.io.IOException;

import javax.servlet.ServletException;

import com.dinaa.DinaaException;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

import norbelio.misc.AjaxUIM;
import norbelio.misc.UimRegister;

/**
 * The main menu of a signed-in user.
 */
public class MenuModule extends AjaxUIM
{
	private static final long serialVersionUID = 1L;

	public MenuModule() throws UiModuleException
	{
	}

	public UimRegister getRegisteredItems()
	{
		return null;
	}

	public boolean init(UimHelper uh) throws DinaaException, ServletException, IOException
	{
		startPageDefinition();
		appendPageDefinition("<pageDefinition>");
		appendPageDefinition("</pageDefinition>");
		endPageDefinition(uh, getRegisteredItems());
		return true;
	}

	public UimResult firstTimeHandler(UimHelper uh) throws ServletException, IOException, DinaaException
	{
		return forwardToPage(uh, "menu");
	}

	public UimResult handler(UimHelper uh, int sectionNo, boolean loadingInitialData) throws ServletException, IOException, DinaaException
	{
		return forwardToPage(uh, "menu");
	}
}
