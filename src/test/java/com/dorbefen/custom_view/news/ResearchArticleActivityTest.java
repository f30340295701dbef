/*
 * Tests how the article screen renders and how it closes. It covers a free article filled into the
 * HTML template, a charged article shown as a teaser until a logged-in session holds a
 * subscription, a not-found dialog that closes the screen, a market news page that cannot be
 * fetched, and the back button's animations. The HTML is read with the inherited page helper and
 * the WebView shadow's last loadDataWithBaseURL call.
 */
package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.brivotia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ResearchArticleActivityTest extends ArticleAppTest {

	@Test
	public void freeArticleIsFilledIntoTheTemplate() throws Exception {
		ResearchArticleActivity activity = open("a1");
		String html = page(activity);
		// Relative links in the page resolve against this base URL.
		assertEquals("http://web.example", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().baseUrl);
		// No {{ placeholder may remain; the page itself is the failure message.
		assertFalse(html, html.contains("{{"));
		assertTrue(html.contains("<div class=\"title\">Exports rise</div>"));
		// The stored timestamp is shown as day, short month name and year.
		assertTrue(html.contains("<div class=\"date\">5 Jan 2024</div>"));
		assertTrue(html.contains("<p>Exports rose in May.</p>"));
		assertTrue(html.contains("Content provided by <a href=\"http://www.provider.example\"><img src=\"http://web.example/images/provider.png\"/>"));
		// The provider block is shown when the article has a provider.
		assertTrue(html.contains(".provider { display: block;"));
		// Each picture links through the album scheme with its index, so a tap opens the album at
		// that picture.
		assertTrue(html.contains("<a href='album://showPic/2' style='text-decoration:none'><img src='http://web.example/images/p2.png'"));
		// A free article hides the teaser block.
		assertTrue(html.contains(".teaser { display: none;"));
		assertEquals(View.GONE, activity.findViewById(R.id.loading_text_view).getVisibility());
	}

	@Test
	public void chargedArticleIsATeaserUntilTheSessionHoldsASubscription() throws Exception {
		write("sessions", "[{'sls':'s9','ssoUid':'u9','aat':'t9'}]");
		write("subscriptions", "[{'ssoUid':'u9','expiry':'29991231'}]");
		// The subscription is on record but nobody is logged in, so the article stays a teaser
		// with the login block shown.
		String teaser = page(open("a2"));
		assertTrue(teaser.contains("<p>The opening lines.</p>"));
		assertFalse(teaser.contains("The whole report"));
		assertTrue(teaser.contains(".teaser { display: block;"));
		assertTrue(teaser.contains(".login { display: block;"));

		SsoLoginHelper sso = SsoLoginHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// Logging in with the seeded session makes the same article load in full.
		sso.handleLoginURL("https://sso.example/dorbefen-sso-core-web/result.gif?SSOUID=u9&sls=s9&aat=t9");
		try {
			ResearchArticleActivity activity = open("a2");
			String full = page(activity);
			assertTrue(full.contains("<p>The whole report.</p>"));
			assertTrue(full.contains(".teaser { display: none;"));
			// not commentable: no comment button
			assertEquals(View.GONE, activity.findViewById(R.id.comment_btn).getVisibility());
		} finally {
			// The helper is shared, so logging out here keeps later tests logged out.
			sso.logout(org.robolectric.RuntimeEnvironment.getApplication());
		}
	}

	@Test
	public void unknownArticleSaysNotFoundAndLeaves() throws Exception {
		// An id with no article record.
		ResearchArticleActivity activity = start("nope").get();
		// The loading ProgressDialog is also an AlertDialog, so it is skipped.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not found", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The neutral button closes the screen.
		waitFor(() -> activity.isFinishing());
	}

	@Test
	public void marketNewsThatCannotBeFetchedStaysOnLoading() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
				.putExtra(NewsDetailsActivity.DATA_SOURCES, "[{\"original_url\":\"http://cms.example/news/gone\"}]")
				.putExtra(NewsDetailsActivity.CURRENT_ITEM, 0);
		NewsDetailsActivity activity = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
		// The latest dialog right after setup is the loading one, and the wait ends when it is
		// dismissed.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_text_view).getVisibility());
		// Unlike an unknown research article, a failed fetch leaves the loading text up and the
		// screen open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backClosesWithThePopDownAnimation() throws Exception {
		ResearchArticleActivity activity = open("a3");
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
		// Back finishes with the hold animation for the screen coming in and popdown for this one
		// leaving.
		assertEquals(R.anim.hold, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.popdown, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}
}
