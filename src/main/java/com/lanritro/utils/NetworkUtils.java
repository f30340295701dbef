/*
 * Fetches URL content through an AsyncHttpClient and hands it to a StreamNetworkResponseHandler as
 * an input stream, caching GET responses as files named by the MD5 of a key. Online, a GET always
 * goes to the network; ResponseHandler writes the body into the FileCache and then reads it back
 * from there. Offline, the cached file is served only when the caller gives a positive expiry age
 * it still meets. POSTs are never cached, and the client can be set up with basic auth, headers,
 * an SSL socket factory and a cookie store, most setters returning the instance for chaining.
 */
package com.lanritro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.lanritro.utils.network.AsyncHttpBinaryResponseHandler;
import com.lanritro.utils.network.SSLFactory;
import com.lanritro.utils.network.StreamNetworkResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class NetworkUtils {

	/**
	 * Adapts the async client's callbacks to a StreamNetworkResponseHandler; the cache key decides
	 * whether the body is passed straight on or first stored in the cache.
	 */
	public static class ResponseHandler extends AsyncHttpBinaryResponseHandler {
		/**
		 * Key value meaning the body is passed on without being cached.
		 */
		public static String NO_CACHE = "noncache";
		private String mMD5Url;
		private FileCache mCache;
		private StreamNetworkResponseHandler mResponseHandler;

		public ResponseHandler(String md5url, FileCache cache, StreamNetworkResponseHandler responseHandler) {
			mMD5Url = md5url;
			mCache = cache;
			mResponseHandler = responseHandler;
		}

		@Override
		public void onStart() {
			if (mResponseHandler != null) {
				mResponseHandler.onStart();
			}
		}

		@Override
		public void onFinish() {
			if (mResponseHandler != null) {
				mResponseHandler.onFinish();
			}
		}

		@Override
		public void onSuccess(InputStream content) {
			// With no target handler, success does nothing and the body is not cached.
			if (mResponseHandler != null) {
				mResponseHandler.setResponse(this.getResponse());
				InputStream in = null;
				if (mMD5Url.equals(NO_CACHE))
					in = content;
				else {
					// The stream handed on is opened on the cached file, which getFileInputStream
					// checks against the cache's own expiry age.
					mCache.putFile(mMD5Url, content);
					in = NetworkUtils.getFileInputStream(mCache, mMD5Url);
				}

				if (in != null) {
					mResponseHandler.sendSuccess(in);
				} else {
					// Reached when the body could not be stored or reopened, for example if
					// putFile failed and left no file.
					onFailure(new Exception("Cache not found"));
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			mResponseHandler.setResponse(this.getResponse());
			Log.d("NetworkUtils", error.toString());
			mResponseHandler.onFailure(error);
		}
	}

	private AsyncHttpClient mClient;
	private FileCache mCache;
	private CookieStore mCookieStore = null;

	private static NetworkUtils mManager = null;

	/**
	 * Lazily created single instance: the first call's Context sets the cache and a persistent
	 * cookie store, and later calls return the same object whatever Context they pass.
	 */
	public static NetworkUtils manager(Context context) {
		if (mManager == null) {
			mManager = new NetworkUtils(new FileCache(context));
			mManager.prepareCookieStore(context);
		}

		return mManager;
	}

	public NetworkUtils(FileCache cache) {
		this(cache, new AsyncHttpClient());
	}

	public NetworkUtils(FileCache cache, AsyncHttpClient httpClient) {
		mClient = httpClient;
		// Timeout of 30,000 ms, that is 30 seconds.
		mClient.setTimeout(30000);

		mCache = cache;
	}

	/**
	 * Returns a buffered stream on the cached file, or null when it is missing, expired under the
	 * cache's default age, or cannot be opened; the caller owns the stream.
	 */
	private static InputStream getFileInputStream(FileCache cache, String md5url) {
		if (cache.hasFile(md5url)) {
			File file = cache.getFile(md5url);
			if (file != null) {
				try {
					return new BufferedInputStream(new FileInputStream(file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public void getUrlContent(Context context, String url, String md5URL, final StreamNetworkResponseHandler responseHandler, long expireTime) {
		// The cache key is the MD5 of md5URL, not of url, so several URLs can share one cached
		// entry.
		String md5url = Utils.md5(md5URL);
		if (haveNetworkConnection(context)) {
			mClient.get(url, new ResponseHandler(md5url, mCache, responseHandler));
		} else {
			boolean hasFile = false;
			// A non-positive expireTime turns off the offline fallback. The entry must also pass
			// getFileInputStream's check against the cache's default age, so it is served only
			// when younger than both limits.
			if (expireTime > 0) {
				hasFile = mCache.hasFile(md5url, expireTime);
			}
			if (hasFile) {
				InputStream in = getFileInputStream(mCache, md5url);
				if (in != null) {
					responseHandler.sendSuccess(in);
					return;
				}
			}
			// The error passed on is null in the offline case.
			responseHandler.onFailure(null);
		}
	}

	public void getUrlContent(Context context, String url, final StreamNetworkResponseHandler responseHandler, long expireTime) {
		// Same as above, but the key is the MD5 of url itself.
		String md5url = Utils.md5(url);
		if (haveNetworkConnection(context)) {
			mClient.get(url, new ResponseHandler(md5url, mCache, responseHandler));
		} else {
			boolean hasFile = false;
			if (expireTime > 0) {
				hasFile = mCache.hasFile(md5url, expireTime);
			}
			if (hasFile) {
				InputStream in = getFileInputStream(mCache, md5url);
				if (in != null) {
					responseHandler.sendSuccess(in);
					return;
				}
			}
			responseHandler.onFailure(null);
		}
	}

	/**
	 * With expireTime -1, an offline call always fails.
	 */
	public void getUrlContent(Context context, String url, StreamNetworkResponseHandler responseHandler) {
		getUrlContent(context, url, responseHandler, -1);
	}

	public void postUrlContent(String url, HttpEntity entity, String contentType, StreamNetworkResponseHandler responseHandler) {
		// The response is passed on uncached; the post carries no Context.
		mClient.post(null, url, entity, contentType,
				new ResponseHandler(ResponseHandler.NO_CACHE, mCache, responseHandler));
	}

	public NetworkUtils prepareBasicAuth(String host, int port, String username, String password) {
		AuthScope as = new AuthScope(host, port);
		mClient.setBasicAuth(username, password, as);
		HttpContext localContext = new BasicHttpContext();
		BasicScheme basicAuth = new BasicScheme();
		localContext.setAttribute("preemptive-auth", basicAuth);
		// Stores a BasicScheme under "preemptive-auth" in the client's shared context, alongside
		// credentials scoped to host and port.
		mClient.getHttpContext().setAttribute("preemptive-auth", basicAuth);
		return this;
	}

	public NetworkUtils prepareSecure() throws KeyManagementException, UnrecoverableKeyException,
			NoSuchAlgorithmException, KeyStoreException {
		SSLFactory socketFactory;
		socketFactory = new SSLFactory(KeyStore.getInstance(KeyStore.getDefaultType())) ;
		mClient.setSSLSocketFactory(socketFactory);
		return this;
	}

	public NetworkUtils addHeader(String key, String value) {
		mClient.addHeader(key, value);
		return this;
	}

	public NetworkUtils prepareCookieStore(Context context) {
		mCookieStore = new PersistentCookieStore(context);
		mClient.setCookieStore(mCookieStore);
		return this;
	}
	
	public void setCookieStore(CookieStore cookieStore) {
		mCookieStore = cookieStore;
		mClient.setCookieStore(cookieStore);
	}
	
	public AsyncHttpClient getHttpClient() {
		return mClient;
	}
	
	public CookieStore getCookieStore() {
		return mCookieStore;
	}
	
	public static CookieStore getPersistentCookieStore(Context context) {
		return new PersistentCookieStore(context);
	}

	public static boolean haveNetworkConnection(Context context) {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo != null && netInfo.isConnected())
			haveConnectedWifi = true;
		netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (netInfo != null) {
			// Mobile counts only when its subtype is known and it is connected; Wi-Fi needs only
			// to be connected.
			if (netInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_UNKNOWN && netInfo.isConnected())
				haveConnectedMobile = true;
			else
				haveConnectedMobile = false;
		}

		return (haveConnectedWifi || haveConnectedMobile);
	}
	
	
	
	/**
	 * Same cache lookup as the offline branch of getUrlContent, without checking the network.
	 */
	public void getCacheContent(Context context, String url, StreamNetworkResponseHandler responseHandler, long expireTime) {
		String md5url = Utils.md5(url);
		boolean hasFile = false;
		if (expireTime > 0) {
			hasFile = mCache.hasFile(md5url, expireTime);
		}
		if (hasFile) {
			InputStream in = getFileInputStream(mCache, md5url);
			if (in != null) {
				responseHandler.sendSuccess(in);
				return;
			}
		}
		responseHandler.onFailure(null);
	}
	
	public boolean hasCacheContent(Context context, String url, long expireTime) {
		boolean hasCache = false;
		
		String md5url = Utils.md5(url);
		boolean hasFile = false;
		if (expireTime > 0) {
			hasFile = mCache.hasFile(md5url, expireTime);
		}
		if (hasFile) {
			// Opens the file only to prove it can be read, then closes it; expired entries found
			// on the way are deleted.
			InputStream in = getFileInputStream(mCache, md5url);
			if (in != null) {
				hasCache = true;
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return hasCache;
	}
}
