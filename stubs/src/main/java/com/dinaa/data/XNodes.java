package com.dinaa.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the outside framework's node cursor: the nodes an XPath selector matched, in document
 * order, with a cursor that sits before the first node until next() is called.
 * Selectors are evaluated from the current node; one with a single leading "/" (e.g. "/properties/*")
 * is taken as relative to the current node too, as the navpoint loader expects.
 */
public class XNodes {
	private static final ThreadLocal<XPath> XPATH = new ThreadLocal<XPath>() {
		@Override
		protected XPath initialValue() {
			return XPathFactory.newInstance().newXPath();
		}
	};

	private final List<Node> nodes;
	private int index = -1;

	XNodes(List<Node> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Evaluate an XPath selector from a context node.
	 */
	static List<Node> select(Node context, String selector) throws XDataException {
		try {
			NodeList list = (NodeList) XPATH.get().evaluate(selector, context, XPathConstants.NODESET);
			List<Node> result = new ArrayList<Node>(list.getLength());
			for (int i = 0; i < list.getLength(); i++) {
				result.add(list.item(i));
			}
			return result;
		} catch (XPathExpressionException e) {
			throw new XDataException("Invalid selector '" + selector + "': " + e.getMessage());
		}
	}

	/**
	 * The text of the first node, or "" when there is none.
	 */
	static String firstText(List<Node> nodes) {
		return nodes.isEmpty() ? "" : nodes.get(0).getTextContent();
	}

	private static String relative(String selector) {
		return selector.startsWith("/") && !selector.startsWith("//") ? "." + selector : selector;
	}

	private Node current() throws XDataException {
		if (index < 0 || index >= nodes.size()) {
			throw new XDataException("There is no current node");
		}
		return nodes.get(index);
	}

	/**
	 * Move to the next node.
	 *
	 * @return false when there is none
	 */
	public boolean next() {
		if (index < nodes.size()) {
			index++;
		}
		return index < nodes.size();
	}

	/**
	 * Put the cursor back before the first node.
	 */
	public void first() {
		index = -1;
	}

	public int getNumNodes() {
		return nodes.size();
	}

	/**
	 * The text of the first node the selector matches from the current node ("." is the node's own
	 * text), or "" when nothing matches or there is no current node.
	 */
	public String getText(String selector) {
		if (index < 0 || index >= nodes.size()) {
			return "";
		}
		try {
			return firstText(select(nodes.get(index), relative(selector)));
		} catch (XDataException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * The nodes the selector matches from the current node.
	 */
	public XNodes getNodes(String selector) throws XDataException {
		return new XNodes(select(current(), relative(selector)));
	}

	public String getCurrentTagName() throws XDataException {
		return current().getNodeName();
	}

	public String getCurrentNodeTag() throws XDataException {
		return getCurrentTagName();
	}

	public String getCurrentNodeValue() throws XDataException {
		return current().getTextContent();
	}
}
