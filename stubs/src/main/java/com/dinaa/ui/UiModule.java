package com.dinaa.ui;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XDataException;

/**
 * Stand-in for the outside framework's UI module (UIM) base: a servlet that, for each request, builds
 * a UimHelper with the request parameters as input document (&lt;in&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/in&gt;),
 * runs the module and performs the UimResult it returns (a forward; null: the response is written).
 * An exception from the module is answered with status 500 and its message.
 * UIMs are reached through UimDispatcherServlet at /servlet/&lt;class name&gt;.
 */
public abstract class UiModule extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(UiModule.class);

	public UiModule() throws UiModuleException {
	}

	/**
	 * Handle one request of this module (AjaxUIM and ServletUiModule say how).
	 *
	 * @return where to forward to, or null when the response is written
	 */
	protected abstract UimResult runModule(UimHelper uh) throws ServletException, IOException, DinaaException;

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// A module always runs in a session, where its credentials live, even one that writes its answer first
		req.getSession();
		try {
			perform(req, res, runModule(new UimHelper(req, res, requestInput(req))));
		} catch (DinaaException e) {
			logger.error("UIM " + getClass().getName() + " failed", e);
			if (!res.isCommitted()) {
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}
		}
	}

	/**
	 * Enter this module from another servlet (e.g. the login servlet), as if its URL was requested,
	 * with the given input document.
	 *
	 * @param name the entry name (not used by the stand-in)
	 * @param loginUrl the login page (not used by the stand-in)
	 */
	public void enterModule(HttpServlet callingServlet, HttpServletRequest req, HttpServletResponse res,
			String name, XData input, String loginUrl) throws DinaaException, ServletException, IOException {
		if (getServletConfig() == null) {
			init(callingServlet.getServletConfig());
		}
		perform(req, res, runModule(new UimHelper(req, res, input)));
	}

	private static void perform(HttpServletRequest req, HttpServletResponse res, UimResult result)
			throws ServletException, IOException {
		if (result != null) {
			RequestDispatcher dispatcher = req.getRequestDispatcher(result.getForwardPath());
			if (dispatcher == null) {
				throw new ServletException("Cannot forward to " + result.getForwardPath());
			}
			dispatcher.forward(req, res);
		}
	}

	/**
	 * The request parameters as the input document &lt;in&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/in&gt;, one element per
	 * value. Parameters whose names are not XML names are left out.
	 */
	static XData requestInput(HttpServletRequest req) {
		try {
			Document doc = new XData("<in/>").getDocument();
			Element in = doc.getDocumentElement();
			for (String name : Collections.list(req.getParameterNames())) {
				for (String value : req.getParameterValues(name)) {
					try {
						Element e = doc.createElement(name);
						e.setTextContent(value);
						in.appendChild(e);
					} catch (DOMException e) {
						break;
					}
				}
			}
			return new XData(in);
		} catch (XDataException e) {
			throw new IllegalStateException(e);
		}
	}
}
