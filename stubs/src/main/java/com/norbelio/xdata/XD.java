package com.norbelio.xdata;

/*
 * Stand-in: a small replacement for the iterator-style XML reader of the platform,
 * written for the multi-tenant interceptors and the navpoint routing of this server.
 */

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An XML document, read with XPath selectors evaluated from its root element,
 * e.g. "./site" or "//site".
 */
public class XD
{
	private final Element root;

	/**
	 * Parse a document. The caller closes the stream.
	 */
	public XD(InputStream in) throws XDException
	{
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			Document doc = factory.newDocumentBuilder().parse(in);
			this.root = doc.getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new XDException("Cannot parse XML: " + e.getMessage(), e);
		}
	}

	/**
	 * A document holding a copy of an element of another document, e.g. one definition
	 * out of a list of definitions.
	 */
	public XD(XSelector element) throws XDException
	{
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			this.root = (Element) doc.importNode(element.node(), true);
			doc.appendChild(this.root);
		} catch (ParserConfigurationException | ClassCastException e) {
			throw new XDException("Cannot copy element: " + e.getMessage(), e);
		}
	}

	/**
	 * The nodes matching the selector, each as a selector positioned on that node.
	 */
	public Iterable<XSelector> foreach(String selector) throws XDException
	{
		return new XSelector(root).foreach(selector);
	}
}
