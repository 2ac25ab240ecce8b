package com.dinaa.ui;

/**
 * Stand-in for the outside framework's UIM handler result: the path, inside the web app, that the
 * request is forwarded to once the handler returns. A null result means the response is written.
 */
public class UimResult {
	private final String forwardPath;

	UimResult(String forwardPath) {
		this.forwardPath = forwardPath;
	}

	/**
	 * @return the context-relative path the request is forwarded to
	 */
	public String getForwardPath() {
		return forwardPath;
	}
}
