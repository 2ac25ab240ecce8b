package norbelio.basic;

/*
 * Stand-in for the platform's sign-in module: the plug-in LoginServlet calls after a sign-in.
 */

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dinaa.data.XData;
import com.dinaa.xpc.XpcSecurity;
import com.dinaa.xpc.XpcSecurityException;

/**
 * Decides where a user goes after signing in.
 */
public interface LoginRedirectorPlugin
{
	/**
	 * @param config	the plug-in's configuration
	 * @param sec		the credentials of the user who has just signed in
	 * @param loginUrl	the URL of the sign-in page
	 * @return true when the plug-in has taken over the response
	 */
	boolean redirectIfRequired(HttpServletRequest req, HttpServletResponse res, LoginServlet loginServlet,
			XData config, XpcSecurity sec, String loginUrl) throws XpcSecurityException;
}
