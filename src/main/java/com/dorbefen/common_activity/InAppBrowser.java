/*
 * In-app browser activity. It reads a URL or an HTML string, plus display options, from its launch
 * intent extras. It shows the page in a WebView with refresh, back and forward buttons and a
 * progress bar, and handles links, downloads and SSL errors itself. The WebViewClient callbacks
 * keep the button images and the progress bar in step with page loading. URL loads send an
 * Accept-Language header that follows the app's default language. Other screens usually open it
 * through launch().
 */
package com.dorbefen.common_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.Utils;
import com.lanritro.utils.CalendarUtils;

import java.util.HashMap;
import java.util.Map;

public class InAppBrowser extends InAppBrowserBase {

    /**
     * Intent extra keys read in onCreate and written by launch.
     */
    public static String URL = "com.dorbefen.brivotia.InAppBrowser.URL";
    public static String HTML_STRING = "com.dorbefen.brivotia.InAppBrowser.HTML_STRING";
    public static String BASE_URL = "com.dorbefen.brivotia.InAppBrowser.BASE_URL";
    public static String IS_DIALOG = "com.dorbefen.brivotia.InAppBrowser.IS_DIALOG";
    public static String TITLE = "com.dorbefen.brivotia.InAppBrowser.TITLE";
    public static String REMOVE_CLOSE_BUTTON = "com.dorbefen.brivotia.InAppBrowser.REMOVE_CLOSE_BUTTON";
    private ImageView mRefreshButton;
    private ImageView mPrevButton;
    private ImageView mNextButton;
    private ProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_browser);

        ImageButton closeButton = (ImageButton) this.findViewById(R.id.close_button);
        setmCloseButton(closeButton);

        WebView webview = (WebView) this.findViewById(R.id.webview_layout);
        setmWebView(webview);


        this.mRefreshButton = (ImageView) this.findViewById(R.id.refresh_button);
        this.mPrevButton = (ImageView) this.findViewById(R.id.prev_button);
        this.mNextButton = (ImageView) this.findViewById(R.id.next_button);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refresh is ignored while the progress bar is visible, meaning a page is still
                // loading.
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    getmWebView().reload();
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getmWebView().canGoBack())
                    getmWebView().goBack();
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getmWebView().canGoForward())
                    getmWebView().goForward();
            }
        });

        // These stay null when the intent carries no extras.
        String url = null;
        String htmlString = null;
        String baseUrl = null;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(URL))
                url = bundle.getString(URL);
            if (bundle.containsKey(HTML_STRING))
                htmlString = bundle.getString(HTML_STRING);
            if (bundle.containsKey(BASE_URL))
                baseUrl = bundle.getString(BASE_URL);
            // Only the presence of this key matters; its value is ignored.
            if (bundle.containsKey(IS_DIALOG)) {
                WindowManager.LayoutParams params = this.getWindow().getAttributes();
                DisplayMetrics dm = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                params.x = -20;
                // Integer math on the screen width: at 1080 px the window becomes 810 px wide and
                // 540 px high (3/6 of the width), offset by -20 and -10.
                params.width = dm.widthPixels * 3/4;
                params.height = dm.widthPixels * 3/6;
                params.y = -10;
                this.getWindow().setAttributes(params);
            }
            if (bundle.containsKey(TITLE)) {
                TextView titleView = (TextView) this.findViewById(R.id.title);
                titleView.setText(bundle.getString(TITLE));
            }
            if (bundle.containsKey(REMOVE_CLOSE_BUTTON)) {
            	// getBoolean yields false when the value is not a boolean. INVISIBLE hides the
            	// button but keeps its space in the layout.
            	Boolean isRemoveButton = bundle.getBoolean(REMOVE_CLOSE_BUTTON);
            	if(isRemoveButton)
            		closeButton.setVisibility(View.INVISIBLE);
            }
            
        }

        // Must be assigned before any page load, because the refresh listener and the client
        // callbacks use it.
        mProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar);

        // Downloads are handed to an external app through ACTION_VIEW instead of being fetched
        // here.
        webview.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	Log.d("InAppBrowser", "onPage   Started : "+url);

                // A load start refreshes the back/forward images, shows progress and shows the
                // refresh button as inactive.
                updateWebViewPrevNextButton();
                mProgressBar.setVisibility(View.VISIBLE);
                mRefreshButton.setImageResource(R.drawable.btn_browser_refresh_inactive);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.d("InAppBrowser", "onReceivedSslError : "+error.toString());
                AlertDialog.Builder builder = new AlertDialog.Builder(InAppBrowser.this);
                builder.setTitle(getResources().getString(R.string.notification_error_ssl_cert_invalid));
                // Primary errors not listed below keep this generic message.
                int messageResourceId = R.string.notification_error_ssl_cert_invalid;
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        messageResourceId = R.string.notification_error_ssl_cert_not_yet_valid;
                        break;
                    case SslError.SSL_EXPIRED:
                        messageResourceId = R.string.notification_error_ssl_cert_expired;
                        break;
                    case SslError.SSL_IDMISMATCH:
                        messageResourceId = R.string.notification_error_ssl_cert_id_missmatch;
                        break;
                    case SslError.SSL_UNTRUSTED:
                        messageResourceId = R.string.notification_error_ssl_cert_untrusted;
                        break;
                }
                StringBuilder stringBuilder = new StringBuilder();
                // Message is the specific reason, then a new line, then the question asking
                // whether to continue.
                stringBuilder.append(getResources().getString(messageResourceId)).append("\n").append(getResources().getString(R.string.notification_error_ssl_cert_continue_question));
                builder.setMessage(stringBuilder.toString());
                builder.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                updateWebViewPrevNextButton();
                mProgressBar.setVisibility(View.INVISIBLE);
                mRefreshButton.setImageResource(R.drawable.btn_browser_refresh_active);
                Log.d("InAppBrowser", "onPageFinished : "+url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error resets the same state as a finished page: progress hidden and
                // refresh active.
                updateWebViewPrevNextButton();
                mProgressBar.setVisibility(View.INVISIBLE);
                mRefreshButton.setImageResource(R.drawable.btn_browser_refresh_active);

                Log.d("InAppBrowser", "Error : "+errorCode+" - "+failingUrl+" - "+description);

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Mailto links open an email chooser without added parameters. Other links get
                // parameters first; then .pdf opens externally and .ics goes to the calendar, both
                // returning true. Everything else is loaded into this view and returns false.
                boolean result = true;
                if (url.startsWith("mailto:")) {

                    Uri uri = Uri.parse(url);
                    Intent emailTo = new Intent(Intent.ACTION_SEND);
                    emailTo.setType("message/rfc822");
                    emailTo.putExtra(Intent.EXTRA_EMAIL, new String[]{android.net.MailTo.parse(url).getTo()});
                    view.getContext().startActivity(Intent.createChooser(emailTo, "Email"));

                } else {
                    url = Utils.addParametersToUrl(url);
                    // Unlike CommonWebViewClient, these suffix tests are case-sensitive and
                    // include the dot.
                    if (url.endsWith(".pdf")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if (url.endsWith(".ics")) {
                        CalendarUtils.addEventToCalendarFromICSFileURL(InAppBrowser.this, url);
                    } else {
                        view.loadUrl(url);
                        result = false;
                    }
                }

                return result;
            }
        });

        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginsEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setAllowFileAccess(true);
        // Passing true also clears disk-cached files before the first load.
        webview.clearCache(true);

        String langValue = getBrowserAcceptLanguage(Settings.getDefaultLanguage(this.getApplicationContext()));
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept-Language", langValue);

        // An HTML string takes precedence over a URL, and baseUrl may be null. The Accept-Language
        // header is sent only on the URL path.
        if (htmlString != null) {
            webview.loadDataWithBaseURL(baseUrl, htmlString, "text/html", "utf-8", "");
        } else {
        		url = Utils.addParametersToUrl(url);
            webview.loadUrl(url, header);
        }
    }

    /**
     * Starts the browser on the given URL with the popup animation. The context is cast to
     * Activity, so passing any other context throws ClassCastException.
     */
    public static void launch(Context _pContext, String _pActionUrl) {
        Intent inappbrowser = new Intent(_pContext, InAppBrowser.class);
        inappbrowser.putExtra(URL, _pActionUrl);
        
        _pContext.startActivity(inappbrowser);
         ((Activity) _pContext).overridePendingTransition(R.anim.popup, R.anim.hold);
    }

    /**
     * Maps "zh" to "zh-tw", "sc" to "zh-cn", and any other value to "en-us"; a null argument
     * throws NullPointerException.
     */
    public String getBrowserAcceptLanguage(String lang) {
        String result = "en-us";

        if (lang.equals("zh")) {
            result = "zh-tw";
        }else if (lang.equals("sc")) {
            result = "zh-cn";
        }
        return result;
    }


    /**
     * Shows each button's active image only when the web view has history in that direction;
     * called from the page start, finish and error callbacks.
     */
    public void updateWebViewPrevNextButton() {
        if (getmWebView().canGoBack())
            mPrevButton.setImageResource(R.drawable.btn_browser_prev_active);
        else
            mPrevButton.setImageResource(R.drawable.btn_browser_prev_inactive);

        if (getmWebView().canGoForward())
            mNextButton.setImageResource(R.drawable.btn_browser_next_active);
        else
            mNextButton.setImageResource(R.drawable.btn_browser_next_inactive);

    }

}
