package norbelio.misc;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dinaa.DinaaException;
import com.dinaa.ui.UiModule;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

/**
 * Stand-in for the outside framework's plain servlet-style UIM: appServletCode runs for every request.
 */
public abstract class ServletUiModule extends UiModule {
	private static final long serialVersionUID = 1L;

	public ServletUiModule() throws UiModuleException {
	}

	/**
	 * Handle a request.
	 *
	 * @return where to forward to, or null when the response is written
	 */
	public abstract UimResult appServletCode(HttpServletRequest req, HttpServletResponse res, UimHelper uh)
			throws ServletException, IOException, DinaaException;

	@Override
	protected UimResult runModule(UimHelper uh) throws ServletException, IOException, DinaaException {
		return appServletCode(uh.getRequest(), uh.getResponse(), uh);
	}
}
