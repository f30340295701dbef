/*
 * Base for a paged article list that loads from an XML feed. When the list draws its trailing
 * "more" cell, retrieveNewData fetches the subclass's URL for mCurrentPage and converts the XML to
 * JSON. onDataReceivedSuccess takes the item array, gives each item a subtitle colour, advances
 * the page, decides whether to keep the more cell, and appends the items to mDataSources.
 * isRetrievingData allows only one fetch at a time from the more cell. A click stores the cell's
 * position and object before calling the subclass's pushDetailView, and getNextItem and
 * getPreviousItem step from that position.
 */
package com.dorbefen.custom_view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.content.ContentManager;
import com.dorbefen.brivotia.BrivoTiaActivity;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImageDownloader;
import com.dorbefen.utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.NetworkUtils;
import com.lanritro.utils.UIUtils;
import com.lanritro.utils.network.StreamNetworkResponseHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ItemListAdapter extends BaseAdapter {
	/**
	 * Hard page cap; onDataReceivedSuccess stops paging once the next page reaches it.
	 */
	public static final int MAX_TOTAL_PAGE = 10;

	public static final String ARTICLE_TITLE_TAG = "article_title";
	public static final String THUMBNAIL_IMAGE_URL_TAG = "thumbnail_image_url";
	public static final String FIRST_IMAGE_TAG = "first_image_url";
	public static final String DETAIL_CAPTION_TAG = "article_caption";
	public static final String COLOR_TAG = "color";
	public static final String TITLE_TAG = "title";
	public static final String DESCRIPTION_TAG = "description";
	public static final String ORIGINAL_URL_TAG = "original_url";

	public static final String TOTAL_PAGE_TAG = "total_page";
	public static final String RESULT_TAG = "result";
	public static final String IMAGE_TAG = "image";

	/**
	 * Indexes into mCurrentInfoTags, which a subclass fills with the JSON keys for title, image
	 * URL and subtitle.
	 */
	public static final int TITLE_TAG_INDEX = 0;
	public static final int IMAGE_TAG_INDEX = 1;
	public static final int SUBTITLE_TAG_INDEX = 2;

	/**
	 * Worked sizes for a 480 px wide list: image width 480 / 3.2 = 150, image height 150 / (4/3) =
	 * 112, text width 480 / 1.6 = 300.
	 */
	protected static final double PORTRAIT_CELL_IMAGE_RATIO = 4.0 / 3.0;
	protected static final double PORTRAIT_CELL_TO_IMAGE_W_RATIO = 3.2;
	protected static final double PORTRAIT_CELL_TO_TEXT_W_RATIO = 1.6;

	/**
	 * Nine colours, matching the nine flags in mGeneratedColors; both arrays must keep the same
	 * length.
	 */
	private static int[] SUBTITLE_BG_COLORS = { -4992048, -2899533, -4992075, -2903117, -3419213, -2903096, -2896461, -4148269, -4997709 };

	/*** Normal List ***/
	protected String[] mCurrentInfoTags; // the tag of JSONArray
	/**
	 * Starts true, so the first layout shows a more cell, and drawing it loads page 1.
	 */
	protected boolean mHasMoreItem = true;
	/**
	 * Holds the latest page's items from parsing until assignRetrievedData copies them and sets
	 * this back to null.
	 */
	protected JSONArray mData = null;
	protected Vector<JSONObject> mDataSources = new Vector<JSONObject>();

	protected boolean isRetrievingData = false;
	protected Context mContext;

	private boolean mExpandedMode = false;

	protected int mOrientation;
	private AsyncTask<Void, Void, Void> mRetrieveDataTask;
	public boolean mIsAnimating = false;
	/**
	 * The 1-based page that the next request asks for.
	 */
	protected int mCurrentPage = 1;
	/**
	 * -1 means no width has been set: images are then sized from 480 px and the cell's layout
	 * params are left as they are.
	 */
	protected int mMeasuredWidth = -1;
	protected int mDataSourceSize = 0;

	public JSONObject mClickedJSONObject = null;
	protected LayoutInflater mInflater;

	protected LoadingDialog mLoadingDialog;

	/**
	 * A weak reference, so the adapter does not keep the activity reachable by itself.
	 */
	protected WeakReference<BrivoTiaActivity> mActivity = null;
	protected int mApiMaxTotalPage;

	protected void showProgress() {
		mLoadingDialog.setMessage(mContext.getResources().getString(R.string.loading));
		mLoadingDialog.show();
	}

	protected void dismissProgress() {
		if (mLoadingDialog.isShowing()) {
			try {
				// Any exception from dismiss is printed and ignored.
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ItemListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mLoadingDialog = new LoadingDialog(context) {
			@Override
			public void onBackPressed() {
				super.onBackPressed();
			}
		};
		mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Back does not close the dialog; only dismissProgress does.
		mLoadingDialog.setCancelable(false);

		// Fallback page count for a response that has no total_page.
		mApiMaxTotalPage = MAX_TOTAL_PAGE;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		notifyDataSetChanged();
	}

	public void setExpandedMode(boolean b) {
		mExpandedMode = b;
	}

	public void setActivity(BrivoTiaActivity activity) {
		mActivity = new WeakReference<BrivoTiaActivity>(activity);
	}

	public int getClickedPosition() {
		return mClickedPosition;
	}

	public int getDataSourceSize() {
		return mDataSourceSize;
	}

	public JSONObject getClickedPositionJSONObject() {
		return mClickedJSONObject;
	}

	/**
	 * One flag per colour, marking the ones already handed out in the current round.
	 */
	private boolean mGeneratedColors[] = { false, false, false, false, false, false, false, false, false };

	private boolean isAllColorUsed() {
		for (int i = 0; i < mGeneratedColors.length; i++) {
			if (mGeneratedColors[i] == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Picks a random colour whose flag is unset, then marks it. When the ninth flag is set, all
	 * flags are cleared, so each run of nine calls returns every colour once in random order. At
	 * least one flag is always unset on entry, so the loop ends.
	 */
	protected int genRandomSubtitleBgColor() {
		Random randomGen = new Random();
		int index = randomGen.nextInt(SUBTITLE_BG_COLORS.length);
		while (mGeneratedColors[index]) {
			index = randomGen.nextInt(SUBTITLE_BG_COLORS.length);
		}
		mGeneratedColors[index] = true;
		if (isAllColorUsed()) {
			for (int i = 0; i < mGeneratedColors.length; i++) {
				mGeneratedColors[i] = false;
			}
		}
		return SUBTITLE_BG_COLORS[index];
	}

	/**
	 * Index into mDataSources of the last clicked cell; it stays 0 until a click.
	 */
	public int mClickedPosition = 0;
	protected View.OnClickListener cellViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the position that getPortraitCellView stored; empty cells get no
			// listener, so the tag here is always an Integer.
			mClickedPosition = (Integer) v.getTag();
			mClickedJSONObject = mDataSources.get(mClickedPosition);
			pushDetailView();
		}
	};

	protected JSONObject getNextItem() {
		JSONObject object = null;
		// Returns null past the last loaded row and does not trigger loading.
		if (mClickedPosition + 1 < mDataSources.size()) {
			object = mDataSources.get(mClickedPosition + 1);
		}
		return object;
	}

	protected JSONObject getPreviousItem() {
		JSONObject object = null;
		if (mClickedPosition - 1 >= 0) {
			object = mDataSources.get(mClickedPosition - 1);
		}
		return object;
	}

	@Override
	public int getCount() {
		int count = mDataSources.size();
		// Adds one row for the more cell while more pages remain.
		count += mHasMoreItem ? 1 : 0;
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; getItemInfo gives the JSON item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drawing the more cell starts a fetch for mCurrentPage unless one is running; the success and
	 * failure callbacks clear the flag. When no pages remain, an empty placeholder view is
	 * returned.
	 */
	protected synchronized View getMoreView(ViewGroup parent) {
		View view;
		if (mHasMoreItem) {
			view = mInflater.inflate(R.layout.item_list_more, parent, false);
			view.setTag("more_cell");
			if (!isRetrievingData) {
				Log.d("ItemListAdapater", "RetrieveData");
				isRetrievingData = true;
				retrieveNewData();
			}
		} else {
			view = new View(mInflater.getContext());
			view.setTag("dummy_cell");
		}

		return view;
	}

	protected JSONObject getItemInfo(int position) {
		return position >= mDataSources.size() ? null : mDataSources.get(position);
	}

	protected View getPortraitCellView(final int cellPosition, View convertView, ViewGroup parent) {
		View relativeLayout;

		// Only a view tagged "PORTRAIT_CELL" is reused; the more and dummy cells have other tags
		// and are never recycled here.
		if (convertView == null || convertView.getTag() == null || !convertView.getTag().equals("PORTRAIT_CELL")) {
			relativeLayout = mInflater.inflate(R.layout.item_cell_portrait, parent, false);
			relativeLayout.setTag("PORTRAIT_CELL");
			Log.d("PORTRAIT_CELL", "reuse");
		} else { // the view can be reused
			relativeLayout = convertView;
		}

		TextView titleView;

		titleView = (TextView) relativeLayout.findViewById(R.id.item_cell_title_text_view);
		ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.item_cell_title_image_view);

		int i = 0;
		View view = null;
		int currentImageWidth = 480;
		if (mMeasuredWidth != -1) {
			currentImageWidth = mMeasuredWidth;
		}
		// Download size follows the 3.2 and 4/3 ratios; the 480 px default gives 150x112.
		currentImageWidth = (int) (currentImageWidth / PORTRAIT_CELL_TO_IMAGE_W_RATIO);
		int currentImageHeight = (int) (currentImageWidth / PORTRAIT_CELL_IMAGE_RATIO);

		if (cellPosition >= 0 && cellPosition < mDataSources.size()) {
			titleView.setVisibility(View.VISIBLE);

			JSONObject jsonObject = mDataSources.get(cellPosition);
			// optString gives "" for a missing key, which hides the image below.
			String imageUrl = jsonObject.optString(mCurrentInfoTags[IMAGE_TAG_INDEX]);

			if (!imageUrl.equals("")) {
				try {
					// Cleared first, so a recycled cell does not keep showing the previous item's
					// image before ImageDownloader.download fills it.
					imageView.setImageResource(android.R.color.transparent);
					ImageDownloader.download(imageUrl, imageView, currentImageWidth, currentImageHeight);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}

			titleView.setText(jsonObject.optString(mCurrentInfoTags[TITLE_TAG_INDEX]));

			// cellViewClickListener reads this position back.
			relativeLayout.setTag(cellPosition);
			relativeLayout.setOnClickListener(cellViewClickListener);
		} else {
			// Rows past the loaded data get no tag and no listener, so clicks do nothing;
			// INVISIBLE keeps their space in the layout.
			relativeLayout.setTag(null);
			relativeLayout.setOnClickListener(null);
			titleView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.INVISIBLE);
		}

		if (mMeasuredWidth != -1) {
			int width = mMeasuredWidth;
			int imageWidth = (int) (width / PORTRAIT_CELL_TO_IMAGE_W_RATIO);
			int imageHeight = (int) (imageWidth / PORTRAIT_CELL_IMAGE_RATIO);
			if (i != 0) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
				lp.width = imageWidth;
				lp.height = imageHeight;
				view.setLayoutParams(lp);
			}
			// Text width and cell height come from the measured width; for example, 480 px gives
			// 300 px of text and a 112 px high cell.
			int maxWidth = (int) (width / PORTRAIT_CELL_TO_TEXT_W_RATIO);
			titleView.setWidth(maxWidth);
			titleView.setMaxWidth(maxWidth);
			titleView.setMaxHeight(imageHeight);
			relativeLayout.getLayoutParams().height = imageHeight;
		}

		return relativeLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		// The last row is the more cell only while mHasMoreItem is true; otherwise every row is a
		// portrait cell.
		if (mHasMoreItem && position == getCount() - 1) {
			view = getMoreView(parent);
		} else {
			view = getPortraitCellView(position, convertView, parent);
		}

		return view;
	}

	public void setMeasuredWidth(int width) {
		mMeasuredWidth = width;
	}

	protected abstract void pushDetailView();

	protected abstract String getAPIUrl(int page);

	protected abstract String parsingTag();

	protected String getImageUrl(JSONObject object) {
		return object.optString(mCurrentInfoTags[IMAGE_TAG_INDEX]);
	}

	public JSONArray getDataSourceJsonArray() {
		// The array holds the same JSONObject instances as mDataSources, so changes to an item
		// show up in the list.
		JSONArray array = new JSONArray();
		if (mDataSources != null) {
			int size = mDataSources.size();
			for (int i = 0; i < size; i++) {
				array.put(mDataSources.get(i));
			}
		}
		return array;
	}

	public AsyncHttpClient getHttpClient() {
		return new AsyncHttpClient();
	}

	protected void onDataReceivedSuccess(final JSONObject parsedXMLJSONObject) {
		JSONObject result;
		result = null;

		String parsingTag;

		parsingTag = parsingTag();

		if (parsedXMLJSONObject != null) {
			Log.d("MarketUpdateLatestAdapter", parsedXMLJSONObject.toString());
			// Items sit under the result object (getResultTag) and then under the subclass's
			// parsingTag; with no parsed object, mData keeps its null from the last
			// assignRetrievedData.
			result = parsedXMLJSONObject.optJSONObject(getResultTag());
			mData = ContentManager.getJSONArray(result, parsingTag);
		}

		if (mData != null) {
			Log.d("MarketUpdateLatestAdapter", mData.length() + "");
			for (int i = 0; i < mData.length(); i++) {
				// Each item gets a random colour under COLOR_TAG, replacing any colour it already
				// has.
				JSONObject jsonObject = (JSONObject) mData.opt(i);

				try {
					jsonObject.put(COLOR_TAG, genRandomSubtitleBgColor());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// The page advances on every successful response, even one with no items.
		mCurrentPage++;

		String totalPageString;
		if (result != null) {
			totalPageString = result.optString(TOTAL_PAGE_TAG);
		} else {
			totalPageString = "";
		}

		int totalPage;
		if (!totalPageString.equals("")) {
			totalPage = Integer.parseInt(totalPageString);
		} else {
			// A missing total_page falls back to mApiMaxTotalPage, which is also 10.
			totalPage = mApiMaxTotalPage;
		}

		// More pages are offered only while the next page is below MAX_TOTAL_PAGE and within
		// total_page. With the cap of 10, at most pages 1 to 9 are requested.
		if (mCurrentPage < MAX_TOTAL_PAGE) {
			// For example, with total_page 3: after page 3 loads, mCurrentPage is 4, and 4 > 3
			// ends paging.
			if (mCurrentPage <= totalPage) {
				mHasMoreItem = true;
			} else {
				mHasMoreItem = false;
			}
		} else {
			mHasMoreItem = false;
		}

		// Rows are appended before the change is announced, and the flag is cleared last, so a
		// more cell drawn in between does not start a second request.
		assignRetrievedData();
		notifyDataSetChanged();
		isRetrievingData = false;
	}

	protected String getResultTag() {
		return RESULT_TAG;
	}

	protected void onDataReceivedFail() {
		// Keeps the page, the loaded rows and mHasMoreItem, so the more cell asks again for the
		// page that failed.
		isRetrievingData = false;
		UIUtils.showConfirmBox(mContext, -1, R.string.internet_warning, R.string.ok);
	}

	public void retrieveNewData() {
		// A null URL skips the request, and then neither callback runs.
		String api_url = getAPIUrl(mCurrentPage);
		if (api_url != null) {
			NetworkUtils.manager(mContext).getUrlContent(mContext, api_url, new StreamNetworkResponseHandler() {

				@Override
				public void onSuccess(InputStream content) {
					super.onSuccess(content);

					XmlPullParser receivedParser = Xml.newPullParser();
					try {
						// A null encoding lets the pull parser detect the encoding from the
						// stream.
						receivedParser.setInput(content, null);

						JSONObject xmlObject = (JSONObject) ContentManager.getJSONFromXML(receivedParser);

						// A response that is not valid XML goes to onDataReceivedFail instead.
						onDataReceivedSuccess(xmlObject);
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						onDataReceivedFail();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					onDataReceivedFail();
				}
			}, 1800000L);
		}
	}

	public void reloadData() {
		// Does not fetch. The more cell drawn next requests page 1, also after the last page ended
		// paging.
		mCurrentPage = 1;
		mDataSources.clear();
		mHasMoreItem = true;

		notifyDataSetChanged();
	}

	/**
	 * Appends the page to mDataSources and updates mDataSourceSize; clearing mData ensures the
	 * same page is never appended twice.
	 */
	public void assignRetrievedData() {
		if (mData != null) {
			for (int i = 0; i < mData.length(); i++) {
				mDataSources.add(mData.optJSONObject(i));
			}
			mDataSourceSize = mDataSources.size();
		}
		Log.d("BookmarkAdapter", "assignRetrievedData");
		mData = null;
	}

	public void getNewData() {
		// Starts a fetch for mCurrentPage only when none is running.
		if (!isRetrievingData) {
			retrieveNewData();
		}
	}
}
