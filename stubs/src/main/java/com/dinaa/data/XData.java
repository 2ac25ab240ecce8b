package com.dinaa.data;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the outside framework's XML document (the framework is not in the tree): a DOM
 * document built from text, a stream or an element, parsed when first needed. Selectors are XPath
 * evaluated from the root element. Also holds the framework's text escaping helpers.
 */
public class XData {
	private static final DocumentBuilderFactory FACTORY = DocumentBuilderFactory.newInstance();
	static {
		try {
			// A fully built DOM can be read by several threads at once, and no DTD is fetched.
			FACTORY.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
			FACTORY.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private String text;
	private byte[] bytes;
	private Document document;

	public XData(String xml) {
		this.text = xml;
	}

	public XData(StringBuffer xml) {
		this(xml.toString());
	}

	/**
	 * @param parseNow parse the XML in the constructor, so malformed XML fails here
	 */
	public XData(StringBuffer xml, boolean parseNow) throws XDataException {
		this(xml.toString());
		if (parseNow) {
			checkParsed();
		}
	}

	/**
	 * Read the whole stream; the caller may close it straight afterwards.
	 */
	public XData(InputStream in) throws XDataException {
		try {
			this.bytes = in.readAllBytes();
		} catch (IOException e) {
			throw new XDataException(e);
		}
	}

	/**
	 * @param parseNow parse the XML in the constructor, so malformed XML fails here
	 */
	public XData(InputStream in, boolean parseNow) throws XDataException {
		this(in);
		if (parseNow) {
			checkParsed();
		}
	}

	/**
	 * A document whose root element is a copy of the given element.
	 */
	public XData(Element root) {
		document = newBuilder().newDocument();
		document.appendChild(document.importNode(root, true));
	}

	private static DocumentBuilder newBuilder() {
		try {
			DocumentBuilder builder = FACTORY.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Make sure the document has been parsed.
	 *
	 * @throws XDataException when the XML is malformed
	 */
	public synchronized void checkParsed() throws XDataException {
		if (document != null) {
			return;
		}
		try {
			if (bytes != null) {
				document = newBuilder().parse(new ByteArrayInputStream(bytes));
			} else if (text != null) {
				document = newBuilder().parse(new InputSource(new StringReader(text)));
			} else {
				throw new XDataException("No XML was given");
			}
		} catch (SAXException e) {
			throw new XDataException("Malformed XML: " + e.getMessage());
		} catch (IOException e) {
			throw new XDataException(e);
		}
		text = null;
		bytes = null;
	}

	public Document getDocument() throws XDataException {
		checkParsed();
		return document;
	}

	public Element getRootElement() throws XDataException {
		return getDocument().getDocumentElement();
	}

	/**
	 * @return the tag name of the root element
	 */
	public String getRootType() throws XDataException {
		return getRootElement().getNodeName();
	}

	/**
	 * The nodes the selector matches from the root element, with the cursor before the first one.
	 */
	public XNodes getNodes(String selector) throws XDataException {
		return new XNodes(XNodes.select(getRootElement(), selector));
	}

	/**
	 * The text of the first node the selector matches from the root element, or "" if none does.
	 */
	public String getText(String selector) throws XDataException {
		return XNodes.firstText(XNodes.select(getRootElement(), selector));
	}

	private static String escape(String s, boolean quotes) {
		if (s == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append(quotes ? "&quot;" : "\""); break;
			case '\'': buf.append(quotes ? "&#39;" : "'"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Escape text for HTML content or attribute values (& < > " ').
	 */
	public static String htmlString(String s) {
		return escape(s, true);
	}

	/**
	 * Escape text for HTML, e.g. stored markup shown inside a textarea.
	 *
	 * @param flag ignored; the escaping is the same
	 */
	public static String htmlString(String s, boolean flag) {
		return escape(s, true);
	}

	/**
	 * Escape text for the content of a textarea (& < >).
	 */
	public static String textareaString(String s) {
		return escape(s, false);
	}

	/**
	 * Escape text for XML element content (& < >).
	 */
	public static String xmlFmt(String s) {
		return escape(s, false);
	}

	/**
	 * Escape text for the inside of a Java, JavaScript or JSON string literal in single or double quotes:
	 * backslash, quotes (a single quote as a unicode escape, which all three accept), line breaks and tabs.
	 */
	public static String quotedString(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': buf.append("\\\\"); break;
			case '"': buf.append("\\\""); break;
			case '\'': buf.append("\\u0027"); break;
			case '\n': buf.append("\\n"); break;
			case '\r':
				buf.append("\\n");
				if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
					i++;
				}
				break;
			case '\t': buf.append("\\t"); break;
			default:
				if (c < ' ') {
					buf.append(String.format("\\u%04x", (int) c));
				} else {
					buf.append(c);
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Read the whole stream as UTF-8 text. The stream is not closed.
	 */
	public static String loadStringFromReader(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * A buffered UTF-8 writer on the stream.
	 *
	 * @param flag ignored
	 */
	public static Writer getOutputWriter(OutputStream out, boolean flag) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}
}
