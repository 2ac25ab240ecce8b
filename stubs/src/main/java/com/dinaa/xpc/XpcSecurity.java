package com.dinaa.xpc;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import com.dinaa.data.XData;

/**
 * Stand-in for the outside framework's credentials: the user name and roles of one HTTP session, and
 * the session's XML variables. There is one object per session (UimData.getCredentials() always gives
 * the same one), so it can key per-session state. A session holds an anonymous one, without roles,
 * until a sign-in stores another with {@link #storeInSession(HttpSession)}.
 */
public class XpcSecurity {
	public static final String ANONYMOUS = "anonymous";
	private static final String SESSION_ATTRIBUTE = XpcSecurity.class.getName();

	private final String userName;
	private final Set<String> roles;
	private final Map<String, XData> xmlVariables = new ConcurrentHashMap<String, XData>();

	/**
	 * @param userName the login user code
	 * @param roles the role codes the user holds
	 */
	public XpcSecurity(String userName, Collection<String> roles) {
		this.userName = userName;
		this.roles = new TreeSet<String>(roles);
	}

	/**
	 * The credentials of a session; an anonymous one is stored in it first if it has none.
	 */
	public static XpcSecurity forSession(HttpSession session) {
		synchronized (session) {
			XpcSecurity credentials = (XpcSecurity) session.getAttribute(SESSION_ATTRIBUTE);
			if (credentials == null) {
				credentials = new XpcSecurity(ANONYMOUS, new TreeSet<String>());
				credentials.storeInSession(session);
			}
			return credentials;
		}
	}

	/**
	 * Make these the credentials of the session (sign-in).
	 */
	public void storeInSession(HttpSession session) {
		session.setAttribute(SESSION_ATTRIBUTE, this);
	}

	public String getUserName() {
		return userName;
	}

	public boolean hasRole(String roleCode) {
		return roles.contains(roleCode);
	}

	/**
	 * Store an XML variable, or remove it when data is null.
	 */
	public void setXml(String variableName, XData data) {
		if (data == null) {
			xmlVariables.remove(variableName);
		} else {
			xmlVariables.put(variableName, data);
		}
	}

	/**
	 * @return the XML variable, or null if it is not set
	 */
	public XData getXml(String variableName) {
		return xmlVariables.get(variableName);
	}
}
