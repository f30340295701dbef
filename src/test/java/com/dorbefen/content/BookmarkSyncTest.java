/*
 * Drives the My favourite sync offer and the merge of local research-article bookmarks with an
 * account's server favourites. The stub server is seeded in start with three articles and with
 * favourites for two accounts, and the device with bookmarks for two articles and one product.
 * Each test opens the list through BookmarkScreens and answers the offer dialog by clicking its
 * buttons. It then polls with waitFor until the local bookmarks, the stub's favourites and the
 * loading dialog settle. localArticles and favourites read both sides back as ordered id lists, so
 * the assertions also check order, and the After step turns the process-wide sync flag off again.
 */
package com.dorbefen.content;

import static com.dorbefen.custom_view.bookmarks.BookmarkScreens.open;
import static com.dorbefen.custom_view.bookmarks.BookmarkScreens.row;
import static com.dorbefen.custom_view.bookmarks.BookmarkScreens.tapDate;
import static com.dorbefen.custom_view.bookmarks.BookmarkScreens.texts;
import static com.dorbefen.custom_view.bookmarks.BookmarkScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;

import com.dorbefen.AppTest;
import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.brivotia.R;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.bookmarks.BookmarkScreens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** The offer to sync when My favourite opens, and BookmarkSynchronizationHandler against the account's favourites. */
public class BookmarkSyncTest extends AppTest {
	private NavigationBaseActivity activity;

	@Before
	public void start() throws Exception {
		// Article 1003 has no image, and the server's titles are what a synced bookmark receives,
		// as the later Spending title check shows.
		write("articles", "[{'article_id':'1001','locale':'en','title':'Exports','image':'http://web.example/images/1001.png'},"
				+ "{'article_id':'1002','locale':'en','title':'Spending','image':'http://web.example/images/1002.png'},"
				+ "{'article_id':'1003','locale':'en','title':'Freight'}]");
		// Account U1 holds 1002 and 1001, and 1001 carries the same date as the local copy, so the
		// merge meets one bookmark present on both sides; U2's 1004 must not reach U1's list.
		write("favourites", "[{'ssoUid':'U1','article_id':'1002','locale':'en','bookmark_date':'20260210093000'},"
				+ "{'ssoUid':'U1','article_id':'1001','locale':'en','bookmark_date':'20260301101500'},"
				+ "{'ssoUid':'U2','article_id':'1004','locale':'en','bookmark_date':'20260101000000'}]");
		activity = BookmarkScreens.start();
		// The local side has 1001 shared with the server, 1003 only on the device, and a
		// marketplace product on the same day as 1003, so that the date list groups them.
		BookmarkHandler.addLocalBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE, article("1001"), "20260301101500");
		BookmarkHandler.addLocalBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE, article("1003"), "20260305080000");
		BookmarkHandler.addLocalBookmark(BookmarkHandler.MARKETPLACE_PRODUCT_TYPE, new JSONObject().put("title", "Speaker")
				.put("url", "http://cms.example/item/P1").put("bookmark_key", "http://cms.example/item/P1en"), "20260305090000");
	}

	/** Sync is process-wide: later test classes start with it off. */
	@After
	public void syncOff() {
		BookmarkHandler.isSync = false;
	}

	private static JSONObject article(String id) throws Exception {
		// The local article shape uses lang rather than the server's locale, and bookmark_key is
		// the bare id.
		return new JSONObject().put("article_id", id).put("lang", "en").put("bookmark_key", id);
	}

	/** The article ids the server holds for that account. */
	private static List<String> favourites(String ssoUid) {
		// Filters the stub's favourites by ssoUid and keeps the server's order, so the final check
		// sees both removals and appends in place.
		JSONArray all = StubServer.state().list("favourites");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < all.length(); i++) {
			if (ssoUid.equals(all.optJSONObject(i).optString("ssoUid"))) {
				ids.add(all.optJSONObject(i).optString("article_id"));
			}
		}
		return ids;
	}

	/**
	 * Ids of the local research-article bookmarks in extractBookmark's order, which the assertions
	 * show to be newest first.
	 */
	private static List<String> localArticles() {
		List<String> ids = new ArrayList<String>();
		for (JSONObject bookmark : BookmarkHandler.extractBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE)) {
			ids.add(bookmark.optString("article_id"));
		}
		return ids;
	}

	private static void click(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
	}

	@Test
	public void syncMergesTheAccountsFavouritesAndMirrorsLaterRemovals() throws Exception {
		// The stub accepts only the sessions listed here, so S1 has to match the values passed to
		// loggedIn.
		write("sessions", "[{'sls':'S1','ssoUid':'U1','aat':'A1'}]");
		BookmarkScreens.loggedIn(activity, "U1", "S1", "A1");
		open(activity);
		click(ShadowAlertDialog.getLatestAlertDialog(), R.id.sync_button);

		// The latest dialog right after the click is the loading dialog; it is captured now
		// because a later dialog would replace it as the latest.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Polls until both sides hold three articles (U1's two plus the local-only 1003) and the
		// loading dialog has closed.
		waitFor(() -> localArticles().size() == 3 && favourites("U1").size() == 3 && !loading.isShowing());
		// The merged list is newest first: the local-only 1003, then the shared 1001, then 1002
		// taken from the server.
		assertEquals(Arrays.asList("1003", "1001", "1002"), localArticles());
		assertEquals("Spending", BookmarkHandler.extractBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE).get(2).getString("article_title"));
		// The favourite pushed to the server carries the local bookmark's date.
		assertEquals("20260305080000", StubServer.state().find("favourites", "article_id", "1003").getString("bookmark_date"));
		// Only three date rows appear because 1003 and the product share the newest day.
		assertEquals(Arrays.asList("5 Mar 2026", "1 Mar 2026", "10 Feb 2026"), texts(activity));

		// Once synced, reopening the list shows no new offer, so the latest alert stays the same
		// object.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		open(activity);
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
		// The third date holds only 1002: row 0 is the date header, a tap reveals the remove
		// buttons, and row 1 is the article.
		tapDate(activity, 2);
		touch(row(activity, 0), 100, 100);
		row(activity, 1).findViewById(R.id.item_cell_remove_button).performClick();
		assertEquals(Arrays.asList("1003", "1001"), localArticles());
		// The removal reaches the server asynchronously, leaving 1001 followed by the appended
		// 1003.
		waitFor(() -> favourites("U1").equals(Arrays.asList("1001", "1003")));
	}

	@Test
	public void cancelAsksAgainNextTimeAndNeverAskIsRemembered() throws Exception {
		open(activity);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel only dismisses the offer, so the next open has to build a new dialog.
		click(offer, R.id.cancel_button);
		assertFalse(offer.isShowing());
		open(activity);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(offer, again);
		click(again, R.id.never_ask_again_button);
		assertFalse(again.isShowing());
		// Never ask again is stored as bookmark_never_ask_again in the MyPreferences file.
		assertTrue(activity.getSharedPreferences("MyPreferences", 0).getBoolean("bookmark_never_ask_again", false));
		// Even a fresh activity shows no offer afterwards, and sync stays off because it was
		// declined.
		open(BookmarkScreens.start());
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(BookmarkHandler.isSync);
	}

	@Test
	public void syncWhileLoggedOutLogsInFirst() throws Exception {
		// The session the login will produce; S9 and A9 differ from the other tests, so a
		// completed sync shows they came from the login URL.
		write("sessions", "[{'sls':'S9','ssoUid':'U1','aat':'A9'}]");
		open(activity);
		click(ShadowAlertDialog.getLatestAlertDialog(), R.id.sync_button);

		WebView login = (WebView) activity.findViewById(R.id.loginWebView);
		// Without a login, sync first loads the SSO mobile login page in a web view and leaves
		// isSync off.
		assertTrue(shadowOf(login).getLastLoadedUrl().startsWith("https://sso.example/dorbefen-sso-core-web/mLogin?app=SG"));
		assertFalse(BookmarkHandler.isSync);

		// The SSO pages end a login on result.gif with the new session.
		shadowOf(login).getWebViewClient().onPageStarted(login,
				"https://sso.example/dorbefen-sso-core-web/result.gif?SSOUID=U1&sls=S9&aat=A9", null);
		// Reaching the result page removes the web view and logs the helper in, and the sync then
		// runs to completion with the new session.
		assertNull(activity.findViewById(R.id.loginWebView));
		assertTrue(SsoLoginHelper.getInstance(activity).isLogin());
		waitFor(() -> localArticles().size() == 3 && favourites("U1").size() == 3);
	}

	@Test
	public void aServerErrorDuringSyncKeepsTheLocalBookmarks() throws Exception {
		// The server no longer knows the session and refuses the list.
		write("sessions", "[]");
		// Logs in with a session the stub does not list, so the favourites request is refused.
		BookmarkScreens.loggedIn(activity, "U1", "S-expired", "A1");
		open(activity);
		click(ShadowAlertDialog.getLatestAlertDialog(), R.id.sync_button);
		// A failure changes no state that could be polled, so a NetworkUtils log entry marks the
		// end of the request.
		waitFor(() -> !ShadowLog.getLogsForTag("NetworkUtils").isEmpty());

		// The local bookmarks, their date rows and the server's list all stay as they were.
		assertEquals(Arrays.asList("1003", "1001"), localArticles());
		assertEquals(Arrays.asList("5 Mar 2026", "1 Mar 2026"), texts(activity));
		assertEquals(Arrays.asList("1002", "1001"), favourites("U1"));
	}
}
