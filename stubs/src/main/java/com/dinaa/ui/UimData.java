package com.dinaa.ui;

import javax.servlet.http.HttpServletRequest;

import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcSecurity;

/**
 * Stand-in for the outside framework's "UI data": what a UIM handler (UimHelper) or a generated JSP
 * (JspHelper) offers widgets: the session's credentials, XPC calls and session-scoped page variables.
 */
public abstract class UimData {

	/**
	 * @return the request being handled
	 */
	public abstract HttpServletRequest getRequest();

	/**
	 * @return the credentials of the request's session
	 */
	public XpcSecurity getCredentials() {
		return XpcSecurity.forSession(getRequest().getSession());
	}

	/**
	 * @return a new XPC call with these credentials
	 */
	public Xpc getXpc() {
		return new Xpc(getCredentials());
	}

	/**
	 * A page variable of the session, or null if it is not set.
	 */
	public Object getValue(String name) {
		return getRequest().getSession().getAttribute(name);
	}

	/**
	 * Set a page variable of the session; the pages the UIM forwards to see it too.
	 */
	public void setValue(String name, Object value) {
		getRequest().getSession().setAttribute(name, value);
	}
}
