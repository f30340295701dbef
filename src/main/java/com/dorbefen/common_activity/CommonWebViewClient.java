/*
 * Routes link taps from a web view by the form of the URL. Office documents go to the Google Docs
 * viewer inside InAppBrowser, and PDFs and market links go to an external app. Mailto links open
 * an email chooser, YouTube links go to OpenYouTubePlayerActivity, and other http links go to
 * InAppBrowser. Anything else falls back to the default WebViewClient behaviour.
 */
package com.dorbefen.common_activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbefen.utils.Utils;
import com.keyes.youtube.OpenYouTubePlayerActivity;

public class CommonWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Stays true in every branch except the final fallback, so the web view loads a URL itself
		// only when the default handling allows it.
		boolean isHandled = true;
		url = Utils.addParametersToUrl(url);

		// The test is case-insensitive and has no dot, so any URL ending in "pdf" matches.
		if (url.toLowerCase().endsWith("pdf")) {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			view.getContext().startActivity(intent);
			isHandled = true;

		} else if (url.toLowerCase().endsWith("xls")
				|| url.toLowerCase().endsWith("xlsx")
				|| url.toLowerCase().endsWith("doc")
				|| url.toLowerCase().endsWith("docx")
				|| url.toLowerCase().endsWith("ppt")
				|| url.toLowerCase().endsWith("pptx")) {

			handleLinkUsingGoogleDocs(url, view);
			isHandled = true;

		} else if (url.startsWith("mailto:")) {

			Uri uri = Uri.parse(url);
			Intent emailTo = new Intent(Intent.ACTION_SEND);
			emailTo.setType("message/rfc822");
			emailTo.putExtra(Intent.EXTRA_EMAIL, new String[]{android.net.MailTo.parse(url).getTo()});			
			view.getContext().startActivity(Intent.createChooser(emailTo, "Email"));

		} else if (url.startsWith("vnd.youtube://")) {

			Log.d("Utils", url);
			Intent intent = new Intent(null, Uri.parse(url.replace("vnd.youtube://", "ytv://")), view.getContext(), OpenYouTubePlayerActivity.class);
			view.getContext().startActivity(intent);

		} else if (url.startsWith("market://")) {

			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				view.getContext().startActivity(intent);
			} catch (android.content.ActivityNotFoundException anfe) {
				anfe.printStackTrace();
			}

		} else {
			Log.d("CommonWebViewClient", url);

			// Flash player download links open in an external browser rather than in the in-app
			// one.
			if ( url.startsWith("http://www.adobe.com/go/getflashplayer/") ) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				view.getContext().startActivity(intent);
			} else if (url.startsWith("http")) {
				InAppBrowser.launch(view.getContext(), url);
			} else {
				isHandled = super.shouldOverrideUrlLoading(view, url);
			}
		}

		return isHandled;
	}

	public void handleLinkUsingGoogleDocs(String url, View view) {
		// The target URL is inserted into the viewer query as-is, without encoding.
		String newUrlString = String.format("https://docs.google.com/gview?embedded=true&url=%s", url);
		InAppBrowser.launch(view.getContext(), newUrlString);
	}

}
