/*
 * Registers a store purchase with the secured mobileSubscription endpoint and extracts a token
 * from the reply. getPostData builds an XML POST body. It holds the auth code and the optional SSO
 * user id and login session id, then the article id, a JSON receipt made from the signed data and
 * signature, and the platform. parseResult finds the /xs:responses node and builds a key/value map
 * from its xs:response children with the inherited getDictionaryForCustomParam. It returns only
 * the APIConfiguration.TA_TOKEN entry, so onPostExecute hands the listener that String or null.
 * The two-argument constructor leaves every request field null, so only the full constructor
 * yields a complete request.
 */
package com.dorbefen.api.research.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.xml.XmlUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class ResearchArticleSetSubscriptionAPIHelper extends BaseAPIHelper {
    private static String TAG = "ResearchArticleSetSubscriptionAPIHelper";
    private String mLanguage;

    /**
     * Taken from APIConfiguration when the helper is constructed, not re-read when the URI is
     * built.
     */
    private String mHost = APIConfiguration.getEmpHost();
    private String mSsoUid;
    private String mSls;
    private String mArticleId;
    private String mSignedData;
    private String mSignature;

    public ResearchArticleSetSubscriptionAPIHelper(Context context, BaseAPIListener listener) {
        super(context, listener);
    }

    public ResearchArticleSetSubscriptionAPIHelper(Context context, BaseAPIListener listener, String language,
                                                   String articleId, String ssoUid, String sls, String signedData,
                                                   String signature) {
        super(context, listener);
        mLanguage = language;
        mArticleId = articleId;
        mSsoUid = ssoUid;
        mSls = sls;
        mSignedData = signedData;
        mSignature = signature;
    }

    @Override
    protected Object parseResult(AsyncHttpClient client, InputSource inputSource) {
        Log.e(TAG,"parseResult");
        // Stays null when there is no input, when the responses node is missing, or when the map
        // has no TA_TOKEN key.
        String taToken = null;

        if (inputSource != null) {
            String parentNodePath = "/xs:responses";
            Node parentNode = XmlUtils.getFirstNode(inputSource, parentNodePath);

            // The xs:response children under the responses node are what the dictionary is built
            // from.
            String path = parentNodePath+"/xs:response";
            if (parentNode != null) {
                Log.e(TAG,"resultNode");
                HashMap<String, String> map = getDictionaryForCustomParam(parentNode, path);
                taToken = map.get(APIConfiguration.TA_TOKEN);
            }
        }
        return taToken;
    }

    @Override
    public void onPostExecute(Object result) {
        // The listener receives the token String, or null, without any mapping to apiOnFailed.
        mListener.apiOnReceived(this, result);
    }

    @Override
    protected URI getURI() {

        // The locale comes from the constructor's language argument rather than getLocale(), as
        // the comments helper uses.
        String uri = String.format("https://%s/dorbefen-miportal-ext-service-web-secured/secured-services/mobileSubscription?locale=%s&platform=%s",mHost,mLanguage, Utils.getPlatform());

        return stringToURI(uri);
    }

    /**
     * Builds the same receipt shape as the pay-as-you-go helper: signedData is parsed and nested
     * as a JSON object beside the signature.
     */
    private String makeReceipt() throws JSONException {
        JSONObject receipt = new JSONObject();

        receipt.put("signedData", new JSONObject(mSignedData));
        receipt.put("signature", mSignature);
        return receipt.toString();
    }

    @Override
    public boolean isSecured() {
        return true;
    }

    @Override
    protected int getPort() {
        return 443;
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
                        // Both SSO values are passed in by the caller instead of being read from
                        // SsoLoginHelper, as the comments helper does.
                        Utils.addElementIfValueNotNull(serializer, "ssoUid",  mSsoUid);
                        Utils.addElementIfValueNotNull(serializer, "ssoLoginSessionId",  mSls);
                    serializer.endTag("", "requestHeader");

                    serializer.startTag("", "requestDetails");
                         Utils.addElement(serializer, "articleId", mArticleId);
                         // A JSONException from makeReceipt skips the rest of the body and leads
                         // to the null return below.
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
        // Reached after any caught exception, so a bad receipt or a serializer error leaves the
        // request without post data.
        return null;
    }

}
