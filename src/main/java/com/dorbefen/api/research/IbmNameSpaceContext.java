/*
 * Resolves XPath prefixes for the reply documents: only xs maps to a fixed namespace URI, any
 * other prefix gives null, and every reverse lookup answers xs.
 */
package com.dorbefen.api.research;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;

public class IbmNameSpaceContext implements NamespaceContext {

	@Override
	public String getNamespaceURI(String prefix) {
		if ("xs".equals(prefix)) {
			return "http://www.dorbefen.com/emp-rest-reply";
		} 
		return null;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		return "xs";
	}

	@Override
	public Iterator getPrefixes(String namespaceURI) {
		Set s = new HashSet<String>();
		s.add("xs");
		return s.iterator();
	}
}
