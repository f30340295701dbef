/*
 * Resolves the xs prefix used in the multimedia XPath expressions to the multimedia reply
 * namespace; any other prefix gives null, and both reverse lookups answer xs whatever URI is
 * asked.
 */
package com.dorbefen.api.multimedia;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;

public class MultimediaNameSpaceContext implements NamespaceContext {
	 
    @Override
    public String getNamespaceURI(String prefix) {
        if("xs".equals(prefix)) {
            return "http://www.dorbefen.com/viewmultimedia-reply";
        }
        return null;
    }
 
    @Override
    public String getPrefix(String namespaceURI) {
        return "xs";
    }

    @Override
    public Iterator getPrefixes(String namespaceURI) {
        Set<String> set = new HashSet<String>();
        set.add("xs");
        return set.iterator();    
    }
}
