/*
 * Keeps one lazily built Apache DefaultHttpClient for every caller of execute. The client has
 * connect and read timeouts and a pooling connection manager, so concurrent requests can share it.
 */
package com.dorbefen.networkutil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs the downloads' blocking HTTP requests on one shared client.
 */
public class HttpManager {
	/**
	 * In milliseconds, so 30 seconds for both connecting and waiting on reads.
	 */
	private static final int TIMEOUT = 30000;
	private static DefaultHttpClient sClient;

	/**
	 * Synchronized so that two threads calling at once cannot each build a client; the first call
	 * creates it and later calls reuse it.
	 */
	private static synchronized DefaultHttpClient getClient() {
		if (sClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			sClient = new DefaultHttpClient(new org.apache.http.impl.conn.PoolingClientConnectionManager(), params);
		}
		return sClient;
	}

	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		return getClient().execute(request);
	}
}
