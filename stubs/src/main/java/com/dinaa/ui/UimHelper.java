package com.dinaa.ui;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XDataException;

/**
 * Stand-in for the outside framework's per-request context of a UIM. Built by UiModule for each
 * request, always as exactly this class (WbdWidgetController.op() matches op_ methods on
 * UimHelper.class), so it is not to be subclassed.
 */
public class UimHelper extends UimData {
	/** The folder of the pages (JSPs) that forwardToPage(name) goes to: name.jsp inside it. */
	public static final String VIEWS_FOLDER = "/WEB-INF/views/";

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final XData input;

	/**
	 * @param input the UIM's input document (&lt;in&gt;...&lt;/in&gt;)
	 */
	public UimHelper(HttpServletRequest request, HttpServletResponse response, XData input) {
		this.request = request;
		this.response = response;
		this.input = input;
	}

	@Override
	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * @return the request parameter, or null if it is absent
	 */
	public String getRequestValue(String name) {
		return request.getParameter(name);
	}

	/**
	 * The text the selector gives in the input document.
	 *
	 * @throws UiModuleException when it is missing or blank
	 */
	public String getMandatoryInput(String selector) throws UiModuleException {
		String value;
		try {
			value = input == null ? "" : input.getText(selector);
		} catch (XDataException e) {
			throw new UiModuleException("Cannot read the input " + selector + ": " + e.getMessage());
		}
		if (value.trim().equals("")) {
			throw new UiModuleException("Missing mandatory input " + selector);
		}
		return value;
	}

	/**
	 * @return scheme://host[:port], without the context path
	 */
	public String serverUrl() {
		String scheme = request.getScheme();
		int port = request.getServerPort();
		boolean defaultPort = (scheme.equals("http") && port == 80) || (scheme.equals("https") && port == 443);
		return scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port);
	}

	/**
	 * Go to the page of that name (WEB-INF/views/page.jsp).
	 */
	public UimResult forwardToPage(String page) throws DinaaException, ServletException, IOException {
		return new UimResult(VIEWS_FOLDER + page + ".jsp");
	}

	/**
	 * Forward, inside the web app, to a context-relative URL.
	 */
	public UimResult forward_internal(String url) throws DinaaException, ServletException, IOException {
		return new UimResult(url);
	}

	/**
	 * Write the text as the whole response body now.
	 *
	 * @return null: the response is written
	 */
	public UimResult reply(String text) throws IOException {
		if (response.getContentType() == null) {
			response.setContentType("text/html; charset=UTF-8");
		}
		response.getWriter().write(text);
		return null;
	}
}
