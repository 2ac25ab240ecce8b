package norbelio.misc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dinaa.ui.UiModuleApplicationUrls;

/**
 * Stand-in for the outside framework's application settings of this server (/ttsvr).
 */
public class TtConfig implements UiModuleApplicationUrls {
	/** Where the login servlet (norbelio.basic.LoginServlet) is mapped in web.xml. */
	public static final String LOGIN_PATH = "/login";

	public TtConfig() {
	}

	@Override
	public String getLoginUrl(HttpServletRequest req, HttpServletResponse res) {
		return req.getContextPath() + LOGIN_PATH;
	}
}
