/*
 * Runs one HTTP request per execute call and reports the outcome to a BaseAPIListener. execute
 * fires apiOnPrestarted, then request builds a NetworkUtils client with basic auth from
 * APIConfiguration, method-override and XML content-type headers, optional subclass headers, TLS
 * setup and the akEdgeAuth cookie, then sends a GET or a POST depending on getPostData. On success
 * the body is read into a string, re-wrapped as a stream and passed through processInputStream and
 * parseResult, and the parsed result goes to onPostExecute. On failure the listener gets
 * apiOnFailed or apiOnCancelled. Static helpers read custom parameters and attributes out of XML
 * DOM nodes.
 */
package com.dorbefen.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.dorbefen.api.research.Utils;
import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.content.Settings;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.FileCache;
import com.lanritro.utils.NetworkUtils;
import com.lanritro.utils.network.StreamNetworkResponseHandler;
import com.lanritro.utils.xml.XmlUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public abstract class BaseAPIHelper {
	protected Context mContext;
	/**
	 * Replaced on every request call, and onFailure reads the HTTP response back through this
	 * field.
	 */
	protected StreamNetworkResponseHandler mResponseHandler;
	protected BaseAPIListener mListener;
	
	/**
	 * Read each time a response handler is built, so it applies to all helpers at once.
	 */
	public static boolean sForTesting = false;
	
	/**
	 * Cache expiry time passed to getUrlContent.
	 */
	protected long mExpireTime = -1;
	
	/**
	 * execute fires apiOnPrestarted, and the response handler fires apiOnFailed and
	 * apiOnCancelled; nothing in this class calls apiOnReceived.
	 */
	public interface BaseAPIListener {
		public void apiOnCancelled(BaseAPIHelper base);
		public void apiOnFailed(BaseAPIHelper base, BaseAPIErrorType errType);
		public void apiOnReceived(BaseAPIHelper base, Object result);		
		public void apiOnPrestarted(BaseAPIHelper base);
	}

	public BaseAPIHelper (Context context, BaseAPIListener listener) {
		mContext = context;
		mListener = listener;
	}
	
	protected Context getContext() {
		return mContext;
	}
	/**
	 * @return a hashtable which stores additional headers, if needed
	 */
	protected Hashtable<String, String> additionalRequestHeaders() {
		return null;
	}
	
	/**
	 * u must be non-null, because u.getHost is called first and getURI returns null unless it is
	 * overridden.
	 */
	@SuppressLint("NewApi") protected void request(URI u) {
		Log.e("BaseIbmmiAPIHelper", "Start Request");
		NetworkUtils networkUtils = new NetworkUtils(new FileCache(mContext), new AsyncHttpClient());
		networkUtils.prepareBasicAuth(u.getHost(), u.getPort(), APIConfiguration.getUsername(), APIConfiguration.getPassword())
					.addHeader("X-HTTP-Method-Override", getMethod())
					.addHeader("Content-Type","text/xml")
					.prepareCookieStore(mContext);
		
		Hashtable<String, String> additionalRequestHeaders = additionalRequestHeaders(); 
		if (additionalRequestHeaders != null) {
			Set<String> keyset = additionalRequestHeaders.keySet();
			// Hashtable iteration order is unspecified, so the extra headers are added in no fixed
			// order.
			for (String key : keyset) {
				networkUtils.addHeader(key, additionalRequestHeaders.get(key));
				Log.e("BaseIbmmiAPIHelper", "Add addition header : " + key + " Value :" + additionalRequestHeaders.get(key));
			}
		}
		
		// TLS setup exceptions are only printed, and the request still goes ahead afterwards.
		if(isSecured()){
			try {
				networkUtils.prepareSecure();
			} catch (KeyManagementException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (KeyStoreException e1) {
				e1.printStackTrace();
			} catch (UnrecoverableKeyException e1) {
				e1.printStackTrace();
			}
		}
		
		// The anonymous handler captures networkUtils so that its HTTP client can be handed to
		// parseResult.
		mResponseHandler = new StreamNetworkResponseHandler(sForTesting) {
			@Override
			public void onSuccess(InputStream content) {
				super.onSuccess(content);
				
				// Reading drains the body, so it is re-wrapped as a new stream; if reading fails,
				// the drained original stream is passed on instead.
				String resultString = printResult(content);
				if (resultString != null) {
					content = new ByteArrayInputStream(resultString.getBytes());
				}
				
				// processInputStream and parseResult share one stream object; the default
				// processInputStream reads nothing, but anything a subclass reads there is gone
				// before parseResult sees it.
				processInputStream(content);
				onPostExecute(parseResult(networkUtils.getHttpClient(), new InputSource(content)));
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				
				// No response is reported as InternetConnectionError, and a non-200 status such as
				// 404 as UnknownError; a failure that still carries status 200 is routed to
				// onCancelled.
				HttpResponse response = mResponseHandler.getResponse();
				if (response != null) {
			        int statusCode = response.getStatusLine().getStatusCode();
			        if (statusCode != HttpStatus.SC_OK) {
			        	mListener.apiOnFailed(BaseAPIHelper.this, BaseAPIErrorType.UnknownError);
			        } else {
			        	onCancelled();
			        }
				} else {
					mListener.apiOnFailed(BaseAPIHelper.this, BaseAPIErrorType.InternetConnectionError);
				}

				
			}
		};

		// Keep only the akEdgeAuth cookie and also send it as a header
		String akEdgeAuth = null;
		
		CookieStore cookieStore = networkUtils.getCookieStore();
		List<Cookie> cookies = cookieStore.getCookies();
		// If several cookies are named akEdgeAuth, the last one in the list wins.
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String key = cookie.getName();
			if(key.equals("akEdgeAuth")){
				akEdgeAuth = cookie.getValue();
			}
			Log.e("Cookies Before", "Key :" + key);
		}
		// When no akEdgeAuth cookie is found, the stored cookies are left untouched.
		if(akEdgeAuth!=null){
			cookieStore.clear();
			cookieStore.addCookie(new BasicClientCookie("akEdgeAuth",akEdgeAuth));
			Log.e("Cookies Before", "New cookie store!!!!!!!!!!!!!!!!!!!!!");
			networkUtils.addHeader("Cookie", "akEdgeAuth=" + akEdgeAuth + ";");
		}
		
		// mAkEdgeAuth must be non-null because length() is called on it; when both sources have a
		// value, two Cookie headers are added.
		if(SsoLoginHelper.getInstance(getContext()).mAkEdgeAuth.length()>0){
			networkUtils.addHeader("Cookie", "akEdgeAuth=" + SsoLoginHelper.getInstance(getContext()).mAkEdgeAuth + ";");
		}
		
		Log.e("BaseIbmmiAPIHelper", u.toString());
		String postData = getPostData();
		
		
		// A null body selects a cached GET that uses mExpireTime, while any non-null string, even
		// an empty one, selects a POST with a UTF-8 XML body.
		if (postData == null) {
			networkUtils.getUrlContent(getContext(), u.toString(), mResponseHandler, mExpireTime);
		} else {
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(postData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			networkUtils.postUrlContent(u.toString(), stringEntity, "text/xml", mResponseHandler);
		}		
		
	}

	
	protected void onCancelled() {
		mListener.apiOnCancelled(this);
	}

	protected void onPreExecute() {
		mListener.apiOnPrestarted(this);
	}

	/**
	 *  post-processing for writing the result string to a new InputStream for
	 *   further XML processing
	 * @param content old InputStream
	 * @return result String
	 */
	protected String printResult(InputStream content) {
		StringBuilder inputStringBuilder = new StringBuilder();
		BufferedReader bufferedReader;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
			String line = bufferedReader.readLine();
			while (line != null) {
				inputStringBuilder.append(line);
				inputStringBuilder.append('\n');
				line = bufferedReader.readLine();
			}
			Log.e("BaseIbmmiAPIHelper", inputStringBuilder.toString());
			return inputStringBuilder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returning any non-null string switches request from GET to POST.
	 */
	protected String getPostData() {
		return null;
	}


	/**
	 * The default null result is handed straight to onPostExecute.
	 */
	protected Object parseResult(AsyncHttpClient httpClient, InputSource inputSource) {
		return null;
	}

	protected void processInputStream(InputStream content) {

	}
	
	public abstract void onPostExecute(Object result);

	protected int getPort() {
		return 443;
	}

	/**
	 * 
	 * @return Http method of the request, default is GET.
	 */
	protected String getMethod() {
		return HttpGet.METHOD_NAME;
	}
	
	/**
	 * The listener hears of the start before the request is built, and each call creates a fresh
	 * client and replaces mResponseHandler.
	 */
	public void execute(){
		onPreExecute();
		request(getURI());
	}
	
	protected URI getURI() {
		return null;
	}
	
	/**
	 * Pairs missing either xs:name or xs:value are skipped, and a repeated name keeps the last
	 * value.
	 */
	public static Hashtable<String, String> getCustomParameters(Node rootNode) {
		Hashtable<String, String> customParams = new Hashtable<String, String>();
		NodeList nodes = XmlUtils.getNodes(rootNode, "xs:customparam");
		final int size = nodes.getLength();
		for (int i = 0; i < size; i++) {
			Node node = nodes.item(i);
			Node key = XmlUtils.getFirstNode(node, "xs:name");
			Node value = XmlUtils.getFirstNode(node, "xs:value");
			if (key != null && value != null) {
				customParams.put(key.getTextContent(), value.getTextContent());
			}
		}
		return customParams;
	}
	
	/*
	 * 
	 *	<xs:customparam>
		<xs:name>documentid</xs:name>
		<xs:value>01X000MO.htm</xs:value>
	</xs:customparam>
	 */
	public static HashMap<String, String> getDictionaryForCustomParam(Node rootNode,String classNodeName){
		Log.e("BaseIbmmiAPIHelper", "abc");
		NodeList customeFieldsNodes = XmlUtils.getNodes(rootNode, classNodeName + "/xs:customparam");
		HashMap<String,String> dict = new HashMap<String, String>();
		for(int i=0;i<customeFieldsNodes.getLength();i++){
			Node node = customeFieldsNodes.item(i);
			String key = Utils.getTextValueByXpath("xs:name", node);
			String value = Utils.getTextValueByXpath("xs:value", node);
			dict.put(key, value);
			Log.e("BaseIbmmiAPIHelper", "Custom Params: " + key +", " + value);
		}
		
		return dict;
	}
	
	/**
	 * The node must carry the attribute, because getTextContent is called on the result of
	 * getNamedItem directly.
	 */
	public static String getAttributeByName(Node node, String attName){
		NamedNodeMap att = node.getAttributes();
		Node item = att.getNamedItem(attName);
		
		return item.getTextContent();
	}
	
	/**
	 * null, "", "4.2" and out-of-range input all return 0, the same result as "0"; "42" gives 42.
	 */
	public static int tryParse(String num){
		int result=0;
		try{result = Integer.valueOf(num);}catch(NumberFormatException e){}
		return result;
	}
	
	
	
	/**
	 * Decodes with the platform default charset, unlike printResult's UTF-8; every line, including
	 * the last, ends in '\n'.
	 */
	public static String convertStreamToString(InputStream is)
	throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();
		return sb.toString();
	}
	
	/**
	 * Subclasses return false to skip prepareSecure.
	 */
	public boolean isSecured() {
		return true;
	}
	
	/**
	 * Returns null for a malformed url, and request cannot accept a null URI.
	 */
	public static URI stringToURI(String url) {
		URI u = null;
		try {
			u = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return u;
	}
	
	/**
	 * Hashes the concatenated millisecond time, URI string and random int, for example 1000, "u"
	 * and -5 give "1000u-5" before MD5, so each call yields a different code.
	 */
	protected String getAuthCode() {
		String uri_str = getURI().toString();
		long timeStamp = (new Date()).getTime();
		SecureRandom random = new SecureRandom();
		int seed = random.nextInt();
		String original_string = String.format("%d%s%d", timeStamp, uri_str, seed);
		String authCode = com.lanritro.utils.Utils.md5(original_string);
		
		return authCode;
	}
	
	/**
	 * "sc" maps to "sc", "zh" maps to "tc", and anything else maps to "en";
	 * Settings.sCurrentLanguage must be non-null.
	 */
	protected String getLocale() {
		String abbr = "en";
		if (Settings.sCurrentLanguage.equals("sc"))
		   abbr = "sc";
		
		if (Settings.sCurrentLanguage.equals("zh"))
			abbr = "tc";
		   
		
		return abbr;
	}
}
