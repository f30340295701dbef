/*
 * Keeps one process-wide SSO session. The login tokens (SSOUID, sls, aat) are stored in a
 * persistent cookie store and a private preferences file, and mirrored in an SsoInfo that isLogin
 * and isSubscriber read. Login runs either through an on-screen SsoLoginView or, at init, through
 * an auto-auth request using the saved aat; both feed a result URL to handleLoginURL.
 * handleLoginURL replaces all cookies with the new tokens and calls initSubscriptionInfo, which
 * fetches subscription data with sls and, on success, starts an Akamai cookie request. logout
 * wipes the preferences, both cookie jars, the in-memory tokens and the file cache.
 */
package com.dorbefen.api.research.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.SsoInfo;
import com.dorbefen.api.research.models.SubscriptionInfo;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.custom_view.others.SsoLoginView;
import com.dorbefen.custom_view.others.SsoLoginWebViewClient;
import com.lanritro.utils.FileCache;
import com.lanritro.utils.NetworkUtils;
import com.lanritro.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/*
    Singleton pattern
    If you want to check whether the user is subscriber, you should call isSubscriber()
*/

public class SsoLoginHelper {
    private static SsoLoginHelper singleton = null;
    private String mAkamaiCookie;

    private SsoLoginView mLoginView;

    /**
     * Any non-empty value makes isSubscriber return true on its own, login or not; logout resets
     * it to the empty string.
     */
    public String mAkEdgeAuth = "";

    private String mTAToken;

    /**
     * True while initSubscriptionInfo's request is in flight. It is cleared on failure or cancel,
     * or once the subscription result arrives and the Akamai request has been started, not when
     * that request finishes.
     */
    public boolean retrievingSubscriptionInfo = false;

    /**
     * Each call replaces the weakly held context with the caller's, so later callbacks use the
     * most recent one; mContext.get() may return null once that context is collected.
     */
    public static synchronized SsoLoginHelper getInstance(Context context) {
        if (singleton == null) {
            singleton = new SsoLoginHelper(context);
        }
        singleton.mContext = new WeakReference<Context>(context);
        return singleton;
    }

    /**
     * Field initializers run before the constructor body, so mSsoInfo, declared below, already
     * exists here. mContext is still null until getInstance sets it, which is why the context
     * argument is used directly.
     */
    private SsoLoginHelper(Context context) {
        super();
        CookieStore cookieStore = NetworkUtils.getPersistentCookieStore(context);
        mSsoInfo.restoreFromCookieStore(context, cookieStore);
    }

    private SsoInfo mSsoInfo = new SsoInfo();

    /**
     * Starts two requests side by side. With a saved non-empty aat, an auto-auth call sends its
     * final URL through handleLoginURL, and a failed or cancelled call logs the user out.
     * Independently, the subscription lookup runs with whatever sls is stored now.
     */
    public  void init() {
        if (mSsoInfo.aat != null && mSsoInfo.aat.length() > 0) {
            SsoSessionCookieAPIHelper helper = new SsoSessionCookieAPIHelper(mContext.get(), mSsoInfo.aat, new BaseAPIHelper.BaseAPIListener() {
                @Override
                public void apiOnReceived(BaseAPIHelper helper, Object object) {
                    String urlString = (String) object;

                    //// START DEBUG
                    Log.e("Init SsoLoginHelper", "Received auto login URL");
                    //// END DEBUG

                    handleLoginURL(urlString);
                }
                @Override
                public void apiOnPrestarted(BaseAPIHelper helper) { }
                @Override
                public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType error) { logout(mContext.get()); }
                @Override
                public void apiOnCancelled(BaseAPIHelper helper) { logout(mContext.get()); }
            });
            helper.execute();
        }

        initSubscriptionInfo();
    }

    private WeakReference<Context> mContext;

    private SubscriptionInfo mSubscriptionInfo;
    public SubscriptionInfo getSubscriptionInfo() { return mSubscriptionInfo; }
    /**
     * Sends the request with the current sls, without the emptiness check that
     * initSubscriptionInfo makes and without storing the result; only the listener receives it.
     */
    public void getSubscriptionInfo(BaseAPIHelper.BaseAPIListener listener) {

        SubscriptionInfoAPIHelper helper = new SubscriptionInfoAPIHelper(mContext.get(), mSsoInfo.sls, listener);
        helper.execute();
    }
    /**
     * Does nothing when sls is null or empty, so retrievingSubscriptionInfo stays false in that
     * case.
     */
    private void initSubscriptionInfo() {

        if (mSsoInfo.sls != null && mSsoInfo.sls.length() > 0) {
            retrievingSubscriptionInfo = true;
            SubscriptionInfoAPIHelper helper = new SubscriptionInfoAPIHelper(mContext.get(), mSsoInfo.sls, new BaseAPIHelper.BaseAPIListener() {
                @Override
                public void apiOnReceived(BaseAPIHelper helper, Object object) {
                    mSubscriptionInfo = (SubscriptionInfo) object;



                    // Chained after a successful lookup, using the same sls; its callback only
                    // logs the names of the cookies now in the persistent store.
                    AkamaiCookiesAPIHelper akamaiCookiesHelper = new AkamaiCookiesAPIHelper(mContext.get(), new BaseAPIHelper.BaseAPIListener() {
                        @Override
                        public void apiOnReceived(BaseAPIHelper helper, Object object) {

                            CookieStore cookieStore =  NetworkUtils.getPersistentCookieStore(mContext.get());

                            List<Cookie> cookies = cookieStore.getCookies();
                            for (int i=0;i<cookies.size();i++) {
                                Cookie cookie = cookies.get(i);
                                String key = cookie.getName();

                                Log.e("Cookies","Key :" + key);

                            }


                        }

                        @Override
                        public void apiOnPrestarted(BaseAPIHelper helper) {

                        }

                        @Override
                        public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType error) {

                        }

                        @Override
                        public void apiOnCancelled(BaseAPIHelper helper) {

                        }
                    },mSsoInfo.sls,null);

                    akamaiCookiesHelper.execute();

                    retrievingSubscriptionInfo = false;
                }
                @Override
                public void apiOnPrestarted(BaseAPIHelper helper) { }
                @Override
                public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType error) { retrievingSubscriptionInfo = false; }
                @Override
                public void apiOnCancelled(BaseAPIHelper helper) { retrievingSubscriptionInfo = false; }
            });
            helper.execute();
        }
    }

    /**
     * Logs out first so the login view starts without old tokens or cookies, then lays that view
     * over the activity's content; the context must be an Activity because of the cast below.
     */
    public void login(Context context, ViewGroup viewGroup, SsoLoginWebViewClient.SsoLoginWebViewClientListener listener) {
        mContext = new WeakReference<Context>(context);

        logout(context);
        mLoginView = new SsoLoginView(context, listener, this);

        ViewGroup rootView =  (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.addView(mLoginView);

    }
    /**
     * Detaches the view that login added, finding the root through UIUtils.getRootView with the
     * stored context.
     */
    public void loginDidSuccess() {
        ViewGroup rootView =  UIUtils.getRootView(mContext.get());
        rootView.removeView(mLoginView);
        return;
    }
    /**
     * Returns true only when the URL contains result.gif after its first character; any other URL
     * is left alone. Example: a URL ending in result.gif?SSOUID=u1&sls=s1 stores SSOUID and sls,
     * skips the absent aat and starts the subscription lookup.
     */
    public boolean handleLoginURL(String url) {
        boolean result = false;
        Uri uri = Uri.parse(url);

        //// START DEBUG
        Log.e("SSO Login Webview", uri.getHost() + uri.getPath());
        //// END DEBUG

        String[] keys = {"SSOUID", "sls", "aat"};
        if (url.indexOf("result.gif") > 0) {
            result = true;
            Hashtable<String, String> queryParam = new Hashtable<String, String>();
            for (int i = 0; i < keys.length; i++) {
                String v = uri.getQueryParameter(keys[i]);
                // Uri.encode returns null for null input, so keys missing from the URL are skipped
                // below; the values kept in cookies and preferences stay percent-encoded.
                v = Uri.encode(v);
                if (v != null) {
                    queryParam.put(keys[i], v);
                }
            }

            //// START DEBUG
            Log.e("SSO Login Webview", "Parameter = " + queryParam.keySet().toString());
            //// END DEBUG

            CookieStore cookieStore =  NetworkUtils.getPersistentCookieStore(mContext.get());
            // Wipes every cookie, including ones not set here, so a key absent from this URL ends
            // up with no cookie while its preference keeps the old value.
            removeCookies(mContext.get());
            SharedPreferences pref;

            pref=mContext.get().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();

            for (String key : queryParam.keySet()) {
                Cookie cookie = new BasicClientCookie(key, queryParam.get(key));
                cookieStore.addCookie(cookie);

                //// START DEBUG
                Log.e("Cookie", "Add cookie : " + key);
                //// END DEBUG

                editor.putString(key,queryParam.get(key));
            }
            editor.commit();
            // Reloads mSsoInfo from the store just written, so the subscription lookup below reads
            // the new sls.
            mSsoInfo.restoreFromCookieStore(mContext.get(), cookieStore);

            initSubscriptionInfo();
        }
        return result;
    }

    public void setSubscriptionInfo(SubscriptionInfo si) { mSubscriptionInfo = si; }

    public boolean isLogin() { return mSsoInfo.ssoUID != null && mSsoInfo.ssoUID.length() > 0 && mSsoInfo.aat != null && mSsoInfo.aat.length() > 0; }
    /**
     * && binds tighter than ||, so a non-empty mAkEdgeAuth alone returns true; otherwise both a
     * login and a subscriber result are needed.
     */
    public boolean isSubscriber() { return isLogin() && mSubscriptionInfo != null && mSubscriptionInfo.isSubscriber() || mAkEdgeAuth.length() > 0; }


    public String getSsoUID() { return mSsoInfo.ssoUID; }

    public String getSls() { return mSsoInfo.sls; }

    /**
     * mTAToken takes the value of the first cookie named TA_TOKEN; with no such cookie it keeps
     * its previous value.
     */
    public void refreshData(Context context) {

        CookieStore cookieStore =  NetworkUtils.getPersistentCookieStore(context);
        mSsoInfo.restoreFromCookieStore(context, cookieStore);


        List<Cookie> cookies = cookieStore.getCookies();
        for (int i=0;i<cookies.size();i++) {
            Cookie cookie = cookies.get(i);
            String key = cookie.getName();

            if ( key.equals(APIConfiguration.TA_TOKEN) ) {
                mTAToken = cookie.getValue();
                break;
            }

        }
    }

    /**
     * Clears both the HTTP client's persistent store and the WebView cookie jar. The sync manager
     * instance is created first, which older platform versions require before CookieManager is
     * used.
     */
    @SuppressWarnings("deprecation")
    public void removeCookies(Context context) {

        //// START DEBUG
        Log.e("Cookie", "Remove Cookies");
        //// END DEBUG

        CookieStore cookieStore =  NetworkUtils.getPersistentCookieStore(context);
        cookieStore.clear();


        /* get a CookieManager */
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }


    /**
     * Any exception is caught and only logged, so a failure partway leaves the later steps
     * (cookies, tokens, cache) undone; mSubscriptionInfo is not reset here.
     */
    public void logout(Context context) {

        try {

            BookmarkHandler.isSync = false;
            SharedPreferences pref;

            pref=context.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("SSOUID", "");
            editor.putString("sls","");
            editor.putString("aat","");
            editor.commit();


            removeCookies(context);

            mSsoInfo = new SsoInfo();
            mTAToken = "";

            mAkEdgeAuth = "";

            /* clear All Cache*/
            FileCache fileCache =new FileCache(context);
            fileCache.clear();



        } catch (Exception e) {

            Log.e("Logout","Logout error");

        }

    }

    /**
     * Stores the cookie and reloads state from the store, then sets the matching field directly so
     * the in-memory value equals value after the call; other keys are only stored as cookies.
     */
    public void addCookie(Context context, String key, String value) {

        CookieStore cookieStore =  NetworkUtils.getPersistentCookieStore(context);
        Cookie cookie = new BasicClientCookie(key, value);
        cookieStore.addCookie(cookie);

        refreshData(context);

        if (key.equals("SSOUID")) {
            mSsoInfo.ssoUID = value;
        }
        else if (key.equals("aat")) {
            mSsoInfo.aat = value;
        }
        else if (key.equals("sls")) {
            mSsoInfo.sls = value;
        }
        else if ( key.equals(APIConfiguration.TA_TOKEN) ) {
            mTAToken = value;
        }

    }

}
