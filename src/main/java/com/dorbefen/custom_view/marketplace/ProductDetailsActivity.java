/*
 * Shows one marketplace product at a time from a JSON array of list entries that comes from the
 * intent extras or from saved state. It fetches the full product record in the background and then
 * renders it. reloadData starts a RetrieveDataTask, whose background step calls retrieveNewData to
 * fill mDataObject. relayout then runs on the UI thread and fills in the image, title, company, a
 * WebView with the specifications HTML, the favourite state and the navigation arrows. Horizontal
 * flings move mCurrentPosition through the array and reload. When the spec page finishes loading,
 * its script reports the content height through a JavaScript bridge so the WebView can be resized
 * to fit.
 */
package com.dorbefen.custom_view.marketplace;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.common_activity.CommonWebViewClient;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.content.SharingHelper;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImageDownloader;
import com.dorbefen.utils.AnalyticLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsActivity extends NavigationBaseActivity {

	/**
	 * Bundle key for the index, within the DATA_SOURCES array, of the product to show.
	 */
	public static final String		CURRENT_ITEM	= "CurrentItem";
	/**
	 * Bundle key for the list entries, stored as a JSON array string; each entry's url is used to
	 * fetch its details.
	 */
	public static final String		DATA_SOURCES	= "DataSources";

	/**
	 * Keys read from the product object returned by the detail request.
	 */
	private static final String	URL				= "url";
	private static final String	TITLE			= "title";
	private static final String	IMAGE			= "image";
	private static final String	COMPANY			= "company";
	private static final String	SPECIFICATIONS	= "specifications";
	private static final String	PRODUCT_ID		= "product_id";
	private static final String	ENQUIRY_URL		= "enquiry_url";

	private ImageView				mArrowLeft;
	private ImageView				mArrowRight;

	/**
	 * List entries passed in; mCurrentPosition indexes into it, and the swipe checks keep it
	 * within 0..length-1.
	 */
	private JSONArray				mDataArray;
	private int						mCurrentPosition;
	/**
	 * Full detail record for the current position; it stays null until a fetch succeeds, so the
	 * click handlers check it first.
	 */
	private JSONObject				mDataObject		= null;

	private OrangeTopBar			mOrangeTopBar;

	private ImageView				mProductImage;
	private TextView				mProductTitle;
	private TextView				mProductCompany;
	private WebView					mDescWebView;
	private Button					mEnquire;
	private RelativeLayout			mAppIconLayout;

	/**
	 * Favourite toggles the bookmark for the current product and mirrors the result in the
	 * button's selected state. Share opens a chooser and shares the product's title, url,
	 * specifications and image.
	 */
	private OrangeTopBar.OrangeTopBarClickListener	mBarClickListener	= new OrangeTopBar.OrangeTopBarClickListener() {

																@Override
																public void onButtonClicked(TintableButton btn, int which) {
																	if (which == OrangeTopBar.BACK_BUTTON) {
																		onBackPressed();
																	}
																	else if (which == OrangeTopBar.FAVOURITE_BUTTON && mDataObject != null) {
																		if (BookmarkHandler.hasBookmark(mDataObject)) {
																			BookmarkHandler.removeBookmark(ProductDetailsActivity.this,
																					mDataObject);
																			mOrangeTopBar
																					.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON,
																							false);
																		}
																		else {
																			BookmarkHandler.addBookmark(ProductDetailsActivity.this,
																					BookmarkHandler.MARKETPLACE_PRODUCT_TYPE, mDataObject);
																			mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON,
																					true);
																		}
																	}
																	else if (which == OrangeTopBar.SHARE_BUTTON && mDataObject != null) {
																		SharingHelper.popupShareChoicesBox(ProductDetailsActivity.this,
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(DialogInterface dialog,
																							int which) {
																						// Settings maps the chosen index to a share method;
																						// a missing title falls back to the literal "title".
																						SharingHelper
																								.share(ProductDetailsActivity.this,
																										Settings.getShareMethod(
																												ProductDetailsActivity.this,
																												which),
																										mDataObject.optString(TITLE,
																												"title"),
																										mDataObject.optString(URL, ""),
																										mDataObject.optString(
																												SPECIFICATIONS, ""),
																										mDataObject.optString(IMAGE, ""),
																										false);
																						dialog.dismiss();

																					}
																				});
																	}
																}
															};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details);

		// Saved state takes precedence over the launching intent, so a recreated activity keeps
		// the position the user swiped to.
		Bundle bundle = getIntent().getExtras();
		if (savedInstanceState != null)
			bundle = savedInstanceState;

		if (bundle != null) {
			try {
				mDataArray = new JSONArray(bundle.getString(DATA_SOURCES));
				mCurrentPosition = bundle.getInt(CURRENT_ITEM);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mOrangeTopBar = (OrangeTopBar) findViewById(R.id.orange_top_bar);
		mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
		mOrangeTopBar.showButton(OrangeTopBar.FAVOURITE_BUTTON);
		mOrangeTopBar.showButton(OrangeTopBar.SHARE_BUTTON);
		mOrangeTopBar.setOrangeTopBarClickListener(mBarClickListener);

		mDescWebView = (WebView) findViewById(R.id.product_desc);
		mDescWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming move events stops the WebView from scrolling by itself; instead
				// setDescHeight resizes it to fit its content.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});

		mDescWebView.setVerticalScrollBarEnabled(false);
		mDescWebView.setHorizontalScrollBarEnabled(false);
		mDescWebView.getSettings().setLoadWithOverviewMode(false);
		mDescWebView.getSettings().setUseWideViewPort(false);
		mDescWebView.getSettings().setJavaScriptEnabled(true);
		mDescWebView.getSettings().setPluginsEnabled(true);

		mDescWebView.setWebViewClient(new CommonWebViewClient());
		mDescWebView.clearCache(true);

		// Swipes are detected on the scroll view, not on the WebView.
		setSwipeGesture(findViewById(R.id.scroll_view));

		mArrowLeft = (ImageView) findViewById(R.id.arrow_left);
		mArrowRight = (ImageView) findViewById(R.id.arrow_right);
		mProductImage = (ImageView) findViewById(R.id.product_image);
		mProductTitle = (TextView) findViewById(R.id.product_title);
		mProductCompany = (TextView) findViewById(R.id.product_company);
		mAppIconLayout = (RelativeLayout) findViewById(R.id.download_app_container);
		mEnquire = (Button) findViewById(R.id.enquire);
		mAppIconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticLogger.gaMarketPlaceProductMagazine();

				// Opens a store listing through the market: scheme; if no app handles it, the
				// exception is logged and nothing else happens.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorbefen.appgazine"));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		mDescWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// At full progress the page is loaded, so a script reads the content div's height
				// and hands it to the bridge.
				if (progress == 100)
				{
					try
					{
						mDescWebView.loadUrl("javascript:window.JSInterface.setDescHeight(document.getElementById('content').offsetHeight)");

					}
					catch (Exception  ex)
					{
						ex.printStackTrace();
					}
				}
			}
		});
		// The page's script reaches only setDescHeight, not the whole activity.
		mDescWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void setDescHeight(String height) {
				// Bridge methods are called off the UI thread; the method this forwards to posts
				// its layout change.
				ProductDetailsActivity.this.setDescHeight(height);
			}
		}, "JSInterface");
		mEnquire.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to enquire about before a product has been loaded.
				if (mDataObject == null) return;
				// An absent or empty enquiry_url means there is no enquiry link, and the button
				// then does nothing.
				String enquiryUrl = mDataObject.optString(ENQUIRY_URL, "");
				if (!enquiryUrl.equals("")) {
					AnalyticLogger.gaMarketPlaceEnquiry(enquiryUrl);
					InAppBrowser.launch(ProductDetailsActivity.this, enquiryUrl);
				}

			}
		});

		reloadData();

	}

	/**
	 * The height is in CSS pixels of the 320-wide viewport set in getSpecHtml and is scaled to the
	 * view width: 400 on a 720-wide view gives 400/320*720 = 900 pixels. Integer.parseInt needs a
	 * whole-number string.
	 */
	public void setDescHeight(final String height) {
		Log.d("ProductDetailsActivity", height + "");

		// Posting moves the layout change onto the UI thread.
		mDescWebView.post(new Runnable() {

			@Override
			public void run() {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDescWebView.getLayoutParams();

				layoutParams.height = (int) ((Integer.parseInt(height) / 320.0) * getWidth());
				mDescWebView.setLayoutParams(layoutParams);
			}
		});

	}

	protected void setSwipeGesture(View view) {
		// Gesture detection
		view.setClickable(true);
		// The listener's onTouch returns false, so the scroll view still receives every event for
		// its own scrolling and clicks.
		view.setOnTouchListener(new ImageGestureListener(this));
	}

	/**
	 * Turns horizontal flings into moves to the previous or next product.
	 */
	private class ImageGestureListener implements View.OnTouchListener {

		GestureDetector	gestureDetector;

		public ImageGestureListener(Context context) {
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

					try {
						// Flings with more than 100 pixels of vertical travel are ignored;
						// horizontal ones need more than 100 pixels of travel and a horizontal
						// speed above 10.
						if (Math.abs(e1.getY() - e2.getY()) > 100) {
							// vertical fling: ignored
						}
						else if (e1.getX() - e2.getX() > 100 && (Math.abs(velocityX) > 10)) {
							// right to left
							Log.d("VideoDetailsActivity", "Swipe Left: close remove button");
							// Right-to-left moves to the next entry only if one exists, so the
							// index never passes the last entry.
							if (mCurrentPosition + 1 < mDataArray.length()) {
								mCurrentPosition++;
								reloadData();
							}

						}
						else if (e2.getX() - e1.getX() > 100 && (Math.abs(velocityX) > 10)) {
							// left to right
							Log.d("VideoDetailsActivity", "Swipe Right: show remove button");
							// Left-to-right moves back, but never below index 0.
							if (mCurrentPosition - 1 >= 0) {
								mCurrentPosition--;
								reloadData();
							}

						}
					} catch (Exception e) {
					}
					// Returning false leaves the fling unconsumed.
					return false;
				};

			});
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			return false;
		}

	}

	private void reloadData() {
		// The task runs the fetch off the UI thread; the progress indicator shown here is
		// dismissed in onPostExecute or onCancelled.
		new RetrieveDataTask().execute();
		showProgress();
	}

	private String getKey() {
		// The key is the current entry's url (or "dummy" when it is missing) followed by the
		// current language, so one product bookmarked in two languages gets two keys.
		return mDataArray.optJSONObject(mCurrentPosition).optString(URL, "dummy") + Settings.sCurrentLanguage;
	}

	private String getSpecHtml() {
		// Wraps the specifications in a page with a fixed 320-pixel viewport inside a div with id
		// content, which is the element whose offsetHeight the WebChromeClient reads.
		return String
				.format("<html><head><meta name='viewport' content='width=320'/><style>li {margin-left:-15px;} * {color:#656565;font-size:15px;line-height:20px;font-family:Helvetica;}</style></head><body style='margin:0px;padding:0px;font-style:helvetica;overflow:hidden'><div id='content'>%s</div></body></html>",
						mDataObject.optString(SPECIFICATIONS, ""));
	}

	private void relayout() {
		if (mDataObject != null) {
			String imageUrl = mDataObject.optString(IMAGE, "");
			String title = mDataObject.optString(TITLE, "");
			String company = mDataObject.optString(COMPANY, "");
			// The placeholder goes in first so the previous product's picture is not left showing
			// while the new one downloads.
			mProductImage.setImageResource(R.drawable.product_transparent);
			if (!imageUrl.equals(""))
				ImageDownloader.download(imageUrl, mProductImage, 480);
			mProductTitle.setText(title);
			mProductCompany.setText(company);

			// Loading new HTML fires onProgressChanged again, which measures the height again for
			// this product.
			mDescWebView.loadDataWithBaseURL("", getSpecHtml(), "text/html", "utf-8", null);

			mOrangeTopBar.setSelectedButton(OrangeTopBar.FAVOURITE_BUTTON, BookmarkHandler.hasBookmark(mDataObject));

			int length = mDataArray.length();
			// Arrows hide at the ends: with 3 entries, position 0 hides the left arrow and
			// position 2 hides the right one; with a single entry both are hidden.
			if (mCurrentPosition == 0) {
				mArrowLeft.setVisibility(View.GONE);
			}
			else {
				mArrowLeft.setVisibility(View.VISIBLE);
			}
			if (mCurrentPosition == length - 1) {
				mArrowRight.setVisibility(View.GONE);

			}
			else {
				mArrowRight.setVisibility(View.VISIBLE);
			}
			// The labels take the same visibility as their arrows.
			findViewById(R.id.arrow_left_label).setVisibility(mArrowLeft.getVisibility());
			findViewById(R.id.arrow_right_label).setVisibility(mArrowRight.getVisibility());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// The description page is replaced with empty content as the activity leaves, and the
		// pop-down animation replaces the default transition.
		mDescWebView.loadData("", "text/html", "utf-8");
		overridePendingTransition(R.anim.hold, R.anim.popdown);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the list and the position so onCreate can restore them in place of the intent
		// extras.
		outState.putString(DATA_SOURCES, mDataArray.toString());
		outState.putInt(CURRENT_ITEM, mCurrentPosition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs on the background thread and writes mDataObject, which relayout reads on the UI thread
	 * after the task finishes.
	 */
	protected void retrieveNewData() {

		boolean networkOn = isOnline();

		String url = mDataArray.optJSONObject(mCurrentPosition).optString("url");
		// ContentManager is given the online flag together with the product url and the language.
		JSONObject parsedXMLJSONObject = ContentManager.getJSONObjectFromXMLAPI(this, ContentManager.PRODUCT_DETAIL_URL, networkOn, url,
				Settings.sCurrentLanguage);

		AnalyticLogger.gaMarketPlaceDetail(url);

		if (parsedXMLJSONObject != null)
			parsedXMLJSONObject = parsedXMLJSONObject.optJSONObject("result");
		// A reply without a product keeps the previous mDataObject.
		if (parsedXMLJSONObject != null && parsedXMLJSONObject.optJSONObject("product") != null) {
			mDataObject = parsedXMLJSONObject.optJSONObject("product");
			try {
				// Stores the key from getKey inside the object, so it travels with the object when
				// it is bookmarked.
				mDataObject.put("bookmark_key", getKey());
			} catch (JSONException e) {

				e.printStackTrace();
			}
			String imageUrl = mDataObject.optString(IMAGE, "");

			// Pre-caches the current image and the next entry's image so the next product can show
			// its picture sooner.
			ImageDownloader.cacheImageUrl(imageUrl);
			if (mCurrentPosition + 1 < mDataArray.length()) {
				ImageDownloader.cacheImageUrl(mDataArray.optJSONObject(mCurrentPosition + 1).optString(IMAGE, ""));
			}

		}

	}


	/**
	 * Each reload starts a new task; onPostExecute redraws from whatever mDataObject holds, so a
	 * failed fetch redraws the previous product.
	 */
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
            relayout();
			dismissProgress();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dismissProgress();
		}
	}
}
