/*
 * Tests the teaser's remark, login and pay-as-you-go links on charged article a2, using the
 * accounts of PaywallAppTest. Taps go through the page's WebViewClient. The pay link makes a
 * purchase pending, BillingController's test hook completes it, and StubServer.state() shows what
 * the server recorded. A completed purchase must ask for an e-mail, record the purchase for that
 * one article, and leave other charged articles as teasers.
 */
package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorbefen.api.research.models.ResearchArticle;
import com.dorbefen.brivotia.R;
import com.dorbefen.custom_view.others.SsoBrowser;

import net.robotmedia.billing.BillingController;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The teaser's remark, login and pay-as-you-go links. */
public class PaywallTest extends PaywallAppTest {

	@Test
	public void remarkShowsTheSubscriberExclusiveMessageUntilClosed() throws Exception {
		ResearchArticleActivity activity = open("a2");
		tap(activity, "teaser://remark/");
		WebView message = (WebView) activity.findViewById(R.id.content_webview);
		// The remark message is loaded as data into its own WebView.
		assertTrue(shadowOf(message).getLastLoadDataWithBaseURL().data.contains("<b>Subscriber exclusive</b>"));
		activity.findViewById(R.id.close_btn).performClick();
		// Closing removes that WebView from the layout rather than only hiding it.
		assertNull(activity.findViewById(R.id.content_webview));
	}

	@Test
	public void loginAsASubscriberReloadsTheFullText() throws Exception {
		ResearchArticleActivity activity = open("a2");
		assertTrue(teaser(activity));
		tap(activity, "teaser://login/");
		SsoBrowser.logIn(activity, "amy@example.com", "secret1");
		// The login WebView is gone once the login finishes.
		assertNull(activity.findViewById(R.id.loginWebView));
		waitFor(() -> full(activity));
		// The login block is hidden once a subscriber is logged in.
		assertTrue(page(activity).contains(".login { display: none;"));
	}

	@Test
	public void anUnpaidPurchaseLeavesTheTeaser() throws Exception {
		ResearchArticleActivity activity = open("a2");
		tap(activity, "teaser://pay/");
		assertEquals(ResearchArticle.sPayAsYouGoSku, BillingController.getPendingPurchasesForTest().get(0).getItemId());
		// Lets pending work run without completing the purchase.
		settle();
		assertTrue(teaser(activity));
		// An unpaid purchase records nothing on the server.
		assertEquals(0, StubServer.state().list("purchases").length());
	}

	@Test
	public void withoutAGoogleAccountNothingIsRequested() throws Exception {
		// With no account on the device, neither link may request a purchase.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
		ResearchArticleActivity activity = open("a2");
		tap(activity, "teaser://subscribe/");
		tap(activity, "teaser://pay/");
		// The latest dialog carries the add-account text.
		assertEquals(activity.getString(R.string.add_google_account_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(BillingController.getPendingPurchasesForTest().isEmpty());
	}

	@Test
	public void aCompletedPurchaseUnlocksThatArticleOnly() throws Exception {
		// Appends a second charged record by replacing the closing bracket, then turns single
		// quotes into double so the text reads as JSON.
		write("articles", ARTICLES.replaceFirst("\\]\\s*$", ",{'article_id':'a4','type':'P','title':'Other report',"
				+ "'date':'20240202120000','teaser':'<p>The opening lines.</p>','content':'<p>Another whole report.</p>'}]").replace('\'', '"'));
		ResearchArticleActivity activity = open("a2");
		tap(activity, "teaser://pay/");
		BillingController.completePurchaseForTest(ResearchArticle.sPayAsYouGoSku);

		AlertDialog email = null;
		for (int i = 0; i < 2; i++) { // an empty e-mail is asked for again, as often as it comes
			email = ShadowAlertDialog.getLatestAlertDialog();
			click(email, AlertDialog.BUTTON_POSITIVE);
			// An empty address shows the placeholder as a toast, and the dialog is shown again.
			assertEquals(activity.getString(R.string.send_email_place_holder), ShadowToast.getTextOfLatestToast());
		}
		// One toast per empty try, so two in all.
		assertEquals(2, ShadowToast.shownToastCount());
		email = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) email.findViewById(R.id.send_email_edit_text)).setText("reader@example.com");
		click(email, AlertDialog.BUTTON_POSITIVE);

		waitFor(() -> full(activity));
		ImageView bookmark = (ImageView) ((ViewGroup) activity.findViewById(R.id.fav_btn)).getChildAt(0);
		// 153 is the dimmed alpha the top bar uses for a selected button, so the bought article is
		// bookmarked.
		assertEquals(153, bookmark.getImageAlpha());
		JSONArray purchases = StubServer.state().list("purchases");
		assertEquals(1, purchases.length());
		assertEquals("a2", purchases.getJSONObject(0).getString("article_id"));
		// The record ties the purchase to a2 and to the typed address.
		assertEquals("reader@example.com", purchases.getJSONObject(0).getString("email"));

		ResearchArticleActivity other = open("a4");
		assertTrue(page(other).contains("<p>The opening lines.</p>"));
		// The other charged article still shows only its teaser.
		assertFalse(page(other).contains("Another whole report"));
	}
}
