package norbelio.misc;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

import com.dinaa.ui.UimData;

/**
 * Stand-in for the outside framework's JSP-side UimData, the variable "jh" of generated pages:
 * JspHelper jh = new JspHelper(request, out);
 */
public class JspHelper extends UimData {
	private final HttpServletRequest request;
	private final Writer out;

	/**
	 * @param request the page's request
	 * @param out the page's output (the JSP "out")
	 */
	public JspHelper(HttpServletRequest request, Writer out) {
		this.request = request;
		this.out = out;
	}

	@Override
	public HttpServletRequest getRequest() {
		return request;
	}

	public Writer getOut() {
		return out;
	}
}
