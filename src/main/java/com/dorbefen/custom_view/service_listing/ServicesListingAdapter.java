/*
 * Feeds the service tile list: eight fixed services, two per row, whose titles and images
 * updateView picks by index. The listing comes from getData's built-in entries, which
 * retrieveNewData delivers on the UI thread. Separately, the constructor starts a background fetch
 * of service details from the XML API. That fetch tags each entry with a title resource id under
 * "text" and publishes the array in mServiceDataSources. pushDetailView then opens
 * ServiceDetailsActivity with the entry at the clicked index.
 */
package com.dorbefen.custom_view.service_listing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.ItemListAdapter;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesListingAdapter extends ItemListAdapter {
	
	public final static String RESULT_TAG = "result";
	
	public final static String URL_TAG = "url";
	
	private final static String PRODUCT_TAG = "product";
	/**
	 * Fields read from each "product" entry; the constructor installs them as mCurrentInfoTags.
	 */
	private final String[] PRODUCT_TAGS = new String[] {"title", "image" , "description", URL_TAG};

	/**
	 * volatile because the fetch thread writes it and pushDetailView reads it on the UI thread. It
	 * stays null if the fetch returns nothing.
	 */
	private volatile JSONArray mServiceDataSources = null;
	private NavigationBaseActivity mBaseActivity; 
	
	@Override
	protected String parsingTag() {
		return PRODUCT_TAG;
	}
	
	public ServicesListingAdapter(NavigationBaseActivity context) {
		super(context);
		mBaseActivity = context; 
		mCurrentInfoTags = PRODUCT_TAGS;
		mApiMaxTotalPage = 1;
		loadServiceDetails();
	}
	
	private void loadServiceDetails() {
		// Background fetch of the service details. mServiceDataSources is assigned on this thread,
		// once its entries are filled in, and read on the UI thread in pushDetailView. Until it is
		// set, taps open nothing.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// mBaseActivity is assigned in the constructor before this thread starts.
				while (mBaseActivity==null) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The online state and the current language go to the XML fetch. The URL constant
				// is also formatted with the language to build the link sent to analytics.
				boolean networkOn = mBaseActivity.isOnline();
				String rootTag = "service_detail";
				String url = ContentManager.DORBEFEN_SERVICES_DETAILS_URL;
				JSONObject parsedXMLJSONObject = ContentManager.getJSONObjectFromXMLAPI(mContext, url, networkOn, Settings.sCurrentLanguage);
				String apiLink = String.format(ContentManager.DORBEFEN_SERVICES_DETAILS_URL, Settings.sCurrentLanguage);
				AnalyticLogger.gaServiceListing(apiLink); 
		
				if (parsedXMLJSONObject != null) {
					try {
						Log.d("ServicesListingAdapter", parsedXMLJSONObject.toString(3));
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					if (parsedXMLJSONObject != null) {
						JSONObject result = parsedXMLJSONObject.optJSONObject(RESULT_TAG);
						JSONArray services = ContentManager.getJSONArray(result, rootTag);
						// map each service key prefix to its title string resource
						for (int i = 0; services != null && i < services.length(); i++) {
							JSONObject obj = services.optJSONObject(i);
							String key = obj.optString("key", "");
							
							try {
								// The key's first character picks the title id: prefixes "1" to
								// "7" map to the first seven services, and every other key, "8_en"
								// included, falls to the SME entry. For example, key "3_en" gets
								// R.string.product_promotion.
								if (key.startsWith("1")) {
							        obj.put("text", R.string.international_exhibitions___conferences);
							    } else if (key.startsWith("2")) {
							        obj.put("text", R.string.product_magazines___online_marketplace);
							    } else if (key.startsWith("3")) {
							        obj.put("text", R.string.product_promotion);
							    } else if (key.startsWith("4")) {
							        obj.put("text", R.string.service_promotion);
							    } else if (key.startsWith("5")) {
							        obj.put("text", R.string.research);
							    } else if (key.startsWith("6")) {
							        obj.put("text", R.string.business_matching);
							    } else if (key.startsWith("7")) {
							        obj.put("text", R.string.design_gallery);
							    } else {
							        obj.put("text", R.string.sme_support_services);
							    }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Assigned only after every entry carries "text", so a reader of this
						// field never sees an array with some entries untagged.
						mServiceDataSources = services;
					}
				}
			}
		});
		t.start();
	}
	
	@Override
	protected String getAPIUrl(int page) {
		return null;
	}
	
	@Override
	protected void pushDetailView() {
		// A tap before the fetch finishes, or after it returned nothing, opens nothing.
		if (mServiceDataSources != null) {
			JSONObject serviceDetails;
			try {
				// The clicked index picks the server entry by array position, not by key, so tile
				// i opens the i-th entry. getJSONObject throws for an index past the end, and the
				// catch below swallows it.
				serviceDetails = mServiceDataSources.getJSONObject(getClickedPosition());
				Intent intent = new Intent(mContext, ServiceDetailsActivity.class);

				// The entry travels as a JSON string, which ServiceDetailsActivity parses back.
				intent.putExtra(ServiceDetailsActivity.CURRENT_ITEM, serviceDetails.toString());
				mContext.startActivity(intent);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
	}
	
	public int getCount() {
		// Rounds up to whole rows: 8 items give 4 rows, and 7 give (7+1)/2 = 4 rows, the last with
		// one empty slot. One more row is added when mHasMoreItem is set.
		int rowCount = (mDataSources.size() + 1) / 2;
		return rowCount + (mHasMoreItem ? 1 : 0);
	}
	
	protected View getPortraitCellView(int position, View contentView, ViewGroup parent) {
    	// A recycled view is reused only if it carries the PORTRAIT_CELL tag. Otherwise a new
    	// two-item row is inflated and tagged.
    	if (contentView == null || contentView.getTag() == null || !contentView.getTag().equals("PORTRAIT_CELL")){
        	contentView = mInflater.inflate(R.layout.two_items_per_row, parent, false);
        	contentView.setTag("PORTRAIT_CELL");
        	Log.d("PORTRAIT_CELL", "reuse");
    	}        	
    	
    	// each row shows two items
    	final int position1 = position*2,
    			  position2 = position1 + 1;
    	TextView titleView;
    	ImageView thumbnailView;
    	ImageView iconView;
    	View containerView;
    	{
        	titleView = (TextView)contentView.findViewById(R.id.title1);
        	thumbnailView = (ImageView)contentView.findViewById(R.id.thumbnail1);
        	iconView = (ImageView)contentView.findViewById(R.id.icon_image1);
        	ImageView iconView2 = (ImageView)contentView.findViewById(R.id.icon_image2);
        	// Both icon overlays are hidden on service tiles.
        	iconView.setVisibility(View.GONE);
        	iconView2.setVisibility(View.GONE);
        	containerView = contentView.findViewById(R.id.cell1);
        	// Row r shows item 2r on the left and item 2r+1 on the right; for example, row 3 shows
        	// items 6 and 7.
        	updateView(position1, containerView, titleView, thumbnailView);
    	}
    	
    	{
        	titleView = (TextView)contentView.findViewById(R.id.title2);
        	thumbnailView = (ImageView)contentView.findViewById(R.id.thumbnail2);
        	containerView = contentView.findViewById(R.id.cell2);
        	updateView(position2, containerView, titleView, thumbnailView);
    	}
      	
    	return contentView;
	}
	
	/**
	 * Fills each tile by its index, not from data. Positions 0 to 7 get a title resource and a
	 * drawable; any other position keeps its recycled title and image, since id stays -1. The text
	 * size is reset to 12dip on every call, so a recycled cell loses the 11dip that position 0
	 * sets in English.
	 */
	protected void updateView(int position, View container, TextView titleView, ImageView imageView) {
    	int id = -1;
    	titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    	switch (position) {
	    	case 0:
	    		titleView.setText(R.string.international_exhibitions___conferences);
	    		id = R.drawable.services_listing_iec;
	    		if (Settings.sCurrentLanguage.equals("en")) titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
	    		break;
	    	case 1:
	    		titleView.setText(R.string.product_magazines___online_marketplace);
	    		id = R.drawable.services_listing_pec;
	    		break;
	    	case 2:
	    		titleView.setText(R.string.product_promotion);
	    		id = R.drawable.services_listing_pp;
	    		break;
	    	case 3:
	    		titleView.setText(R.string.service_promotion);
	    		id = R.drawable.services_listing_sp;
	    		break;
	    	case 4:
	    		titleView.setText(R.string.research);
	    		id = R.drawable.services_listing_r;
	    		break;
	    	case 5:
	    		titleView.setText(R.string.business_matching);
	    		id = R.drawable.services_listing_bm;
	    		break;
	    	case 6:
	    		titleView.setText(R.string.design_gallery);
	    		id = R.drawable.services_listing_dg;
	    		break;
	    	case 7:
	    		titleView.setText(R.string.sme_support_services);
	    		id = R.drawable.services_listing_sme;
	    		break;
    	}
    	if (id != -1) {
    		// The drawable is decoded through a locale-adjusted context, then passed to
    		// getCropTopBitmap with 320 and 227.
    		Bitmap bitmap = BitmapFactory.decodeResource(Utils.getLocaledContext(mInflater.getContext()).getResources(), id);
    		imageView.setImageBitmap(Utils.getCropTopBitmap(bitmap, 320, 227));
    	}
    	// The item index is stored as the container's tag before the shared cellViewClickListener
    	// is attached.
    	container.setTag(position);
    	container.setOnClickListener(cellViewClickListener);
	}
	
	/**
	 * Builds eight placeholder entries in the same order as updateView's tiles. Each has a title
	 * resource id, a key of the form "n_language" (for example "3_en"), an empty image and a fixed
	 * URL. They are wrapped as result.product, matching parsingTag.
	 */
	public JSONObject getData() {
		JSONObject resultJsonObject = new JSONObject();
		
		String language = Settings.sCurrentLanguage;
		
		try {
			JSONArray resultJsonArray = new JSONArray();

			JSONObject object0 = new JSONObject();
			object0.put("title", R.string.international_exhibitions___conferences);
			object0.put("description", "Despcription");
			object0.put("key", "1" + "_" + language);
			object0.put("image", "");
			object0.put(URL_TAG, "http://hk.yahoo.com/");
			resultJsonArray.put(object0);

			JSONObject object1 = new JSONObject();
			object1.put("title", R.string.product_magazines___online_marketplace);
			object1.put("description", "Despcription");
			object1.put("key", "2" + "_" + language);
			object1.put("image", "");
			object1.put(URL_TAG, "http://hk.yahoo.com/");
			resultJsonArray.put(object1);

			JSONObject object2 = new JSONObject();
			object2.put("title", R.string.product_promotion);
			object2.put("description", "Despcription");
			object2.put("key", "3" + "_" + language);
			object2.put("image", "");
			object2.put(URL_TAG, "http://hk.yahoo.com/");
			resultJsonArray.put(object2);
			
			JSONObject object3 = new JSONObject();
			object3.put("title", R.string.service_promotion);
			object3.put("description", "Despcription");
			object3.put("key", "4" + "_" + language);
			object3.put("image", "");
			object3.put(URL_TAG, "http://hk.yahoo.com/");
			resultJsonArray.put(object3);
			
			JSONObject object4 = new JSONObject();
			object4.put("title", R.string.research);
			object4.put("description", "Despcription");
			object4.put("key", "5" + "_" + language);
			object4.put("image", "");
			object4.put(URL_TAG, "http://hk.yahoo.com/");
			resultJsonArray.put(object4);

			JSONObject object5 = new JSONObject();
			object5.put("title", R.string.business_matching);
			object5.put("description", "Despcription");
			object5.put("key", "6" + "_" + language);
			object5.put("image", "");
			object5.put(URL_TAG, "http://hk.yahoo.com/");
			resultJsonArray.put(object5);

			JSONObject object6 = new JSONObject();
			object6.put("title", R.string.design_gallery);
			object6.put("description", "Despcription");
			object6.put("key", "7" + "_" + language);
			object6.put("image", "");
			object6.put(URL_TAG, "http://hk.yahoo.com/");
			resultJsonArray.put(object6);
			
			JSONObject object7 = new JSONObject();
			object7.put("title", R.string.sme_support_services);
			object7.put("description", "Despcription");
			object7.put("key", "8" + "_" + language);
			object7.put("image", "");
			object7.put(URL_TAG, "http://hk.yahoo.com/");
			resultJsonArray.put(object7);
			
			JSONObject productJsonObject = new JSONObject();
			productJsonObject.put(PRODUCT_TAG, resultJsonArray);
			resultJsonObject.put(RESULT_TAG, productJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJsonObject;
	}
	
	@Override
	public void retrieveNewData() {
		// A worker thread waits for mBaseActivity, then posts the getData result through
		// runOnUiThread, so onDataReceivedSuccess runs on the UI thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				while (mBaseActivity==null) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mBaseActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						onDataReceivedSuccess(getData());
						AnalyticLogger.gaMyFavouriteListing();
					}
				});
			}
		};
		t.start();
	}
	
}
