/*
 * Shows one research article in a WebView and sells access to it through in-app billing, either as
 * a single pay-as-you-go purchase or as a subscription. Article id, language and thumbnail come
 * from a bundle. retrieveNewData fetches the article, and this activity is that request's
 * listener: apiOnReceived builds mDataObject, passes the content HTML to the web view client,
 * fetches comments when the article allows them, and renders the page from an HTML template. A
 * BillingController observer registered in onCreate reacts to completed purchases, and onDestroy
 * unregisters it. A subscription bought while logged out is saved in mSignedData, mSignature and
 * isRegistrating so that onResume can finish it after registration.
 */
package com.dorbefen.custom_view.news;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.helper.AkamaiCookiesAPIHelper;
import com.dorbefen.api.research.helper.ResearchArticleAPIHelper;
import com.dorbefen.api.research.helper.ResearchArticleCommentsAPIHelper;
import com.dorbefen.api.research.helper.ResearchArticlePayAsYouGoAPIHelper;
import com.dorbefen.api.research.helper.ResearchArticleSetSubscriptionAPIHelper;
import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.ResearchArticle;
import com.dorbefen.api.research.models.ResearchArticleComment;
import com.dorbefen.api.research.models.ResearchArticleCommentListResponse;
import com.dorbefen.api.research.models.ResearchArticleType;
import com.dorbefen.api.research.models.SubscriptionInfo;
import com.dorbefen.common_activity.BecomeSubcribeView;
import com.dorbefen.common_view.slide_show.AlbumImage;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.Settings;
import com.dorbefen.content.SharingHelper;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.others.PopupInfoView;
import com.dorbefen.custom_view.others.RegistrationActivity;
import com.dorbefen.custom_view.others.SsoLoginWebViewClient;
import com.dorbefen.custom_view.slide_show.PhoneSlideShowActivity;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.LoadingDialog;
import com.dorbefen.utils.ResearchArticleHelper;
import com.dorbefen.utils.ToastHelper;
import com.dorbefen.utils.Utils;
import com.lanritro.utils.FileCache;
import com.lanritro.utils.NetworkUtils;
import com.lanritro.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class ResearchArticleActivity extends NewsDetailsActivity implements BaseAPIHelper.BaseAPIListener,
	ResearchArticleWebViewClient.ResearchArticleWebViewClientListener {
    /**
     * Log tag used by most log calls in this class.
     */
    private static String TAG = "ResearchArticleActivity";
    /**
     * Keys for article fields; "first_image_url" is also the bundle key that loadDataArrayByBundle
     * reads into mThumbnailImage.
     */
    public static final String INFO_TAGS[] = { "article_title", "first_image_url",
	    "article_caption", "original_url" };
    /**
     * Article id
     */
    private String mArticleId;
    /**
     * Article language code
     */
    private String mArticleLanguage;
    /**
     * API Helper
     */
    private ResearchArticleAPIHelper mApi = null;
    /**
     * Host
     */
    private String mHost = APIConfiguration.getHost();

    /**
     * Created in getWebViewClient. apiOnReceived writes into it without a null check, so
     * getWebViewClient must have run before the first article response arrives.
     */
    private ResearchArticleWebViewClient mResearchArticleWebViewClient;

    /**
     * Last article shown. It is replaced by a fetch result or by the pay-as-you-go result, and is
     * read by sharing, the slide shows, the template and the comment list.
     */
    private ResearchArticle mArticle;

    /**
     * Thumbnail URL from the bundle, reused for sharing and when building mDataObject.
     */
    private String mThumbnailImage;
    /**
     * Null until the first comment fetch finishes; after any callback of that fetch it holds a
     * list, which is empty on failure or a null response.
     */
    private ArrayList<ResearchArticleComment> mComments;

    /**
     * Subscription prompt built in subscribe; its button and login callbacks show and dismiss it
     * through this field.
     */
    private AlertDialog mAlertDialog;
	/**
	 * Set when a subscription is bought while logged out. onResume clears it before acting, so the
	 * saved purchase is sent to the server only once.
	 */
	private boolean isRegistrating = false;

    /**
     * Kept in a field so the retry button in payAsYouGoFailFallbackProcedure can run the same
     * request again.
     */
    private ResearchArticlePayAsYouGoAPIHelper mResearchArticlePayAsYouGoAPIHelper;

    private LoadingDialog mLoadingDialog;

    private AbstractBillingObserver mBillingObserver;

    /**
     * Signed purchase data and signature of a subscription bought while logged out, kept for
     * onResume.
     */
    private String mSignedData;

    private String mSignature;

    protected void onCreate(android.os.Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mLoadingDialog = new LoadingDialog(this);
	// The loading dialog starts hidden. payAsYouGo, subscribe and onResume show it, and billing or
	// API callbacks dismiss it.
	mLoadingDialog.dismiss();

	mBillingObserver = new AbstractBillingObserver(this) {

	    @Override
	    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state, final String signedData,
		    final String signature) {
		Log.e(TAG, "onPurchaseStateChanged() itemId: " + itemId);
		Log.e(TAG, "onPurchaseStateChanged() state: " + state);
		// Purchases count only once an article id is known and the state is PURCHASED; any other
		// state is only logged.
		if (mArticleId != null && state == Transaction.PurchaseState.PURCHASED) {
		    if (itemId.equals(ResearchArticle.sPayAsYouGoSku)) {
			// The signed data and signature travel through the email dialog to the pay-as-you-go
			// request.
			showPayAsYouGoEmailDialog(signedData, signature);
		    } else if (itemId.equals(ResearchArticle.sSubscribeSku)) {

			// Logged-in buyers: the subscription is sent to the server with getSls. After a
			// success, subscription info is refreshed and the article reloads whether that refresh
			// succeeds, fails or is cancelled.
			if (SsoLoginHelper.getInstance(ResearchArticleActivity.this).isLogin()) {
			    ResearchArticleSetSubscriptionAPIHelper subcriptionHelper = new ResearchArticleSetSubscriptionAPIHelper(
				    ResearchArticleActivity.this, new BaseAPIHelper.BaseAPIListener() {

					@Override
					public void apiOnReceived(BaseAPIHelper helper, Object object) {
						Log.e("Article View","===============================================");
						// Stores the fresh subscription info so the reloaded article and the
						// template's login checks see it.
						SsoLoginHelper.getInstance(ResearchArticleActivity.this).getSubscriptionInfo(new BaseAPIHelper.BaseAPIListener() {
							
							@Override
							public void apiOnReceived(BaseAPIHelper helper, Object object) {
								SsoLoginHelper.getInstance(ResearchArticleActivity.this).setSubscriptionInfo((SubscriptionInfo)object);
								reloadData();
							}
							
							@Override
							public void apiOnPrestarted(BaseAPIHelper helper) {
							}
							
							@Override
							public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType errorType) {
								reloadData();
							}
							
							@Override
							public void apiOnCancelled(BaseAPIHelper helper) {
								reloadData();
							}
						});						
					}

					@Override
					public void apiOnPrestarted(BaseAPIHelper helper) {
					}

					@Override
					public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType errorType) {
					}

					@Override
					public void apiOnCancelled(BaseAPIHelper helper) {
					}
				    }, mArticleLanguage, mArticleId, null, SsoLoginHelper
					    .getInstance(ResearchArticleActivity.this).getSls(), signedData,
				    signature);
			    // Failure or cancellation of the subscription request is ignored, so the article
			    // is then not reloaded.
			    subcriptionHelper.execute();

			}else{
				// Logged-out buyers: the purchase proof is saved and the flag is set before
				// registration opens, so onResume can send the subscription when this activity
				// returns to the front.
				isRegistrating = true;
				mSignedData = signedData;
				mSignature = signature;
				Intent registrationActivity = new Intent(ResearchArticleActivity.this,RegistrationActivity.class);
				// Registration is opened without its back button.
				registrationActivity.putExtra("show_back_button", false);
				startActivity(registrationActivity);
			}
		    }
		}
	    }

	    @Override
	    public void onSubscriptionChecked(boolean supported) {

	    }

	    @Override
	    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		// Only a non-OK response closes the loading dialog; after RESULT_OK it stays up until a
		// later callback dismisses it.
		if (response != BillingRequest.ResponseCode.RESULT_OK) {
		    mLoadingDialog.dismiss();
		}
	    }

	    @Override
	    public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
		super.onPurchaseIntent(itemId, purchaseIntent);
	    }

	    @Override
	    public void onBillingChecked(boolean supported) {
		Log.e("Research Article Activity", "Support :" + supported);
		// Ends the loading state that may still be shown while the billing check started in
		// onCreate runs.
		mLoadingDialog.dismiss();
	    }
	};

	// Registered here and unregistered in onDestroy, so purchase callbacks reach only a live
	// activity.
	BillingController.registerObserver(mBillingObserver);
	// The result arrives through onBillingChecked above.
	BillingController.checkBillingSupported(this);

    }

    /**
     * Show the email dialog for the pay as you go article
     * 
     * @param signedData
     * @param signature
     */
    private void showPayAsYouGoEmailDialog(final String signedData, final String signature) {
	// The email decides where the bought article goes. The dialog is not cancelable, so it can
	// only be closed with the complete button.
	AlertDialog.Builder alert = new AlertDialog.Builder(this);

	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

	final LinearLayout popupView = (LinearLayout) inflater.inflate(
		R.layout.pay_as_you_go_email_popup_layout, null);

	// Set an EditText view to get user input
	final EditText input = (EditText) popupView.findViewById(R.id.send_email_edit_text);
	alert.setView(popupView);

	alert.setCancelable(false);
	alert.setPositiveButton(getString(R.string.complete),
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			String email = input.getText().toString();
			// Only an empty field is rejected; a single space has length 1 and is accepted. An
			// empty entry shows a toast and reopens the dialog with the same purchase data.
			if (email.length() > 0) {
			    // Stored in the field before execute so the fallback dialog can retry this exact
			    // request.
			    mResearchArticlePayAsYouGoAPIHelper = new ResearchArticlePayAsYouGoAPIHelper(
				    ResearchArticleActivity.this, email, mArticleId, mArticleLanguage,
				    signedData, signature, new BaseAPIHelper.BaseAPIListener() {

					@Override
					public void apiOnCancelled(BaseAPIHelper helper) {
					    mLoadingDialog.dismiss();
					    payAsYouGoFailFallbackProcedure();
					}

					@Override
					public void apiOnFailed(BaseAPIHelper helper,
						BaseAPIErrorType errorType) {
					    mLoadingDialog.dismiss();
					    payAsYouGoFailFallbackProcedure();
					}

					@Override
					public void apiOnPrestarted(BaseAPIHelper helper) {
					}

					@Override
					public void apiOnReceived(BaseAPIHelper helper, Object result) {
					    // The returned article replaces mArticle and is rendered at once;
					    // mDataObject is not rebuilt here.
					    mArticle = (ResearchArticle) result;
					    reloadWebView();
					    mLoadingDialog.dismiss();
					    
						// A bought article is bookmarked automatically as RESEARCH_ARTICLE_TYPE, the same type
						// handleBookmark uses. The top bar's bookmark toggle is then selected.
						if (!BookmarkHandler.hasBookmark(mDataObject)) {
							BookmarkHandler.addBookmark(ResearchArticleActivity.this, BookmarkHandler.RESEARCH_ARTICLE_TYPE, mDataObject);
							mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, true);
						}
					    

					}

				    });
			    mResearchArticlePayAsYouGoAPIHelper.execute();
			} else {
			    ToastHelper.makeText(ResearchArticleActivity.this, R.string.send_email_place_holder);
			    showPayAsYouGoEmailDialog(signedData, signature);
			}

		    }

		});
	alert.show();
    }

    /**
     * Show a dialog for user to retry when the API is failed
     */
    private void payAsYouGoFailFallbackProcedure() {

	// Offers a retry or a final notice; no new purchase is started.
	AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(mContext);

	myAlertDialog.setTitle(R.string.network_error);

	myAlertDialog.setMessage(R.string.pay_as_you_go_full_article_loading_error);

	myAlertDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int id) {
		// Re-runs the stored request and shows the loading dialog while it runs.
		mResearchArticlePayAsYouGoAPIHelper.execute();
		mLoadingDialog.show();

	    }
	});

	myAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int id) {
		// Cancel leaves the article as it was and only shows a notice with the fallback message.
		UIUtils.showConfirmBox(mContext, R.string.network_error,
			R.string.pay_as_you_go_full_article_fallback_message, R.string.ok);
	    }
	});

	myAlertDialog.show();
    }

    /**
     * Each call builds a new helper with this activity as listener, so the apiOn* methods of this
     * class handle the result.
     */
    protected void retrieveNewData() {
	mApi = new ResearchArticleAPIHelper(this, this);
	mApi.mArticleId = this.mArticleId;
	mApi.mLanguage = this.mArticleLanguage;
	mApi.execute();
    }

    /**
     * Empty because the page is built in getContentHtmlByArticle instead.
     */
    protected String getContentHtml() {
	return "";
    }

    protected String getContentProvidedByHtml() {
	return "";
    }

    /**
     * A new client is made on every call, and the field always holds the latest one.
     */
    protected WebViewClient getWebViewClient() { 
	mResearchArticleWebViewClient = new ResearchArticleWebViewClient(this);
	return mResearchArticleWebViewClient;
    }

    /**
     * A null bundle leaves the id, language and thumbnail unchanged.
     */
    protected void loadDataArrayByBundle(Bundle bundle) {
	if (bundle != null) {
	    this.mArticleId = bundle.getString("article_id");
	    this.mArticleLanguage = bundle.getString("lang");
	    this.mThumbnailImage = bundle.getString("first_image_url");
	}
    }

    /**
     * Used after login or subscription changes to fetch the article again.
     */
    protected void reloadData() {
	retrieveNewData();
    }

    /**
     * Requires mArticle to be set; it renders the template for the current article.
     */
    private void reloadWebView() {
	String html = this.getContentHtmlByArticle(this.mArticle);

	Log.d(TAG, "in reloadWebView" + html);

	mWebView.loadDataWithBaseURL("http://" + mHost, html, "text/html", "utf-8", null);
    }

    private void getCommentFromCommentAPIHelper() {
    	// The loading dialog is shown here, and every callback of this request dismisses it.
    	mLoadingDialog.show();
		ResearchArticleCommentsAPIHelper commentsAPIHelper = new ResearchArticleCommentsAPIHelper(
				this, mArticleId, new BaseAPIHelper.BaseAPIListener() {

			@Override
			public void apiOnReceived(BaseAPIHelper helper, Object object) {
				mLoadingDialog.dismiss();
				ResearchArticleCommentListResponse response = (ResearchArticleCommentListResponse) object;
				if (response != null) {
					mComments = response.getComments();
					// The top bar shows how many comments were returned.
					setCommentNumber(mComments.size());
				} else {
					mComments = new ArrayList<ResearchArticleComment>();
					setCommentNumber(0);
				}
			}

			@Override
			public void apiOnPrestarted(BaseAPIHelper helper) {

			}

			@Override
			public void apiOnFailed(BaseAPIHelper helper,
				BaseAPIErrorType errorType) {
				mLoadingDialog.dismiss();
				mComments = new ArrayList<ResearchArticleComment>();
				setCommentNumber(0);

			}

			@Override
			public void apiOnCancelled(BaseAPIHelper helper) {
				mLoadingDialog.dismiss();
				mComments = new ArrayList<ResearchArticleComment>();
				setCommentNumber(0);

			}
		});

		commentsAPIHelper.execute();
	}
    
    private void setCommentNumber(int number) {
		mOrangeTopBar.setCommentNumber(number);
	}
    /**
     * Callback for the article request from retrieveNewData. The helper is cast to
     * ResearchArticleAPIHelper to read the language it was asked for.
     */
    public void apiOnReceived(BaseAPIHelper helper, Object result) {
	ResearchArticle article = (ResearchArticle) result;
	dismissProgress();

	mLoadingTextView.setVisibility(View.GONE);

	// mDataObject is what bookmarks store and look up, so it is rebuilt for every received
	// article.
	mDataObject = ResearchArticleHelper.jsonFromArticle(article,
		((ResearchArticleAPIHelper) helper).mLanguage, mThumbnailImage);

	this.mArticle = article;

	// The web view client gets the raw content HTML.
	mResearchArticleWebViewClient.mContentHTML = this.mArticle.mContentHtml;
	// The comment button and the comment count only appear for commentable articles.
	// Other articles never fetch comments.
	if(mArticle.mCommentable){
		mOrangeTopBar.showButton(OrangeTopBar.COMMENT_BUTTON);
		mOrangeTopBar.setOrangeTopBarClickListener(mBarClickListener);
		// Fetches the comments only for commentable articles; other articles keep mComments null.
		getCommentFromCommentAPIHelper();
	}
	updateVoiceNoteButtonToggle();
	relayout();

	// A subscriber who still got a teaser: cookies are refreshed, the cached article is dropped
	// and it is fetched again. Everyone else gets only the relayout.
	if (SsoLoginHelper.getInstance(this).isSubscriber() && mArticle.mType == ResearchArticleType.TeaserArticle) {

	    // Subscriber on a teaser: refresh the cookies, drop the cached article and reload it
	    AkamaiCookiesAPIHelper apiHelper = new AkamaiCookiesAPIHelper(this,
		    new BaseAPIHelper.BaseAPIListener() {

			@Override
			public void apiOnReceived(BaseAPIHelper helper, Object object) {

			    CookieStore cookieStore = NetworkUtils.getPersistentCookieStore(ResearchArticleActivity.this);
			    List<Cookie> cookies = cookieStore.getCookies();
			    // Only logs the names of the stored cookies; nothing is changed here.
			    for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					String key = cookie.getName();
					Log.e("Cookies", "Key :" + key);
			    }
			    FileCache cache = new FileCache(ResearchArticleActivity.this);
			    // Deletes the cache entry keyed by the same host, id and language as the article
			    // request, so the following reload does not reuse the cached teaser.
			    cache.deleteCacheFile(ResearchArticleAPIHelper.getMD5URL(APIConfiguration.getHost(),
				    mArticleId, mArticleLanguage));
			    reloadData();
			}

			@Override
			public void apiOnPrestarted(BaseAPIHelper helper) {

			}

			@Override
			public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType errorType) {

			}

			@Override
			public void apiOnCancelled(BaseAPIHelper helper) {

			}

		    }, SsoLoginHelper.getInstance(this).getSls(), null);
	    apiHelper.execute();
	} else {
	    relayout();
	}
    }


    @Override
    protected void showSharing(int shareIndex) {
	// Shares the title, first-page URL, caption and bundle thumbnail using the share method stored
	// for shareIndex.
	SharingHelper.share(this, Settings.getShareMethod(this, shareIndex), mArticle.mArticleTitle,
		mArticle.mFirstPageUrl, mArticle.mArticleCaption, mThumbnailImage, false);
    }

    /**
     * Reads mArticle, not a parameter. It returns an empty string when there are no album images.
     */
    protected String getSlideShowPreviewHtml() {
	String albumHtml = "";
	if (mArticle.mAlbumImages.size() > 0) {

	    int index = 0;
	    String imageSrc = "";
	    albumHtml = "<div style=\"position:relative;\">"
		    + "\t<div style='overflow-x:scroll; overflow-y:hidden; width:100%;height:150px;-webkit-overflow-scrolling: touch;relative'>"
		    + "\t\t<div style='width:900px'>";
	    for (AlbumImage albumImage : mArticle.mAlbumImages) {
		imageSrc = albumImage.getImageURL();
		albumHtml += "<div style='float:left;height:130px;margin-right:20px'><a href='album://showPic/" + index
			+ "' style='text-decoration:none'><img src='" + imageSrc + "' width='130' height='130'/></a></div>";
		// The strip's inner div is a fixed 900px wide, and each tile takes 130px plus a 20px
		// margin, so six tiles fill it.
		index++;
	    }
	    albumHtml += "\t\t</div>"
		    + "\t</div>"
		    + "\t<div style=\"position:relative;text-align: center\">"
		    + "\t\t<img width=\"280\" style=\"opacity:0.5\" src=\"file:///android_asset/slideshow/page_drop_shadow_h.png\"/>"
		    + "\t\t<div style=\"position:relative;top:-10px;\">"
		    + "\t\t\t<img src=\"file:///android_asset/slideshow/btn_browser_prev.png\" width=\"6\"/>&nbsp;&nbsp;"
		    + "\t\t\t<img src=\"file:///android_asset/slideshow/btn_browser_next.png\" width=\"6\"/>"
		    + "\t\t</div>" + "\t</div>" + "</div>";
	}
	return albumHtml;
    }

    public String getContentHtmlByArticle(ResearchArticle article) {
	String template = "";
	// If the template cannot be read, the stack trace is printed and the empty template is filled
	// anyway.
	try {
	    template = Utils.getHtmlFromResources(this, "article.html");
	} catch (IOException e) {
	    e.printStackTrace();
	}

	String contentProvidedBy = "";

	String wvTitle = article.mArticleTitle;
	// Embedded YouTube markup in the content is rewritten by Utils before it goes into the
	// template.
	String wvContent = Utils.replaceEmbedYouTube(article.mContentHtml);

	Date dateObj = article.mDate;

	Hashtable<String, String> values = new Hashtable<String, String>();

	// Font sizes scale with percentages(): at 100 the title is 12pt and the date 11pt; at 150 they
	// are 18pt and 16pt, since 1650 / 100 is truncated to 16.
	values.put("{{font-size}}", Integer.toString(percentages()));
	values.put("{{title-font-size}}", percentages() * 12 / 100 + "pt");
	values.put("{{date-font-size}}", percentages() * 11 / 100 + "pt");
	// The template always gets a device width of 320.
	values.put("{{device-width}}", Integer.toString(320));

	values.put("{{content-provider}}", contentProvidedBy);
	values.put("{{article-date}}", Utils.stringWithDate(dateObj));
	// The date is shown only when the current article's response code is 0.
	values.put("{{date-visibility}}", mArticle.mResponseCode == 0 ? "block" : "none");
	values.put("{{article-title}}", wvTitle);
	values.put("{{album-html}}", this.getSlideShowPreviewHtml());
	values.put("{{article-detail}}", wvContent);

	values.put("{{article-link}}", article.mFirstPageUrl);

	// The read-more block appears only for teaser articles.
	values.put("{{read-more-visibility}}", article.mType == ResearchArticleType.TeaserArticle ? "block" : "none");

	// The provider block appears only when the provider image string is not empty.
	values.put("{{content-provider-visibility}}", (article.mContentProviderImage.length() > 0) ? "block" : "none");
	values.put("{{content-provided-by-title}}", getString(R.string.content_provided_by));
	values.put("{{read-more}}", getString(R.string.read_more));
	values.put("{{content-provider-image}}", article.mContentProviderImage);
	values.put("{{content-provider-link}}", article.mContentProviderUrl);

	values.put("{{read-more-visibility}}", mArticle.mType == ResearchArticleType.TeaserArticle ? "block" : "none");

	// The login-now prompt is hidden once the user is logged in.
	values.put("{{login-now-visibility}}", SsoLoginHelper.getInstance(this).isLogin() ? "none" : "block");
	values.put("{{to-continue-reading}}", getString(R.string.to_continue_reading));
	values.put("{{subscription-title}}", getString(R.string.subscription_title));
	values.put("{{subscription-description}}", getString(R.string.subscription_description));
	values.put("{{subscription-price}}", getString(R.string.subscription_price));
	values.put("{{already-a-subscriber}}", getString(R.string.already_a_subscriber));
	values.put("{{login-now}}", getString(R.string.login_now));
	values.put("{{paid-title}}", getString(R.string.paid_title));
	values.put("{{paid-description}}", getString(R.string.paid_description));
	values.put("{{paid-price}}", getString(R.string.pay_as_you_go_price));
	values.put("{{subscribe-button}}", getString(R.string.subscribe_button));
	values.put("{{paid-button}}", getString(R.string.paid_button));

	String english_mid_image = "file:///android_asset/html_template/teaserMiddle_en.png";
	String chinese_mid_image = "file:///android_asset/html_template/teaserMiddle_ch.png";

	// Language index 0 selects the English middle image; any other index selects the Chinese one.
	values.put("{{teaser-box-mid-image}}",
		(Settings.getLanguageIndex(mContext) == 0) ? english_mid_image : chinese_mid_image);

	// HtmlTemplateHelper puts each value in place of its {{...}} key in the template.
	return HtmlTemplateHelper.htmlFromHash(template, values);
    }

    /**
     * Renders the page again and syncs the bookmark toggle with the stored bookmark for the
     * current mDataObject.
     */
    protected void relayout() {
	reloadWebView();
	// The bookmark button follows the stored bookmark for the current mDataObject.
	mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, BookmarkHandler.hasBookmark(mDataObject));
    }

    public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType errorType) {
	dismissProgress();

	// XMLOutputError means the article or report was not found; pressing OK leaves through
	// onBackPressed. Any other error shows an internet warning and the activity stays open.
	if (errorType == BaseAPIErrorType.XMLOutputError) {
	    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
	    myAlertDialog.setTitle(R.string.article_or_report_not_found_title);
	    myAlertDialog.setMessage(R.string.article_or_report_not_found_message);
	    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		    ResearchArticleActivity.this.onBackPressed();
		}
	    };
	    myAlertDialog.setNeutralButton(R.string.ok, OkClick);
	    myAlertDialog.show();
	} else {
	    UIUtils.showConfirmBox(mContext, -1, R.string.internet_warning, R.string.ok);
	}

    }

    /**
     * Cancellation only hides the progress indicator.
     */
    public void apiOnCancelled(BaseAPIHelper helper) {
	dismissProgress();
    }

    /**
     * Called when the article request starts; apiOnReceived, apiOnFailed and apiOnCancelled hide
     * the indicator again.
     */
    public void apiOnPrestarted(BaseAPIHelper helper) {
	showProgress();
    }

    @Override
    protected void handleBookmark(OrangeTopBar topBar) {
	// Does nothing before an article has arrived, since mDataObject is still null then.
	if (mDataObject != null) {
	    if (BookmarkHandler.hasBookmark(mDataObject)) {
		BookmarkHandler.removeBookmark(this, mDataObject);
		topBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, false);

	    } else {
		BookmarkHandler.addBookmark(this, BookmarkHandler.RESEARCH_ARTICLE_TYPE, mDataObject);
		topBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, true);
	    }
	    // After each toggle the user is asked whether to sync bookmarks.
	    BookmarkHandler.showWantToSyncAlertDialog(this, UIUtils.getRootView(this), null);
	}
    }

    /**
     * The comment list and the article are handed over as serializable extras.
     */
    protected void startCommentListActivity() {
		Log.d("CommentActivity", "Correct method calling with article ID: "+mArticle.mArticleId);
		Intent commentActivity = new Intent(mContext, ResearchArticleCommentListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("COMMENT", mComments);
		bundle.putSerializable("ARTICLE", mArticle);
		commentActivity.putExtras(bundle);
	    mContext.startActivity(commentActivity);
	}
    
    public void payAsYouGo() {
	Log.d("Research Activity", "Pay as you go :" + BillingController.checkBillingSupported(mContext));
	// Needs billing support and an account on the device; otherwise a notice explains which one is
	// missing.
	if (BillingController.checkBillingSupported(mContext) == BillingController.BillingStatus.SUPPORTED) {
	    if (Utils.isGoogleAccountExist(mContext)) {
		// The purchase result comes back through mBillingObserver; the loading dialog covers the
		// wait.
		BillingController.requestPurchase(this, ResearchArticle.sPayAsYouGoSku, true /* confirm */, null);
		mLoadingDialog.show();
	    } else {
		UIUtils.showConfirmBox(mContext, R.string.dorbefen, R.string.add_google_account_title, R.string.ok);
	    }
	} else {
	    UIUtils.showConfirmBox(mContext, R.string.dorbefen, R.string.not_support_inapp_billing_title, R.string.ok);
	}

    }

    public void subscribe() {
	// Same checks as payAsYouGo, but a logged-out user is first offered to log in.
	if (BillingController.checkBillingSupported(mContext) != BillingController.BillingStatus.SUPPORTED) {
	    UIUtils.showConfirmBox(mContext, R.string.dorbefen, R.string.not_support_inapp_billing_title, R.string.ok);

	} else if (!Utils.isGoogleAccountExist(mContext)) {
	    UIUtils.showConfirmBox(mContext, R.string.dorbefen, R.string.add_google_account_title, R.string.ok);

	} else {
	    if (SsoLoginHelper.getInstance(this).isLogin()) {
		BillingController.requestPurchase(this, ResearchArticle.sSubscribeSku, true /* confirm */, null);
		mLoadingDialog.show();
	    } else {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The prompt has three choices: cancel, log in first, or buy without logging in.
		BecomeSubcribeView becomeSubcribeView = new BecomeSubcribeView(this);
		becomeSubcribeView.setCancelOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			// Reads mAlertDialog when clicked, so the field must already hold this dialog; it is
			// assigned below before show.
			mAlertDialog.dismiss();
		    }
		});

		becomeSubcribeView.setYesOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			SsoLoginHelper ssoLoginHelper = SsoLoginHelper.getInstance(ResearchArticleActivity.this);
			// The prompt is dismissed as soon as login starts; the success callback shows the same
			// dialog again while subscription info loads.
			ssoLoginHelper.login(ResearchArticleActivity.this, UIUtils.getRootView(ResearchArticleActivity.this), new SsoLoginWebViewClient.SsoLoginWebViewClientListener() {
				
				@Override
				public void loginDidSuccess() {
					// This is the same dialog dismissed below once login started; it is shown
					// again while subscription info loads.
					mAlertDialog.show();
					SsoLoginHelper.getInstance(ResearchArticleActivity.this).getSubscriptionInfo(new BaseAPIHelper.BaseAPIListener() {
						
						@Override
						public void apiOnReceived(BaseAPIHelper helper,
								Object object) {
							SsoLoginHelper.getInstance(ResearchArticleActivity.this).setSubscriptionInfo((SubscriptionInfo)object);
							// A user who is already a subscriber needs no purchase: the cached
							// article is dropped and it is fetched again. Otherwise the
							// subscription purchase starts.
							if(SsoLoginHelper.getInstance(ResearchArticleActivity.this).isSubscriber()){
								   FileCache cache = new FileCache(ResearchArticleActivity.this);
								   cache.deleteCacheFile(ResearchArticleAPIHelper.getMD5URL(APIConfiguration.getHost(),
									    mArticleId, mArticleLanguage));
								    reloadData();
								    mAlertDialog.dismiss();
							}else{
								BillingController.requestPurchase(ResearchArticleActivity.this, ResearchArticle.sSubscribeSku, true /* confirm */, null);
								mLoadingDialog.show();
								mAlertDialog.dismiss();
							}
						}
						
						@Override
						public void apiOnPrestarted(BaseAPIHelper helper) {
						}
						
						@Override
						public void apiOnFailed(BaseAPIHelper helper,
								BaseAPIErrorType errorType) {
							mAlertDialog.dismiss();
						}
						
						@Override
						public void apiOnCancelled(BaseAPIHelper helper) {
							mAlertDialog.dismiss();
						}
					});
				}
				
				@Override
				public void loginDidFailed() {
					mAlertDialog.dismiss();
				}

				@Override
				public void WebViewDidclose() {
					
				}
			});
			mAlertDialog.dismiss();
		    }
		});

		becomeSubcribeView.setNoOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			// Buying without login: the observer's logged-out branch will send the user to
			// registration after the purchase.
			BillingController.requestPurchase(ResearchArticleActivity.this, ResearchArticle.sSubscribeSku, true /* confirm */, null);
			mLoadingDialog.show();
			mAlertDialog.dismiss();
		    }
		});

		builder.setView(becomeSubcribeView.getView());
		// Assigned before show so every listener above finds this dialog in the field.
		mAlertDialog = builder.create();
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.show();
	    }

	}

    }

    public void login() {
	SsoLoginHelper ssoLoginHelper = SsoLoginHelper.getInstance(this);
	// After a successful login, subscription info is fetched and the article reloads. The info is
	// stored only when the user is a subscriber, and a failed or cancelled fetch does nothing.
	ssoLoginHelper.login(this, UIUtils.getRootView(this), new SsoLoginWebViewClient.SsoLoginWebViewClientListener() {

	    @Override
	    public void loginDidSuccess() {
	    	SsoLoginHelper ssoLoginHelper = SsoLoginHelper.getInstance(ResearchArticleActivity.this);
		ssoLoginHelper.getSubscriptionInfo(new BaseAPIHelper.BaseAPIListener() {

			@Override
			public void apiOnReceived(BaseAPIHelper helper, Object object) {
				SubscriptionInfo info = (SubscriptionInfo)object;
				if(info.isSubscriber()){
					SsoLoginHelper.getInstance(ResearchArticleActivity.this).setSubscriptionInfo((SubscriptionInfo)object);
					reloadData();
				}else{
					reloadData();
				}				    
			}

			@Override
			public void apiOnPrestarted(BaseAPIHelper helper) {
			}

			@Override
			public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType errorType) {
			}

			@Override
			public void apiOnCancelled(BaseAPIHelper helper) {
			}
		});
	    }

	    @Override
	    public void loginDidFailed() {
	    }

		@Override
		public void WebViewDidclose() {
			
		}
	});

    }

    public void remark() {
	// Shows the subscriber-only message in a popup, using a context for the current app language.
	PopupInfoView popupInfoView = new PopupInfoView(Utils.getLocaledContext(this),
		R.string.subscriber_exclusive_message, null);
	popupInfoView.addToActivity(this);
    }

    @Override
    public void slideShowImageDidClick(String imageIndex) {
	// The index string from the web view client is passed through unchanged; the album preview
	// links use these indexes.
	this.showSlideShowWithImageList(imageIndex, mArticle.mAlbumImages);
    }

    @Override
    public void enlargeImageDidClick(String imageIndex) {
	// Same as above, but with the enlarged-image list.
	this.showSlideShowWithImageList(imageIndex, mArticle.mEnlargeAlbumImages);

    }

    private void showSlideShowWithImageList(String imageIndex, ArrayList<AlbumImage> albumImages) {
	Intent slideShowIntent = new Intent(this, PhoneSlideShowActivity.class);
	slideShowIntent.putExtra("IMAGE_INDEX", imageIndex);
	// The index is sent as a String extra next to the image list.
	slideShowIntent.putExtra("ALBUM_IMAGES", albumImages);
	startActivity(slideShowIntent);
    }

    @Override
    public void onDestroy() {
	// Unregisters before super.onDestroy so no purchase callback reaches this activity after
	// destruction.
	BillingController.unregisterObserver(mBillingObserver);
	super.onDestroy();
    }
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs only when returning after a logged-out subscription purchase; the flag is cleared
    	// first so the saved purchase is sent once.
    	if(isRegistrating){
    		isRegistrating = false;
    		mLoadingDialog.show();
    		// Unlike the logged-in path, this sends getSsoUID and no Sls, together with the saved
    		// purchase data and signature.
    		ResearchArticleSetSubscriptionAPIHelper subcriptionHelper = new ResearchArticleSetSubscriptionAPIHelper(
    			    ResearchArticleActivity.this, new BaseAPIHelper.BaseAPIListener() {

    				@Override
    				public void apiOnReceived(BaseAPIHelper helper, Object object) {
    					ToastHelper.makeText(ResearchArticleActivity.this, "Received");
    					Log.e("Article View","===============================================");
    					// The response is a string that is stored as the TA_COOKIE cookie and then
    					// passed to the cookie request.
    					SsoLoginHelper.getInstance(ResearchArticleActivity.this).addCookie(ResearchArticleActivity.this,APIConfiguration.TA_COOKIE,(String)object);
    					AkamaiCookiesAPIHelper apiHelper = new AkamaiCookiesAPIHelper(ResearchArticleActivity.this,new BaseAPIHelper.BaseAPIListener(){

							@Override
							public void apiOnReceived(BaseAPIHelper helper,
									Object object) {
								CookieStore cookieStore = NetworkUtils.getPersistentCookieStore(ResearchArticleActivity.this);

								List<Cookie> cookies = cookieStore.getCookies();
								for (int i = 0; i < cookies.size(); i++) {
									Cookie cookie = cookies.get(i);
									String key = cookie.getName();
									Log.e("Cookies", "Key :" + key);
								}
								// The article reloads with the new cookies, then the loading
								// dialog is closed.
								reloadData();
								mLoadingDialog.dismiss();
							}

							@Override
							public void apiOnPrestarted(BaseAPIHelper helper) {

							}

							@Override
							public void apiOnFailed(BaseAPIHelper helper,
									BaseAPIErrorType errorType) {
								mLoadingDialog.dismiss();
							}

							@Override
							public void apiOnCancelled(BaseAPIHelper helper) {
								mLoadingDialog.dismiss();
							}
    						
    					}, null, (String)object);
    					apiHelper.execute();
    				}

    				@Override
    				public void apiOnPrestarted(BaseAPIHelper helper) {
    				}

    				@Override
    				public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType errorType) {
    				}

    				@Override
    				public void apiOnCancelled(BaseAPIHelper helper) {
    				}
    			    }, mArticleLanguage, mArticleId, SsoLoginHelper
    				    .getInstance(ResearchArticleActivity.this).getSsoUID(), null, mSignedData,
    			    mSignature);
    		    subcriptionHelper.execute();
    	}
    }
}
