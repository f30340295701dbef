/*
 * Exercises FairDetailsActivity. The activity loads each fair named by the DataSources url list
 * from the stub fairs feed and shows its title, dates, venue and image. Its rows, buttons and top
 * bar lead to InAppBrowser pages, store and viewer intents, calendar inserts, email shares and
 * bookmarks. open builds the intent and waits until a title appears, and click returns the
 * activity a tap started, or null. GIFT is an upcoming fair with every field filled and EXPO an HK
 * fair with few; tests strip or rewrite their fields with replace to reach each branch, and
 * DeviceToast makes a toast raised off a looper thread throw, as on a device.
 */
package com.dorbefen.custom_view.fair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.BookmarkHandler;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = FairDetailsActivityTest.DeviceToast.class)
public class FairDetailsActivityTest extends AppTest {
	/** A text toast as the device makes it: only on a looper thread. */
	@Implements(Toast.class)
	public static class DeviceToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// Throws the device's error when the calling thread has no looper, and otherwise
			// delegates to ShadowToast.
			if (Looper.myLooper() == null) {
				throw new RuntimeException("Can't toast on a thread that has not called Looper.prepare()");
			}
			return ShadowToast.makeText(context, text, duration);
		}
	}

	/**
	 * Every optional field is filled: the pre-registration url drives the main button, and the
	 * html fields feed the info rows.
	 */
	private static final String GIFT = "{'type':'upcoming_fair','title':'Gift Fair','date_from':'2099-04-20','date_to':'2099-04-23',"
			+ "'venue':'Hall 1','description':'Gifts and premiums.','thumbnail_image_url':'http://cms.example/images/gift.png',"
			+ "'url':'http://cms.example/fairs/gift','pre_registration_url':'http://cms.example/fairs/gift/register',"
			+ "'detail':'<p>Detail</p>','themed_zones_and_exhibit_categories':'<p>Zones</p>','event_schedule':'<p>Schedule</p>',"
			+ "'daily_link':'http://cms.example/fairs/gift/daily','exhibitors_link':'http://cms.example/fairs/gift/exhibitors',"
			+ "'contact_us':'<p>Call us</p>'}";
	/**
	 * An HK fair with no registration url, image or html fields, so its button falls back to url.
	 */
	private static final String EXPO = "{'type':'hk_fair','title':'Food Expo','date_from':'2099-05-05','date_to':'2099-05-07',"
			+ "'venue':'Hall 5','description':'Food and drink.','url':'http://cms.example/events/food-expo'}";
	private FairDetailsActivity activity;

	private void open(int current, String... urls) throws Exception {
		// Each url becomes one DataSources item, and current selects which fair is shown first.
		JSONArray sources = new JSONArray();
		for (String url : urls) {
			sources.put(new JSONObject().put("url", url));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FairDetailsActivity.class)
				.putExtra("DataSources", sources.toString()).putExtra("CurrentItem", current);
		activity = Robolectric.buildActivity(FairDetailsActivity.class, intent).setup().get();
		// The title is set only after the fair has been fetched, so a non-empty title means the
		// page has loaded.
		waitFor(() -> text(R.id.fair_title).length() > 0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Intent click(int id) {
		// A tap that started nothing makes click return null.
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void upcomingFairShowsDetailsAndItsRowsAndPanelOpenTheirPages() throws Exception {
		write("fairs", "[" + GIFT + "]");
		open(0, "http://cms.example/fairs/gift");
		assertEquals("Gift Fair", text(R.id.fair_title));
		// A range within one month shows the days once, followed by the month, and the venue
		// follows on a new line.
		assertEquals("20 - 23 Apr 2099\nHall 1", text(R.id.fair_date));
		waitFor(() -> ((ImageView) activity.findViewById(R.id.fair_image)).getDrawable() instanceof BitmapDrawable);
		// Add to calendar is hidden for this upcoming fair, while the HK fair in a later test
		// shows it.
		assertEquals(View.GONE, activity.findViewById(R.id.add_to_calendar).getVisibility());

		assertEquals("Pre-register", text(R.id.fair_btn));
		assertEquals("http://cms.example/fairs/gift/register", click(R.id.fair_btn).getStringExtra(InAppBrowser.URL));
		int[] htmlRows = { R.id.fair_details, R.id.themed_zones, R.id.event_schedule, R.id.contact_us };
		String[] html = { "<p>Detail</p>", "<p>Zones</p>", "<p>Schedule</p>", "<p>Call us</p>" };
		for (int i = 0; i < htmlRows.length; i++) {
			// Each html field reaches the browser wrapped in a page whose body is that field.
			assertTrue(click(htmlRows[i]).getStringExtra(InAppBrowser.HTML_STRING).contains("<body>" + html[i] + "</body>"));
		}
		assertEquals("http://cms.example/fairs/gift/daily", click(R.id.previous_fair).getStringExtra(InAppBrowser.URL));
		assertEquals("http://cms.example/fairs/gift/exhibitors", click(R.id.exhibitor_search).getStringExtra(InAppBrowser.URL));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.call_for_action_panel).getVisibility());
		// The catalogue button opens the store app's page through a market URI.
		assertEquals("market://details?id=com.dorbefen.appgazine", click(R.id.download_fair_catalog).getDataString());
		assertEquals("http://cms.example/fairs/gift", click(R.id.visit_fair_site).getStringExtra(InAppBrowser.URL));

		// With activity checks on, an intent that nothing can handle throws, and the test then
		// checks that the activity is still running after the tap.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a device without a store app
		activity.findViewById(R.id.download_fair_catalog).performClick();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void fairWithoutRegistrationImageOrSomeInfoShowsMoreDetailsPlaceholderAndGreyRows() throws Exception {
		// Removing the registration url and the thumbnail and blanking contact_us exercises the
		// fallbacks.
		write("fairs", "[" + GIFT.replace("'pre_registration_url':'http://cms.example/fairs/gift/register',", "")
				.replace("'thumbnail_image_url':'http://cms.example/images/gift.png',", "")
				.replace("'contact_us':'<p>Call us</p>'", "'contact_us':''") + "]");
		open(0, "http://cms.example/fairs/gift");
		// Without a registration url, the button reads More details and opens the fair's own url.
		assertEquals("More details", text(R.id.fair_btn));
		assertEquals("http://cms.example/fairs/gift", click(R.id.fair_btn).getStringExtra(InAppBrowser.URL));
		assertEquals(R.drawable.fair_no_photo,
				shadowOf(((ImageView) activity.findViewById(R.id.fair_image)).getDrawable()).getCreatedFromResId());
		// An empty html field leaves its row unclickable, while a filled one stays clickable.
		assertFalse(activity.findViewById(R.id.contact_us).isClickable());
		assertTrue(activity.findViewById(R.id.event_schedule).isClickable());
	}

	@Test
	public void pdfLinkIsDownloadedAndHandedToAViewerAndAMissingOneSaysSo() throws Exception {
		// A pdf link on the button is downloaded rather than browsed; the second fair's url points
		// at a pdf the stub does not serve.
		write("fairs", "[" + GIFT.replace("'http://cms.example/fairs/gift/register'", "'http://cms.example/fair_files/gift.pdf'")
				+ "," + EXPO.replace("'http://cms.example/events/food-expo'", "'http://cms.example/removed/expo.pdf'") + "]");
		open(0, "http://cms.example/fairs/gift");
		activity.findViewById(R.id.fair_btn).performClick();
		// The toast appears at once, but the viewer only starts after the download ends, hence the
		// wait.
		assertEquals("Downloading PDF...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// The file is read as ISO-8859-1 so its bytes map one to one onto characters, and the
		// saved file must start with the PDF header.
		assertTrue(new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "ISO-8859-1")
				.startsWith("%PDF") );

		// Reset so that the earlier toast cannot satisfy the wait below.
		ShadowToast.reset();
		open(0, "http://cms.example/removed/expo.pdf");
		activity.findViewById(R.id.fair_btn).performClick();
		waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCatalogueTheServerCannotSendFailsEachTime() throws Exception {
		// Port 0 lets the system choose a free loopback port, and the handler answers every path
		// with 503.
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		busy.createContext("/", exchange -> {
			// The content length of 4 matches the body written next.
			exchange.sendResponseHeaders(503, 4);
			exchange.getResponseBody().write("busy".getBytes());
			exchange.close();
		});
		busy.start();
		try {
			String pdf = "http://localhost:" + busy.getAddress().getPort() + "/catalogue.pdf";
			write("fairs", "[" + GIFT.replace("'http://cms.example/fairs/gift/register'", "'" + pdf + "'") + "]");
			open(0, "http://cms.example/fairs/gift");
			// Three taps check that each attempt reports its own failure, not only the first.
			for (int tap = 0; tap < 3; tap++) {
				ShadowToast.reset();
				activity.findViewById(R.id.fair_btn).performClick();
				waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
			}
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			busy.stop(0);
		}
	}

	@Test
	public void aFairTheServerDoesNotKnowIgnoresTheButtons() throws Exception {
		write("fairs", "[" + GIFT + "]");
		// The stub feed does not contain this url, so the fair never loads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FairDetailsActivity.class)
				.putExtra("DataSources", "[{\"url\":\"http://cms.example/fairs/removed\"}]").putExtra("CurrentItem", 0);
		activity = Robolectric.buildActivity(FairDetailsActivity.class, intent).setup().get();
		// No title ever appears, so the loading dialog closing marks the end of the attempt.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		activity.findViewById(R.id.fair_btn).performClick();
		activity.findViewById(R.id.fav_btn).performClick();
		activity.findViewById(R.id.share_btn).performClick();
		// While no fair is loaded, none of the three buttons starts anything or stores a bookmark.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertTrue(BookmarkHandler.extractBookmark(BookmarkHandler.FAIR_UPCOMING_TYPE).isEmpty());
	}

	@Test
	public void swipesMoveToTheNextAndPreviousFair() throws Exception {
		write("fairs", "[" + GIFT + "," + EXPO + "]");
		open(0, "http://cms.example/fairs/gift", "http://cms.example/events/food-expo");
		// At the first fair, only the right arrow and its label show.
		assertEquals(View.GONE, activity.findViewById(R.id.arrow_left).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_right).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.arrow_left_label).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_right_label).getVisibility());

		// A leftward swipe on the scroll view moves to the next fair, and at the last fair the
		// right arrow is hidden.
		swipe(activity.findViewById(R.id.scroll_view), 300, 50);
		waitFor(() -> text(R.id.fair_title).equals("Food Expo"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_left).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.arrow_right).getVisibility());
		// A second leftward swipe at the last fair has nowhere to go, and the rightward one
		// returns to the first.
		swipe(activity.findViewById(R.id.scroll_view), 300, 50);
		swipe(activity.findViewById(R.id.scroll_view), 50, 300);
		waitFor(() -> text(R.id.fair_title).equals("Gift Fair"));
	}

	@Test
	public void addToCalendarInsertsTheFairsEventIntoTheDeviceCalendar() throws Exception {
		write("fairs", "[" + EXPO + "]");
		open(0, "http://cms.example/events/food-expo");
		// HK fairs hide the extra details block and the call-for-action panel.
		assertEquals(View.GONE, activity.findViewById(R.id.fair_6_details).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.call_for_action_panel).getVisibility());

		Intent insert = click(R.id.add_to_calendar);
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		assertEquals("Food Expo", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Food and drink.", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals("Hall 5", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		ZoneId zone = ZoneId.systemDefault();
		// Begin and end are the start of day, in the default zone, of date_from and date_to, so
		// the end falls at midnight opening the last day.
		assertEquals(LocalDate.of(2099, 5, 5).atStartOfDay(zone).toInstant().toEpochMilli(),
				insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(LocalDate.of(2099, 5, 7).atStartOfDay(zone).toInstant().toEpochMilli(),
				insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	@Test
	public void topBarSharesByEmailAndTogglesTheBookmark() throws Exception {
		write("fairs", "[" + GIFT + "]");
		open(0, "http://cms.example/fairs/gift");
		activity.findViewById(R.id.share_btn).performClick();
		// This is the first share option; the started intent carries the ACTION_SEND intent in
		// EXTRA_INTENT, as a chooser does.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Gift Fair", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://cms.example/fairs/gift", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		View bookmark = activity.findViewById(R.id.fav_btn);
		// The button's first child is the icon, whose alpha shows the bookmark state.
		ImageView icon = (ImageView) ((ViewGroup) bookmark).getChildAt(0);
		bookmark.performClick();
		JSONObject saved = BookmarkHandler.extractBookmark(BookmarkHandler.FAIR_UPCOMING_TYPE).get(0);
		assertEquals("Gift Fair", saved.getString("title"));
		// A fair's bookmark key is its url plus a language parameter.
		assertEquals("http://cms.example/fairs/gift&lang=en", saved.getString(BookmarkHandler.BOOKMARK_KEY));
		assertEquals(153, icon.getImageAlpha()); // shown selected
		bookmark.performClick();
		assertTrue(BookmarkHandler.extractBookmark(BookmarkHandler.FAIR_UPCOMING_TYPE).isEmpty());
		// A second tap removes the bookmark and restores full opacity.
		assertEquals(255, icon.getImageAlpha());
	}
}
