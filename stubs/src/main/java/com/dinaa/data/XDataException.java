package com.dinaa.data;

import com.dinaa.DinaaException;

/**
 * Stand-in for the outside framework's XML data exception: malformed XML or a bad selector.
 */
public class XDataException extends DinaaException {

	private static final long serialVersionUID = 1L;

	public XDataException(String message) {
		super(message);
	}

	public XDataException(Exception cause) {
		super(cause);
	}
}
