/*
 * Turns an album XML node into a list of AlbumImage objects by selecting its xs:images children
 * and reading each one's URL, title and caption with namespace-aware XPath.
 */
package com.dorbefen.common_view.slide_show;

import android.util.Log;

import com.dorbefen.api.research.IbmNameSpaceContext;
import com.dorbefen.api.research.Utils;
import com.lanritro.utils.xml.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlbumImageAdapter {
	private final static String TAG = "AlbumImageAdpter";
	
	public static ArrayList<AlbumImage> getAlumnImagesFromAlbumNode(Node albumNode){
		ArrayList<AlbumImage> albumImages = new ArrayList<AlbumImage>();
		NodeList imageNodeList = XmlUtils.getNodes(albumNode, new IbmNameSpaceContext(), "./xs:images");
		// When no node list comes back, the method returns an empty list, never null.
		if (imageNodeList != null){
			for (int i = 0; i < imageNodeList.getLength(); i++){
				Node imageNode = imageNodeList.item(i);
				// The index is the node's position as text, so three image nodes get "0", "1" and
				// "2".
				AlbumImage albumImage = getAlbumImageFromImageNode(""+i, imageNode);
				albumImages.add(albumImage);
				
			}
		}
		Log.d(TAG, "end to get album images" + albumImages);
		return albumImages;
	}
	
	/**
	 * Reads the three child elements relative to imageNode and stores defaultID as the image's
	 * index.
	 */
	public static AlbumImage getAlbumImageFromImageNode(String defaultID, Node imageNode){
		String imageURL = Utils.getTextValueByXpath("./xs:image_url", imageNode);
		String title = Utils.getTextValueByXpath("./xs:image_title", imageNode);
		String caption = Utils.getTextValueByXpath("./xs:image_caption", imageNode);
		Log.d(TAG, "Node detail : " + imageURL + ", " + title + ", " + caption);
		AlbumImage albumImage = new AlbumImage(defaultID, imageURL, title, caption);
		return albumImage;
	}
}
