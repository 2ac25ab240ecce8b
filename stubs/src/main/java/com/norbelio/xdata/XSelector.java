package com.norbelio.xdata;

/*
 * Stand-in: a small replacement for the iterator-style XML reader of the platform,
 * written for the multi-tenant interceptors and the navpoint routing of this server.
 */

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One node of an {@link XD} document. Selectors are XPath expressions evaluated
 * with this node as the context node.
 */
public class XSelector
{
	private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();

	private final Node node;

	XSelector(Node node)
	{
		this.node = node;
	}

	Node node()
	{
		return node;
	}

	private NodeList select(String selector) throws XDException
	{
		XPath xpath;
		synchronized (XPATH_FACTORY) {
			xpath = XPATH_FACTORY.newXPath();
		}
		try {
			return (NodeList) xpath.evaluate(selector, node, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new XDException("Invalid selector " + selector + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The nodes matching the selector, in document order.
	 */
	public Iterable<XSelector> foreach(String selector) throws XDException
	{
		NodeList list = select(selector);
		List<XSelector> result = new ArrayList<XSelector>(list.getLength());
		for (int i = 0; i < list.getLength(); i++) {
			result.add(new XSelector(list.item(i)));
		}
		return result;
	}

	/**
	 * The text of the first matching node, or "" when nothing matches.
	 */
	public String getString(String selector) throws XDException
	{
		NodeList list = select(selector);
		if (list.getLength() == 0) {
			return "";
		}
		return list.item(0).getTextContent();
	}

	/**
	 * True when the text of the first matching node is true, yes, y or 1 (any case).
	 */
	public boolean getBoolean(String selector) throws XDException
	{
		String value = getString(selector).trim().toLowerCase();
		return value.equals("true") || value.equals("yes") || value.equals("y") || value.equals("1");
	}

	/**
	 * The element name of this node.
	 */
	public String currentName() throws XDException
	{
		return node.getNodeName();
	}
}
