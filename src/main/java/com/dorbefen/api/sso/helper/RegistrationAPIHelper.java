/*
 * Sends an account registration as an XML POST over HTTPS and turns the XML reply into a
 * RegistrationResponse for a listener. getURI, getPort, getMethod and getPostData describe the
 * request. parseResult builds the response object, and onPostExecute routes it to the listener as
 * a success or a failure. mErrorMessage is written by both parseResult and onPostExecute and read
 * afterwards through getErrorMessage.
 */
package com.dorbefen.api.sso.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.Utils;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.sso.models.Registration;
import com.dorbefen.api.sso.models.RegistrationResponse;
import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.xml.XmlUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class RegistrationAPIHelper extends BaseAPIHelper
{
    /**
     * Source of every field in the request body; it must not be null when getPostData runs,
     * because its fields are read unconditionally.
     */
    private Registration mRegistration;
    private String mLanguage;

    /**
     * Text for the user after a failure. parseResult sets it from the server's Cause parameter,
     * and onPostExecute overwrites it with a localized string for codes 9001 and 9004.
     */
    private String mErrorMessage;

    public RegistrationAPIHelper(Context pContext, BaseAPIListener pListener, Registration pRegistration, String pLanguage)
    {
        super(pContext, pListener);
        mLanguage = pLanguage;
        mRegistration = pRegistration;
    }

    @Override
    protected URI getURI()
    {
        // The locale and platform query values come from getLocale and Utils.getPlatform, and the
        // host is read from APIConfiguration on each call.
        String url = String.format("https://%s/dorbefen-miportal-ext-service-web-secured/secured-services/mobileRegister?locale=%s&platform=%s", APIConfiguration.getEmpHost(), getLocale(), Utils.getPlatform());
        return stringToURI(url);
    }

    @Override
    protected int getPort()
    {
        return 443;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    public boolean isSecured()
    {
        return true;
    }

    @Override
    protected String getPostData()
    {
        // Builds requests > request, with a requestHeader holding the auth code and a
        // requestDetails holding the registration fields. Any serializer exception is printed, and
        // the method returns null instead of a partial document.
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);

            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "requests");
            serializer.attribute("", "xmlns", "http://www.trade-portal.example/emp-rest-reply");
            serializer.startTag("", "request");
            serializer.startTag("", "requestHeader");
            Utils.addElement(serializer, "auth-code", getAuthCode());
            serializer.endTag("", "requestHeader");
            serializer.startTag("", "requestDetails");
            Utils.addElement(serializer, "login_id", mRegistration.mLoginId);
            // The login id doubles as the email element, so both carry the same value.
            Utils.addElement(serializer, "email", mRegistration.mLoginId);
            Utils.addElement(serializer, "password", mRegistration.mPassword);
            Utils.addElement(serializer, "confirm_password", mRegistration.mRepassword);

            Utils.addElement(serializer, "salutation", Integer.toString(mRegistration.getSalutation()));
            // Names go in as given only when the app language is exactly "en". For any other
            // value, including null, first_name carries the last name and last_name the first
            // name.
            if ("en".equals(Settings.sCurrentLanguage)){
                Utils.addElement(serializer, "first_name", mRegistration.getFirstName());
                Utils.addElement(serializer, "last_name", mRegistration.getLastName());
            }
            else {
                Utils.addElement(serializer, "first_name", mRegistration.getLastName());
                Utils.addElement(serializer, "last_name", mRegistration.getFirstName());
            }
            // Country, province and city are optional: a null value omits the whole element rather
            // than writing an empty one.
            if (mRegistration.getCountry() != null)
            {
                Utils.addElement(serializer, "country", mRegistration.getCountry());
            }

            if (mRegistration.getProvince() != null){
                Utils.addElement(serializer, "province", mRegistration.getProvince());
            }

            if (mRegistration.getCity() != null){
                Utils.addElement(serializer, "city", mRegistration.getCity());
            }

            // The boolean is sent as "y" or "n".
            Utils.addElement(serializer, "optOutPromotion", mRegistration.mOptOutPromotion ? "y" : "n");
            serializer.endTag("", "requestDetails");
            serializer.endTag("", "request");
            serializer.endTag("", "requests");
            serializer.endDocument();
            String output = writer.toString();
            return output;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public void onPostExecute(Object pResult)
    {
        // A null result means no parsed response arrived, and it is reported as
        // InternetConnectionError.
        if (pResult == null)
        {
            mListener.apiOnFailed(this, BaseAPIErrorType.InternetConnectionError);
        }
        else {
            RegistrationResponse response = (RegistrationResponse)pResult;
            // Codes 9001 and 9004 become UnknownError failures with a localized message. Every
            // other code, including 0 from an unparsed reply, is passed on as a success.
            if (response.mResponseCode == 9001){
                mErrorMessage = mContext.getString(R.string.invalid_email_address);

                mListener.apiOnFailed(this, BaseAPIErrorType.UnknownError);
            }
            else if (response.mResponseCode == 9004){
                mErrorMessage = mContext.getString(R.string.existing_email_address);

                mListener.apiOnFailed(this, BaseAPIErrorType.UnknownError);
            }
            else {

                mListener.apiOnReceived(this, pResult);
            }
        }
    }

    @Override
    protected void onCancelled()
    {
        mListener.apiOnCancelled(this);
    }

    @Override
    protected void onPreExecute()
    {
        mListener.apiOnPrestarted(this);
    }

    //region Parse XML
    @Override
    protected Object parseResult(AsyncHttpClient pClient, InputSource pInput)
    {
        Log.d("RegistrationAPIHelper", "parseResult");

        // When there is no input or no responses root, responseCode stays 0 and ssoUID stays null,
        // yet a response object is still returned.
        int responseCode = 0;
        String ssoUID = null;
        if (pInput != null)
        {
            String xpath = "/xs:responses";
            Node resultNode = XmlUtils.getFirstNode(pInput, xpath);
            xpath += "/xs:response";
            if (resultNode != null)
            {
                Log.d("RegistrationAPIHelper", "resultNode");

                // The code is read from the responsecode attribute of the first response element
                // under the root.
                responseCode = tryParse(getAttributeByName(XmlUtils.getFirstNode(resultNode, xpath), "responsecode"));

                HashMap<String, String> parameters = getDictionaryForCustomParam(resultNode, xpath);

                ssoUID = parameters.get("ssoUid");
                // An empty ssoUid is normalized to null, and the server's Cause parameter is kept
                // as the error message. When a uid is present, mErrorMessage is left unchanged.
                if (ssoUID == null || ssoUID.length() == 0)
                {
                    ssoUID = null;
                    mErrorMessage = parameters.get("Cause");
                }
            }
        }
        RegistrationResponse response = new RegistrationResponse(ssoUID, responseCode, 0);
        return response;
    }
    //endregion

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
