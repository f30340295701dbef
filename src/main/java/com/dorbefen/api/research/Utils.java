/*
 * Static helpers for the request and reply XML: one reads element text by XPath with xs bound, two
 * write text elements through a serializer, and one names the device platform.
 */
package com.dorbefen.api.research;

import com.dorbefen.networkutil.SystemUtilities;

import java.io.IOException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

public class Utils {
	
	/**
	 * Appends /text() and evaluates to a string, so a path matching nothing yields an empty
	 * string, and a malformed expression is printed and also yields an empty string.
	 */
	public static String getTextValueByXpath(String xPath, Node root) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		String text;
		String expression = xPath + "/text()";
		xpath.setNamespaceContext(new IbmNameSpaceContext());
		text = "";
		try {
			text = (String) xpath.evaluate(expression, root, XPathConstants.STRING);	
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return text;
	}
	
	public static void addElement(XmlSerializer xmlSerializer, String elementTag, String data) throws IllegalArgumentException, IllegalStateException, IOException{
		xmlSerializer.startTag("", elementTag);
		xmlSerializer.text(data);
		xmlSerializer.endTag("", elementTag);
	}
	
	/**
	 * Only null is skipped; an empty string still writes an empty element.
	 */
	public static void addElementIfValueNotNull(XmlSerializer xmlSerializer, String elementTag, String data) throws IllegalArgumentException, IllegalStateException, IOException{
		if(data == null)
			return;
		addElement(xmlSerializer, elementTag, data);
	}
	
	public static String getPlatform() {
		return SystemUtilities.isLargeTablet()? "android_tablet" : "android_phone";
	}
}
