/*
 * Fetches the details of one webcast or podcast and parses the reply into a MultimediaDetail. init
 * must be called before the request runs, because getURI fills
 * ContentManager.MULTIMEDIA_DETAIL_URL with the media type, system language, media language and
 * media id in that order. The body sent is empty. parse reads the reply with XPath under the
 * namespace from MultimediaNameSpaceContext. onPostExecute passes the result to the listener when
 * its response code is 0, reports an XML output error for any other code, and reports a connection
 * error for a null result.
 */
package com.dorbefen.api.multimedia;

import android.content.Context;
import android.util.Log;

import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.content.ContentManager;
import com.loopj.android.http.AsyncHttpClient;

import java.net.URI;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MultimediaDetailAPIHelper extends BaseAPIHelper {
	
	private String requestMediaType; //w for webcast, p for podcast
	private String requestMediaLanguage;
	private String requestMediaID;
	private String requestSystemLanguage;
	
	
	
	public MultimediaDetailAPIHelper(Context context,
			BaseAPIListener listener) {
		super(context, listener);
	}
	
	public void init(String mediaType, String language, String mediaID, String system_lang) {
		this.requestMediaType = mediaType;
		this.requestMediaLanguage = language;
		this.requestMediaID = mediaID;
		this.requestSystemLanguage = system_lang;
	}
	
	@Override
	protected URI getURI() {

		URI uri = null;
		
		String url = String.format(ContentManager.MULTIMEDIA_DETAIL_URL, requestMediaType, requestSystemLanguage, requestMediaLanguage, requestMediaID);
		Log.d("MultimediaDetailAPIHelper", url);
		uri = stringToURI(url);
		
		return uri;
	}
	
	@Override
	protected String getPostData() {

		return "";
		
	}	
	@Override
	public void onPostExecute(Object result) {
		
		// parse returns null not only for missing input but also when /xs:responses matches zero
		// or several nodes, so a malformed reply is also reported as InternetConnectionError.
		if (result == null) {
			
			mListener.apiOnFailed(this, BaseAPIErrorType.InternetConnectionError);
			
		} else {
			
			MultimediaDetail md = (MultimediaDetail) result;
			
			if (md.mResponseCode != 0) {
				
				mListener.apiOnFailed(this, BaseAPIErrorType.XMLOutputError);
				
			} else {
				
				mListener.apiOnReceived(this, result);
				
			}
			
		}
		
	}

	@Override
	protected Object parseResult(AsyncHttpClient asyncHttpClient, InputSource inputSource) {
		
		
		return parse(inputSource);
	}

	private static Object parse(InputSource source) {
		Log.d("MultimediaDetailAPIHelper", "Start parse");
		MultimediaDetail md = null;
		
		if (source != null) {
			// xpath
			String responsesNodeXPath = "/xs:responses";
			String responseNodeXPath = responsesNodeXPath + "/xs:response";
			String mediaNodeXPath = responseNodeXPath + "/xs:media";
			String industryNodeXPath = mediaNodeXPath + "/xs:industries/xs:industry";
			String regionNodeXPath = mediaNodeXPath + "/xs:regions/xs:region";
			
			// xmlnode
			Node responsesNode = getMediaNode(source, responsesNodeXPath);

			// These paths are absolute, so they resolve from the document root even though they
			// are evaluated from responsesNode.
			Node responseNode = getMediaNode(responsesNode, responseNodeXPath);
			Node mediaNode = getMediaNode(responsesNode, mediaNodeXPath);			
			if (responsesNode != null) {
				
				md = new MultimediaDetail();
				
				md.mResponseCode = tryParse(getAttributeByName(responseNode, "responsecode"));	
				md.mMediaID = getAttributeByName(mediaNode, "id");
				// getTextValueByXpath yields an empty string rather than null for a missing
				// element or an XPath error, so the equals and replace calls below always get a
				// string.
				md.mMediaLanguage = getTextValueByXpath(mediaNodeXPath + "/xs:medialang", responsesNode);	
				// The text must be exactly "P"; "p", empty text or any other value becomes
				// Webcast.
				md.mMediaType = getTextValueByXpath(mediaNodeXPath + "/xs:mediatype", responsesNode).equals("P") ? MultimediaDetail.MediaType.Podcast : MultimediaDetail.MediaType.Webcast;	
				md.mContentTitle = getTextValueByXpath(mediaNodeXPath + "/xs:contenttitle", responsesNode);
				md.mAbstract = getTextValueByXpath(mediaNodeXPath + "/xs:abstract", responsesNode);
				md.mSpeaker = getTextValueByXpath(mediaNodeXPath + "/xs:speaker", responsesNode);
				md.mWebURL = getTextValueByXpath(mediaNodeXPath + "/xs:weburl", responsesNode);
				md.mStreamURL = getTextValueByXpath(mediaNodeXPath + "/xs:streamurl", responsesNode);
				md.mThumbnailURL = getTextValueByXpath(mediaNodeXPath + "/xs:thumbnailurl", responsesNode);
				// Only spaces are encoded: "my clip.mp4" becomes "my%20clip.mp4", and other
				// characters pass through unchanged.
				md.mWebURL = md.mWebURL.replace(" ", "%20");
				md.mStreamURL = md.mStreamURL.replace(" ", "%20");
				md.mThumbnailURL = md.mThumbnailURL.replace(" ", "%20");
				md.mPublishDate = getTextValueByXpath(mediaNodeXPath + "/xs:publishdate", responsesNode);
				
				NodeList industryNodeList = getMediaNodeList(mediaNode, industryNodeXPath);
				for(int i = 0; i < industryNodeList.getLength(); i++) {
					
					// This overload ignores the XPath and returns the whole text content of the
					// i-th node, descendants included.
					String value = getTextValueByXpath(industryNodeXPath, industryNodeList, i);
					md.mIndustryArray.add(value);
				}
				
				NodeList regionNodeList = getMediaNodeList(mediaNode, regionNodeXPath);
				for(int i = 0; i < regionNodeList.getLength(); i++) {
					
					String value = getTextValueByXpath(regionNodeXPath, regionNodeList, i);
					md.mRegionArray.add(value);
				}
			}
			else {
				Log.d("MultimediaDetailAPIHelper", "null node");
			}
		}
		return md;
	}
	
	/**
	 * A fresh XPath is built on each call, and a node is returned only when exactly one matches,
	 * so zero matches, several matches or a bad expression all give null.
	 */
	public static Node getMediaNode(InputSource inputSource, String expression) {
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new MultimediaNameSpaceContext());
		NodeList nodeList = null;
		try {
			
			nodeList = (NodeList)xpath.evaluate(expression, inputSource, XPathConstants.NODESET);
			
		} catch (XPathExpressionException e) {
			
			e.printStackTrace();
		}
		if (nodeList != null && nodeList.getLength() == 1) {
			return nodeList.item(0);
		}
		else {
			return null;
		}
	}
	
	public static String getTextValueByXpath(String targetXPath, NodeList node, int i) {
		if (node != null && node.getLength() > i) {
			return node.item(i).getTextContent();
		}
		return "";
	}	
	public static String getTextValueByXpath(String targetXPath, Node node) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		// Evaluating text() as a string gives the first matching text node, so text split by a
		// child element or comment returns only its first part.
		String expression = targetXPath + "/text()";
		xpath.setNamespaceContext(new MultimediaNameSpaceContext());
		String nodeString = "";
		try {
			
			nodeString = (String)xpath.evaluate(expression, node, XPathConstants.STRING);
			
		} catch (XPathExpressionException e) {
			
			e.printStackTrace();
		}
		return nodeString;	
	}
	
	/**
	 * Unlike the InputSource overload, any number of matches is accepted and the first is
	 * returned.
	 */
	public static Node getMediaNode(Node rootNode, String xpath) {
		NodeList nodeList = getMediaNodeList(rootNode, xpath);
		if (nodeList != null && nodeList.getLength() >= 1) {
			return nodeList.item(0);
		}		
		return null;
	}

	/**
	 * Returns null if the expression fails to evaluate.
	 */
	public static NodeList getMediaNodeList(Node node, String expression) {
			
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new MultimediaNameSpaceContext());
		NodeList nodeList = null;
		try {
			
			nodeList = (NodeList)xpath.evaluate(expression, node, XPathConstants.NODESET);
			
		} catch (XPathExpressionException e) {
			
			e.printStackTrace();
		}
		
		return nodeList;
	}
}
