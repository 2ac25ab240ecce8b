package com.dinaa;

/**
 * Stand-in for the outside framework's root application exception (the framework is not in the tree).
 * Checked; the XData, UIM, XPC and repository exceptions extend it.
 */
public class DinaaException extends Exception {

	private static final long serialVersionUID = 1L;

	public DinaaException(String message) {
		super(message);
	}

	public DinaaException(Exception cause) {
		super(cause);
	}
}
