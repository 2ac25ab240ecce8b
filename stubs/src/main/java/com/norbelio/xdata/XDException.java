package com.norbelio.xdata;

/*
 * Stand-in: a small replacement for the iterator-style XML reader of the platform,
 * written for the multi-tenant interceptors and the navpoint routing of this server.
 */

/**
 * The XML could not be read, or a selector could not be evaluated.
 */
public class XDException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XDException(String message)
	{
		super(message);
	}

	public XDException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
