/*
 * Holds a location's key and its names in three languages, filled either from a DOM node's "key"
 * and "caption" children or passed in directly; getName picks one name by the current language
 * setting.
 */
package com.dorbefen.utils.models;

import com.dorbefen.content.Settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Location {

	protected String mIndex;
	protected String mNameEn;
	protected String mNameTc;
	protected String mNameSc;

	public Location(Node locationNode) {
		NodeList locationData = locationNode.getChildNodes();

		for (int j = 0; j < locationData.getLength(); j++) {
			Node detailNode = locationData.item(j);

			String nodeName = detailNode.getNodeName();
			// Only direct children are matched; a field whose element is missing stays null, and a
			// repeated element overwrites the earlier value.
			if (nodeName.equals("key")) {
				mIndex = detailNode.getTextContent().trim();
			} else if (nodeName.equals("caption")) {
				NodeList nameList = detailNode.getChildNodes();
				for (int x = 0; x < nameList.getLength(); x++) {
					Node locationNameNode = nameList.item(x);
					String locationName = locationNameNode.getNodeName();
					if (locationName.equals("en"))
						mNameEn = locationNameNode.getTextContent().trim();
					else if (locationName.equals("tc"))
						mNameTc = locationNameNode.getTextContent().trim();
					else if (locationName.equals("sc"))
						mNameSc = locationNameNode.getTextContent().trim();
				}
			}
		}
	}

	public Location(String index, String nameEn, String nameTc, String nameSc) {
		this.mIndex = index;
		mNameEn = nameEn;
		mNameTc = nameTc;
		mNameSc = nameSc;
	}

	public String getIndex() {
		return mIndex;
	}

	/**
	 * "en" gives the English name, "zh" the tc name, and any other setting the sc name.
	 */
	public String getName() {
		return Settings.sCurrentLanguage.equals("en") ? mNameEn
				: Settings.sCurrentLanguage
						.equals("zh") ? mNameTc
						: mNameSc;
	}

}
