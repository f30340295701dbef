/*
 * Tests the teaser's subscribe link against the accounts and session set up by PaywallAppTest,
 * where one account subscribes and the other, with session s2, does not. A logged-in subscribe is
 * recorded on the server under the user's SSO uid and reloads the article in full. Logged out, yes
 * leads to a login, while no leads to a purchase and then a registration that receives the
 * subscription. The last test has a subscriber's expired edge cookie replaced. BillingController's
 * test hooks finish or list purchases, and StubServer.state() reads the server's records.
 */
package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.api.research.models.ResearchArticle;
import com.dorbefen.brivotia.R;
import com.dorbefen.custom_view.others.RegistrationActivity;
import com.dorbefen.custom_view.others.SsoBrowser;

import net.robotmedia.billing.BillingController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The teaser's subscribe link, logged in and logged out, and a subscriber's stale edge cookie. */
public class PaywallSubscribeTest extends PaywallAppTest {

	@Test
	public void loggedInSubscriptionIsRecordedAndTheArticleReloadsInFull() throws Exception {
		// Logs in as the account without a subscription, using its open session s2.
		SsoLoginHelper.getInstance(RuntimeEnvironment.getApplication())
				.handleLoginURL("https://sso.example/dorbefen-sso-core-web/result.gif?SSOUID=SSO2&sls=s2&aat=t2");
		ResearchArticleActivity activity = open("a2");
		assertTrue(teaser(activity));
		tap(activity, "teaser://subscribe/");
		// Completes the purchase that the subscribe tap left pending.
		BillingController.completePurchaseForTest(ResearchArticle.sSubscribeSku);

		waitFor(() -> full(activity));
		// Exactly one subscription record exists, and it belongs to the logged-in uid.
		assertEquals(1, StubServer.state().list("subscriptions").length());
		assertEquals("SSO2", StubServer.state().list("subscriptions").getJSONObject(0).getString("ssoUid"));
		assertTrue(SsoLoginHelper.getInstance(activity).isSubscriber());
	}

	@Test
	public void loggedOutYesLogsInAndASubscriberIsNotChargedAgain() throws Exception {
		ResearchArticleActivity activity = open("a2");
		tap(activity, "teaser://subscribe/");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.findViewById(R.id.be_subscribe_yes).performClick();
		// Logs in as the account that already subscribes.
		SsoBrowser.logIn(activity, "amy@example.com", "secret1");

		waitFor(() -> full(activity));
		assertFalse(offer.isShowing());
		// The offer closes and no purchase is left pending, so the subscriber is not charged
		// again.
		assertTrue(BillingController.getPendingPurchasesForTest().isEmpty());
	}

	@Test
	public void loggedOutNoBuysThenRegistersAndTheNewAccountReadsInFull() throws Exception {
		// start keeps the controller, so the article can be paused while registration is in front
		// and resumed after.
		ActivityController<ResearchArticleActivity> controller = start("a2");
		ResearchArticleActivity activity = controller.get();
		waitFor(() -> page(activity) != null);
		tap(activity, "teaser://subscribe/");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.be_subscribe_no).performClick();
		// Choosing no goes straight to the purchase, before any account exists.
		BillingController.completePurchaseForTest(ResearchArticle.sSubscribeSku);

		Intent next = shadowOf(activity).getNextStartedActivity();
		// With a default of true, a missing extra fails as well; the form must show no back
		// button.
		assertFalse(next.getBooleanExtra(RegistrationActivity.SHOW_BACK_BUTTON_KEY, true));
		controller.pause();
		RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
		int[] ids = { R.id.loginIDEditTextView, R.id.passwordEditTextView, R.id.reEnterPasswordTextView, R.id.firstNameEditText,
				R.id.lastNameEditText, R.id.securityCodeEditText };
		// The form shows its own code, which is typed back as the last field.
		String code = ((TextView) form.findViewById(R.id.correctSecurityCodeTextView)).getText().toString();
		String[] values = { "cat@example.com", "secret3", "secret3", "Cat", "Ho", code };
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		}
		form.findViewById(R.id.orange_function).performClick();
		// Waits until the server holds the new account and the helper has taken up a uid with the
		// SSO prefix the server assigns.
		waitFor(() -> StubServer.state().find("accounts", "email", "cat@example.com") != null
				&& SsoLoginHelper.getInstance(form).getSsoUID().startsWith("SSO"));
		String uid = StubServer.state().find("accounts", "email", "cat@example.com").getString("ssoUid");
		form.finish();

		// Resuming reloads the article, which must now be full, with the subscription under the
		// new uid while the helper is not logged in.
		controller.resume();
		waitFor(() -> full(activity));
		assertEquals(uid, StubServer.state().list("subscriptions").getJSONObject(0).getString("ssoUid"));
		assertFalse(SsoLoginHelper.getInstance(activity).isLogin());
	}

	@Test
	public void aSubscriberServedATeaserRefreshesTheEdgeCookieAndReloads() throws Exception {
		write("articles", ARTICLES.replace("\"type\":\"P\"", "\"type\":\"T\""));  // a2 as a "T" record
		// The only edge token on record is already expired.
		write("edge_tokens", "[{'akEdgeAuth':'lapsed','ssoUid':'SSO1','expires':'20200101000000'}]");
		SsoLoginHelper sso = SsoLoginHelper.getInstance(RuntimeEnvironment.getApplication());
		sso.addCookie(RuntimeEnvironment.getApplication(), "akEdgeAuth", "lapsed");
		// Both the cookie jar and the helper's field hold the expired value, and no login is done
		// here.
		sso.mAkEdgeAuth = "lapsed"; // as an earlier mobileAkamaiCookies reply left it

		ResearchArticleActivity activity = open("a2");
		waitFor(() -> full(activity));
		// Entry 1 is the token added after the seeded one; it is for the subscribing uid, and the
		// helper now holds its value.
		JSONObject fresh = StubServer.state().list("edge_tokens").getJSONObject(1);
		assertEquals("SSO1", fresh.getString("ssoUid"));
		assertEquals(fresh.getString("akEdgeAuth"), sso.mAkEdgeAuth);
		assertNotEquals("lapsed", sso.mAkEdgeAuth);
	}
}
