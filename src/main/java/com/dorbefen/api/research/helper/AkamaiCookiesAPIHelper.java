/*
 * Fetches session cookies from a secured endpoint on the host from APIConfiguration.getEmpHost()
 * and stores them for later requests. getPostData sends an XML request header with the auth code
 * plus the login session id and token when present, and parseAkamai turns the reply's response
 * node into a key/value table. onPostExecute copies three named values into the persistent cookie
 * store, keeps akEdgeAuth on the SsoLoginHelper singleton, and hands the whole table to the
 * listener.
 */
package com.dorbefen.api.research.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.Utils;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.content.Settings;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.NetworkUtils;
import com.lanritro.utils.xml.XmlUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.Hashtable;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class AkamaiCookiesAPIHelper extends BaseAPIHelper {
	private static String TAG = "Akamai Cookies";
	private String mLocale;
	private String mHost;
	private String mTAToken;
	private String mSessionId;

	public AkamaiCookiesAPIHelper(Context context, BaseAPIListener listener, String ssoLoginSessionId, String taToken) {
		super(context, listener);
		mHost = APIConfiguration.getEmpHost();
		
		mSessionId = ssoLoginSessionId;
		mTAToken = taToken;
	}

	@Override
	protected Object parseResult(AsyncHttpClient client, InputSource source) {
		return source != null ? parseAkamai(source) : null;
	}
	
	/**
	 * Returns null when the reply has no response node, which onPostExecute reports as
	 * XMLOutputError; the response code is parsed only for the log.
	 */
	public static Hashtable<String,String> parseAkamai(InputSource source ){
		Hashtable<String,String> cookies = null;
		Log.e(TAG, "ParseResult : " + source.toString());
		Node responseNode = XmlUtils.getFirstNode(source, "/xs:responses/xs:response");
		if(responseNode != null){
			int responseCode = tryParse(getAttributeByName(responseNode, "responsecode"));
			Log.e(TAG, "ResponseCode : " + responseCode);
			// The table is what getCustomParameters builds from the response node; keys other than
			// the three cookie names are kept and reach the listener too.
			cookies = getCustomParameters(responseNode);
		}
		return cookies;
	}

	@Override
	public void onPostExecute(Object result) {
		if (result == null)
			mListener.apiOnFailed(this, BaseAPIErrorType.XMLOutputError);
		else {			
			Hashtable<String,String> cookies = (Hashtable<String,String>)result;
			// Only these three entries become cookies, each using its key as the cookie name.
			String[] keys = {"akEdgeAuth","X-Akamai-G2O-Auth-Data","X-Akamai-G2O-Auth-Sign"};
			
			for(int i = 0; i<keys.length; i++){
				String key = keys[i];
				String value = cookies.get(key);

				CookieStore myCookieStore = NetworkUtils.getPersistentCookieStore(getContext());
				if(key.equals("akEdgeAuth") && value != null && value.length() == 0){
					if(mTAToken != null && mTAToken.length() > 0){
					}
				}
				
				// Missing or empty values add no cookie, so a reply lacking akEdgeAuth also leaves
				// the copy on SsoLoginHelper unchanged.
				if (value != null && value.length() > 0) {
					Cookie c = new BasicClientCookie(key,value);
					myCookieStore.addCookie(c);
					Log.e("Cookie", "Add cookie : " + key);
					if(key.equals("akEdgeAuth")){
						SsoLoginHelper.getInstance(getContext()).mAkEdgeAuth = value;
					}
				}
			}
			
			mListener.apiOnReceived(this, cookies);
		}
	}

	@Override
	protected URI getURI() {	
		mLocale = "en";
		// Maps the app language to the locale parameter: sc stays sc, zh becomes tc, and anything
		// else falls back to en; for zh the URL ends in locale=tc.
		if(Settings.sCurrentLanguage.equals("sc")) mLocale = "sc";
		if(Settings.sCurrentLanguage.equals("zh")) mLocale = "tc";
		
		String url = String.format("https://%s/dorbefen-miportal-ext-service-web-secured/secured-services/mobileAkamaiCookies?locale=%s",
				mHost, mLocale);
		return stringToURI(url);
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getPostData() {
		try {	
			XmlSerializer xmlSerializer = Xml.newSerializer();
		    StringWriter writer = new StringWriter();
		    xmlSerializer.setOutput(writer);
		    // Output shape: requests carrying the xmlns attribute, wrapping request and then
		    // requestHeader, whose children are auth-code followed by the optional session id and
		    // token elements. The namespace is the one IbmNameSpaceContext binds to xs.
		    xmlSerializer.startDocument("UTF-8",true);
		    
		    String baseNameSpace = "";
		    xmlSerializer.startTag(baseNameSpace, "requests");
		    xmlSerializer.attribute(baseNameSpace, "xmlns", "http://www.dorbefen.com/emp-rest-reply");
		    	xmlSerializer.startTag(baseNameSpace, "request");
		        	xmlSerializer.startTag(baseNameSpace, "requestHeader");
			            Utils.addElement(xmlSerializer, "auth-code", getAuthCode());
			            // A null or empty session id or token is left out rather than sent as an
			            // empty element.
			            if(mSessionId != null && mSessionId.length()> 0)
							Utils.addElement(xmlSerializer, "ssoLoginSessionId", mSessionId);
			            
						if(mTAToken != null && mTAToken.length()> 0)
							Utils.addElement(xmlSerializer, APIConfiguration.TA_TOKEN, mTAToken);
			        xmlSerializer.endTag(baseNameSpace, "requestHeader");
		        xmlSerializer.endTag(baseNameSpace, "request");
		    xmlSerializer.endTag(baseNameSpace, "requests");
		    
		    xmlSerializer.endDocument();	
			String postedData = writer.toString();
			return postedData;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a serializer exception has been printed; returns null instead of a
		// partial document.
		return null;
	}
}
