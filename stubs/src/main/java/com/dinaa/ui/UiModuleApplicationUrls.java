package com.dinaa.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the outside framework's application URL settings handed to UI modules.
 */
public interface UiModuleApplicationUrls {

	/**
	 * @return the URL of the login page
	 */
	String getLoginUrl(HttpServletRequest req, HttpServletResponse res);
}
