package com.dorbefen.custom_view.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.ItemListAdapter;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImageDownloader;
import com.dorbefen.utils.AnalyticLogger;
import com.lanritro.utils.NetworkUtils;
import com.lanritro.utils.network.StreamNetworkResponseHandler;

import java.io.InputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <h1>Latest Video Adapter Class</h1>
 */
public class VideoLatestAdapter extends ItemListAdapter {
	
	/**
	 * Name of the sub-array parsed for items, returned by parsingTag().
	 */
	private static final String VIDEO_TAG = "media";
	/**
	 * Upper bound on pages that can be requested; resetMaxTotalPage never sets a higher value.
	 */
	private static final int VIDEO_MAX_PAGE = 10;

	public static final String RESULT_TAG = "multimedia";
	public static final String TOTAL_PAGE_TAG = "count";

	public static final String IMAGE_TAG = "thumbnailurl";
	public static final String TITLE_TAG = "contenttitle";
	public static final String DESCRIPTION_TAG = "abstract";

	/**
	 * Order matters: index 0 is read as the title and index 1 as the thumbnail URL in updateView.
	 */
	public static final String[] VIDEO_TAGS = { TITLE_TAG, IMAGE_TAG,
			DESCRIPTION_TAG };

	public VideoLatestAdapter(Context c) {
		super(c);
		mCurrentInfoTags = VIDEO_TAGS;
		mApiMaxTotalPage = VIDEO_MAX_PAGE;
	}

	@Override
	protected void pushDetailView() {
		Intent intent = new Intent(mContext, VideoDetailsActivity.class);
		intent.putExtra("DataSources", this.getDataSourceJsonArray().toString());
		intent.putExtra("CurrentItem", this.getClickedPosition());
		mContext.startActivity(intent);
	}

	protected void updateView(int index, View cellView, TextView title1,
			ImageView image1, ImageView iconImage1) {
		if (index < mDataSources.size()) {
			// Items without a mediatype fall back to "X" and get the webcast icon like any other
			// non-"P" type.
			String type = mDataSources.get(index).optString("mediatype", "X");

			if (type.equals("P")) {
				iconImage1.setImageResource(R.drawable.icon_media_podcast);
			} else {
				iconImage1.setImageResource(R.drawable.icon_media_webcast);
			}
		}
		this.updateView(index, cellView, title1, image1);
	}

	/***********************************
	 * Fills the cell view with the item at the given index, or hides the
	 * cell when the index is beyond the loaded items
	 ***********************************/
	protected void updateView(int index, View cellView, TextView title,
			ImageView image) {
		if (index < mDataSources.size()) {
			// Two cells share a row, so each thumbnail is half the width: 480 (used until a width
			// is measured) gives 240.
			int imageWidth = 480;
			if (mMeasuredWidth != -1) {
				imageWidth = mMeasuredWidth;
			}
			imageWidth = imageWidth / 2;
			// a recycled cell may have been hidden before
			cellView.setVisibility(View.VISIBLE);
			JSONObject dataSource = mDataSources.get(index);
			// image
			String imageUrl = dataSource.optString(mCurrentInfoTags[1]);

			// space has to be replaced by '%20'
			imageUrl = imageUrl.replace(" ", "%20");

			if (!imageUrl.equals("")) {
				try {
					Bitmap cachedImage = ContentManager.getCachedBitmap(
							imageUrl, imageWidth);
					if (cachedImage == null) {
						image.setImageResource(R.drawable.video_blank);
						ImageDownloader.download(imageUrl, image, imageWidth);
					} else {
						image.setImageBitmap(cachedImage);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
			// title
			title.setText(dataSource.optString(mCurrentInfoTags[0]));
			// cellview onlick
			cellView.setTag(index);
			cellView.setOnClickListener(cellViewClickListener);
			// The item index doubles as the tag that the click listener reads and as the content
			// description.
			cellView.setContentDescription("#" + index);
		} else {
			// INVISIBLE rather than GONE, so an empty second cell keeps its space and the first
			// cell keeps its width.
			cellView.setVisibility(View.INVISIBLE);
			cellView.setOnClickListener(null);
		}
	}

	@Override
	protected View getPortraitCellView(int position, View convertView,
			ViewGroup parent) {
		// Only a view tagged as a portrait row can be reused; anything else is inflated fresh.
		if (convertView == null || convertView.getTag() == null
				|| !convertView.getTag().equals("PORTRAIT_CELL")) {
			convertView = mInflater.inflate(
					R.layout.two_items_per_row, parent, false);
			convertView.setTag("PORTRAIT_CELL");
			Log.d("PORTRAIT_CELL", "reuse");
		}
		// Row p shows items 2p and 2p + 1.
		int index = position * 2;
		TextView title1 = (TextView) convertView.findViewById(R.id.title1);
		ImageView image1 = (ImageView) convertView
				.findViewById(R.id.thumbnail1);
		ImageView icon1 = (ImageView) convertView.findViewById(R.id.icon_image1);
		View cellView1 = convertView.findViewById(R.id.cell1);
		this.updateView(index, cellView1, title1, image1, icon1);

		TextView title2 = (TextView) convertView.findViewById(R.id.title2);
		ImageView image2 = (ImageView) convertView
				.findViewById(R.id.thumbnail2);
		ImageView icon2 = (ImageView) convertView
				.findViewById(R.id.icon_image2);
		View cellView2 = convertView.findViewById(R.id.cell2);
		this.updateView(index + 1, cellView2, title2, image2, icon2);

		return convertView;
	}

	@Override
	public int getCount() {
		// Two items per row, rounded up: 5 items give 3 rows. One more row is added while more
		// items can be loaded.
		int cnt = (int) (Math.floor((mDataSources.size() + 1) / 2));
		return cnt + (mHasMoreItem ? 1 : 0);
	}

	/**
	 * Return the URL for the current Adapter
	 * @param page: 	the page of the data to be retrieved
	 * @return			String: the URL for the page
	 */
	@Override
	protected String getAPIUrl(int page) {
		// The language ID is read from Settings each time a URL is built, so a language change
		// applies to the next request.
		String url = String.format(ContentManager.MULTIMEDIA_LATEST_URL, "a",
				getVideoLanguageID(), getPageFrom(page), getPageTo(page));
		AnalyticLogger.gaVideoListing(url);
		return url;
	}

	/**
	 * Return the Parsing TAG to indicate the Adapter about which sub-array to parse
	 * @return 			String: the TAG
	 */
	@Override
	protected String parsingTag() {
		return VIDEO_TAG;
	}

	/**
	 * Return the from page
	 * 
	 * @return the from page
	 */
	protected int getPageFrom(int page) {
		// Page 1 asks for 0 to 10, page 2 for 10 to 20.
		return page * 10 - 9 - 1;
	}

	/**
	 * Return the to page
	 * 
	 * @return the to page
	 */
	protected int getPageTo(int page) {
		return page * 10;
	}

	/**
	 * Return the Multimedia Web Service Language ID for 繁體字
	 * 
	 * @return the multimedia web service langauge ID
	 */
	protected String getVideoLanguageID() {
		if (Settings.sCurrentLanguage.equals("zh")) {
			return "tc"; // tc => 繁體字
		} else {
			return Settings.sCurrentLanguage;
		}
	}

	/**
	 * Reset the Maximum Total Page be able be pulled
	 * 
	 * @param result
	 */
	protected void resetMaxTotalPage(JSONObject result) {
		JSONObject mResult = result.optJSONObject(getResultTag());
		int total = mResult.optInt(TOTAL_PAGE_TAG);
		// total 35 gives 35 / 10 + 1 = 4 pages. A total of 100 or more is capped at
		// VIDEO_MAX_PAGE.
		mApiMaxTotalPage = VIDEO_MAX_PAGE > total / 10 ? total / 10 + 1
				: VIDEO_MAX_PAGE;
	}


	/**
	 * Retrieve the data from Server and Parse it into JSONObject
	 * If getAPIUrl() != null
	 * 		Submit the request to server
	 * trigger the method onDataReceivedSuccess(JSONObject) when finished parsing
	 * trigger the method onDataReceivedFail() when any errors occurs
	 */
	@Override
	public void retrieveNewData() {
		String url = getAPIUrl(mCurrentPage);
		// With a null URL no request is sent and neither success nor failure is reported.
		if (url != null) {
			NetworkUtils mManager = NetworkUtils.manager(mContext);
			// The request is sent as POST with a header asking the server to treat it as GET.
			mManager.addHeader("X-HTTP-Method-Override", "GET");
			mManager.postUrlContent(url, null, "text/xml",
					new StreamNetworkResponseHandler() {

						@Override
						public void onSuccess(InputStream response) {
							super.onSuccess(response);

							XmlPullParser parser = Xml.newPullParser();
							try {
								// A null encoding leaves the parser to detect it from the stream.
								parser.setInput(response, null);
								JSONObject jsonobj = (JSONObject) ContentManager
										.getJSONFromXML(parser);
								onDataReceivedSuccess(jsonobj);
							} catch (XmlPullParserException e) {
								e.printStackTrace();
								onDataReceivedFail();
							}

						}

						@Override
						public void onFailure(Throwable e) {
							super.onFailure(e);
							onDataReceivedFail();
						}

					});
		}
	}

	/**
	 * If the data-fetching is successfully done, do the remaining work for post-load
	 * @param parsedXMLJSONObject JSONObject
	 */
	@Override
	protected void onDataReceivedSuccess(JSONObject parsedXMLJSONObject) {
		// A null parse result is passed on to the base class as null.
		JSONObject jsonObject = null;
		if (parsedXMLJSONObject != null) {
			jsonObject = parsedXMLJSONObject.optJSONObject("responses")
					.optJSONObject("response");

			String responsecode = jsonObject.optString("responsecode");

			// Response codes 1000 to 1004 are logged and handled as a failed fetch; they never
			// reach super.onDataReceivedSuccess.
			if (responsecode.equals("1000")) {
				Log.d("VideoListRespone", "responsecode: 1000");
				Log.d("VideoListRespone",
						"text: " + jsonObject.optString("requestid"));
				onDataReceivedFail();
			} else if (responsecode.equals("1001")) {
				Log.d("VideoListRespone", "responsecode: 1001");
				Log.d("VideoListRespone",
						"text: " + jsonObject.optString("requestid"));
				onDataReceivedFail();
			} else if (responsecode.equals("1002")) {
				Log.d("VideoListRespone", "responsecode: 1002");
				Log.d("VideoListRespone",
						"text: " + jsonObject.optString("requestid"));
				onDataReceivedFail();
			} else if (responsecode.equals("1003")) {
				Log.d("VideoListRespone", "responsecode: 1003");
				Log.d("VideoListRespone",
						"text: " + jsonObject.optString("requestid"));
				onDataReceivedFail();
			} else if (responsecode.equals("1004")) {
				Log.d("VideoListRespone", "responsecode: 1004");
				Log.d("VideoListRespone",
						"text: " + jsonObject.optString("text"));
				onDataReceivedFail();
			} else {
				// Runs first so the page limit comes from this response's count before the base
				// class handles the data.
				resetMaxTotalPage(jsonObject);
				super.onDataReceivedSuccess(jsonObject);
			}
			
		} else {
			super.onDataReceivedSuccess(jsonObject);
		}
	}

	/**
	 * Assign the received data to be used (usually just by updating the dataSources)
	 */
	@Override
	public void assignRetrievedData() {
		if (mData != null) {
			for (int i = 0; i < mData.length(); i++) {
				// Items are appended to what is already loaded; a non-object entry is added as
				// null by optJSONObject.
				mDataSources.add(mData.optJSONObject(i));
			}
			mDataSourceSize = mDataSources.size();
		}

		// Cleared so the same batch cannot be appended twice.
		mData = null; // clear the mData;
	}

	@Override
	protected String getResultTag() {
		return RESULT_TAG;
	}

}
