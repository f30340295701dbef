/*
 * Fetches API responses and images through a file cache in the network cache folder, turns XML
 * responses into JSONObject trees, and searches those trees for keys at any depth. A cached file
 * less than 30 minutes old is used as is; an older one is downloaded again when the device is
 * online. Bitmaps are looked up first in a shared in-memory LRU map, then in resized files, then
 * in the full downloaded file. Any resized or cropped copy made from a file is saved so later
 * calls find it. The cached file must be written first by downloadURLContentFromNetworkOrCache, as
 * getLatestBitmap and getJSONObjectFromXMLAPI do, before getCachedBitmap or extractXML reads it.
 */
package com.dorbefen.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.common_activity.BaseActivity;
import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImportUtilities;
import com.dorbefen.utils.ToastHelper;
import com.dorbefen.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentManager {
	public static final String PRODUCT_MAGAZINE_APP_URL = "market://details?id=com.dorbefen.appgazine";
	public static final String DORBEFEN_APP_FOLDER = "DORBEFEN_mobile";
	public static final String BOOKMARK_CACHE_FOLDER = "bookmark_cache";
	public static final String ARTICLE_WEBVIEW_CAP_FOLDER = "webview_cap";
	
	public static final String NETWORK_CACHE_FOLDER = "network_cache";
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, compared against a cached file's last-modified time.
	 */
	public static final long EXPIRE_TIME_LIMIT = 30 * 60 * 1000;// 30 mins limit
	/**
	 * Serves as both the map's initial capacity and the eviction bound in removeEldestEntry.
	 */
	private static final int HARD_CACHE_CAPACITY = 30;// max 30 image bitmap to
														// store in memory
	private static final String DOMAIN = "http://" + APIConfiguration.getCMSHost();
	
	//for media api
	private static final String MULTIMEDIA_DOMAIN = "http://" + APIConfiguration.getMultimediaHost();
	
	/**
	 * Placeholders are filled by String.format in getJSONObjectFromXMLAPI, so each %d needs an
	 * integer argument and each %s a string, URL-encoded there.
	 */
	public static final String HOT_BANNER_URL = DOMAIN + "/api/hot_banner/?type=%s&lang=%s";
	public static final String MARKET_LATEST_URL = DOMAIN + "/api/market_latest/?page=%d&lang=%s";
	public static final String CHINA_TRADE_URL = DOMAIN + "/api/china_trades/?page=%d&lang=%s";
	public static final String MARKET_INDUSTRIES_URL = DOMAIN + "/api/markets_by_industry/?page=%d&lang=%s&industry=%s";
	public static final String MARKET_REGIONS_URL = DOMAIN + "/api/markets_by_region/?page=%d&lang=%s&region=%s";
	
	public static final String MULTIMEDIA_LATEST_URL = MULTIMEDIA_DOMAIN + "/services/multimedia/mostrecent/%s/%s/%d-%d";
	public static final String MULTIMEDIA_INDUSTRY_URL = MULTIMEDIA_DOMAIN + "/services/multimedia/listbyindustry/%s/%s/%s/%d-%d";
	public static final String MULTIMEDIA_REGIONS_URL = MULTIMEDIA_DOMAIN + "/services/multimedia/listbyregion/%s/%s/%s/%d-%d";
	public static final String MULTIMEDIA_DETAIL_URL = MULTIMEDIA_DOMAIN + "/services/multimedia/view/%s/%s/%s/%s";
	
	public static final String PRODUCT_LATEST_URL = DOMAIN + "/api/product_latest/?page=%d&lang=%s";
	public static final String PRODUCT_CATEGORY_URL = DOMAIN + "/api/product_category_searching/?category=%s&page=%d&lang=%s";
	/**
	 * The category is fixed here; downloadURLContentFromNetworkOrCache matches this path so these
	 * requests never trigger the offline warning.
	 */
	public static final String SERVICES_LATEST_URL = DOMAIN + "/api/product_category_searching/?category=SE&page=%d&lang=%s";
	public static final String SERVICES_CATEGORY_URL = DOMAIN + "/api/product_category_searching/?category=%s&page=%d&lang=%s";
	public static final String FAIR_UPCOMING_URL = DOMAIN + "/api/upcoming_fair/?page=%d&lang=%s";
	public static final String FAIR_WORLD_WIDE_EVENT_URL = DOMAIN + "/api/fair_dorbefen_worldwide_trade/?page=%d&lang=%s";
	public static final String FAIR_HK_EVENT_URL = DOMAIN + "/api/fair_hk_trade/?page=%d&lang=%s";
	public static final String FAIR_CALENDAR_URL = DOMAIN + "/api/fair_calender/?year=%d&month=%d&lang=%s";
	public static final String DORBEFEN_SERVICES_DETAILS_URL = DOMAIN + "/api/service_details/?lang=%s";
	/**
	 * lang and roll are fixed in the template; only region, industry and key vary.
	 */
	public static final String USER_PREFERENCE_URL = DOMAIN +"/api/add_user_preference/?lang=en&roll=0&region=%d&industry=%d&key=%s";
	
	public static final String MARKET_EDITORS_CHOICE_URL = DOMAIN + "/api/featured_markets/?lang=%s";
	public static final String PRODUCT_EDITORS_CHOICE_URL = DOMAIN + "/api/featured_products/?lang=%s";
	public static final String FAIR_PHOTO_URL = DOMAIN + "/api/fair_photo/?lang=%s";
	public static final String PRODUCT_DETAIL_URL = DOMAIN + "/api/product_detail/?url=%s&lang=%s";
	public static final String FAIR_DETAIL_URL = DOMAIN + "/api/fair_detail/?url=%s&lang=%s";
	public static final String NEWS_DETAIL_URL = DOMAIN + "/api/market_detail/?url=%s&lang=%s";
	/**
	 * Mutable static with a portrait default; nothing in this class reads or writes it.
	 */
	public static int sCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;

	// Synchronized, since an access-ordered get relinks entries and images load on several threads.
	private static final Map<String, Bitmap> sHardBitmapCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY, 0.75f, true) {

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Runs after each put; because the map is access-ordered, a 31st entry evicts the
			// least recently read or written bitmap.
			return size() > HARD_CACHE_CAPACITY;
		}
	});
	/**
	 * Serialises bitmap decoding, cropping and PNG writing across threads.
	 */
	private static Object sBitmapLoadingBlockLock = new Object();

	private ContentManager() {
	}

	/**
	 * Clears only the in-memory bitmaps; cached files on disk are kept.
	 */
	public static void flushBitmapCache() {
		sHardBitmapCache.clear();
	}

	/**
	 * The context is cast to Activity, so it must be one; the toast is posted to the UI thread
	 * because callers may run on a background thread.
	 */
	private static void showInternetWarning(final Context context) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				ToastHelper.makeText(context, R.string.internet_warning);
			}
		});
	}

	public static void removeOldFiles() {
		ImportUtilities.removeOldFiles(NETWORK_CACHE_FOLDER);
	}

	/**
	 * Returns true when a cached copy exists or the download succeeds. A null context skips the
	 * online check and is treated as online, so the Activity cast in showInternetWarning is never
	 * reached with null.
	 */
	public static boolean downloadURLContentFromNetworkOrCache(Context context, String urlString) {
		Log.d("ContentManager",urlString);
		boolean result = true;
		String md5name = ImportUtilities.getFilenameFromURL(urlString);
		boolean networkAvaliable = true;

		if (context != null) {
			networkAvaliable = ((BaseActivity) context).isOnline();
		}
		if (!networkAvaliable && !urlString.contains("product_category_searching/?category=SE")) {

			// The offline warning is limited to first-page requests: a URL with page=2 stays
			// silent, while one with no page parameter or containing page=1 warns.
			if (!urlString.contains("page") || urlString.contains("page=1")) {
				showInternetWarning(context);
			}
		}

		if (ImportUtilities.checkExist(NETWORK_CACHE_FOLDER, md5name, networkAvaliable)) {
			// refresh an expired cache entry; the cached copy still counts as a success
			if (System.currentTimeMillis() - ImportUtilities.getLastModifiedTime(NETWORK_CACHE_FOLDER, md5name) > EXPIRE_TIME_LIMIT && networkAvaliable) {
				ImportUtilities.saveURLtoFile(urlString, NETWORK_CACHE_FOLDER, md5name);
			}
		} else {
			// With nothing cached, the outcome depends entirely on the download.
			result = ImportUtilities.saveURLtoFile(urlString, NETWORK_CACHE_FOLDER, md5name);
		}

		return result;
	}

	/** Returns whether the url is cached; with checkTime, only if the cached copy has expired. **/
	public static boolean isExist(String url, boolean checkTime) {
		String md5name = ImportUtilities.getFilenameFromURL(url);
		if (ImportUtilities.checkExist(NETWORK_CACHE_FOLDER, md5name, false)) {
			// Example: a file modified 40 minutes ago is 2,400,000 ms old, which exceeds
			// 1,800,000, so with checkTime it returns true; at 10 minutes old it returns false.
			if (!checkTime || System.currentTimeMillis() - ImportUtilities.getLastModifiedTime(NETWORK_CACHE_FOLDER, md5name) > EXPIRE_TIME_LIMIT) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the full-size bitmap, or null when the URL is neither cached nor downloadable.
	 */
	public static Bitmap getLatestBitmap(Context context, String url) {
		if (downloadURLContentFromNetworkOrCache(context, url)) {
			return getCachedBitmap(url);
		}
		return null;
	}

	public static Bitmap getCachedBitmap(String url) {
		// -1 for width or height means that dimension is unconstrained.
		return getCachedBitmap(url, -1);
	}

	public static Bitmap getCachedBitmap(String url, int width) {
		return getCachedBitmap(url, width, -1);
	}

	public static Bitmap getCachedBitmap(String url, int width, int height) {
		return getCachedBitmap(url, width, height, false);
	}

	/**
	 * Looks in memory, then the width-and-height file, then the width-only file, then the original
	 * file. Each later step writes the variant that earlier steps look for.
	 */
	public static Bitmap getCachedBitmap(String url, int width, int height, boolean fromMemoryOnly) {
		String md5name = ImportUtilities.getFilenameFromURL(url);
		// Example: cache name abc with width 200 and height 100 gives the keys abc_200_100 and
		// abc_200.
		String md5nameWidthHeight = String.format("%s_%d_%d", md5name, width, height);
		String md5nameWidth = String.format("%s_%d", md5name, width);
		Bitmap result = null;
		// A width-only entry is returned when no width-and-height entry exists, so a call that
		// gives a height can receive the uncropped width-only bitmap from memory.
		synchronized (sHardBitmapCache) {
			if (sHardBitmapCache.containsKey(md5nameWidthHeight)) {
				result = sHardBitmapCache.get(md5nameWidthHeight);
				Log.d("ContentManager","sHardBitmapCache");
				return result;
			} else if (sHardBitmapCache.containsKey(md5nameWidth)) {
				result = sHardBitmapCache.get(md5nameWidth);
				return result;
			}
		}

		// On a memory miss this returns null without touching disk.
		if (fromMemoryOnly) {
			return result;
		}

		if (width != -1 && height != -1 && ImportUtilities.checkExist(NETWORK_CACHE_FOLDER, md5nameWidthHeight, false)) {
			try {
				FileInputStream in = (FileInputStream)ImportUtilities.getInputStream(NETWORK_CACHE_FOLDER, md5nameWidthHeight);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A 16 KB scratch buffer for the decoder.
				options.inTempStorage = new byte[16 * 1024];
				synchronized (sBitmapLoadingBlockLock) {
					result = BitmapFactory.decodeStream(in, null, options);
					in.close();
					// Only bitmaps at most 250 px wide go into memory; wider ones are returned but
					// not kept. A failed decode gives null, and the resulting exception is caught
					// below.
					if (result.getWidth() <= 250) {
						Log.d("ContentManager","sHardBitmapCache width height");
						sHardBitmapCache.put(md5nameWidthHeight, result);
					}
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (width != -1 && ImportUtilities.checkExist(NETWORK_CACHE_FOLDER, md5nameWidth, false)) {
			try {
				FileInputStream in = (FileInputStream)ImportUtilities.getInputStream(NETWORK_CACHE_FOLDER, md5nameWidth);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[16 * 1024];
				synchronized (sBitmapLoadingBlockLock) {
					result = BitmapFactory.decodeStream(in, null, options);
					in.close();
					if (result.getWidth() <= 250) {
						Log.d("ContentManager","sHardBitmapCache width");
						sHardBitmapCache.put(md5nameWidth, result);
					}
				}
				// With no height requested, the scaled file is the answer.
				if (height == -1) {
					return result;
				}
				if (height != -1) {
					// crop small image
					synchronized (sBitmapLoadingBlockLock) {
						// Crops the width-only bitmap to the requested size and saves it under the
						// width-and-height name, so the next call is served at the first file
						// step.
						result = Utils.getCropTopBitmap(result, width, height);
						FileOutputStream out = ImportUtilities.getFileOutputStream(NETWORK_CACHE_FOLDER, md5nameWidthHeight);
						result.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
						if (result.getWidth() <= 250) {
						Log.d("ContentManager","sHardBitmapCache width height");
							sHardBitmapCache.put(md5nameWidthHeight, result);
						}
						return result;
					}
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The full downloaded file is the last source; all resized variants derive from it.
		if(ImportUtilities.checkExist(NETWORK_CACHE_FOLDER, md5name, false)){
			try {
				synchronized (sBitmapLoadingBlockLock) {
					FileInputStream in = (FileInputStream)ImportUtilities.getInputStream(NETWORK_CACHE_FOLDER, md5name);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inTempStorage = new byte[16 * 1024];
					result = BitmapFactory.decodeStream(in, null, options);
					in.close();
					// With no width, the original is returned and may be kept in memory under the
					// bare cache name.
					if (width == -1) {
						if (result.getWidth() <= 250) {
							Log.d("ContentManager","sHardBitmapCache width");
							sHardBitmapCache.put(md5name, result);
						}
						return result;
					}
					// crop small image
					if (width != -1 && height != -1) {
						// When both dimensions are given, the crop is made straight from the
						// original. A failed write is only logged, and the cropped bitmap is still
						// returned.
						result = Utils.getCropTopBitmap(result, width, height);
						try {
							FileOutputStream out = ImportUtilities.getFileOutputStream(NETWORK_CACHE_FOLDER, md5nameWidthHeight);
							result.compress(Bitmap.CompressFormat.PNG, 90, out);
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (result.getWidth() <= 250) {
							Log.d("ContentManager","sHardBitmapCache width height");
							sHardBitmapCache.put(md5nameWidthHeight, result);
						}
						return result;
					}
					// Width is given without height: scales while keeping the aspect ratio. For
					// example, 800×600 at width 200 gives height 600 * 200 / 800 = 150, and
					// integer division truncates.
					result = Bitmap.createScaledBitmap(result, width, result.getHeight() * width / result.getWidth(), false);
					try {
						FileOutputStream out = ImportUtilities.getFileOutputStream(NETWORK_CACHE_FOLDER, md5nameWidth);
						result.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (result.getWidth() <= 250) {
						Log.d("ContentManager","sHardBitmapCache width");
						sHardBitmapCache.put(md5nameWidth, result);
					}
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when no source file exists or every read failed.
		return null;
	}

	/**
	 * String arguments are URL-encoded in place before formatting (for example "Hong Kong" becomes
	 * "Hong+Kong"), which changes the caller's array if one was passed explicitly. Returns null
	 * when the download fails.
	 */
	public static JSONObject getJSONObjectFromXMLAPI(Context context, String api, boolean timeOutWarning, Object... args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof String) {
				try {
					args[i] = URLEncoder.encode((String) args[i], "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// Non-string arguments such as page numbers pass unchanged into their %d placeholders.
		String target = String.format(api, args);
		Log.d("ContentManager",target);
		JSONObject returnObj = null;
		if (ContentManager.downloadURLContentFromNetworkOrCache(context, target)) {
			String targetFilename = ImportUtilities.getFilenameFromURL(target);
			// The response is read back from the cache file that the download just ensured exists.
			returnObj = ContentManager.extractXML(ContentManager.NETWORK_CACHE_FOLDER, targetFilename);
		}
		return returnObj;
	}

	/**
	 * Returns null if the file cannot be opened or the XML cannot be parsed; the stream is closed
	 * either way.
	 */
	public static JSONObject extractXML(String folder, String target) {
		FileInputStream in = null;
		try {
			in = (FileInputStream)ImportUtilities.getInputStream(folder, target);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		XmlPullParser parser = Xml.newPullParser();
		JSONObject result = null;
		try {
			// A null encoding lets the parser detect the encoding from the document.
			parser.setInput(in, null);
			result = (JSONObject) ContentManager.getJSONFromXML(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} 
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Wraps the result in a root object tagged "document", so the top element appears as a key of
	 * that root.
	 */
	public static Object getJSONFromXML(XmlPullParser parser) {
		JSONObject obj = new JSONObject();
		try {
			obj.putOpt("tagName", "document");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ContentManager.getJSONFromXML(parser, obj);
		return obj;
	}

	/**
	 * Consumes one element and its subtree and adds it to parentObject under its tag name. An
	 * element with neither attributes nor child elements becomes its text as a string. Otherwise
	 * it becomes an object holding its attributes, its children and a "text" entry. Example: <item
	 * id="1">A</item><item>B</item> gives item = [{"id":"1","text":"A"}, "B"].
	 */
	public static void getJSONFromXML(XmlPullParser parser, JSONObject parentObject) {
		JSONObject obj = null;
		try {
			int evenType = parser.getEventType();
			// Skips the prolog, whitespace and similar events to reach the element's start tag.
			while (evenType != XmlPullParser.START_TAG && evenType != XmlPullParser.END_DOCUMENT) {
				evenType = parser.next();
			}
			if (evenType != XmlPullParser.END_DOCUMENT) {
				int count = parser.getAttributeCount();
				if (count > 0) {
					obj = new JSONObject();
					for (int i = 0; i < count; i++) {
						String key = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);
						obj.put(key, value);
					}
				}
				final String tagName = parser.getName();
				String text = "";

				evenType = parser.next();
				// Each recursive call consumes its child's END_TAG, so the first END_TAG seen here
				// belongs to this element.
				while (evenType != XmlPullParser.END_TAG) {
					if (evenType == XmlPullParser.START_TAG) {
						if (obj == null) {
							obj = new JSONObject();
							// "tagName" is added only when child elements create the object; an
							// object made for attributes alone has none.
							obj.put("tagName", tagName);
						}
						ContentManager.getJSONFromXML(parser, obj);
					} else if (evenType == XmlPullParser.TEXT) {
						// Text from every text event is concatenated, including whitespace between
						// child elements.
						text += parser.getText();
					}
					evenType = parser.next();
				}
				if (obj != null) {
					obj.putOpt("text", text);
				}
				// A repeated tag turns the existing value into a JSONArray, and later siblings are
				// appended to it.
				if (parentObject.has(tagName)) {
					JSONArray list = null;
					if (parentObject.opt(tagName) instanceof JSONArray) {
						list = parentObject.optJSONArray(tagName);
					} else {
						Object originalObj = parentObject.opt(tagName);
						list = new JSONArray();
						list.put(originalObj);
					}
					if (obj == null) {
						list.put(text);
					} else {
						list.put(obj);
					}
					parentObject.put(tagName, list);
				} else {
					if (obj == null) {
						parentObject.put(tagName, text);
					} else {
						parentObject.put(tagName, obj);
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first search through nested objects and arrays; returns true as soon as any object at
	 * any depth has the key.
	 */
	public static boolean hasKey(Object obj, String key) {
		boolean keyfound = false;
		if (obj instanceof JSONArray) {
			JSONArray arr = (JSONArray) obj;
			for (int i = 0; i < arr.length(); i++) {
				try {
					keyfound = hasKey(arr.get(i), key);
					if (keyfound)
						return true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (obj instanceof JSONObject) {
			JSONObject jsobj = (JSONObject) obj;
			if (!jsobj.has(key)) {
				Iterator<String> keys = jsobj.keys();
				while (keys.hasNext()) {
					String nextKey = keys.next();
					try {
						keyfound = hasKey(jsobj.get(nextKey), key);
						if (keyfound)
							return true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				return true;
			}
		}
		return keyfound;
	}

	/**
	 * Returns the value of the first matching key found depth-first, wrapping a non-array value in
	 * a one-element array, so {"data":{"item":"x"}} with key item gives ["x"]. Returns null when
	 * the key is absent.
	 */
	public static JSONArray getJSONArray(Object obj, String key) {
		if (!hasKey(obj, key))
			return null;
		JSONArray result = null;
		if (obj instanceof JSONArray) {
			JSONArray arr = (JSONArray) obj;
			for (int i = 0; i < arr.length(); i++) {
				try {
					if (hasKey(arr.get(i), key)) {
						// Descends only into the first array element that contains the key.
						return getJSONArray(arr.get(i), key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (obj instanceof JSONObject) {
			JSONObject jsobj = (JSONObject) obj;
			if (!jsobj.has(key)) {// for multiple layers
				Iterator<String> keys = jsobj.keys();
				while (keys.hasNext()) {
					String nextKey = keys.next();
					try {
						result = getJSONArray(jsobj.get(nextKey), key);
						if (result != null) {
							return result;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// An existing array is returned directly rather than copied.
				Object newObj = jsobj.opt(key);
				if (newObj instanceof JSONArray) {
					JSONArray outArray = (JSONArray) newObj;
					return outArray;
				} else {
					JSONArray outArray = new JSONArray();
					outArray.put(newObj);
					return outArray;
				}
			}
		}
		return result;
	}
}
