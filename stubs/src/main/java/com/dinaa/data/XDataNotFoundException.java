package com.dinaa.data;

/**
 * Stand-in for the outside framework's "selected node was not found" exception. The stand-in XData
 * never throws it (getText gives "" for a missing node); callers only catch or declare it.
 */
public class XDataNotFoundException extends XDataException {

	private static final long serialVersionUID = 1L;

	public XDataNotFoundException(String message) {
		super(message);
	}
}
