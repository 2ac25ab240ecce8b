package norbelio.basic;

/*
 * Stand-in for the platform's sign-in service, which is not rebuilt here: a user name is
 * taken as it is (no password), the credentials get the roles named in the servlet's
 * init-params, and the LoginRedirectorPlugin named there decides where the user goes.
 */

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dinaa.data.XData;
import com.dinaa.xpc.XpcSecurity;
import com.dinaa.xpc.XpcSecurityException;

/**
 * Sign-in page. Parameters: user (the user name) and optionally menuOption ("menu" to start
 * at the menu). Init-params: roles (comma separated role codes), redirector (the
 * LoginRedirectorPlugin class) and redirectorConfig (its XML configuration).
 */
public class LoginServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	/** The session attribute holding the user's startup options, read by the redirector. */
	public static final String STARTUP_OPTIONS = "PHINZA_STARTUP_OPTIONS";

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		String user = req.getParameter("user");
		if (user == null || user.trim().equals("")) {
			res.setContentType("text/html; charset=UTF-8");
			res.getWriter().write("<html><body><form method=\"post\">User <input name=\"user\"/>"
					+ " <input type=\"submit\" value=\"Sign in\"/></form></body></html>");
			return;
		}

		// The credentials of the session
		List<String> roles = new ArrayList<String>();
		String roleList = getInitParameter("roles");
		for (String role : (roleList == null ? "" : roleList).split(",")) {
			if (!role.trim().equals("")) {
				roles.add(role.trim());
			}
		}
		XpcSecurity sec = new XpcSecurity(user.trim(), roles);
		// A sign-in starts a new session: nothing of an earlier user stays
		if (req.getSession(false) != null) {
			req.getSession(false).invalidate();
		}
		sec.storeInSession(req.getSession());

		String menuOption = req.getParameter("menuOption");
		if (menuOption != null) {
			req.getSession().setAttribute(STARTUP_OPTIONS,
					new XData("<startupOptions><menuOption>" + XData.xmlFmt(menuOption) + "</menuOption></startupOptions>"));
		}

		// Let the redirector take the user on
		String redirector = getInitParameter("redirector");
		if (redirector != null) {
			String config = getInitParameter("redirectorConfig");
			try {
				LoginRedirectorPlugin plugin = (LoginRedirectorPlugin) Class.forName(redirector.trim()).getDeclaredConstructor().newInstance();
				if (plugin.redirectIfRequired(req, res, this, new XData(config == null ? "<config/>" : config), sec, req.getRequestURI())) {
					return;
				}
			} catch (XpcSecurityException e) {
				throw new ServletException(e);
			} catch (ReflectiveOperationException e) {
				throw new ServletException("Cannot create login redirector " + redirector, e);
			}
		}
		res.setContentType("text/html; charset=UTF-8");
		res.getWriter().write("<html><body>Signed in as " + XData.htmlString(sec.getUserName()) + "</body></html>");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doGet(req, res);
	}
}
