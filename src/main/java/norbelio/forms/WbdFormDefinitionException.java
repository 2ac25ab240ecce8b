/*
 * Form-package subtype of WbdException, built from a message string only.
 */
package norbelio.forms;

import norbelio.wbd.WbdException;

public class WbdFormDefinitionException extends WbdException
{

	private static final long serialVersionUID = -2574209639378203641L;

	public WbdFormDefinitionException(String err) {
		super(err);
	}
}
