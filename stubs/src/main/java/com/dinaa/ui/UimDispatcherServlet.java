package com.dinaa.ui;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dinaa.xpc.Xpc;

/**
 * Stand-in for the outside framework's UIM dispatch, mapped at /servlet/* in web.xml:
 * /servlet/&lt;fully.qualified.UimClass&gt; runs that UiModule. One instance per class is created on its
 * first request and shared. Also points the XPC registry at this web app.
 */
public class UimDispatcherServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private final Map<String, UiModule> modules = new ConcurrentHashMap<String, UiModule>();

	@Override
	public void init() {
		Xpc.setServletContext(getServletContext());
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String className = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
		if (className.indexOf('/') >= 0) {
			className = className.substring(0, className.indexOf('/'));
		}
		UiModule module = module(className);
		if (module == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "No UI module " + className);
			return;
		}
		module.service(req, res);
	}

	/**
	 * The shared instance of the UIM class, or null if there is no such UIM class.
	 */
	private synchronized UiModule module(String className) throws ServletException {
		UiModule module = modules.get(className);
		if (module == null) {
			Class<?> c;
			try {
				c = Class.forName(className, false, getClass().getClassLoader());
			} catch (ClassNotFoundException e) {
				return null;
			}
			if (!UiModule.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers())) {
				return null;
			}
			try {
				module = (UiModule) c.getDeclaredConstructor().newInstance();
			} catch (InvocationTargetException e) {
				throw new ServletException("Cannot create UI module " + className, e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new ServletException("Cannot create UI module " + className, e);
			}
			module.init(getServletConfig());
			modules.put(className, module);
		}
		return module;
	}

	@Override
	public void destroy() {
		for (UiModule module : modules.values()) {
			module.destroy();
		}
	}
}
