package com.dinaa.xpc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.ui.UimData;

/**
 * Stand-in for the outside framework's XPC client. A call is built as the request document
 * &lt;xpc entity="name" method="select"&gt;&lt;input&gt;&lt;attrib&gt;value&lt;/attrib&gt;...&lt;/input&gt;&lt;/xpc&gt;
 * and run by the XpcMethod class registered for the entity in WEB-INF/xpc.properties (entity=class),
 * in this process. The registry is read from the servlet context, or, with no web app (unit tests),
 * from src/main/webapp/WEB-INF/xpc.properties under the working directory.
 */
public class Xpc {
	public static final String REGISTRY = "/WEB-INF/xpc.properties";

	private static ServletContext servletContext;
	private static Properties registry;
	private static final Map<String, XpcMethod> methods = new ConcurrentHashMap<String, XpcMethod>();

	private final XpcSecurity credentials;
	private Element request;

	public Xpc(XpcSecurity credentials) {
		this.credentials = credentials;
	}

	/**
	 * Read the registry from this web app from now on.
	 */
	public static synchronized void setServletContext(ServletContext context) {
		servletContext = context;
		registry = null;
	}

	private static synchronized Properties registry() throws XpcException {
		if (registry == null) {
			try {
				InputStream in = servletContext == null ? null : servletContext.getResourceAsStream(REGISTRY);
				File file = new File("src/main/webapp" + REGISTRY);
				if (in == null && file.isFile()) {
					in = new FileInputStream(file);
				}
				if (in == null) {
					throw new XpcException("The XPC registry " + REGISTRY + " was not found");
				}
				Properties p = new Properties();
				try {
					p.load(in);
				} finally {
					in.close();
				}
				registry = p;
			} catch (IOException e) {
				throw new XpcException("Cannot read the XPC registry " + REGISTRY + ": " + e);
			}
		}
		return registry;
	}

	/**
	 * Start a new request.
	 *
	 * @param xpcName the entity name, as registered
	 * @param method the operation, e.g. "select"
	 */
	public void start(String xpcName, String method) throws XpcException {
		try {
			Document doc = new XData("<xpc><input/></xpc>").getDocument();
			request = doc.getDocumentElement();
			request.setAttribute("entity", xpcName);
			request.setAttribute("method", method);
		} catch (XDataException e) {
			throw new XpcException(e.getMessage());
		}
	}

	/**
	 * Add the input parameter &lt;name&gt;value&lt;/name&gt;.
	 */
	public void attrib(String name, String value) throws XpcException {
		if (request == null) {
			throw new XpcException("attrib(" + name + ") before start()");
		}
		try {
			Element input = (Element) request.getElementsByTagName("input").item(0);
			Element e = request.getOwnerDocument().createElement(name);
			e.setTextContent(value);
			input.appendChild(e);
		} catch (DOMException e) {
			throw new XpcException("Invalid XPC attribute name '" + name + "'");
		}
	}

	/**
	 * Run the request started with start().
	 */
	public XData run() throws XpcException {
		if (request == null) {
			throw new XpcException("run() before start()");
		}
		return call(credentials, request, request.getAttribute("method"));
	}

	/**
	 * Run a request given as XML (&lt;xpc entity="name"&gt;&lt;input&gt;...&lt;/input&gt;&lt;/xpc&gt;) with the
	 * credentials of ud.
	 *
	 * @param method the operation
	 * @param xmlVariable if not null, the result is also stored as this XML variable of the credentials
	 */
	public XData run(UimData ud, XData request, String method, String xmlVariable) throws XpcException {
		XpcSecurity cred = ud.getCredentials();
		XData result;
		try {
			result = call(cred, request.getRootElement(), method);
		} catch (XDataException e) {
			throw new XpcException(e.getMessage());
		}
		if (xmlVariable != null) {
			cred.setXml(xmlVariable, result);
		}
		return result;
	}

	private static XData call(XpcSecurity cred, Element request, String method) throws XpcException {
		String entity = request.getAttribute("entity");
		XpcMethod xpcMethod = methods.get(entity);
		if (xpcMethod == null) {
			String className = registry().getProperty(entity);
			if (className == null) {
				throw new XpcException("Unknown XPC entity '" + entity + "'");
			}
			try {
				xpcMethod = (XpcMethod) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new XpcException("Cannot create XPC " + entity + " (" + className + "): " + e);
			}
			methods.put(entity, xpcMethod);
		}
		Element input = (Element) request.getElementsByTagName("input").item(0);
		if (input == null) {
			input = (Element) request.appendChild(request.getOwnerDocument().createElement("input"));
		}
		try {
			return xpcMethod.runMethod(cred, input);
		} catch (XpcException e) {
			throw e;
		} catch (DinaaException e) {
			XpcException x = new XpcException("XPC " + entity + "." + method + " failed: " + e.getMessage());
			x.initCause(e);
			throw x;
		}
	}
}
