/*
 * Tests how SsoLoginHelper restores a login at startup against the stub servers. Each test starts
 * with a stored account and with preferences holding SSOUID SSO1, sls S0 and aat AAT1. Starting
 * BrivoTiaActivity runs the helper's init, whose replies arrive on other threads, so the tests
 * poll with waitFor.
 */
package com.dorbefen.api.research.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.BrivoTiaActivity;
import com.dorbefen.custom_view.others.SsoBrowser;
import com.lanritro.utils.NetworkUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class SsoLoginHelperTest extends AppTest {
	private Context context;

	@Before
	public void storedLogin() throws Exception {
		write("accounts", "[{'ssoUid':'SSO1','login_id':'amy@example.com','email':'amy@example.com','password':'secret1',"
				+ "'display_name':'Amy Chan','subscription_expiry_date':'20351231'}]");
		context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the first getInstance call in a test already sees these
		// stored values.
		context.getSharedPreferences("MyPreferences", 0).edit().putString("SSOUID", "SSO1").putString("sls", "S0")
				.putString("aat", "AAT1").commit();
	}

	@Test
	public void theAppStartLogsInAgainWithTheStoredToken() throws Exception {
		// Only this test gives the stub a session for S0, so the stored token is accepted. The
		// test then expects a new sls that stays bound to the same aat.
		write("sessions", "[{'sls':'S0','ssoUid':'SSO1','aat':'AAT1'}]");
		BrivoTiaActivity activity = Robolectric.buildActivity(BrivoTiaActivity.class).setup().get();
		SsoLoginHelper sso = SsoLoginHelper.getInstance(activity);

		// The login counts as finished when sls has moved away from S0, subscription info has
		// arrived and no subscription fetch is still running.
		waitFor(() -> !sso.getSls().equals("S0") && sso.getSubscriptionInfo() != null && !sso.retrievingSubscriptionInfo);
		assertEquals("AAT1", StubServer.state().find("sessions", "sls", sso.getSls()).getString("aat"));
		assertEquals(sso.getSls(), context.getSharedPreferences("MyPreferences", 0).getString("sls", null));
		assertTrue(sso.isLogin());
		assertTrue(sso.isSubscriber());
		assertEquals("Amy Chan", sso.getSubscriptionInfo().mDisplayName);
	}

	@Test
	public void theSessionInTheCookieStoreWinsOverOlderPreferences() throws Exception {
		CookieStore cookies = NetworkUtils.getPersistentCookieStore(context);
		// Cookies in the persistent store win: a helper built afterwards reports sls S1, although
		// the preferences still hold S0.
		cookies.addCookie(new BasicClientCookie("SSOUID", "SSO1"));
		cookies.addCookie(new BasicClientCookie("sls", "S1"));
		cookies.addCookie(new BasicClientCookie("aat", "AAT2"));
		assertEquals("S1", SsoLoginHelper.getInstance(context).getSls());
	}

	@Test
	public void anUnknownTokenAtStartLogsOut() throws Exception {
		// Before any server reply, the stored preferences alone make the helper report a login.
		assertTrue(SsoLoginHelper.getInstance(context).isLogin());
		BrivoTiaActivity activity = Robolectric.buildActivity(BrivoTiaActivity.class).setup().get();
		SsoLoginHelper sso = SsoLoginHelper.getInstance(activity);

		// With no matching session on the stub, init ends logged out and clears the stored aat to
		// an empty string.
		waitFor(() -> !sso.isLogin() && !sso.retrievingSubscriptionInfo);
		assertEquals("", context.getSharedPreferences("MyPreferences", 0).getString("aat", null));
		assertNull(sso.getSubscriptionInfo());
		assertFalse(sso.isSubscriber());
	}
}
