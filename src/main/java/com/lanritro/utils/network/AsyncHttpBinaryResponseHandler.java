package com.lanritro.utils.network;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * The async client's handler that hands on the body as a stream and keeps the HttpResponse (its
 * status line and headers) for the callbacks.
 */
public class AsyncHttpBinaryResponseHandler extends AsyncHttpResponseHandler {
	private HttpResponse mResponse;

	@Override
	public void sendResponseMessage(HttpResponse response) throws IOException {
		mResponse = response;
		super.sendResponseMessage(response);
	}

	public HttpResponse getResponse() {
		return mResponse;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		onSuccess(new ByteArrayInputStream(responseBody == null ? new byte[0] : responseBody));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onFailure(error);
	}

	public void onSuccess(InputStream content) {
	}

	public void onFailure(Throwable error) {
	}
}
