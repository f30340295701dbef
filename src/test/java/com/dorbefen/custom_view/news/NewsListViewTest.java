/*
 * Tests the news list of NewsActivity against a seeded set of article records. It covers the first
 * page of ten, the further page, the ranking buttons, a language change, the category pull-down,
 * the search bar, opening an article and the warning shown with no network. articles() writes the
 * records before each activity starts, and open() starts the activity and waits for the first
 * page. titles() renders each adapter row as the list would and keeps only the visible titles, so
 * rows without a visible title are not counted. Most checks wait on titles() because the rows
 * arrive after the activity is set up.
 */
package com.dorbefen.custom_view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.custom_view.ResearchSearchBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewsListViewTest extends AppTest {
	/**
	 * Set by open(), or directly by the no-network test, before any helper reads views from it.
	 */
	private NewsActivity activity;

	/** 14 articles in section 1 (ids 1..14, newest first by id), 1 in section 2, one in Chinese. */
	private void articles() throws Exception {
		StringBuilder json = new StringBuilder("[");
		// The date grows with i, so a higher id is newer and Trade 14 heads the newest-first
		// order.
		for (int i = 1; i <= 14; i++) {
			// Article 3 gets 99 views and article 5 gets three comments, so each tops one ranking;
			// the others have i views and no comments.
			json.append(String.format("{'article_id':'%d','title':'Trade %02d','caption':'c%d','locale':'en','section':1,"
					+ "'date':'202601%02d000000','views':%d,'comments':%s,'image':'http://web.example/images/%d.png'},",
					i, i, i, i, i == 3 ? 99 : i, i == 5 ? "[{},{},{}]" : "[]", i));
		}
		json.append("{'article_id':'50','title':'Services boom','locale':'en','section':2,'date':'20250101000000'},");
		// This tc-locale record is dated after every English one, yet the list shows exactly the
		// fourteen English section-1 records, so the list keeps to one locale.
		json.append("{'article_id':'60','title':'Trade tc','locale':'tc','section':1,'date':'20270101000000'}]");
		write("articles", json.toString());
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listing);
	}

	/** The titles the list's rows show, asking the adapter for each row as the list does. */
	private List<String> titles() {
		ListAdapter adapter = list().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, so no state from
			// an earlier row carries over.
			View row = adapter.getView(i, null, list());
			TextView title = (TextView) row.findViewById(R.id.item_cell_title_text_view);
			// Rows with no title view, or with the title hidden, are left out.
			if (title != null && title.getVisibility() == View.VISIBLE) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	private void open() throws Exception {
		articles();
		activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		waitFor(() -> titles().size() == 10);
	}

	@Test
	public void listShowsLatestFirstAndMoreRowLoadsNextPage() throws Exception {
		open();
		// Newest first, the first page runs from Trade 14 down to Trade 05, which is ten rows.
		assertEquals("Trade 14", titles().get(0));
		assertEquals("Trade 05", titles().get(9));
		// No tap precedes this wait; while it polls, titles() renders every row, the last one
		// included.
		waitFor(() -> titles().size() == 14);
		assertEquals("Trade 01", titles().get(13));
		// With all fourteen loaded, the adapter holds no row beyond the titled ones.
		waitFor(() -> list().getAdapter().getCount() == 14);
	}

	@Test
	public void rankingButtonsReorderTheList() throws Exception {
		open();
		activity.findViewById(R.id.most_commented).performClick();
		// Article 5 is the only one with comments, so it leads the most-commented order.
		waitFor(() -> titles().size() == 10 && titles().get(0).equals("Trade 05"));
		activity.findViewById(R.id.most_read).performClick();
		waitFor(() -> titles().size() == 10 && titles().get(0).equals("Trade 03"));
		// Article 3 leads with 99 views, then article 14 with 14.
		assertEquals("Trade 14", titles().get(1));
		activity.findViewById(R.id.top_50).performClick();
		waitFor(() -> titles().size() == 10 && titles().get(0).equals("Trade 14"));
	}

	@Test
	public void languageChangeReturnsToTop50Order() throws Exception {
		open();
		activity.findViewById(R.id.most_read).performClick();
		waitFor(() -> titles().size() == 10 && titles().get(0).equals("Trade 03"));
		// The NewsListView is the first child of the main container.
		NewsListView view = (NewsListView) ((android.view.ViewGroup) activity.findViewById(R.id.main)).getChildAt(0);
		// A language change must reset the ranking from most read back to the newest-first order.
		view.languageChanged();
		waitFor(() -> titles().size() == 10 && titles().get(0).equals("Trade 14"));
	}

	@Test
	public void categoryPullDownReloadsThatSection() throws Exception {
		open();
		View pullDown = activity.findViewById(R.id.pull_down);
		activity.findViewById(R.id.news_china_trade).performClick();
		assertEquals(View.VISIBLE, pullDown.getVisibility());
		// Child 1 of the seven-child pull-down picks the section holding only Services boom, and
		// the pick also hides the pull-down.
		assertEquals(7, ((LinearLayout) pullDown).getChildCount());
		((LinearLayout) pullDown).getChildAt(1).performClick();
		assertEquals(View.GONE, pullDown.getVisibility());
		waitFor(() -> titles().size() == 1);
		assertEquals("Services boom", titles().get(0));
	}

	/**
	 * Opens the search dialog, whose view is a bare EditText, types the keyword and submits it
	 * with the positive button.
	 */
	private void search(String keyword) throws Exception {
		activity.findViewById(R.id.search_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText box = (EditText) shadowOf(dialog).getView();
		box.setText(keyword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void searchShowsKeywordAndCountThenBackReturnsToTop50() throws Exception {
		open();
		search("trade 1");
		ResearchSearchBar bar = (ResearchSearchBar) activity.findViewById(R.id.searchbar);
		// "trade 1" matches Trade 10 to Trade 14 but not Trade 01, so the match ignores case and
		// five rows show.
		waitFor(() -> bar.getVisibility() == View.VISIBLE && titles().size() == 5);
		assertEquals(View.GONE, activity.findViewById(R.id.filterbar).getVisibility());
		assertEquals("trade 1", ((EditText) activity.findViewById(R.id.search_input)).getText().toString());
		assertEquals("5", ((TextView) activity.findViewById(R.id.search_total_count_text)).getText().toString());

		// a category picked during a search runs the search there
		activity.findViewById(R.id.news_china_trade).performClick();
		((LinearLayout) activity.findViewById(R.id.pull_down)).getChildAt(1).performClick();
		// Run in the other section, the same search finds nothing, so the count reads 0.
		waitFor(() -> "0".equals(((TextView) activity.findViewById(R.id.search_total_count_text)).getText().toString()));
		assertEquals(0, titles().size());

		EditText input = (EditText) activity.findViewById(R.id.search_input);
		// Deleting character 6 of "trade 1" leaves "trade ", which is still not empty, so the
		// close button stays visible.
		input.getText().delete(6, 7); // one backspace
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_close).getVisibility());
		activity.findViewById(R.id.search_close).performClick();
		assertEquals("", input.getText().toString());
		activity.findViewById(R.id.search_control_back).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.filterbar).getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		// Back leaves the search and lists the section picked during it, newest first.
		waitFor(() -> titles().size() == 1 && titles().get(0).equals("Services boom"));
	}

	@Test
	public void searchWithNoMatchShowsZero() throws Exception {
		open();
		search("nothing like this");
		waitFor(() -> "0".equals(((TextView) activity.findViewById(R.id.search_total_count_text)).getText().toString()));
		assertEquals(0, titles().size());
	}

	@Test
	public void tappingAnArticleStartsItsScreen() throws Exception {
		open();
		// Row 2 of the newest-first page is Trade 12; the row's own click handler runs without a
		// parent list.
		list().getAdapter().getView(2, null, list()).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResearchArticleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("12", intent.getStringExtra("article_id"));
		assertEquals("Trade 12", intent.getStringExtra("article_title"));
		assertEquals("en", intent.getStringExtra("lang"));
		assertEquals("http://web.example/images/12.png", intent.getStringExtra("first_image_url"));
	}

	@Test
	public void unreachableServerShowsTheInternetWarning() throws Exception {
		articles();
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types report no info, so the app sees no connection before the activity
		// starts.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.internet_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No rows load once the warning is shown.
		assertTrue(titles().isEmpty());
	}
}
