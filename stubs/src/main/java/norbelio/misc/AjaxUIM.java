package norbelio.misc;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.ui.UiModule;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;

/**
 * Stand-in for the outside framework's "Ajax" UIM: init(uh) runs once per instance (it defines the
 * page definition), then firstTimeHandler(uh) on the first request of each session and
 * handler(uh, sectionNo, false) on later ones. sectionNo is the request parameter "section" (0 if absent).
 */
public abstract class AjaxUIM extends UiModule {
	private static final long serialVersionUID = 1L;

	private boolean initialised;
	private StringBuilder pageDefinitionText;
	private XData pageDefinition;
	private UimRegister register;

	public AjaxUIM() throws UiModuleException {
	}

	/**
	 * @return the component items registered in this UIM, or null
	 */
	public abstract UimRegister getRegisteredItems();

	/**
	 * Called on the first invocation of this module, for one-off tasks such as the page definition.
	 *
	 * @return true if initialisation was successful
	 */
	public abstract boolean init(UimHelper uh) throws DinaaException, ServletException, IOException;

	/**
	 * Handle the very first request of a session.
	 */
	public abstract UimResult firstTimeHandler(UimHelper uh) throws ServletException, IOException, DinaaException;

	/**
	 * Handle the later requests of a session.
	 *
	 * @param sectionNo the page-definition section (action number) the request targets
	 * @param loadingInitialData true for Ajax data-cache loads
	 */
	public abstract UimResult handler(UimHelper uh, int sectionNo, boolean loadingInitialData)
			throws ServletException, IOException, DinaaException;

	@Override
	protected UimResult runModule(UimHelper uh) throws ServletException, IOException, DinaaException {
		synchronized (this) {
			if (!initialised) {
				if (!init(uh)) {
					throw new UiModuleException("Initialisation of " + getClass().getName() + " failed");
				}
				initialised = true;
			}
		}
		HttpSession session = uh.getRequest().getSession();
		String startedKey = AjaxUIM.class.getName() + ".started." + getClass().getName();
		if (session.getAttribute(startedKey) == null) {
			session.setAttribute(startedKey, Boolean.TRUE);
			return firstTimeHandler(uh);
		}
		int sectionNo = 0;
		String section = uh.getRequestValue("section");
		if (section != null && section.matches("\\d{1,9}")) {
			sectionNo = Integer.parseInt(section);
		}
		return handler(uh, sectionNo, false);
	}

	/**
	 * Begin a new page definition.
	 */
	protected void startPageDefinition() {
		pageDefinitionText = new StringBuilder();
	}

	protected void appendPageDefinition(String xmlFragment) {
		pageDefinitionText.append(xmlFragment);
	}

	/**
	 * Parse the page definition and keep it with the register of items.
	 *
	 * @throws DinaaException when the page definition is not well-formed XML
	 */
	protected void endPageDefinition(UimHelper uh, UimRegister register) throws DinaaException {
		XData definition = new XData(pageDefinitionText.toString());
		definition.checkParsed();
		this.pageDefinition = definition;
		this.register = register;
	}

	/**
	 * Go to this UIM's page of that name (WEB-INF/views/page.jsp).
	 */
	public UimResult forwardToPage(UimHelper uh, String page) throws DinaaException, ServletException, IOException {
		return uh.forwardToPage(page);
	}

	/**
	 * Go to this UIM's page of that name (WEB-INF/views/page.jsp).
	 */
	public UimResult forwardToPage(HttpServletRequest req, HttpServletResponse res, String page)
			throws DinaaException, ServletException, IOException {
		return new UimHelper(req, res, null).forwardToPage(page);
	}
}
