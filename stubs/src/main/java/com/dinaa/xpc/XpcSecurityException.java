package com.dinaa.xpc;

/**
 * Stand-in for the outside framework's security exception, thrown by login redirector plugins.
 */
public class XpcSecurityException extends XpcException {

	private static final long serialVersionUID = 1L;

	public XpcSecurityException(String message) {
		super(message);
	}
}
