/*
 * Adds or removes one research article bookmark on the server. The constructor stores the action,
 * article id, locale and date. getPostData puts them in a requestDetails block after the same
 * auth-code and ssoLoginSessionId header, and the body is POSTed to an address whose locale query
 * comes from getLocale. The onPostExecute override ignores the result.
 */
package com.dorbefen.api.bookmark.helper;

import android.content.Context;
import android.util.Xml;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.Utils;
import com.dorbefen.api.research.helper.SsoLoginHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;

import org.xmlpull.v1.XmlSerializer;

public class ResearchArticleSetBookmarkAPIHelper extends BaseAPIHelper {

	private static final String TAG = "Set bookmark Helper";
	
	/**
	 * Action codes for the setBookmarkType constructor argument.
	 */
	public static final int SET_BOOKMARK_ADD = 0;
	public static final int SET_BOOKMARK_REMOVE = 1;
	
	private int mSetBookmarkType;
	private String mArticleID, mBookmarkLanguage, mBookmarkDate;
	
	public ResearchArticleSetBookmarkAPIHelper(Context context, 
			BaseAPIListener listener, 
			int setBookmarkType,
			String articleID, 
			String bookmarkLocale,
			String bookmarkDate) {
		super(context, listener);
		this.mSetBookmarkType = setBookmarkType;
		this.mArticleID = articleID;
		// The bookmarkLocale argument is kept here and sent as the locale element of the body,
		// separate from the locale in the URL.
		this.mBookmarkLanguage = bookmarkLocale;
		this.mBookmarkDate = bookmarkDate;
		
	}

	@Override
	public void onPostExecute(Object result) {
		
	}

	@Override
	protected String getPostData() {

		// Remains null if the serializer throws, since it is assigned only after endDocument.
		String postData = null;
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "requests");
			serializer.attribute("", "xmlns", "http://www.dorbefen.com/emp-rest-reply");
			serializer.startTag("", "request");
			serializer.startTag("", "requestHeader");

			// auth-code
			Utils.addElement(serializer, "auth-code", getAuthCode());
			Utils.addElementIfValueNotNull(serializer, "ssoLoginSessionId", SsoLoginHelper.getInstance(mContext).getSls());
			
	        serializer.endTag("", "requestHeader");
	        
	        serializer.startTag("", "requestDetails");
	        
	        // Only SET_BOOKMARK_ADD sends "add"; any other value, not just SET_BOOKMARK_REMOVE, sends "remove".
	        Utils.addElement(serializer, "action", mSetBookmarkType == SET_BOOKMARK_ADD ? "add" : "remove");
	        // The three values are written as given, and nothing in this method checks them for
	        // null.
	        Utils.addElement(serializer, "articleId", mArticleID);
	        Utils.addElement(serializer, "locale", mBookmarkLanguage);
	        Utils.addElement(serializer, "modifydate", mBookmarkDate);
	        
	        serializer.endTag("", "requestDetails");
			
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
		// getLocale supplies the query value, not mBookmarkLanguage, so the URL locale and the
		// body's locale element can differ.
		String url = String.format("https://%s/dorbefen-miportal-ext-service-web-secured/secured-services/mobileMyFavourites?locale=%s", APIConfiguration.getEmpHost(), getLocale());
		uri = stringToURI(url);
		return uri;
		
	}

	@Override
	protected String getMethod() {

		return "POST";
		
	}

}
