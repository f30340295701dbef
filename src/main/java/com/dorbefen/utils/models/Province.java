/*
 * Builds a province from a DOM node: Location reads its key and names, then each element under the
 * first "cities" child becomes a City. City names can be listed in the current language, in
 * document order.
 */
package com.dorbefen.utils.models;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Province extends Location {

	private ArrayList<City> mCities = new ArrayList<City>();

	public Province(Node provinceNode) {
		super(provinceNode);
		NodeList locationData = provinceNode.getChildNodes();

		for (int i = 0; i < locationData.getLength(); i++) {
			Node detailNode = locationData.item(i);

			String nodeName = detailNode.getNodeName();
			if (nodeName.equals("cities")) {
				NodeList citiesNodeList = detailNode.getChildNodes();
				for (int x = 0; x < citiesNodeList.getLength(); x++) {
					// Each element child of "cities" becomes one City, in document order.
					// Whitespace between the elements is skipped.
					if (citiesNodeList.item(x).getNodeType() == Node.ELEMENT_NODE)
						mCities.add(new City(citiesNodeList.item(x)));
				}
				// Later "cities" children are ignored.
				break;
			}
		}
	}

	/**
	 * Returns the list itself, so changes to it change this province.
	 */
	public ArrayList<City> getCities() {
		return mCities;
	}
	
	public String[] getCityNames() {
		int count = mCities.size();
		String[] names = new String[count];

		for (int i = 0; i < count; i++) {
			City city = mCities.get(i);
			names[i] = city.getName();
		}

		return names;
	}

}
