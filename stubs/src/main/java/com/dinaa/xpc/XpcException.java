package com.dinaa.xpc;

import com.dinaa.DinaaException;

/**
 * Stand-in for the outside framework's XPC exception: an XPC that cannot be found or fails.
 */
public class XpcException extends DinaaException {

	private static final long serialVersionUID = 1L;

	public XpcException(String message) {
		super(message);
	}
}
