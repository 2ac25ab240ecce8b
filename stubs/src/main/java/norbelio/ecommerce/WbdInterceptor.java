package norbelio.ecommerce;

/*
 * Stand-in for the platform's e-commerce module: the base of the interceptors that
 * RoutingUIM runs before it displays a navpoint (registered in home/conf/routing.xml).
 */

import java.io.IOException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.norbelio.xdata.XD;
import com.norbelio.xdata.XDException;
import com.norbelio.xdata.XSelector;

import norbelio.wbd.WbdException;

/**
 * An interceptor is called before a navpoint is displayed, and may handle the request itself.
 */
public abstract class WbdInterceptor
{
	/**
	 * The requests this interceptor is called for: a regular expression matched against the
	 * host name followed by the path the browser asked for within the web app (before any
	 * forward), e.g. "shop.example.com/n/home". Null means every request.
	 */
	private Pattern requestPattern;

	/**
	 * Read this interceptor's own definition: its optional &lt;requestPattern&gt;.
	 */
	public void init(XD definition) throws WbdException
	{
		try {
			for (XSelector def : definition.foreach("/*")) {
				String pattern = def.getString("./requestPattern").trim();
				requestPattern = pattern.equals("") ? null : Pattern.compile(pattern);
			}
		} catch (XDException | PatternSyntaxException e) {
			throw new WbdException(e);
		}
	}

	/**
	 * Whether the request is one this interceptor is called for.
	 */
	boolean appliesTo(HttpServletRequest request)
	{
		if (requestPattern == null) {
			return true;
		}
		String uri = (String) request.getAttribute(RequestDispatcher.FORWARD_REQUEST_URI);
		String contextPath = (String) request.getAttribute(RequestDispatcher.FORWARD_CONTEXT_PATH);
		if (uri == null) {
			uri = request.getRequestURI();
			contextPath = request.getContextPath();
		}
		String path = uri.substring(contextPath.length());
		return requestPattern.matcher(request.getServerName() + path).matches();
	}

	/**
	 * Called before the navpoint is displayed.
	 *
	 * @return true when the interceptor has handled the response completely, false to let
	 * the navpoint be displayed as normal
	 */
	public abstract boolean intercept(UimHelper uh, String navpointId) throws UiModuleException, ServletException, IOException;
}
