/*
 * Exercises the multimedia detail screen. It is opened either from the video listing or with a
 * DataSources list and a CurrentItem index in the intent. The tests cover swiping between items,
 * inline podcast playback with pause and seeking, and hand-off to the full-screen player and back.
 * They also cover sharing, bookmarking and the dialogs shown for streams that cannot be played or
 * items the server no longer holds. VIDEOS supplies the server data; open builds the detail screen
 * directly and waits for its topic to fill, and icon reads which drawable resource an image view
 * shows. The last test runs the detail API helper alone and expects it to fail.
 */
package com.dorbefen.custom_view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.multimedia.MultimediaDetailAPIHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.brivotia.R;
import com.dorbefen.custom_view.ItemListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

public class VideoDetailsActivityTest extends AppTest {
	/**
	 * M1 is a webcast with an mp4 stream and two industries and regions, M2 a podcast with an m4a
	 * stream, and M3 a webcast with an flv stream and no industries or regions.
	 */
	static final String VIDEOS = "[{'id':'M1','lang':'en','type':'W','medialang':'pth','date':'2024-02-03','title':'Toy safety',"
			+ "'abstract':'<p>New rules</p>','stream':'http://portal.example/media/M1.mp4','thumbnail':'http://portal.example/images/M1.png',"
			+ "'industries':[3,1],'regions':['EU','NA']},"
			+ "{'id':'M2','lang':'en','type':'P','medialang':'en','date':'2024-02-02','title':'Garment talk',"
			+ "'abstract':'<p>Sourcing</p>','stream':'http://portal.example/media/M2.m4a','thumbnail':'http://portal.example/images/M2.png',"
			+ "'industries':[2],'regions':['AS']},"
			+ "{'id':'M3','lang':'en','type':'W','medialang':'cant','date':'2024-02-01','title':'Old webcast',"
			+ "'abstract':'<p>Archive</p>','stream':'http://portal.example/media/M3.flv','thumbnail':'http://portal.example/images/M3.png',"
			+ "'industries':[],'regions':[]}]";

	static String text(Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void openingAVideoShowsItsDetailAndASwipeMovesToTheNext() throws Exception {
		write("videos", VIDEOS);
		VideoActivity tab = Robolectric.buildActivity(VideoActivity.class).setup().get();
		final ItemListView list = (ItemListView) tab.findViewById(R.id.listing);
		// Waits for all three items to load and for at least one row to be laid out before
		// clicking.
		waitFor(() -> ((VideoLatestAdapter) list.getAdapter()).getDataSourceSize() == 3 && list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.cell1).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		// The first cell starts the detail screen with CurrentItem 0.
		assertEquals(0, intent.getIntExtra("CurrentItem", -1));

		final VideoDetailsActivity activity = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
		waitFor(() -> text(activity, R.id.topic).length() > 0);
		assertEquals("Toy safety", text(activity, R.id.topic));
		// The medialang code pth is shown as Putonghua, and type W shows the webcast icon.
		assertEquals("Putonghua", text(activity, R.id.media_lang_text_view));
		assertEquals(R.drawable.icon_media_webcast_g, icon(activity, R.id.media_type_icon));
		String html = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
		// Industries [3,1] are expected by name in that order, and regions EU and NA as Europe,
		// North America, next to the abstract HTML.
		assertTrue(html, html.contains("Toys & Games, Electronics") && html.contains("Europe, North America") && html.contains("<p>New rules</p>"));
		// On the first item only the right arrow and its label show.
		assertEquals(View.GONE, activity.findViewById(R.id.arrow_left).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_right).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.arrow_left_label).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_right_label).getVisibility());

		// A swipe from 250 to 50 moves to the next item, M2, which shows the podcast icon and the
		// left arrow; the reverse swipe goes back to M1.
		swipe(activity.findViewById(R.id.web_view), 250, 50);
		waitFor(() -> text(activity, R.id.topic).equals("Garment talk"));
		assertEquals(R.drawable.icon_media_podcast_g, icon(activity, R.id.media_type_icon));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_left).getVisibility());
		swipe(activity.findViewById(R.id.web_view), 50, 250);
		waitFor(() -> text(activity, R.id.topic).equals("Toy safety"));
	}

	/** The detail screen on item n of the three videos, as the list starts it. */
	VideoDetailsActivity open(int n) throws Exception {
		write("videos", VIDEOS);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class)
				.putExtra("DataSources", ("[{'id':'M1','mediatype':'W','medialang':'pth'},{'id':'M2','mediatype':'P','medialang':'en'},"
						+ "{'id':'M3','mediatype':'W','medialang':'cant'}]").replace('\'', '"'))
				.putExtra("CurrentItem", n);
		final VideoDetailsActivity activity = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
		waitFor(() -> text(activity, R.id.topic).length() > 0);
		return activity;
	}

	static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aPodcastPlaysInlineOverItsThumbnailUnderTheController() throws Exception {
		// The media info registered for M2's stream reports a duration of 100000 ms, shown as
		// 1:40.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("http://portal.example/media/M2.m4a")),
				new ShadowMediaPlayer.MediaInfo(100000, 0));
		final VideoDetailsActivity activity = open(1);
		final MultimediaPlayer player = (MultimediaPlayer) activity.findViewById(R.id.multimedia_player);
		waitFor(() -> icon(activity, R.id.action_button) == R.drawable.mediacontrol_pause);
		// A podcast shows its thumbnail, hides the video view and offers no full-screen button.
		assertEquals(View.VISIBLE, player.mMediaImage.getVisibility());
		waitFor(() -> ((BitmapDrawable) player.mMediaImage.getDrawable()).getBitmap().getWidth() == 64);
		assertEquals(View.GONE, player.mVideoView.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.full_screen_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.full_screen_button_label).getVisibility());
		assertEquals("Pause", text(activity, R.id.action_button_label));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("1:40", text(activity, R.id.duration_time_text_view));
		// After 3000 ms the clock must read either 0:02 or 0:03.
		assertTrue(text(activity, R.id.current_time_text_view).matches("0:0[23]"));

		activity.findViewById(R.id.action_button).performClick();
		assertEquals(R.drawable.mediacontrol_play, icon(activity, R.id.action_button));
		assertEquals("Play", text(activity, R.id.action_button_label));
		// Pausing is checked by letting 400 ms settle, then confirming the time stands still over
		// 2000 ms more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		String pausedAt = text(activity, R.id.current_time_text_view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(pausedAt, text(activity, R.id.current_time_text_view));

		SeekBar bar = (SeekBar) activity.findViewById(R.id.progress_bar);
		// The touch lands at the middle of the track between the paddings, so the bar moves to 50
		// and playback to half of 100 s, which is 0:50.
		float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, middle, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, middle, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("0:50", text(activity, R.id.current_time_text_view));
		assertEquals(50, bar.getProgress());

		// The private player field is read by reflection so it can be checked after the back
		// press, which must take it to the END state a released player reaches.
		Field audio = MultimediaPlayer.class.getDeclaredField("mMediaPlayer");
		audio.setAccessible(true);
		MediaPlayer paused = (MediaPlayer) audio.get(player);
		activity.onBackPressed();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
	}

	@Test
	public void aPodcastTheDeviceCannotOpenIsRefused() throws Exception {
		// Opening this stream throws, and the screen must answer with the no-content dialog.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("http://portal.example/media/M2.m4a")),
				new IOException("unreachable"));
		open(1);
		final String refused = RuntimeEnvironment.getApplication().getString(R.string.webcast_no_content);
		waitFor(() -> refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void fullScreenStartsAtTheInlinePositionAndHandsItsPositionBack() throws Exception {
		final VideoDetailsActivity activity = open(1); // a podcast first, then a swipe to the video
		// Swiping from 50 to 250 goes back from the podcast to M1, which shows the full-screen
		// button and loads M1's stream into the video view.
		swipe(activity.findViewById(R.id.web_view), 50, 250);
		waitFor(() -> text(activity, R.id.topic).equals("Toy safety"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.full_screen_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.full_screen_button_label).getVisibility());
		MultimediaPlayer player = (MultimediaPlayer) activity.findViewById(R.id.multimedia_player);
		assertEquals("http://portal.example/media/M1.mp4", shadowOf(player.mVideoView).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(player.mVideoView).getCurrentVideoState());
		// The inline position set here, 30000 ms, must be passed on to the full-screen player.
		player.mVideoView.seekTo(30000);

		activity.findViewById(R.id.full_screen_button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The full-screen player is started for a result with request code 101, carrying the
		// stream and the start position; the inline video pauses meanwhile.
		assertEquals(101, started.requestCode);
		assertEquals("http://portal.example/media/M1.mp4", started.intent.getStringExtra("media_url_key"));
		assertEquals(30000, started.intent.getIntExtra("media_init_seek_time", -1));
		assertEquals(ShadowVideoView.PAUSE, shadowOf(player.mVideoView).getCurrentVideoState());

		MultimediaFullScreenPlayerActivity full = Robolectric.buildActivity(MultimediaFullScreenPlayerActivity.class, started.intent).setup().get();
		// The latest dialog at this point is taken as the full-screen player's loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		VideoView fullView = (VideoView) full.findViewById(R.id.video_view);
		assertEquals("http://portal.example/media/M1.mp4", shadowOf(fullView).getVideoURIString());
		assertEquals(30000, fullView.getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadowOf(fullView).getCurrentVideoState());
		// The full-screen position moves to 42000 ms; an error on the stream must close the
		// loading dialog, and finishing still reports RESULT_OK.
		fullView.seekTo(42000);
		assertTrue(loading.isShowing());
		shadowOf(fullView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // a stream it cannot play
		assertFalse(loading.isShowing());
		full.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());

		// The result is passed back to the detail screen, which must seek the inline video to
		// 42000 and start it again.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(full).getResultIntent());
		assertEquals(42000, player.mVideoView.getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadowOf(player.mVideoView).getCurrentVideoState());
	}

	@Test
	public void theTopBarSharesAndBookmarksTheVideo() throws Exception {
		VideoDetailsActivity activity = open(0);
		activity.findViewById(R.id.share_btn).performClick();
		// Item 1 of the share dialog must open a share link in InAppBrowser naming facebook as
		// destination, with the title and the stream URL.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBrowser.class.getName(), share.getComponent().getClassName());
		String url = share.getStringExtra(InAppBrowser.URL);
		assertTrue(url, url.contains("destination=facebook") && url.contains("title=Toy") && url.contains("M1.mp4"));

		ViewGroup fav = (ViewGroup) activity.findViewById(R.id.fav_btn);
		fav.performClick();
		assertEquals(1, BookmarkHandler.extractBookmark(BookmarkHandler.VIDEO_TYPE).size());
		// The bookmark key is the id followed by the language: M1 plus en.
		assertEquals("M1en", BookmarkHandler.extractBookmark(BookmarkHandler.VIDEO_TYPE).get(0).getString("bookmark_key"));
		// A bookmarked item dims its icon to alpha 153 of 255; a second click removes the bookmark
		// and restores 255.
		assertEquals(153, ((ImageView) fav.getChildAt(0)).getImageAlpha());
		fav.performClick();
		assertEquals(0, BookmarkHandler.extractBookmark(BookmarkHandler.VIDEO_TYPE).size());
		assertEquals(255, ((ImageView) fav.getChildAt(0)).getImageAlpha());
	}

	@Test
	public void aStreamOfAnotherTypeIsRefusedAndOkLeaves() throws Exception {
		// M3's flv stream is refused, and the OK button on the refusal dialog finishes the screen
		// once queued work has run.
		final VideoDetailsActivity activity = open(2);
		final String refused = activity.getString(R.string.webcast_no_content);
		waitFor(() -> refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aVideoTheServerNoLongerHoldsSaysSoInsteadOfLoading() throws Exception {
		write("videos", VIDEOS);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class)
				.putExtra("DataSources", "[{\"id\":\"M9\",\"mediatype\":\"W\",\"medialang\":\"pth\"}]").putExtra("CurrentItem", 0);
		VideoDetailsActivity activity = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
		// The loading dialog is a ProgressDialog, which is also an AlertDialog, so the wait skips
		// it until a plain alert appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(activity.getString(R.string.internet_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Every shown dialog is checked so that no loading dialog is left open behind the warning.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing()); // no loading left up
		}
	}

	@Test
	public void aDetailTheServerDoesNotHoldFailsAsAnXmlError() throws Exception {
		write("videos", VIDEOS);
		// A one-element array lets the listener record the error type; any received result fails
		// the test.
		final BaseAPIErrorType[] failed = { null };
		MultimediaDetailAPIHelper helper = new MultimediaDetailAPIHelper(RuntimeEnvironment.getApplication(), new BaseAPIHelper.BaseAPIListener() {
			public void apiOnCancelled(BaseAPIHelper base) {
			}

			public void apiOnFailed(BaseAPIHelper base, BaseAPIErrorType errType) {
				failed[0] = errType;
			}

			public void apiOnReceived(BaseAPIHelper base, Object result) {
				fail("received " + result);
			}

			public void apiOnPrestarted(BaseAPIHelper base) {
			}
		});
		// The helper is set up for item M1 in English and run, and must fail with XMLOutputError.
		helper.init("w", "en", "en", "M1");
		helper.execute();
		waitFor(() -> failed[0] != null);
		assertEquals(BaseAPIErrorType.XMLOutputError, failed[0]);
	}
}
