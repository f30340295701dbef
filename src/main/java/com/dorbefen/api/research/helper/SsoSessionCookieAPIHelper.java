/*
 * Asks the SSO host to sign in automatically with a saved aat token. Instead of a response body,
 * it reports the URL the HTTP client ended on after redirects, which SsoLoginHelper.init passes to
 * handleLoginURL. getURI builds the GET request from host, locale and token, and parseResult reads
 * the final request and host from the client's HTTP context.
 */
package com.dorbefen.api.research.helper;

import android.content.Context;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.content.Settings;
import com.loopj.android.http.AsyncHttpClient;

import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.InputSource;

public class SsoSessionCookieAPIHelper extends BaseAPIHelper {
    private String mHost = APIConfiguration.getSsoHost();
    private String mAat;

    public SsoSessionCookieAPIHelper(Context context, String aat, BaseAPIListener listener) {
        super(context, listener);
        mAat = aat;
    }

    @Override
    protected URI getURI() {
        String s = String.format("https://%s/dorbefen-sso-core-web/ssoMobileAutoAuth?app=SG&language=" + Settings.getCapitalizedLocale(getContext()) + "&aat=%s", mHost, mAat);
        return stringToURI(s);
    }

    @Override
    protected String getMethod() { return "GET"; }

    @Override
    protected Object parseResult(AsyncHttpClient client, InputSource s) {

        String result = "";

        // Return the final URL reached after redirects
        HttpContext context = client.getHttpContext();
        HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute("http.request");
        HttpHost currentHost = (HttpHost)  context.getAttribute("http.target_host");
        result =  currentReq.getURI().isAbsolute() ? currentReq.getURI().toString() : currentHost.toURI() + "" + currentReq.getURI();

        return result;
    }

    /**
     * Always reports success to the listener, whatever string parseResult produced.
     */
    public void onPostExecute(Object result) {
        mListener.apiOnReceived(this, result);
    }
}
