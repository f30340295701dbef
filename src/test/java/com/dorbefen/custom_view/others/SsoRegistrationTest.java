/*
 * Checks that the register link in settings opens a registration web view whose outside links,
 * such as terms of use, go to InAppBrowser. A form submission stays in the web view and creates
 * the account on StubServer, and the close button then removes the view.
 */
package com.dorbefen.custom_view.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.common_activity.InAppBrowser;

import org.junit.Test;

import stubserver.StubServer;

public class SsoRegistrationTest extends AppTest {

	@Test
	public void registerNowOpensTheRegistrationPageWhoseLinksOpenTheBrowser() throws Exception {
		SettingsView settings = SsoBrowser.openSettings();
		Activity activity = (Activity) settings.getContext();

		settings.findViewById(R.id.setting_bottom_register_text).performClick();
		WebView webView = (WebView) activity.findViewById(R.id.sso_registration_webview);
		String page = shadowOf(webView).getLastLoadedUrl();
		assertEquals("https://m.example/sourcing/individual_regist_info.htm?locale=EN", page);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// The page is fetched through SsoBrowser so that link and submit can read its links and
		// form.
		SsoBrowser.fetch(page);
		String terms = SsoBrowser.link("Terms of use");
		assertTrue(client.shouldOverrideUrlLoading(webView, terms));
		assertEquals(terms, shadowOf(activity).getNextStartedActivity().getStringExtra(InAppBrowser.URL));

		String next = SsoBrowser.submit(page, "email", "carol@example.com", "password", "secret3", "first_name", "Carol",
				"last_name", "Ng");
		assertTrue(next.contains("individual_regist_thank_you"));
		// The thank-you page is not intercepted, so no activity starts and the page stays in the
		// registration view.
		assertFalse(client.shouldOverrideUrlLoading(webView, next));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The account stored on StubServer carries first and last name joined as its display name.
		assertEquals("Carol Ng", StubServer.state().find("accounts", "email", "carol@example.com").getString("display_name"));

		activity.findViewById(R.id.registraction_close_button).performClick();
		assertNull(activity.findViewById(R.id.sso_registration_webview));
	}
}
