/*
 * Writes a decorated frame as a three-column HTML table, where each cell's class is classPrefix
 * followed by a position suffix such as NW, HM or SepE. Every piece comes in three forms: an
 * underscore method that appends to the given StringBuffer, or to a new one when passed null, and
 * two overloads that send that text to a WbdRenderHelper or to a JspHelper's writer. Callers must
 * write top first, then any mix of heading, line and separator rows, and bottom last, because
 * bottom closes the table. The split Left and Right methods let a caller write cell content
 * between them. The class prefix, fixed at construction, is the only state kept.
 */
package norbelio.wbd;

import java.io.IOException;

import norbelio.misc.JspHelper;

public class WbdFrame
{
	private String classPrefix;

	/**
	 * The prefix is joined directly to each suffix, so a prefix of "box" gives classes such as
	 * boxNW, boxHM and boxSepE.
	 */
	public WbdFrame(String classPrefix) {
		this.classPrefix = classPrefix;
	}
	
	public void top(WbdRenderHelper rh) {
		rh.append(_top(null));
	}


	public void top(JspHelper jh) throws IOException {
		jh.getOut().write(_top(null).toString());
	}


	/**
	 * Opens the table and writes the top border row. The table tag stays open until _bottom closes
	 * it.
	 */
	private StringBuffer _top(StringBuffer buf) {
		if (buf == null) {
			buf = new StringBuffer();
		}
		buf.append("<table class='"+classPrefix+"Table' cellpadding='0' cellspacing='0'>\n");
		buf.append("<tr>");
		buf.append("<td class='"+classPrefix+"NW'></td>");
		buf.append("<td class='"+classPrefix+"N'></td>");
		buf.append("<td class='"+classPrefix+"NE'></td>");
		buf.append("</tr>\n");
		return buf;
	}
	


	public void heading(WbdRenderHelper rh, String html) {
		rh.append(_heading(null, html));
	}

	public void heading(JspHelper jh, String html) throws IOException {
		jh.getOut().write(_heading(null, html).toString());
	}
	
	/**
	 * Appends html as given, with no escaping, between the same opening and closing cells that
	 * headingLeft and headingRight write.
	 */
	public StringBuffer _heading(StringBuffer buf, String html) {
		if (buf == null) {
			buf = new StringBuffer();
		}

		_headingLeft(buf);
		buf.append(html);
		_headingRight(buf);
		return buf;
	}
	

	public void headingLeft(WbdRenderHelper rh) {
		rh.append(_headingLeft(null));
	}

	public void headingLeft(JspHelper jh) throws IOException {
		jh.getOut().write(_headingLeft(null).toString());
	}
	
	/**
	 * Leaves the HM cell open. A matching _headingRight must follow once the heading content is
	 * written, or the row stays unterminated.
	 */
	public StringBuffer _headingLeft(StringBuffer buf) {
		if (buf == null) {
			buf = new StringBuffer();
		}
		buf.append("<tr>");
		buf.append("<td class='"+classPrefix+"HW'></td>");
		buf.append("<td class='"+classPrefix+"HM'>");
		return buf;
	}
	

	public void headingRight(WbdRenderHelper rh) {
		rh.append(_headingRight(null));
	}

	public void headingRight(JspHelper jh) throws IOException {
		jh.getOut().write(_headingRight(null).toString());
	}
	
	public StringBuffer _headingRight(StringBuffer buf) {
		if (buf == null) {
			buf = new StringBuffer();
		}
		buf.append("</td>");
		buf.append("<td class='"+classPrefix+"HE'></td>");
		buf.append("</tr>\n");
		return buf;
	}
	

	public void line(WbdRenderHelper rh, String styleSuffix, String html) {
		rh.append(_line(null, styleSuffix, html));
	}

	public void line(JspHelper jh, String styleSuffix, String html) throws IOException {
		jh.getOut().write(_line(null, styleSuffix, html).toString());
	}
	
	/**
	 * Same pattern as _heading, but for a body row whose middle cell class can take a style
	 * suffix.
	 */
	public StringBuffer _line(StringBuffer buf, String styleSuffix, String html) {
		if (buf == null) {
			buf = new StringBuffer();
		}

		_lineLeft(buf, styleSuffix);
		buf.append(html);
		_lineRight(buf);
		return buf;
	}
	

	public void lineLeft(WbdRenderHelper rh, String styleSuffix) {
		rh.append(_lineLeft(null, styleSuffix));
	}

	public void lineLeft(JspHelper jh, String styleSuffix) throws IOException {
		jh.getOut().write(_lineLeft(null, styleSuffix).toString());
	}
	
	/**
	 * A null styleSuffix becomes empty, so the middle cell class is then just prefix plus M. For
	 * example, prefix "box" with suffix "Alt" gives class "boxMAlt", and with null it gives
	 * "boxM".
	 */
	public StringBuffer _lineLeft(StringBuffer buf, String styleSuffix) {
		if (buf == null) {
			buf = new StringBuffer();
		}
		if (styleSuffix == null) {
			styleSuffix = "";
		}
		
		buf.append("<tr>");
		buf.append("<td class='"+classPrefix+"W'></td>");
		buf.append("<td class='"+classPrefix+"M" + styleSuffix + "'>");
		return buf;
	}
	

	public void lineRight(WbdRenderHelper rh) {
		rh.append(_lineRight(null));
	}

	public void lineRight(JspHelper jh) throws IOException {
		jh.getOut().write(_lineRight(null).toString());
	}
	
	/**
	 * Closes the middle cell left open by _lineLeft and adds the right edge cell. It is paired
	 * with _lineLeft in the same way that _headingRight is paired with _headingLeft.
	 */
	public StringBuffer _lineRight(StringBuffer buf) {
		if (buf == null) {
			buf = new StringBuffer();
		}
		buf.append("</td>");
		buf.append("<td class='"+classPrefix+"E'></td>");
		buf.append("</tr>\n");
		return buf;
	}
	

	public void bottom(WbdRenderHelper rh) {
		rh.append(_bottom(null));
	}

	public void bottom(JspHelper jh) throws IOException {
		jh.getOut().write(_bottom(null).toString());
	}

	/**
	 * Writes the bottom border row and then the closing table tag, so this must be the last piece
	 * written for a frame.
	 */
	public StringBuffer _bottom(StringBuffer buf) {
		if (buf == null) {
			buf = new StringBuffer();
		}
		buf.append("<tr>");
		buf.append("<td class='"+classPrefix+"SW'></td>");
		buf.append("<td class='"+classPrefix+"S'></td>");
		buf.append("<td class='"+classPrefix+"SE'></td>");
		buf.append("</tr>\n");
		buf.append("</table>\n");
		return buf;
	}
	

	

	public void separator(WbdRenderHelper rh) {
		rh.append(_separator(null));
	}

	public void separator(JspHelper jh) throws IOException {
		jh.getOut().write(_separator(null).toString());
	}

	/**
	 * Writes a full row of three empty cells that uses the Sep classes instead of the edge and
	 * middle classes.
	 */
	public StringBuffer _separator(StringBuffer buf) {
		if (buf == null) {
			buf = new StringBuffer();
		}
		
		buf.append("<tr>");
		buf.append("<td class='"+classPrefix+"SepW'></td>");
		buf.append("<td class='"+classPrefix+"Sep'></td>");
		buf.append("<td class='"+classPrefix+"SepE'></td>");
		buf.append("</tr>\n");
		
		return buf;
	}
}
