/*
 * Fetches a widget version list from a controller over HTTP and returns the XML body, or an error
 * element instead. runMethod reads the controller host from WbdCache and builds the URL from the
 * status and projects input elements. It then runs one GET with timeouts and retries, and releases
 * the connection whatever the outcome.
 */
package norbelio.wbd;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class GetWidgetVersionsFromControllerXpc implements XpcMethod
{
	static Logger logger = LoggerFactory.getLogger(GetWidgetVersionsFromControllerXpc.class);

	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException
	{
		XData input = new XData(elem);
		
		// Find the controller URL
		String controllerUrl = WbdCache.getProperty("controllerUrl");
		// A null or empty host stops the call with an exception before any request is made.
		if (controllerUrl == null || controllerUrl.equals("")) {
			throw new WbdException("controllerUrl is not defined in wbd.conf");
		}
		
		String status = input.getText("//status");
		if (status.equals("")) {
			status = "all";
		}
		// The path carries the status, "all" by default. A non-empty projects value is appended as a further
		// segment, e.g. ".../widgetVersionList/all/myproj/".
		String url = "http://" + controllerUrl + "/ttsvr/controller/widgetVersionList/" + status + "/";
		
		String projects = input.getText("//projects");
		if (!projects.equals("")) {
			url += projects +"/";
		}
		
		logger.debug("url=" + url);

		String result = null;
		GetMethod method = new GetMethod(url);
		try
		{
            HttpClientParams params = new HttpClientParams();
            // Both the connection-manager wait and the socket read timeout are 30000 ms, which is
            // 30 seconds.
            params.setConnectionManagerTimeout(30000);
            params.setSoTimeout(30000);
            HttpClient client = new HttpClient(params);
			// Retries the request up to three times, and does not retry a request that was already
			// sent.
			method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(3, false));
			int statusCode = client.executeMethod(method);
			if (statusCode == HttpStatus.SC_OK)
			{
				result = method.getResponseBodyAsString();
				// The response body is passed to XData unchanged.
				return new XData(result);
			}

			// A non-200 status is returned as data rather than thrown, e.g. a 404 gives
			// "<error>Return status=404 (Not Found)</error>".
			StringBuffer buf = new StringBuffer();
			buf.append("<error>");
			buf.append("Return status=" + statusCode + " (" + HttpStatus.getStatusText(statusCode) +")");
			buf.append("</error>");
			return new XData(buf.toString());
		}
		catch (IOException e)
		{
			// An I/O failure still left after the retries is likewise returned as an error
			// element, not thrown.
			StringBuffer buf = new StringBuffer();
			buf.append("<error>");
			buf.append(e.toString());
			buf.append("</error>");
			return new XData(buf.toString());
		} catch (Throwable e) {
			throw e;
		} finally {
			// Runs on every path, including the early returns, so each request gives its
			// connection back.
			method.releaseConnection();
		}
	}
}
