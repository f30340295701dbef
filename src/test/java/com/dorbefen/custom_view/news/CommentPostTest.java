/*
 * Drives the comment flow end to end under Robolectric. It starts from the comment list's
 * leave-comment button, either as a guest or as a logged-in user, and goes onto the post screen,
 * through its validation messages and security code, and back to the list, which must then show
 * the new comment first. post, type and code are small helpers that act on the post screen.
 * postAndSeeItListed chains them with the thank-you dialog and a pause and resume of the list. The
 * logged-in test seeds session and account records, logs in through the shared SsoLoginHelper
 * instance and logs out in a finally block, so the login does not carry into other tests.
 */
package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.api.research.models.ResearchArticleComment;
import com.dorbefen.brivotia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CommentPostTest extends ArticleAppTest {

	/** Taps Post and returns the message of the dialog it shows. */
	private static String post(ResearchArticleCommentPostActivity screen) throws Exception {
		// Keeping the previous latest dialog lets the wait tell a fresh result apart from an
		// earlier one; without it, a second post in the same test would return the last message at
		// once.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.orange_function).performClick();
		// A ProgressDialog is also an AlertDialog, so one shown while the post runs must be
		// skipped, or its text would be read as the result.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void type(ResearchArticleCommentPostActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns the code the screen displays, which the tests type back into the code field to pass
	 * the check.
	 */
	private static String code(ResearchArticleCommentPostActivity screen) {
		return ((TextView) screen.findViewById(R.id.security_code_text_view)).getText().toString();
	}

	/** Posts the message, confirms the thank-you and returns to the list, which then shows the comment first. */
	private static void postAndSeeItListed(ActivityController<ResearchArticleCommentListActivity> list,
			ResearchArticleCommentPostActivity screen, String message, String name) throws Exception {
		type(screen, R.id.comment_message_edit_text, message);
		type(screen, R.id.security_code_edit_text, code(screen));
		assertEquals("Thank you for your comment.", post(screen));
		// The neutral button dismisses the thank-you dialog; the wait then expects the post screen
		// to finish itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> screen.isFinishing());
		// Pausing and resuming the list runs its resume path as on return from the post screen,
		// and the following wait expects the list to show the new comment after that.
		list.pause().resume();
		final ListView comments = (ListView) list.get().findViewById(R.id.comments_list_view);
		// The comment counts as listed only once it is item 0, so the newest comment must come
		// first.
		waitFor(() -> comments.getAdapter().getCount() > 0
				&& ((ResearchArticleComment) comments.getAdapter().getItem(0)).getmContent().equals(message));
		// A guest is listed under the part of the e-mail before the @, and a logged-in user under
		// the account's display_name.
		assertEquals(name, ((ResearchArticleComment) comments.getAdapter().getItem(0)).getmDisplayName());
	}

	@Test
	public void guestGivesEmailAndCodeAndTheCommentIsListed() throws Exception {
		ActivityController<ResearchArticleCommentListActivity> list = openComments("a3");
		list.get().findViewById(R.id.leave_comment_button).performClick();
		View popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertNotNull(popup.findViewById(R.id.login_button));
		assertNotNull(popup.findViewById(R.id.register_now_text_view));
		popup.findViewById(R.id.guest_button).performClick();
		// The default of true means a missing extra fails the check just as a true one does.
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		assertFalse(intent.getBooleanExtra("SSOisLogin", true));
		ResearchArticleCommentPostActivity screen = Robolectric.buildActivity(ResearchArticleCommentPostActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.email_address_edit_text).getVisibility());

		// With nothing typed, the empty-comment message is the first check to fail.
		assertEquals("Comment cannot be empty", post(screen));
		type(screen, R.id.comment_message_edit_text, "Hello there");
		type(screen, R.id.email_address_edit_text, "not-an-address");
		assertEquals("Invalid Email", post(screen));
		// A domain with a capital letter, a hyphen and several dots must pass the e-mail check.
		type(screen, R.id.email_address_edit_text, "jane@News.mail-2.example.com");
		String shown = code(screen);
		assertTrue(shown.matches("\\d{4}"));
		type(screen, R.id.security_code_edit_text, shown);
		// A refresh may draw the same code again, so the loop retries up to ten times until the
		// shown code differs from the one typed.
		for (int i = 0; i < 10 && code(screen).equals(shown); i++) {
			screen.findViewById(R.id.security_code_refeash_image_view).performClick();
		}
		assertNotEquals(shown, code(screen));
		// The typed code is now stale, so posting must fail on the code even though the message
		// and e-mail are valid.
		assertEquals(screen.getString(R.string.invalid_code), post(screen));

		postAndSeeItListed(list, screen, "Hello there", "jane");
	}

	@Test
	public void loggedInUserPostsWithoutEmailUnderTheAccountName() throws Exception {
		write("sessions", "[{'sls':'s5','ssoUid':'u5','aat':'t5'}]");
		write("accounts", "[{'ssoUid':'u5','login_id':'carol','email':'carol@mail.com','display_name':'Carol'}]");
		SsoLoginHelper sso = SsoLoginHelper.getInstance(RuntimeEnvironment.getApplication());
		// The login URL carries the same SSOUID, sls and aat as the seeded session, so the helper
		// takes the user as logged in.
		sso.handleLoginURL("https://sso.example/dorbefen-sso-core-web/result.gif?SSOUID=u5&sls=s5&aat=t5");
		try {
			ActivityController<ResearchArticleCommentListActivity> list = openComments("a1");
			list.get().findViewById(R.id.leave_comment_button).performClick();
			Intent intent = shadowOf(list.get()).getNextStartedActivity();
			// Here the default is false, so a missing extra fails too.
			assertTrue(intent.getBooleanExtra("SSOisLogin", false));
			ResearchArticleCommentPostActivity screen = Robolectric.buildActivity(ResearchArticleCommentPostActivity.class, intent).setup().get();
			// A logged-in user is not asked for an e-mail.
			assertEquals(View.GONE, screen.findViewById(R.id.email_address_edit_text).getVisibility());
			postAndSeeItListed(list, screen, "Member view", "Carol");
		} finally {
			// The helper is a shared instance, so logging out here keeps later tests logged out.
			sso.logout(RuntimeEnvironment.getApplication());
		}
	}
}
