/*
 * Tests the article's top bar. It covers the share button with its press feedback, its Email entry
 * and its share-page entry; the text-size button, which cycles sizes and re-renders; the bookmark
 * button with its sync offer; and the voice-note popup, which records, plays, bookmarks and
 * deletes a note. selected() reads the dimmed icon that the bar uses for an active button.
 * Settings and BookmarkHandler are checked directly for what the buttons stored.
 */
package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbefen.brivotia.R;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The article's top bar: share, text size, bookmark and voice note. */
public class ResearchArticleTopBarTest extends ArticleAppTest {

	/** Whether the top bar shows that button as selected (its icon dimmed). */
	private static boolean selected(ResearchArticleActivity activity, int button) {
		// Alpha 153 is 60 percent of 255; the first child of a bar button is its icon.
		return ((ImageView) ((ViewGroup) activity.findViewById(button)).getChildAt(0)).getImageAlpha() == 153;
	}

	@Test
	public void shareOffersTheSettingsSlotsAndBuildsMailOrSharePage() throws Exception {
		// Slot 1, set here, appears as item 1 of the share list, right after Email.
		Settings.setShareMethod(RuntimeEnvironment.getApplication(), 1, "LinkedIn");
		ResearchArticleActivity activity = open("a1");
		// Each button's second child is its label, which must not be empty.
		for (int button : new int[] { R.id.back_btn, R.id.share_btn, R.id.textsize_btn, R.id.fav_btn, R.id.voicenote_btn, R.id.comment_btn }) {
			assertTrue(((TextView) ((ViewGroup) activity.findViewById(button)).getChildAt(1)).getText().length() > 0); // a word on its art
		}
		View share = activity.findViewById(R.id.share_btn);
		ImageView art = (ImageView) ((ViewGroup) share).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Pressing tints the icon with a color filter.
		share.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNotNull(art.getColorFilter()); // pressed
		share.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 5, 5, 0)); // a parent took the touch
		// A cancel must clear the tint, or the icon would stay tinted after the touch went
		// elsewhere.
		assertNull(art.getColorFilter());
		activity.findViewById(R.id.share_btn).performClick();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Share", shadowOf(box).getTitle().toString());
		assertArrayEquals(new CharSequence[] { "Email", "LinkedIn", "Sina", "Twitter" }, shadowOf(box).getItems());
		// Item 0 starts a chooser whose wrapped ACTION_SEND carries the title as subject and the
		// article's web link as text.
		shadowOf(box).clickOnItem(0);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Exports rise", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://www.dorbefen.com/article/a1", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		activity.findViewById(R.id.share_btn).performClick();
		// Item 1 opens the in-app browser on the share page instead of sending mail.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String page = shadowOf(activity).getNextStartedActivity().getStringExtra(InAppBrowser.URL);
		assertTrue(page, page.startsWith("http://wd.sharethis.com/api/sharer.php?"));
		// The title is form-encoded with + for the space, the article link is percent-encoded, and
		// the destination is the service name in lower case.
		assertTrue(page, page.contains("&title=Exports+rise&url=http%3A%2F%2Fwww.dorbefen.com%2Farticle%2Fa1&destination=linkedin&"));
	}

	@Test
	public void textSizeCyclesAndRendersAgain() throws Exception {
		ResearchArticleActivity activity = open("a3");
		// Starting from 100, each tap steps to 150, then 200, then back to 100.
		for (int size : new int[] { 150, 200, 100 }) {
			activity.findViewById(R.id.textsize_btn).performClick();
			assertEquals(size, Settings.getTextSize(activity));
			assertTrue(page(activity).contains("body { font-size: " + size + "%;"));
			// The title size in points is size*12/100 in integer arithmetic: 150 gives 18, 200
			// gives 24 and 100 gives 12.
			assertTrue(page(activity).contains(".title { margin-top: 15px; font-size: " + size * 12 / 100 + "pt;"));
		}
	}

	@Test
	public void bookmarkTogglesAResearchArticleAndOffersSync() throws Exception {
		ResearchArticleActivity activity = open("a1");
		activity.findViewById(R.id.fav_btn).performClick();
		// The bookmark is stored under the research-article type with its article id.
		ArrayList<JSONObject> saved = BookmarkHandler.extractBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE);
		assertEquals(1, saved.size());
		assertEquals("a1", saved.get(0).getString("article_id"));
		assertTrue(selected(activity, R.id.fav_btn));
		AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(sync.isShowing());
		// Never ask again dismisses the sync offer.
		shadowOf(sync).getView().findViewById(R.id.never_ask_again_button).performClick();
		assertFalse(sync.isShowing());

		activity.findViewById(R.id.fav_btn).performClick();
		assertTrue(BookmarkHandler.extractBookmark(BookmarkHandler.RESEARCH_ARTICLE_TYPE).isEmpty());
		assertFalse(selected(activity, R.id.fav_btn));
		// Removing the bookmark shows no new dialog.
		assertSame(sync, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void voiceNoteRecordsPlaysBookmarksAndDeletes() throws Exception {
		ResearchArticleActivity activity = open("a1");
		// The note is stored in external storage as news plus the article id, with a .3gp suffix.
		File note = new File(Environment.getExternalStorageDirectory(), "newsa1.3gp");
		// Gives the media player a 5000 ms duration for that path, so playback can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		activity.findViewById(R.id.voicenote_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.start_record_layout).getVisibility());

		view.findViewById(R.id.start_record_layout).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.recording_layout).getVisibility());
		// Recording starts with 02:00 on its timer.
		assertEquals("02:00", ((TextView) view.findViewById(R.id.recording_time_text_view)).getText().toString());
		Files.write(note.toPath(), new byte[] { 1 }); // what the microphone records
		view.findViewById(R.id.stop_recording_button).performClick();
		// Stopping switches the popup to its playback layout.
		assertEquals(View.VISIBLE, view.findViewById(R.id.playback_layout).getVisibility());
		// The 5000 ms duration shows as 00:05.
		assertEquals("00:05", ((TextView) view.findViewById(R.id.playback_time_text_view)).getText().toString());
		// The voice-note button looks selected once a note exists.
		assertTrue(selected(activity, R.id.voicenote_btn));

		view.findViewById(R.id.play_audio_button).performClick();
		// While playing, stop is enabled and delete is disabled.
		waitFor(() -> view.findViewById(R.id.stop_audio_button).isEnabled());
		assertFalse(view.findViewById(R.id.delete_audio_button).isEnabled());
		view.findViewById(R.id.stop_audio_button).performClick();
		// Stopping enables play again.
		waitFor(() -> view.findViewById(R.id.play_audio_button).isEnabled());

		popup.dismiss();
		// Dismissing the popup leaves a bookmark keyed by the article id.
		assertTrue(BookmarkHandler.hasBookmark(new JSONObject().put("bookmark_key", "a1")));

		activity.findViewById(R.id.voicenote_btn).performClick();
		PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Each tap builds a new popup, which opens on playback because the note exists.
		assertNotSame(popup, again);
		View view2 = again.getContentView();
		assertEquals(View.VISIBLE, view2.findViewById(R.id.playback_layout).getVisibility());
		view2.findViewById(R.id.delete_audio_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete voice note", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming deletes the file, and the wait ends once it is gone.
		waitFor(() -> !note.exists());
		assertEquals(View.VISIBLE, view2.findViewById(R.id.start_record_layout).getVisibility());
		// With the note gone, the popup returns to its start layout and the button is no longer
		// selected.
		assertFalse(selected(activity, R.id.voicenote_btn));
	}
}
