/*
 * Buys a single research article through the secured pay-as-you-go endpoint and returns the
 * article it unlocks. The request is a POST to the EMP host on port 443. Its XML body carries the
 * auth code, article id, email, a JSON purchase receipt and the platform. The reply is parsed by
 * ResearchArticleAPIHelper.parse into a ResearchArticle. processInputStream also stores the raw
 * response in FileCache under the key the plain article-details request uses, so later reads of
 * that article can find it. onPostExecute turns a null result or a non-zero response code into a
 * failure callback, and otherwise delivers the article.
 */
package com.dorbefen.api.research.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.Utils;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.ResearchArticle;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.FileCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class ResearchArticlePayAsYouGoAPIHelper extends BaseAPIHelper {

	/**
	 * Read once, when the helper is constructed, and used only to build the request URI.
	 */
	private String mHost = APIConfiguration.getEmpHost();
	private String mEmail;
	private String mArticleId;
	private String mLanguage;
    private String mSignedData;
    private String mSignature;

	/**
	 * signedData must be JSON object text, because makeReceipt parses it; if it is not,
	 * getPostData returns null.
	 */
	public ResearchArticlePayAsYouGoAPIHelper(Context context, String email, String articleId, String Language, String signedData, String signature, BaseAPIListener listener) {
		super(context, listener);
		mEmail = email;
		mArticleId = articleId;
		mLanguage = Language;
		mSignedData = signedData;
		mSignature = signature;
	}
	
	@Override
	protected Object parseResult(AsyncHttpClient client, InputSource inputSource) {
	    Log.e("Pay As You Go","Article Return");
		// Parsing is shared with ResearchArticleAPIHelper, so the result is the ResearchArticle
		// that onPostExecute casts to.
		return ResearchArticleAPIHelper.parse(inputSource);
	}

	@Override
	protected URI getURI() {
        // Article id and language go into the query string with plain %s formatting and no URL
        // encoding.
        String uri = String.format("https://%s/dorbefen-miportal-ext-service-web-secured/secured-services/mobilePayAsYouGo?articleId=%s&locale=%s&platform=%s",
				mHost, mArticleId, mLanguage, Utils.getPlatform());
		return stringToURI(uri);
	}
	
	@Override
	public boolean isSecured() {
		return true;
	}
	
	@Override
	protected int getPort() {
		return 443;
	}

    /**
     * Nests signedData as a parsed JSON object rather than a quoted string, giving
     * {"signedData":{...},"signature":"..."}; a JSONException here propagates to getPostData.
     */
    private String makeReceipt() throws JSONException {
        JSONObject receipt = new JSONObject();

        receipt.put("signedData", new JSONObject(mSignedData));
        receipt.put("signature", mSignature);
        return receipt.toString();
    }
	
	@Override
	protected String getMethod() {
		return "POST";
	}
	
	@Override
	protected String getPostData() {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

            serializer.startTag("", "requests");
                serializer.attribute("", "xmlns", "http://www.tradeportal.example/emp-rest-reply");

                serializer.startTag("", "request");

                    serializer.startTag("", "requestHeader");
                        Utils.addElement(serializer, "auth-code", getAuthCode());
                    serializer.endTag("", "requestHeader");

                    serializer.startTag("", "requestDetails");
                        Utils.addElement(serializer, "articleId", mArticleId);
                        Utils.addElement(serializer, "email", mEmail);
                        // The whole receipt JSON string becomes the text of a single receipt
                        // element.
                        Utils.addElement(serializer, "receipt", this.makeReceipt());
                        Utils.addElement(serializer, "platform", Utils.getPlatform());
                    serializer.endTag("", "requestDetails");

                serializer.endTag("", "request");
            serializer.endTag("", "requests");

			serializer.endDocument();
			String xml = writer.toString();
			return xml;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
            e.printStackTrace();
        }
		// Reached when serializing or building the receipt throws, so the request has no body.
		return null;
	}
	
	@Override
	protected void processInputStream(InputStream is) {
		// The cache key is the MD5 of the article details URL on APIConfiguration.getHost(), not the
		// secured host this request went to.
		String url = ResearchArticleAPIHelper.getResearchArticleURL(
                APIConfiguration.getHost(), mArticleId, mLanguage);
		
		// Hashing the URL gives a fixed-length key that is the same for both helpers that request
		// this article.
		String hash = com.lanritro.utils.Utils.md5(url);	
		FileCache cache = new FileCache(mContext);
		// putFile reads from the stream, so it must be rewound before it can be read again.
		cache.putFile(hash, is);
		try {
			// InputStream.reset only works on a stream that was marked and supports it; otherwise
			// the IOException is only printed and the stream stays consumed.
			is.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * A null result is reported as a connection error; a parsed article whose mResponseCode is not
	 * 0 is reported as a server-side XML error.
	 */
	public void onPostExecute(Object result) {
        if (result == null) {
            mListener.apiOnFailed(this, BaseAPIErrorType.InternetConnectionError);
        } else {
            ResearchArticle researchArticle = (ResearchArticle)result;
            if (researchArticle.mResponseCode != 0) {
                mListener.apiOnFailed(this, BaseAPIErrorType.XMLOutputError);
            } else {
                mListener.apiOnReceived(this, (ResearchArticle)result);
            }
        }
	}
}
