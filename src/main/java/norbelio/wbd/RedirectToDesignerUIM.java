package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.ui.UiModule;
import com.dinaa.ui.UiModuleApplicationUrls;
import com.dinaa.xpc.XpcSecurity;
import com.dinaa.xpc.XpcSecurityException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import norbelio.basic.LoginRedirectorPlugin;
import norbelio.basic.LoginServlet;
import norbelio.basic.MenuModule;
import norbelio.misc.TtConfig;

/**
 * Login redirector that takes users straight to the WBD Designer after
 * they log in, or to the menu if their startup option asks for it.
 */
public class RedirectToDesignerUIM
    implements LoginRedirectorPlugin
{

    /* (non-Javadoc)
	 * @see norbelio.basic.LoginRedirectorPlugin#redirectIfRequired(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, norbelio.basic.LoginServlet, com.dinaa.data.XData, com.dinaa.xpc.XpcSecurity, java.lang.String)
	 */
	public boolean redirectIfRequired(HttpServletRequest req, HttpServletResponse res, LoginServlet loginServlet,
            XData config, XpcSecurity sec, String loginUrl)
        throws XpcSecurityException
    {
		try {
			// READ THE USERS STARTUP OPTION.
			XData startupOptionsXml = (XData)req.getSession().getAttribute("PHINZA_STARTUP_OPTIONS");
			if (startupOptionsXml != null) {
				
				// If the user chose the menu, send them there.
				try {
					// Any exception while reading the option or entering the menu is swallowed.
					// The user then falls through to the designer.
					String menuOption = startupOptionsXml.getText("menuOption");
					// Only an exact "menu" value selects the menu. The session attribute is
					// removed first, so the choice is used for this redirect only.
					if (menuOption.equals("menu")) {
						req.getSession().removeAttribute("PHINZA_STARTUP_OPTIONS");
						UiModule module = new MenuModule();
						UiModuleApplicationUrls applicationUrls = new TtConfig();
						module.enterModule(loginServlet, req, res, "test", new XData("<in/>"),
								applicationUrls.getLoginUrl(req, res));
						return true;
					}
				} catch (Exception e) {
					
				}
			}
			

			// We will go straight to the designer as the first page.
			UiModule module = new DesignerUIM(); 
			UiModuleApplicationUrls applicationUrls = new TtConfig();
			module.enterModule(loginServlet, req, res, "test", new XData("<in/>"),
					applicationUrls.getLoginUrl(req, res));
			// Every path returns true or throws, so every login is redirected.
			return true;
			
		} catch (DinaaException e) {
			// Only the exception's text is carried into the XpcSecurityException.
			throw new XpcSecurityException("Could not redirect to DesignerUIM: " + e.toString());
		} catch (ServletException e) {
			throw new XpcSecurityException("Could not redirect to DesignerUIM: " + e.toString());
		} catch (IOException e) {
			throw new XpcSecurityException("Could not redirect to DesignerUIM: " + e.toString());
		}
    }
}
