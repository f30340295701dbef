package com.lanritro.utils.network;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * Receives a response body as a stream. By default a body handed to sendSuccess is delivered on
 * the main thread; a handler made with deliverImmediately true gets it on the calling thread.
 */
public class StreamNetworkResponseHandler {
	private final boolean mDeliverImmediately;
	private HttpResponse mResponse;

	public StreamNetworkResponseHandler() {
		this(false);
	}

	public StreamNetworkResponseHandler(boolean deliverImmediately) {
		mDeliverImmediately = deliverImmediately;
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(InputStream content) {
	}

	/**
	 * error may be null when there was no network and no cached copy.
	 */
	public void onFailure(Throwable error) {
	}

	public void sendSuccess(final InputStream content) {
		if (mDeliverImmediately || Looper.myLooper() == Looper.getMainLooper()) {
			onSuccess(content);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onSuccess(content);
				}
			});
		}
	}

	public void setResponse(HttpResponse response) {
		mResponse = response;
	}

	public HttpResponse getResponse() {
		return mResponse;
	}
}
