package norbelio.misc;

import java.util.Date;

/**
 * Stand-in for the outside framework's date helpers.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * @return the current date and time
	 */
	public static Date today() {
		return new Date();
	}
}
