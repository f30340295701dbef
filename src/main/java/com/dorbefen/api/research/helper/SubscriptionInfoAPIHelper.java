/*
 * Looks up a user's subscription by POSTing an XML request that carries an auth code and the SSO
 * session id (sls); the id also goes in the URL with a locale. parseResult reads the first
 * response element's responsecode, plus the display_name and subscription_expiry_date custom
 * parameters, into a SubscriptionInfo. onPostExecute routes the result: code 0 goes to
 * apiOnReceived, while any other code or no result goes to apiOnFailed.
 */
package com.dorbefen.api.research.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.Utils;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.SubscriptionInfo;
import com.dorbefen.content.Settings;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.xml.XmlUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class SubscriptionInfoAPIHelper extends BaseAPIHelper {

    private String mHost = APIConfiguration.getEmpHost();
    private String mSessionID;
    private String mLocale;

    private static String TAG = "Subscription Info";

    public SubscriptionInfoAPIHelper(Context context, String sls, BaseAPIListener listener) {
        super(context, listener);
        mSessionID = sls;
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected Object parseResult(AsyncHttpClient client, InputSource s) {

        Log.e(TAG,"ParseResult : " + s);

        SubscriptionInfo si = null;
        // A null input yields null, which onPostExecute reports as UnknownError.
        if (s != null) {
            String xpath = "/xs:responses";
            final Node responsesNode = XmlUtils.getFirstNode(s, xpath);

            xpath += "/xs:response";
            // The second lookup starts from the responses node with the path extended to
            // /xs:responses/xs:response; with no match, null is returned.
            Node node = XmlUtils.getFirstNode(responsesNode, xpath);

            if (node != null) {

                si = new SubscriptionInfo();
                si.mResponseCode = tryParse(getAttributeByName(node, "responsecode"));

                Log.e(TAG,"ResponseCode : " + si.mResponseCode);


                HashMap<String, String> dict = getDictionaryForCustomParam(responsesNode, xpath);
                si.mDisplayName = dict.get("display_name");
                si.mExpiryDate =  dict.get("subscription_expiry_date");

            }
        }
        return si;
    }

    public void onPostExecute(Object result) {
        if (result != null) {

            SubscriptionInfo si = (SubscriptionInfo) result;

            if (si.mResponseCode == 0)
                mListener.apiOnReceived(this, result);
            else {
                // Only reached with a non-zero code, so the error passed on here is
                // XMLOutputError.
                BaseAPIErrorType t = (si.mResponseCode == 0 ? BaseAPIErrorType.InternetConnectionError : BaseAPIErrorType.XMLOutputError);
                mListener.apiOnFailed(this, t);
            }
        }
        else {
            mListener.apiOnFailed(this, BaseAPIErrorType.UnknownError);
        }
    }
    /**
     * Cancel and prestart events are forwarded straight to the listener.
     */
    protected void onCancelled() {
        mListener.apiOnCancelled(this);
    }
    protected void onPreExecute() { mListener.apiOnPrestarted(this); }
    /**
     * Maps the current language: sc stays sc, zh becomes tc and anything else becomes en. A null
     * session id is formatted into the URL as the text null.
     */
    protected URI getURI() {

        mLocale = "en";

        if ( Settings.sCurrentLanguage.equals("sc") ) {
            mLocale = "sc";
        }
        if ( Settings.sCurrentLanguage.equals("zh") ) {
            mLocale = "tc";
        }
        String s = String.format("https://%s/dorbefen-miportal-ext-service-web-secured/secured-services/mobileSubscriberInfoView?aSessionId=%s&locale=%s", mHost, mSessionID, mLocale);
        return stringToURI(s);

    }
    protected String getMethod() { return "POST"; }

    /**
     * Builds a requests root in the emp-rest-reply namespace holding one request whose
     * requestHeader has auth-code and ssoLoginSessionId elements. Any serializer error is printed
     * and null is returned.
     */
    protected String getPostData() {
        String result = null;

        try {

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            // The XML declaration is written with UTF-8 encoding and standalone set to true.
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "requests");
            serializer.attribute("", "xmlns", "http://www.dorbefen.com/emp-rest-reply");

            serializer.startTag("", "request");
            serializer.startTag("", "requestHeader");
            Utils.addElement(serializer, "auth-code", getAuthCode());
            Utils.addElement(serializer, "ssoLoginSessionId", mSessionID);
            serializer.endTag("", "requestHeader");
            serializer.endTag("", "request");

            serializer.endTag("", "requests");

            serializer.endDocument();

            result = writer.toString();

        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }



        return result;
    }
}
