/*
 * Exercises single sign-on from the settings view against StubServer. Each test starts from
 * settings opened over two stored accounts and drives the login web view through SsoBrowser. It
 * then checks the session the server records, the values SsoLoginHelper keeps and what settings
 * shows afterwards. logInThroughSettings is the shared path to a logged-in state and needs the
 * fields set by openSettings first. Other tests cover a rejected password, a certificate error on
 * the login page, and logout clearing the stored session data.
 */
package com.dorbefen.custom_view.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.brivotia.R;
import com.dorbefen.common_activity.InAppBrowser;
import com.lanritro.utils.FileCache;
import com.lanritro.utils.NetworkUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class SsoLoginTest extends AppTest {
	/**
	 * Settings view opened before each test; its context is the activity held in the next field,
	 * which also hosts the login web view.
	 */
	private SettingsView settings;
	private Activity activity;

	@Before
	public void openSettings() throws Exception {
		// Amy has a subscription expiry of 20351231, later shown as 31 Dec 2035; Ben has no expiry
		// date, which settings shows as N/A.
		write("accounts", "[{'ssoUid':'SSO1','login_id':'amy@example.com','email':'amy@example.com','password':'secret1',"
				+ "'display_name':'Amy Chan','subscription_expiry_date':'20351231'},"
				+ "{'ssoUid':'SSO2','login_id':'ben@example.com','email':'ben@example.com','password':'secret2','display_name':'Ben Lee'}]");
		settings = SsoBrowser.openSettings();
		activity = (Activity) settings.getContext();
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private void logInThroughSettings(String loginId, String password) throws Exception {
		// The bottom button also logs out once a session exists, so it is clicked only when no
		// login web view is up; callers that already opened the page are not clicked again.
		if (activity.findViewById(R.id.loginWebView) == null) {
			settings.findViewById(R.id.setting_bottom_login).performClick();
		}
		SsoBrowser.logIn(activity, loginId, password);
		// Login counts as succeeded only when the latest dialog carries the success message; its
		// neutral button then dismisses it.
		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.login_success_message), shadowOf(success).getMessage().toString());
		success.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
	}

	@Test
	public void loginOnTheSsoPageStoresTheSessionAndShowsSubscriptionInfo() throws Exception {
		settings.findViewById(R.id.setting_bottom_login).performClick();
		WebView webView = (WebView) activity.findViewById(R.id.loginWebView);
		// Only the start of the URL is checked, up to the app and language parameters; anything
		// after it is not asserted.
		assertTrue(shadowOf(webView).getLastLoadedUrl()
				.startsWith("https://sso.example/dorbefen-sso-core-web/mLogin?app=SG&language=EN"));

		logInThroughSettings("amy@example.com", "secret1");

		// A successful login takes the login web view out of the activity.
		assertNull(activity.findViewById(R.id.loginWebView));
		SsoLoginHelper sso = SsoLoginHelper.getInstance(activity);
		// The session StubServer stored under the helper's sls value must belong to Amy's ssoUid,
		// tying the token the client keeps to the server record.
		JSONObject session = StubServer.state().find("sessions", "sls", sso.getSls());
		assertEquals("SSO1", session.getString("ssoUid"));
		assertEquals("SSO1", sso.getSsoUID());
		assertTrue(sso.isLogin());
		// The display name is filled asynchronously, so the test waits for it before reading the
		// expiry date and button text.
		waitFor(() -> text(R.id.setting_bottom_display_name).equals("Amy Chan"));
		assertEquals("31 Dec 2035", text(R.id.setting_bottom_exprie_date));
		assertEquals("Logout", ((Button) settings.findViewById(R.id.setting_bottom_login)).getText().toString());
	}

	@Test
	public void aNonSubscriberSeesNotApplicable() throws Exception {
		logInThroughSettings("ben@example.com", "secret2");
		waitFor(() -> text(R.id.setting_bottom_display_name).equals("Ben Lee"));
		assertEquals("N/A", text(R.id.setting_bottom_exprie_date));
	}

	@Test
	public void aWrongPasswordStaysOnTheSsoPageAndForgotPasswordOpensTheBrowser() throws Exception {
		settings.findViewById(R.id.setting_bottom_login).performClick();
		SsoBrowser.logIn(activity, "amy@example.com", "wrong");

		// A wrong password leaves the page showing its error text, keeps the web view up and
		// creates no session on the server.
		assertTrue(SsoBrowser.body.contains("The login ID or password is incorrect."));
		assertNotNull(activity.findViewById(R.id.loginWebView));
		assertFalse(SsoLoginHelper.getInstance(activity).isLogin());
		assertEquals(0, StubServer.state().list("sessions").length());

		WebView webView = (WebView) activity.findViewById(R.id.loginWebView);
		String forgot = SsoBrowser.link("Forgot password");
		// The web view client intercepts the forgot-password link by returning true and starts
		// InAppBrowser instead; the URL extra is checked by prefix only.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, forgot));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBrowser.class.getName(), browser.getComponent().getClassName());
		assertTrue(browser.getStringExtra(InAppBrowser.URL).startsWith(forgot));
	}

	@Test
	public void aLoginPageWhoseCertificateFailsIsNotLoaded() throws Exception {
		settings.findViewById(R.id.setting_bottom_login).performClick();
		WebView webView = (WebView) activity.findViewById(R.id.loginWebView);
		// Index 0 records proceed and index 1 records cancel; an array lets the anonymous handler
		// write results the test can read.
		final boolean[] proceededCancelled = new boolean[2];
		SslErrorHandler handler = new SslErrorHandler() {
			public void proceed() {
				proceededCancelled[0] = true;
			}

			public void cancel() {
				proceededCancelled[1] = true;
			}
		};
		// An untrusted certificate for the login host is reported straight to the client, which
		// answers with a dialog rather than deciding at once.
		SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("sso.example", "sso.example", "", ""));
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.notification_error_ssl_cert_untrusted), shadowOf(dialog).getMessage().toString());
		// The positive button cancels the load: cancel is called and proceed never is.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(proceededCancelled[0]);
		assertTrue(proceededCancelled[1]);
	}

	@Test
	public void logoutClearsSessionCookiesAndCache() throws Exception {
		logInThroughSettings("amy@example.com", "secret1");
		waitFor(() -> text(R.id.setting_bottom_display_name).equals("Amy Chan"));
		FileCache cache = new FileCache(activity);
		// A cached file is stored before logout so that its removal can be checked.
		cache.putFile("cached_page", new ByteArrayInputStream("page".getBytes()));

		settings.findViewById(R.id.setting_bottom_login).performClick();

		assertFalse(SsoLoginHelper.getInstance(activity).isLogin());
		SharedPreferences prefs = activity.getSharedPreferences("MyPreferences", 0);
		// With a default of null a missing key would read as null, so these checks show logout
		// leaves sls and aat as empty strings, not removed.
		assertEquals("", prefs.getString("sls", null));
		assertEquals("", prefs.getString("aat", null));
		assertTrue(NetworkUtils.getPersistentCookieStore(activity).getCookies().isEmpty());
		assertFalse(cache.hasFile("cached_page"));
		// After logout, settings shows the not-registered text, the register link and a Login
		// button again.
		assertEquals(activity.getString(R.string.not_yet_registered), text(R.id.setting_bottom_display_name));
		assertTrue(settings.findViewById(R.id.setting_bottom_register_text).isShown());
		assertEquals("Login", ((Button) settings.findViewById(R.id.setting_bottom_login)).getText().toString());
	}
}
