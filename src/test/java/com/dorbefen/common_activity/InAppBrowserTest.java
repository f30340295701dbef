/*
 * Exercises InAppBrowser through Robolectric shadows. launch starts the browser from a plain
 * activity and rebuilds it from the intent that was started. The tests then drive its
 * WebViewClient and buttons and inspect the loads, headers and navigation calls recorded by the
 * shadow WebView.
 */
package com.dorbefen.common_activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InAppBrowserTest extends AppTest {

	private static InAppBrowser launch(String url) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		InAppBrowser.launch(from, url);
		// getNextStartedActivity returns the intent that InAppBrowser.launch started, so the
		// browser receives the same extras a real start would give it.
		return Robolectric.buildActivity(InAppBrowser.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void browserShowsProgressAndStepsBackForwardRefreshesAndCloses() {
		InAppBrowser browser = launch("http://web.example/page1");
		WebView web = (WebView) browser.findViewById(R.id.webview_layout);
		assertEquals("http://web.example/page1", shadowOf(web).getLastLoadedUrl());
		// With the language reset to English by AppTest, the page request carries Accept-Language
		// en-us.
		assertEquals("en-us", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		View progress = browser.findViewById(R.id.progress_bar);

		shadowOf(web).pushEntryToHistory("http://web.example/page1");
		// false means ordinary http links are loaded inside the WebView.
		assertEquals(false, client.shouldOverrideUrlLoading(web, "http://web.example/page2"));
		shadowOf(web).pushEntryToHistory("http://web.example/page2");
		client.onPageStarted(web, "http://web.example/page2", null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		browser.findViewById(R.id.refresh_button).performClick();
		// While a page is still loading, refresh does nothing; it calls reload only after
		// onPageFinished has hidden the progress bar.
		assertEquals(0, shadowOf(web).getReloadInvocations());
		client.onPageFinished(web, "http://web.example/page2");
		assertEquals(View.INVISIBLE, progress.getVisibility());
		browser.findViewById(R.id.refresh_button).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		browser.findViewById(R.id.prev_button).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		browser.findViewById(R.id.next_button).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		browser.findViewById(R.id.close_button).performClick();
		assertTrue(browser.isFinishing());
		// Closing finishes the activity and sets popdown as the exit animation.
		assertEquals(R.anim.popdown, shadowOf(browser).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void mailLinkInTheBrowserOpensMailWithItsAddress() {
		InAppBrowser browser = launch("http://web.example/contact");
		WebView web = (WebView) browser.findViewById(R.id.webview_layout);
		// true means the mailto link is taken out of the WebView. The activity that is started
		// wraps the mail intent in EXTRA_INTENT.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:sales@web.example"));
		Intent mail = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The recipient is the part of the mailto link after the scheme.
		assertArrayEquals(new String[] { "sales@web.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
