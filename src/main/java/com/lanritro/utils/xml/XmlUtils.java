/*
 * Parses XML sources into namespace-aware DOM documents and runs XPath expressions against them.
 * Each public overload funnels into parse and then evaluate. evaluate returns null for a null
 * node, which is how a failed parse reaches the caller, and it turns any XPath error into null.
 * When no NamespaceContext is given, rootContext builds one from the document element's namespace.
 */
package com.lanritro.utils.xml;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Namespace-aware XPath look-ups. Without a NamespaceContext the prefix "xs" stands for the
 * namespace of the document's root element. Each returns null when the input cannot be read;
 * getFirstNode also when nothing matches, getNodes then gives an empty list.
 */
public class XmlUtils {

	public static Node getFirstNode(InputSource source, String xpath) {
		return getFirstNode(parse(source), xpath);
	}

	public static Node getFirstNode(InputSource source, NamespaceContext context, String xpath) {
		return (Node) evaluate(parse(source), context, xpath, XPathConstants.NODE);
	}

	public static Node getFirstNode(Node node, String xpath) {
		return (Node) evaluate(node, null, xpath, XPathConstants.NODE);
	}

	public static NodeList getNodes(InputSource source, String xpath) {
		return getNodes(parse(source), xpath);
	}

	public static NodeList getNodes(Node node, String xpath) {
		return getNodes(node, null, xpath);
	}

	public static NodeList getNodes(Node node, NamespaceContext context, String xpath) {
		return (NodeList) evaluate(node, context, xpath, XPathConstants.NODESET);
	}

	private static Document parse(InputSource source) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, elements carry no namespace URI, and prefixed steps
			// such as xs:item could not match elements in the root's namespace.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(source);
		} catch (Exception e) {
			return null;
		}
	}

	private static Object evaluate(Node node, NamespaceContext context, String xpath,
			javax.xml.namespace.QName type) {
		if (node == null) {
			return null;
		}
		try {
			XPath path = XPathFactory.newInstance().newXPath();
			// A context from the caller takes precedence; otherwise xs is bound to the root
			// element's namespace.
			path.setNamespaceContext(context != null ? context : rootContext(node));
			return path.evaluate(xpath, node, type);
		} catch (Exception e) {
			return null;
		}
	}

	private static NamespaceContext rootContext(Node node) {
		// A Document has no owner document, so it is used directly; any other node reaches its
		// document through getOwnerDocument.
		Document document = node instanceof Document ? (Document) node : node.getOwnerDocument();
		final String namespace = document == null || document.getDocumentElement() == null ? null
				: document.getDocumentElement().getNamespaceURI();
		return new NamespaceContext() {
			@Override
			public String getNamespaceURI(String prefix) {
				// Any other prefix, and xs when the root has no namespace, resolves to the empty
				// namespace URI. For example, with a root declaring xmlns="urn:a", xs:entry
				// matches entry elements in urn:a.
				return "xs".equals(prefix) && namespace != null ? namespace : javax.xml.XMLConstants.NULL_NS_URI;
			}

			@Override
			public String getPrefix(String namespaceURI) {
				// The reverse lookups answer xs whatever URI is asked for.
				return "xs";
			}

			@Override
			public Iterator<String> getPrefixes(String namespaceURI) {
				return Collections.singletonList("xs").iterator();
			}
		};
	}
}
