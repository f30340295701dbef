/*
 * Lists marketplace products in one category. It reuses ProductsLatestAdapter and replaces only
 * the request URL. The constructor maps a category index to a short code, and each page request
 * formats that code with the page number and the current language. Every URL it builds is also
 * logged to analytics.
 */
package com.dorbefen.custom_view.marketplace;

import android.content.Context;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;

public class ProductByCategoryAdapter extends ProductsLatestAdapter {

	public static final int CATEGORY_STRING_ARRAY = R.array.product_catergory_array;
	/**
	 * Indexed by chooser position. It holds 29 codes, so an index outside 0 to 28 makes the
	 * constructor throw ArrayIndexOutOfBoundsException.
	 */
	public static final String[] CATEGORY_STRING_CODE_ARRAY = { "APA", "BP",
			"BPI", "BMHM", "CP", "EEA", "EPEP", "EA", "FB", "FW", "FF",
			"GTCA", "GPC", "HTG", "HB", "HP", "JE", "LP", "MSM", "PPM", "PPS",
			"POE", "RMC", "SE", "SG", "SOE", "TE", "TG", "WC" };

	private String mCategoryCode;

	public ProductByCategoryAdapter(Context context, int category_index) {
		super(context);
		mCategoryCode = CATEGORY_STRING_CODE_ARRAY[category_index];
	}

	@Override
	protected String getAPIUrl(int page) {
		// The arguments go in the order code, page, language, and PRODUCT_CATEGORY_URL must use
		// its placeholders in that same order.
		String apiLink = String.format(ContentManager.PRODUCT_CATEGORY_URL,
				mCategoryCode, page, Settings.sCurrentLanguage);
		AnalyticLogger.gaMarketPlaceListing(apiLink);
		return apiLink;
	}
}
