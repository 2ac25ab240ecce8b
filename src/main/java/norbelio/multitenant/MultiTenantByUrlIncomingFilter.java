package norbelio.multitenant;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This filter is invoked when multi-tenanting is being used, and the site
 * is selected by part of the URL, as specified by the 'pattern' init-param.
 */
public class MultiTenantByUrlIncomingFilter implements Filter {
	static Logger logger = LoggerFactory.getLogger(MultiTenantByUrlIncomingFilter.class);

	/**
	 * Requests which we can identify as being for a particular site, have
	 * the following value added to the request, so that downstream
	 * interceptors can look it up.
	 */
	public static final String SELECTOR_VALUE_VARIABLENAME = "MultiTenantByUrl_Value";
	
	/**
	 * Requests which we can identify as being for a particular site, have
	 * the following value added to the request, so that downstream
	 * interceptors can look it up.
	 */
	public static final String REPLACED_URL_VARIABLENAME = "MultiTenantByUrl_ReplacedUrl";

	/**
	 * The pattern of the <site> selector in the URL. This is the first part of the
	 * 'pattern' parameter from web.xml before the {{SELECTOR}}
	 */
	private String beforeSelector = null;
	
	/**
	 * The pattern of the <site> selector in the URL. This is the last part of the
	 * 'pattern' parameter from web.xml after the {{SELECTOR}}
	 */
	private String afterSelector;
	
	/**
	 * When we replace the pattern in the URL, we replace it with the
	 * following. This defaults to "/ttsvr/" so that the standard
	 * url-pattern can then pick up the actual server servlet.
	 */
	private String replaceWith;
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
		
		/*
		 * Get the selector from the web.xml definition.
		 */
		String pattern = config.getInitParameter("pattern");
		if (pattern == null) {
			logger.error("Filter requires init-param 'pattern' in web.xml");
		} else {
			int pos = pattern.indexOf("{{SELECTOR}}");
			if (pos < 0) {
				logger.error("Filter requires init-param 'pattern' in web.xml containing [before]{{SELECTOR}}[after]");
			} else {
				this.beforeSelector = pattern.substring(0, pos);
				this.afterSelector = pattern.substring(pos+("{{SELECTOR}}").length());
			}

			/*
			 * Get the replace parameter (from web.xml), which specifies
			 * what to replace the URL with once we know the selector.
			 */
			replaceWith = config.getInitParameter("replaceWith");
			if (replaceWith == null) {
				replaceWith = "/ttsvr/";
			}
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse response, FilterChain chain)
	throws IOException, ServletException {
	    HttpServletRequest request = (HttpServletRequest) req;
	    String requestURI = request.getRequestURI();
		if (beforeSelector == null || !requestURI.startsWith(beforeSelector)) {
			chain.doFilter(req,response);
			return;
		}
		int start = beforeSelector.length();
		int end = requestURI.indexOf(afterSelector, start);
		if (end < start) {
			chain.doFilter(req,response);
			return;
		}
		
		// Get the selector (key from the pattern)
		String selector = requestURI.substring(start, end);
		String remainder = requestURI.substring(end + afterSelector.length());
		
		// Forward to the default URL pattern after adding some attributes
		// to the request, so we know we have to do the lookup.
	    String replaced = beforeSelector + selector + afterSelector;
	    String newURI = replaceWith + remainder;
	    req.setAttribute(SELECTOR_VALUE_VARIABLENAME, selector);   
	    req.setAttribute(REPLACED_URL_VARIABLENAME, replaced);   
		req.getRequestDispatcher(newURI).forward(req, response);
	}
}
