/*
 * Fetches the project list from the controller host named by the controllerUrl setting over HTTP
 * and returns the response body parsed as XData. A missing or empty setting throws a WbdException.
 * A non-200 status or an I/O failure does not throw; it comes back as an <error> document for the
 * caller to inspect.
 */
package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * <h1>Purpose</h1>
 * An XPC method to get a list of projects from the controller
 */
public class GetProjectsFromControllerXpc implements XpcMethod {
    static Logger logger = LoggerFactory.getLogger(GetProjectsFromControllerXpc.class);

	@Override
	public XData runMethod(XpcSecurity credentials,Element elem) throws DinaaException {

		// /xpc/input
		XData input = new XData(elem);
		
		/*
		 * Get the controller URL
		 */
		String controllerUrl = WbdCache.getProperty("controllerUrl");
		if (controllerUrl == null || controllerUrl.equals("")) {
			throw new WbdException("controllerUrl is not defined in wbd.conf");
		}


		String url = "http://"+controllerUrl+"/ttsvr/controller/projects";
		logger.debug("url="+url);
		String result = null;


		HttpClientParams params;
		HttpClient client;
		HttpMethod charGet = null;
		try {
			params = new HttpClientParams();
			// Both limits are in milliseconds: up to 30 seconds to obtain a connection from the
			// manager and 30 seconds of socket inactivity while reading.
			params.setConnectionManagerTimeout(30000);
			params.setSoTimeout(30000);

			client = new HttpClient(params);
			charGet = new GetMethod(url);
			// Retries up to 3 times on recoverable I/O errors; false means a request that was
			// already fully sent is not retried.
			charGet.getParams().setParameter(    
				HttpMethodParams.RETRY_HANDLER,    
			        new DefaultHttpMethodRetryHandler(3, false));
			int statusCode;
			statusCode = client.executeMethod(charGet);
			if (statusCode == HttpStatus.SC_OK) {
				result = charGet.getResponseBodyAsString();
			    // Only status 200 is parsed as XML; every other code, including other 2xx codes,
			    // falls through to the error document below.
			    return new XData(result);
			}
			StringBuffer buf = new StringBuffer();
            buf.append("<error>");
            // For example, a 404 response gives <error>Return status=404 (Not Found)</error>.
            buf.append("Return status="+statusCode+" ("+HttpStatus.getStatusText(statusCode)+")");
            buf.append("</error>");
			return new XData(buf.toString());
		} catch (IOException e) {
			StringBuffer buf = new StringBuffer();
			buf.append("<error>");
			buf.append(e.toString());
			buf.append("</error>");
			return new XData(buf.toString());
		} finally {
			// Runs on every exit path, including both early returns, so the connection is
			// released; the null check covers a failure before the GetMethod was created.
			if (charGet != null) {
				charGet.releaseConnection();
			}
		}
	}
}
