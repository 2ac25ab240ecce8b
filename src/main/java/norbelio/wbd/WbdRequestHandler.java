package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.ui.UimHelper;

import java.io.IOException;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract superclass for handlers used by the WBD UIM.
 */
public abstract class WbdRequestHandler
{
	/*
	 * General purpose logger
	 */
	protected static Logger logger = LoggerFactory.getLogger(WbdRequestHandler.class);

	
	/**
	 * The primary function required to be implemented by a handler.
	 * 
	 * @param uh	Details of the current request.
	 * @param name		The query string parameter name that determined this handler was called.
	 * @param value		The value of the query string parameter.
	 * @return			True if the handler successfully processed the 
	 * 					request, false otherwise.
	 */
	public abstract boolean handler(UimHelper uh,
			String name, String value)
	throws DinaaException, ServletException, IOException;
	
	/**
	 * Log an error, and return false for the caller to return.
	 * @param msg
	 * @return
	 */
	protected boolean error(String msg)
	{
		// Uses the concrete subclass name, so the log shows which handler failed. Returns false so
		// a handler can write "return error(...)".
		logger.error(this.getClass().getName() + ": " + msg);
		return false;
	}
}
