package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.dorbefen.brivotia.R;

import net.robotmedia.billing.BillingController;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The teaser of a charged article and its paywall links, with accounts on the stand-in SSO server:
 * amy (SSO1) subscribes until 2035, ben (SSO2) does not; ben's session s2 is open.
 */
public abstract class PaywallAppTest extends ArticleAppTest {

	@Before
	public void freshAppWithAGoogleAccount() throws Exception {
		write("accounts", "[{'ssoUid':'SSO1','login_id':'amy@example.com','email':'amy@example.com','password':'secret1',"
				+ "'display_name':'Amy Chan','subscription_expiry_date':'20351231'},"
				+ "{'ssoUid':'SSO2','login_id':'ben@example.com','email':'ben@example.com','password':'secret2','display_name':'Ben Lee'}]");
		write("sessions", "[{'sls':'s2','ssoUid':'SSO2','aat':'t2'}]");
		BillingController.resetForTest();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("reader@gmail.com", "com.google"));
	}

	/** Taps a link of the article's page. */
	static void tap(ResearchArticleActivity activity, String url) {
		assertTrue(page(activity).contains("href=\"" + url + "\""));
		WebView web = (WebView) activity.findViewById(R.id.web_view);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** Taps a button of a dialog (its listener runs from the main looper). */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean full(ResearchArticleActivity activity) {
		return page(activity).contains("<p>The whole report.</p>") && page(activity).contains(".teaser { display: none;");
	}

	static boolean teaser(ResearchArticleActivity activity) {
		return page(activity).contains("<p>The opening lines.</p>") && page(activity).contains(".teaser { display: block;");
	}
}
