/*
 * A Location built from a DOM node, with no fields of its own.
 */
package com.dorbefen.utils.models;

import org.w3c.dom.Node;

public class City extends Location {

	public City(Node locationNode) {
		super(locationNode);
	}

}
