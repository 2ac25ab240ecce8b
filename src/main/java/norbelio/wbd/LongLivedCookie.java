/*
 * Subclasses the servlet Cookie so that cookies expire after a year, or after a caller-given
 * number of seconds.
 */
package norbelio.wbd;

import javax.servlet.http.Cookie;

public class LongLivedCookie extends Cookie
{
	/**
	 * 365 days with no leap day, which gives 31536000 seconds.
	 */
	public static final int SECONDS_PER_YEAR = 60*60*24*365;
	
	public LongLivedCookie(String name, String value)
	{
		super(name, value);
		this.setMaxAge(SECONDS_PER_YEAR);
	}
	
	public LongLivedCookie(String name, String value, int maxSeconds)
	{
		super(name, value);
		this.setMaxAge(maxSeconds);
	}
}
