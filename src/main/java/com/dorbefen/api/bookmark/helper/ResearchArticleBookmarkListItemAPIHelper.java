/*
 * Requests the user's bookmarked research articles and turns the XML reply into a
 * ResearchArticleBookmarkListResponse. getPostData builds a body that holds only a request header
 * with the auth-code and ssoLoginSessionId elements, getURI puts the page number in the pageNo
 * query parameter, and getMethod makes the call a POST. parseResult reads the total_items count
 * and one JSONObject per market element from under /xs:result. onPostExecute then passes that
 * object to the listener or reports a failure. mPage is set to 1 by the constructor and not
 * changed in this class, so every request asks for page 1.
 */
package com.dorbefen.api.bookmark.helper;

import android.content.Context;
import android.util.Xml;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.bookmark.models.ResearchArticleBookmarkListResponse;
import com.dorbefen.api.research.Utils;
import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.xml.XmlUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class ResearchArticleBookmarkListItemAPIHelper extends BaseAPIHelper {

	private static final String TAG = "Bookmark List API Helper";

	private int mPage;
	
	public ResearchArticleBookmarkListItemAPIHelper(Context context, BaseAPIListener listener) {
		super(context, listener);
		mPage = 1;
	}

	@Override
	protected Object parseResult(AsyncHttpClient asyncHttpClient, InputSource inputSource) {
		
		// Stays null only when there is no input, which onPostExecute reports as
		// InternetConnectionError.
		ResearchArticleBookmarkListResponse data = null;

		if (inputSource != null) {
			
			int totalItemsCount = 0;
			// Never set from the reply, so every parsed response carries code 0 and onPostExecute
			// treats it as success.
			int responseCode = 0;
			ArrayList<JSONObject> bookmarks = new ArrayList<JSONObject>();
			
			//-----------------------------------------------------------------
			// Parse data
			
			NodeList resultChildNodes = null;
			
			String resultNodeXPath = "/xs:result";
			Node node = XmlUtils.getFirstNode(inputSource, resultNodeXPath);

			// A missing result node leaves resultChildNodes null, and the length check below turns
			// that into zero iterations, so the reply still yields an empty list with a count of 0
			// rather than null.
			if (node != null) {
				
				resultChildNodes = node.getChildNodes();
				
			}
			
			int resultChildNodesLength = resultChildNodes == null ? 0 : resultChildNodes.getLength();
			
			for (int i = 0; i < resultChildNodesLength; i++) {
			    
			    Node resultChildNode = resultChildNodes.item(i);
			    String resultChildNodeName = resultChildNode.getNodeName();
			    
				//-----------------------------------------------------------------
				// Get total bookmark items count

			    if (resultChildNodeName.equals("total_items")) {
			    	
			    	// Text is trimmed before parsing, so " 12 " gives 12; non-numeric text throws
			    	// NumberFormatException, which is not caught in this method.
			    	totalItemsCount = Integer.parseInt(resultChildNode.getTextContent().trim());
			    	
			    }
			    
			    //-----------------------------------------------------------------
			    // Check if it is market node
			    
			    else if (resultChildNodeName.equals("market")) {
			        
			        // A fresh object is made per market element and added even if no child
			        // matched, so an empty market yields an empty JSONObject in the list.
			        JSONObject jsonObj = new JSONObject();
			        
			        NodeList marketChildNodes = resultChildNode.getChildNodes();
			        
					for (int j = 0; j < marketChildNodes.getLength(); j++) {
					    
						// The try sits inside the loop, so a failure on one child is printed and
						// the remaining children are still read.
						try {
							
							Node marketChildNode = marketChildNodes.item(j);
							String marketChildName = marketChildNode.getNodeName();
							
							if (marketChildName.equals("object_type")) {
								
								// ignored
								
							} 
							else if (marketChildName.equals("article_title")) {
							    
								jsonObj.put("article_title", marketChildNode.getTextContent().trim());

							} else if(marketChildName.equals("article_id")) {
								
								jsonObj.put("article_id", marketChildNode.getTextContent().trim());
								jsonObj.put("bookmark_key", marketChildNode.getTextContent().trim());
								
							} else if (marketChildName.equals("locale")) {
								
								// locale also fills lang, and a lang element overwrites it only if
								// it comes later: children locale=en then lang=ja give lang "ja",
								// but lang=ja then locale=en give lang "en".
								jsonObj.put("locale", marketChildNode.getTextContent().trim());
								jsonObj.put("lang", marketChildNode.getTextContent().trim());

							} else if (marketChildName.equals("lang")) {
								
								jsonObj.put("lang", marketChildNode.getTextContent().trim());

							} else if (marketChildName.equals("article_caption")) {
								
							    jsonObj.put("article_caption", marketChildNode.getTextContent().trim());

							} else if (marketChildName.equals("first_page_url")) {
								
							    // ignored
								
							} else if (marketChildName.equals("first_image_url")) {
								
								jsonObj.put("first_image_url", marketChildNode.getTextContent().trim());
								
							} else if (marketChildName.equals("article_type")) {
								
							    jsonObj.put("article_type", marketChildNode.getTextContent().trim());

							} else if (marketChildName.equals("bookmark_date")) {
							    
							    jsonObj.put("bookmark_date", marketChildNode.getTextContent().trim());
							    
							}
							
						} catch (Exception e) {
							
							e.printStackTrace();
							
						}
						
					}

					bookmarks.add(jsonObj);

			    }
			    
			}
			
			data = new ResearchArticleBookmarkListResponse(responseCode, totalItemsCount, bookmarks);
			
		}
		
		return data;
	
	}

	@Override
	public void onPostExecute(Object result) {

		ResearchArticleBookmarkListResponse data = (ResearchArticleBookmarkListResponse) result;
		
		if (data == null) {
			
			mListener.apiOnFailed(this, BaseAPIErrorType.InternetConnectionError);
			
		} else if (data.mResponseCode != 0) {

			mListener.apiOnFailed(this, BaseAPIErrorType.XMLOutputError);
			
		} else {

			mListener.apiOnReceived(this, data);
			
		}
		
	}

	@Override
	protected String getPostData() {

		// postData is assigned only after endDocument succeeds, so any serializer exception makes
		// the method return null.
		String postData = null;
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "requests");
			// The default namespace is written as an ordinary xmlns attribute on the root element.
			serializer.attribute("", "xmlns", "http://www.dorbefen.com/emp-rest-reply");
			serializer.startTag("", "request");
			serializer.startTag("", "requestHeader");

			// auth-code
			Utils.addElement(serializer, "auth-code", getAuthCode());
			Utils.addElementIfValueNotNull(serializer, "ssoLoginSessionId", SsoLoginHelper.getInstance(mContext).getSls());
			
	        serializer.endTag("", "requestHeader");
			
			serializer.endTag("", "request");
			serializer.endTag("", "requests");
			serializer.endDocument();
			
			postData = writer.toString();

		} catch (IllegalArgumentException e) {
			
			e.printStackTrace();
			
		} catch (IllegalStateException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
		
		return postData;
	
	}

	@Override
	protected URI getURI() {

		URI uri;
		// With mPage 1 the query ends in pageNo=1, and the host is read from
		// APIConfiguration.getEmpHost() on every call.
		String url = String.format("https://%s/dorbefen-miportal-ext-service-web-secured/secured-services/mobileMyFavouritesList?pageNo=%d", APIConfiguration.getEmpHost(), mPage);
		uri = stringToURI(url);
		return uri;
		
	}

	@Override
	protected String getMethod() {

		return "POST";
		
	}

}
