/*
 * Checked exception for the wbd code, built either from a message or by wrapping another
 * exception.
 */
package norbelio.wbd;

import com.dinaa.DinaaException;

public class WbdException extends DinaaException {

	private static final long serialVersionUID = -6975363113344253042L;

	public WbdException(String message) {
		super(message);
	}

	public WbdException(Exception ex) {
		super(ex);
	}
}
