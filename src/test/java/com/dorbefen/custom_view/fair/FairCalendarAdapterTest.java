/*
 * Tests the fair calendar. FairActivity's calendar button fetches the shown month's fairs behind a
 * loading dialog, and days with fairs get a dot mark. Touching a day fills a list in which
 * upcoming fairs appear by title and the other kinds as counted groups. Dates are built relative
 * to the current month so the tests hold whenever they run. cell finds a day's view by scanning
 * the visible week rows, and mark reads that cell's description text.
 */
package com.dorbefen.custom_view.fair;

import static com.dorbefen.custom_view.fair.FairListViewTest.fair;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.custom_view.CategoryChooserView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FairCalendarAdapterTest extends AppTest {
	/**
	 * The six week rows a month grid can use; cell skips the hidden ones.
	 */
	private static final int[] WEEKS = { R.id.ma_calendar_view_week_1, R.id.ma_calendar_view_week_2,
			R.id.ma_calendar_view_week_3, R.id.ma_calendar_view_week_4, R.id.ma_calendar_view_week_5,
			R.id.ma_calendar_view_week_6 };
	/**
	 * The first day of the current month; day turns a day number into the ISO date string the
	 * fairs stub stores.
	 */
	private final LocalDate month = LocalDate.now().withDayOfMonth(1);
	private FairActivity activity;

	private String day(LocalDate month, int day) {
		return month.withDayOfMonth(day).toString();
	}

	/** The shown cell of that day (7 to 22 appear once in a month's shown weeks). */
	private View cell(int day) {
		for (int week : WEEKS) {
			ViewGroup row = (ViewGroup) activity.findViewById(week);
			// The scan stops at the first cell whose text matches, and it never looks at the
			// children of hidden week rows.
			for (int i = 0; row.getVisibility() == View.VISIBLE && i < row.getChildCount(); i++) {
				TextView date = (TextView) row.getChildAt(i).findViewById(R.id.ma_calendar_cell_view_date);
				if (date.getText().toString().equals(String.valueOf(day))) {
					return row.getChildAt(i);
				}
			}
		}
		// Failing here means the day is not shown at all, not merely that it is unmarked.
		throw new AssertionError("no cell " + day);
	}

	private String mark(int day) {
		return ((TextView) cell(day).findViewById(R.id.ma_calendar_cell_view_description)).getText().toString();
	}

	private void openCalendar() throws Exception {
		activity = Robolectric.buildActivity(FairActivity.class).setup().get();
		activity.findViewById(R.id.fairs_calendar).performClick();
		// Fetching the month shows a loading dialog, so once it closes the marks are in place.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
	}

	private String monthName() {
		return ((TextView) activity.findViewById(R.id.ma_calendar_view_month_name)).getText().toString();
	}

	@Test
	public void marksDaysWithFairsAndListsADaysFairsGroupedByKind() throws Exception {
		// The upcoming fair spans 10 to 12, the world-wide one only 11, and the HK fair 11 to 13,
		// so day 11 holds one fair of each kind.
		write("fairs", "[" + fair("upcoming_fair", "Gift Fair", day(month, 10), day(month, 12)) + ","
				+ fair("ww_fair", "Milan Mission", day(month, 11), day(month, 11)) + ","
				+ fair("hk_fair", "Food Expo", day(month, 11), day(month, 13)) + "]");
		openCalendar();
		assertEquals(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), monthName());
		// The first and last days of multi-day fairs are both marked, while day 14, after every
		// range has ended, stays blank.
		assertEquals("\u00B7", mark(10));
		assertEquals("\u00B7", mark(13));
		assertEquals("", mark(14));

		cell(11).performClick();
		final ListView dayList = (ListView) activity.findViewById(R.id.calendar_item_list);
		assertEquals(3, dayList.getAdapter().getCount());
		// Upcoming fairs are listed by title, while world-wide and HK fairs each collapse into one
		// group row with a count.
		assertEquals("Gift Fair", dayList.getAdapter().getItem(0));
		assertEquals("World-wide events (1)", dayList.getAdapter().getItem(1));
		assertEquals("HK events (1)", dayList.getAdapter().getItem(2));

		dayList.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FairDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Gift Fair", new JSONArray(started.getStringExtra("DataSources")).getJSONObject(0).getString("title"));

		// The HK group row pushes a CategoryChooserView into the main container, and picking its
		// title opens the details at index 0.
		dayList.performItemClick(null, 2, 2);
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.main);
		CategoryChooserView chooser = (CategoryChooserView) content.getChildAt(0);
		ListView titles = (ListView) chooser.findViewById(R.id.list_view);
		assertEquals("Food Expo", titles.getAdapter().getItem(0));
		titles.performItemClick(null, 0, 0);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals("Food Expo", new JSONArray(started.getStringExtra("DataSources")).getJSONObject(0).getString("title"));
		assertEquals(0, started.getIntExtra("CurrentItem", -1));
	}

	@Test
	public void aMonthWithoutFairsShowsNoMarksAndTheArrowFetchesTheNextMonth() throws Exception {
		// The only fair lies in next month, so the current month shows day 15 unmarked with an
		// empty list.
		final LocalDate next = month.plusMonths(1);
		write("fairs", "[" + fair("ww_fair", "Milan Mission", day(next, 15), day(next, 15)) + "]");
		openCalendar();
		assertEquals("", mark(15));
		cell(15).performClick();
		assertEquals(0, ((ListView) activity.findViewById(R.id.calendar_item_list)).getAdapter().getCount());

		// The right arrow loads the next month asynchronously, and the mark appearing on day 15
		// shows the fetch has finished.
		activity.findViewById(R.id.ma_calendar_view_right_arrow).performClick();
		waitFor(() -> mark(15).length() > 0);
		assertEquals(next.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), monthName());
		assertEquals("", mark(14));
	}

	@Test
	public void aDayTouchedWhenTheMonthCouldNotBeFetchedListsNothing() throws Exception {
		write("fairs", "not a list of fairs"); // the server fails the request
		openCalendar();
		cell(15).performClick();
		// A failed fetch leaves the day list with no adapter at all, unlike the empty adapter of a
		// month without fairs.
		assertEquals(null, ((ListView) activity.findViewById(R.id.calendar_item_list)).getAdapter());
	}
}
