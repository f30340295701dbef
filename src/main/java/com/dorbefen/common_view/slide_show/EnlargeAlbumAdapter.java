/*
 * Builds the list of enlarged slideshow images from an album node's xs:enlarge_image children.
 * Unlike AlbumImageAdapter, each image takes its index from its own xs:image_seq element rather
 * than its list position. Its title is always empty, and a placeholder caption is blanked.
 */
package com.dorbefen.common_view.slide_show;

import android.util.Log;

import com.dorbefen.api.research.IbmNameSpaceContext;
import com.dorbefen.api.research.Utils;
import com.lanritro.utils.xml.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnlargeAlbumAdapter {
	private final static String TAG = "EnlargeAlbumAdapter";
	
	public static ArrayList<AlbumImage> getAlumnImagesFromAlbumNode(Node albumNode){
		ArrayList<AlbumImage> albumImages = new ArrayList<AlbumImage>();
		NodeList imageNodeList = XmlUtils.getNodes(albumNode, new IbmNameSpaceContext(), "./xs:enlarge_image");
		if (imageNodeList != null){
			for (int i = 0; i < imageNodeList.getLength(); i++){
				Node imageNode = imageNodeList.item(i);
				AlbumImage albumImage = getAlbumImageFromImageNode(""+i, imageNode);
				albumImages.add(albumImage);
				
			}
		}
		Log.d(TAG, "end to get album images" + albumImages);
		return albumImages;
	}
	
	public static AlbumImage getAlbumImageFromImageNode(String defaultID, Node imageNode){
		
		// The sequence value from the XML becomes the index that SlideShowView.setImageIndex
		// matches against, so it can differ from the list position.
		String imageIndex = Utils.getTextValueByXpath("./xs:image_seq", imageNode);
		String imageURL = Utils.getTextValueByXpath("./xs:image_url", imageNode);
		// An empty title makes SlideShowView hide its title view for every enlarged image.
		String title = "";
		String caption = Utils.getTextValueByXpath("./xs:image_caption", imageNode);
		Log.d(TAG, "Node detail : " + imageURL + ", " + title + ", " + caption);
		// A caption of exactly "&nbsp;" counts as no caption, which lets SlideShowView hide the
		// caption view.
		if (caption.equals("&nbsp;")){
			caption = "";
		}
		AlbumImage albumImage = new AlbumImage(imageIndex, imageURL, title, caption);
		return albumImage;
	}
}
