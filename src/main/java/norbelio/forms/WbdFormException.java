/*
 * Form-package subtype of WbdException, built from a message or by wrapping another exception.
 */
package norbelio.forms;

import norbelio.wbd.WbdException;

public class WbdFormException extends WbdException
{

	private static final long serialVersionUID = 4232253360526090788L;

	public WbdFormException(String msg) {
		super(msg);
	}

	public WbdFormException(Exception e) {
		super(e);
	}
}
