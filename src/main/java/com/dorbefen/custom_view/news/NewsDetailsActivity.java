/*
 * Shows one market news article in a WebView, given a JSON array of listing items and the index of
 * the chosen one. onCreate restores both from saved state or intent extras, then reloadData starts
 * RetrieveDataTask, which fetches the detail record into mDataObject in the background. Back on
 * the UI thread relayout builds the page from that record and syncs the favourite button.
 * Bookmarking, sharing, text size and voice notes all read mDataObject.
 */
package com.dorbefen.custom_view.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorbefen.common_activity.CommonWebViewClient;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.content.SharingHelper;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.Utils;
import com.lanritro.utils.FileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsActivity extends NavigationBaseActivity {

	/**
	 * Null until retrieveNewData finds a result.market object; written on the background thread
	 * before onPostExecute reads it.
	 */
	protected JSONObject mDataObject = null;
	// UI Components
	protected Context mContext;
	protected WebView mWebView;
	protected TextView mLoadingTextView;
	protected OrangeTopBar mOrangeTopBar;

	// Data base tag
	private static final String ORIGINAL_URL = "original_url";
	private static final String IMAGE = "first_image_url";
	private static final String TITLE = "article_title";
	private static final String CAPTION = "detail_caption";
	private static final String WEBVIEW_CONTENT_TAG = "content_html";

	private AlertDialog mAlertDialog;

	// Handle Activity own data
	public static final String DATA_SOURCES = "DataSources";
	public static final String CURRENT_ITEM = "CurrentItem";
	private JSONArray mDataArray;
	private int mCurrentPosition;

	/**
	 * A null bundle leaves mDataArray and mCurrentPosition unchanged, and an unparseable
	 * DATA_SOURCES string is only printed, leaving both as they were because the exception comes
	 * before the position is read.
	 */
	protected void loadDataArrayByBundle(Bundle bundle) {
		if (bundle != null) {
			try {
				mDataArray = new JSONArray(bundle.getString(DATA_SOURCES));
				mCurrentPosition = bundle.getInt(CURRENT_ITEM);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load news details in Webview
		this.setContentView(R.layout.news_details);
		mContext = getWindow().getContext();

		// Load data parameter
		Bundle bundle = getIntent().getExtras();
		// After recreation the saved state wins over the original extras; onSaveInstanceState
		// stores the same two keys, so the article position survives.
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		}
		loadDataArrayByBundle(bundle);

		// Load Top bar: back, bookmark, share, text size, voice note
		mOrangeTopBar = (OrangeTopBar) findViewById(R.id.orange_top_bar);
		mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
		mOrangeTopBar.showButton(OrangeTopBar.FAVOURITE_BUTTON);
		mOrangeTopBar.showButton(OrangeTopBar.SHARE_BUTTON);
		mOrangeTopBar.showButton(OrangeTopBar.TEXTSIZE_BUTTON);
		mOrangeTopBar.showButton(OrangeTopBar.VOICENOTE_BUTTON);
		mOrangeTopBar.setOrangeTopBarClickListener(mBarClickListener);

		// Loading...
		mLoadingTextView = (TextView) findViewById(R.id.loading_text_view);
		mLoadingTextView.setVisibility(View.VISIBLE);

		// Load views
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setLoadWithOverviewMode(false);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(getWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.clearCache(true);

		// Data is fetched only after the WebView is configured, since relayout writes into it.
		reloadData();
	}

	@Override
	public void onResume() {
		// Set before super.onResume so the content screen name is already in place when the
		// superclass resume code runs.
		screenName = "RE-Content" ;
		super.onResume();
	}

	/**
	 * Loads or refreshes the article data in the background.
	 */
	protected void reloadData() {
		// Retrieve data start
		new RetrieveDataTask().execute();
		// Progress is still shown before it is dismissed: onPostExecute is posted to this UI
		// thread and cannot run dismissProgress until this method returns.
		showProgress();
	}

	protected WebViewClient getWebViewClient() {
		return new CommonWebViewClient();
	}

	protected OrangeTopBar.OrangeTopBarClickListener mBarClickListener = new OrangeTopBar.OrangeTopBarClickListener() {
		@Override
		public void onButtonClicked(TintableButton btn, int which) {
			if (which == OrangeTopBar.BACK_BUTTON) {
				onBackPressed();
			} else if (which == OrangeTopBar.TEXTSIZE_BUTTON) {
				nextTextSize();
			} else if (which == OrangeTopBar.FAVOURITE_BUTTON) {
				handleBookmark(mOrangeTopBar);
			} else if (which == OrangeTopBar.SHARE_BUTTON) {
				SharingHelper.popupShareChoicesBox(
						NewsDetailsActivity.this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the index picked in the share chooser, turned into a
								// share method by Settings.getShareMethod.
								showSharing(which);
								dialog.dismiss();
							}
						});
			} else if (which == OrangeTopBar.VOICENOTE_BUTTON) {
				new VoiceNoteView(mContext, getDefaultVoiceNoteAudioPath(), new VoiceNoteContentView.VoiceNoteListener() {
					@Override
					public void voiceNoteExist() {
						mOrangeTopBar.setSelectedButton(OrangeTopBar.VOICENOTE_BUTTON, true);
					}

					@Override
					public void voiceNoteEmpty() {
						mOrangeTopBar.setSelectedButton(OrangeTopBar.VOICENOTE_BUTTON, false);
					}

					@Override
					public void voiceNoteAdded() {
						// handleBookmark toggles, so this check keeps an existing bookmark from
						// being removed; adding a note always leaves the article bookmarked.
						if (!BookmarkHandler.hasBookmark(mDataObject)) {
							handleBookmark(mOrangeTopBar);
						}
						mOrangeTopBar.setSelectedButton(OrangeTopBar.VOICENOTE_BUTTON, true);
					}
				}).show(btn, false, true);
			} else if (which == OrangeTopBar.COMMENT_BUTTON) {
				startCommentListActivity();
			}
			
		}
	};

	/**
	 * Toggles the bookmark and mirrors the new state on the favourite button; additions always use
	 * NEWS_MARKET_UPDATE_TYPE.
	 */
	protected void handleBookmark(OrangeTopBar topBar) {
		if (BookmarkHandler.hasBookmark(mDataObject)) {
			BookmarkHandler.removeBookmark(NewsDetailsActivity.this, mDataObject);
			topBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, false);
		} else {
			BookmarkHandler.addBookmark(this, BookmarkHandler.NEWS_MARKET_UPDATE_TYPE, mDataObject);
			topBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, true);
		}
	}

	protected void showSharing(int which) {
		SharingHelper.share(NewsDetailsActivity.this, Settings.getShareMethod(this, which),
				mDataObject.optString(TITLE, ""), mDataObject.optString(ORIGINAL_URL, ""), mDataObject.optString(CAPTION, ""),
				mDataObject.optString(IMAGE, ""), false);
	}

	/**
	 * The bookmark key is the listing item's original_url, not a field of the fetched detail
	 * record.
	 */
	private String getKey() {
		return mDataArray.optJSONObject(mCurrentPosition).optString(ORIGINAL_URL);
	}

	/**
	 * Cycles small, medium, large, then back to small; a stored value outside these three is saved
	 * unchanged. The page is rebuilt so the new size applies at once.
	 */
	private void nextTextSize() {
		int size = Settings.getTextSize(this);
		switch (size) {
		case Settings.TEXT_SIZE_SMALL:
			size = Settings.TEXT_SIZE_MEDIUM;
			break;
		case Settings.TEXT_SIZE_MEDIUM:
			size = Settings.TEXT_SIZE_LARGE;
			break;
		case Settings.TEXT_SIZE_LARGE:
			size = Settings.TEXT_SIZE_SMALL;
			break;
		}
		Settings.setTextSize(this, size);
		relayout();
	}

	/**
	 * Returns an empty string when content_provided_by_text is empty, so no credit block appears;
	 * the text and image URL are HTML-escaped before insertion.
	 */
	protected String getContentProvidedByHtml() {
		String html = "";

		String cpText = mDataObject.optString("content_provided_by_text") ;
		if (!cpText.equals("")) {
			String cpImage = mDataObject.optString("content_provided_by_img");
			// A static dorbefen.gif logo becomes text plus the localized name. Other logos are shown
			// beside the text, capped at 180x70.
			if (cpImage.contains("static") && cpImage.endsWith("dorbefen.gif")) {
				html += "<div>";
				html += TextUtils.htmlEncode(cpText) + " " + this.getResources().getString(R.string.dorbefen);
				html += "</div>";
			} else {
				html = String
						.format("<table><tbody><tr><td>%s</td><td><img style=\"max-width:180px; max-height:70px; \" src='%s'/></td></tr></tbody></table>",
								TextUtils.htmlEncode(cpText), TextUtils.htmlEncode(cpImage));
			}
		}
		return html;
	}

	protected int percentages() {
		return Settings.getTextSize(this);
	}

	/**
	 * Builds the page from mDataObject: credit block, date, escaped detail_title, then
	 * content_html with YouTube embeds rewritten by Utils.replaceEmbedYouTube.
	 */
	protected String getContentHtml() {
		String contentProvidedBy = getContentProvidedByHtml();
		String wvTitle = TextUtils.htmlEncode(mDataObject.optString("detail_title"));
		String wvContent = Utils.replaceEmbedYouTube(mDataObject.optString(WEBVIEW_CONTENT_TAG));
		String wvDate = mDataObject.optString("article_date");
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
		// If article_date is missing or not in yyyy-MM-dd form, parse throws and the current date
		// and time are shown instead.
		Date date = new Date();
		try {
			date = simpleFormat.parse(wvDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// percentages returns the stored text size, used directly as the body font-size: a value
		// of 120 gives font-size:120%. The viewport width is fixed at 320.
		String html = String
				.format("<html><head></head><style type='text/css'>"
						+ "body {font-size:%d%%;font-family:Helvetica;margin:18px;}" + "</style>"
						+ "<meta name = 'viewport' content = 'width = %d;initial-scale=1; maximum-scale=1;'/>" + "<body>"
						+ "%s"
						+ "<div style=\"font-size: 0.25em;\">&nbsp;</div>"
						+ "<div>"
						+ "<span style=\"font-size: 0.83em;font-weight: bold;color: rgb(244,140,72);\" class=\"date\">%s</span>"
						+ "</div>"
						+ "<div style=\"margin-top:15px;\"><span style=\"font-weight: bold;color: rgb(244,140,72);font-size:1.167em\" class=\"title\">%s</span></div>"
						+ "<div>%s</div>" + "</body></html>", percentages(), 320, contentProvidedBy, Utils.stringWithDate(date),
						wvTitle, wvContent);
		return html;
	}

	protected void relayout() {
		// The base URL makes relative links and images in the content resolve against that host.
		mWebView.loadDataWithBaseURL("http://www.tradeportal.example", getContentHtml(), "text/html", "utf-8", null);
		// Syncs the favourite button with the bookmark store for the loaded article.
		mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, BookmarkHandler.hasBookmark(mDataObject));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.popdown);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mDataArray != null) {
			outState.putString(DATA_SOURCES, mDataArray.toString());
			outState.putInt(CURRENT_ITEM, mCurrentPosition);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs on the background thread. The isOnline flag goes to ContentManager with the detail URL
	 * template and its two arguments; the same template is formatted again only for the analytics
	 * log.
	 */
	protected void retrieveNewData() {
		boolean connected = isOnline();
		String originalURL = mDataArray.optJSONObject(mCurrentPosition).optString(ORIGINAL_URL);
		JSONObject data = ContentManager.getJSONObjectFromXMLAPI(this,
				ContentManager.NEWS_DETAIL_URL, connected,
				originalURL, Settings.sCurrentLanguage);
		String url = String.format(ContentManager.NEWS_DETAIL_URL, originalURL, Settings.sCurrentLanguage) ;
		AnalyticLogger.gaMarketNewsDetail(url);
		
		// A missing result or market object leaves mDataObject as it was, null on a first load, so
		// onPostExecute skips relayout.
		if (data != null) {
			data = data.optJSONObject("result");
		}

		if (data != null && data.optJSONObject("market") != null) {
			mDataObject = data.optJSONObject("market");
			try {
				// Tags the record with the listing URL under bookmark_key before BookmarkHandler
				// sees it; a put failure is only printed.
				mDataObject.put("bookmark_key", getKey());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/* local function for voice note start */
	protected String getDefaultVoiceNoteAudioPath() {
		// There is no separator after news: article_id 42 gives <external storage>/news42.3gp.
		// VoiceNoteView and updateVoiceNoteButtonToggle both use this one file per article.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/news" + mDataObject.optString("article_id") + ".3gp" ;
	}

	protected void updateVoiceNoteButtonToggle() {
		if (FileUtils.isFileExist(getDefaultVoiceNoteAudioPath())) {
			mOrangeTopBar.setSelectedButton(OrangeTopBar.VOICENOTE_BUTTON, true);
		} else {
			mOrangeTopBar.setSelectedButton(OrangeTopBar.VOICENOTE_BUTTON, false);
		}
	}

	/* Task for retrieve data */
	protected class RetrieveDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			retrieveNewData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, which relayout needs because it touches the WebView. Nothing
			// is laid out while no article has been fetched.
			if (mDataObject != null) relayout();
			// Progress is dismissed whether or not an article was fetched.
			dismissProgress();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task skips onPostExecute, so progress has to be dismissed here too.
			dismissProgress();
		}
	}

	/* Need to be override */
	protected void startCommentListActivity() {
		// Default only logs; onCreate does not show the comment button, and any COMMENT_BUTTON
		// click ends here unless a subclass overrides this.
		Log.d("CommentActivity", "Calling wrong method, haven't override this method");
	}

}
