/*
 * List adapter for the latest products. It tells the base ItemListAdapter which item fields to
 * read, which tag marks each item in the response and which paged URL to request. On a click it
 * opens ProductDetailsActivity with the whole list and the tapped index, so the detail screen can
 * swipe through the same items.
 */
package com.dorbefen.custom_view.marketplace;

import android.content.Context;
import android.content.Intent;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.ItemListAdapter;
import com.dorbefen.utils.AnalyticLogger;

public class ProductsLatestAdapter extends ItemListAdapter {
	/*
	 * Latest product tags
	 */

	public static final String[] PRODUCT_TAGS = new String[] { "title", "image", "description",
		"url" };


	private static final String PRODUCT_TAG = "product";

	public static final String URL_TAG = "url";
	public ProductsLatestAdapter(Context context) {
		super(context);
		mCurrentInfoTags = PRODUCT_TAGS;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorbefen.custom_view.ItemListAdapter#pushDetailView()
	 */
	@Override
	protected void pushDetailView() {
		// The list is passed as a JSON string through the intent extras, under the keys that
		// ProductDetailsActivity reads back.
		Intent intent = new Intent(mContext, ProductDetailsActivity.class);
		intent.putExtra(ProductDetailsActivity.DATA_SOURCES, getDataSourceJsonArray().toString());
		intent.putExtra(ProductDetailsActivity.CURRENT_ITEM, getClickedPosition());
		mContext.startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorbefen.custom_view.ItemListAdapter#getAPIUrl(int)
	 */
	@Override
	protected String getAPIUrl(int page) {
		// The page number fills the first placeholder and the language the second.
		String url = String.format(ContentManager.PRODUCT_LATEST_URL, page, Settings.sCurrentLanguage);
		
		AnalyticLogger.gaMarketPlaceListing(url);
		return url;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorbefen.custom_view.ItemListAdapter#parsingTag()
	 */
	@Override
	protected String parsingTag() {
		return PRODUCT_TAG;
	}
	
}
