/*
 * Builds a country from a DOM node: Location reads its key and localized names, then the
 * constructor turns each element under the first "provinces" child into a Province, which in turn
 * builds its cities. Province names can then be read in the current language.
 */
package com.dorbefen.utils.models;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Country extends Location {

	private ArrayList<Province> mProvinces = new ArrayList<Province>();

	public Country(Node countryNode) {
		super(countryNode);
		NodeList locationData = countryNode.getChildNodes();

		for (int i = 0; i < locationData.getLength(); i++) {
			Node detailNode = locationData.item(i);

			String nodeName = detailNode.getNodeName();
			if (nodeName.equals("provinces")) {
				NodeList provincesNodeList = detailNode.getChildNodes();
				for (int x = 0; x < provincesNodeList.getLength(); x++) {
					// Each element child of "provinces" becomes one Province, in document order.
					// Whitespace between the elements is skipped.
					if (provincesNodeList.item(x).getNodeType() == Node.ELEMENT_NODE)
						mProvinces.add(new Province(provincesNodeList.item((x))));
				}
				// Only the first "provinces" child is read; any later one is ignored.
				break;
			}
		}
	}

	public ArrayList<Province> getProvinces() {
		return mProvinces;
	}

	/**
	 * Names come from Province.getName, so they follow the current language, in list order.
	 */
	public String[] getProvinceNames() {
		int count = mProvinces.size();
		String[] names = new String[count];

		for (int i = 0; i < count; i++) {
			Province province = mProvinces.get(i);
			names[i] = province.getName();
		}

		return names;
	}

}
