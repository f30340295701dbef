/*
 * Robolectric tests for the global network screens reached from MoreActivity. The first test goes
 * from the more list to the region list, opens the Europe region and checks its offices, including
 * the call and mail Intents and the back button that puts the region list back on top. The second
 * sets each Chinese language in Settings and checks that a fresh GlobalNetworkAdapter reads
 * regions in that language. The top helper reads whichever view is currently the first child of
 * the "main" container, since navigation swaps that child.
 */
package com.dorbefen.custom_view.global_network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.others.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GlobalNetworkViewTest extends AppTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View top(MoreActivity activity) {
		// The view now shown is the first child of "main"; each step of navigation replaces it.
		return ((ViewGroup) activity.findViewById(R.id.main)).getChildAt(0);
	}

	@Test
	public void listsTheRegionsAndARegionShowsItsOfficesWithCallAndMail() throws Exception {
		// A services record is written before MoreActivity starts; the test then waits for the
		// more list to show its five rows.
		write("services", "[{'key':'1','link':'http://m.example/s1','images':[],'description':{'en':'Fairs'}}]");
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		final ListView more = (ListView) activity.findViewById(R.id.list_view);
		waitFor(() -> more.getChildCount() == 5);
		// Row 1 of the more list and then the video_btn2 button lead to the region list.
		more.performItemClick(more.getChildAt(1), 1, 1);
		top(activity).findViewById(R.id.video_btn2).performClick();
		final ListView regions = (ListView) top(activity).findViewById(R.id.list_view);
		// Seven region rows are expected; the arrow of the last row (index 6) is INVISIBLE.
		waitFor(() -> regions.getChildCount() == 7);
		assertEquals("Chinese mainland", text(regions.getChildAt(0), R.id.item_cell_title_text_view));
		assertEquals("The US and Canada", text(regions.getChildAt(5), R.id.item_cell_title_text_view));
		assertEquals(View.INVISIBLE, regions.getChildAt(6).findViewById(R.id.arrow).getVisibility());

		// Tapping region 2 (Europe) replaces the top view with a GlobalNetworkDetailView.
		regions.performItemClick(regions.getChildAt(2), 2, 2);
		View detail = top(activity);
		assertEquals(GlobalNetworkDetailView.class, detail.getClass());
		assertEquals("Europe", text(detail, R.id.name));
		final ListView offices = (ListView) detail.findViewById(R.id.office_detail_container);
		// Europe has two offices; Paris is the second row, at index 1.
		waitFor(() -> offices.getChildCount() == 2);
		View paris = offices.getChildAt(1);
		assertEquals("Paris", text(paris, R.id.city));
		assertEquals("5 rue Exemple, Paris", text(paris, R.id.address));
		assertEquals("+33 1 5550 0502", text(paris, R.id.fax));

		// The tel button starts ACTION_CALL with "tel:" and the number as shown, spaces kept.
		paris.findViewById(R.id.tel).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+33 1 5550 0501", call.getDataString());
		// The mail button starts ACTION_SEND with the office address as the only EXTRA_EMAIL
		// entry.
		paris.findViewById(R.id.mail).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "paris@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Back puts the region list back on top.
		detail.findViewById(R.id.back_btn).performClick();
		assertEquals(GlobalNetworkView.class, top(activity).getClass());
	}

	@Test
	public void readsTheOfficeFileOfTheLanguage() {
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Each language code is paired by index with the first region name expected from that
		// language's office file.
		String[] languages = { "zh", "sc" };
		String[] firstRegions = { "中國內地", "中国内地" };
		for (int i = 0; i < languages.length; i++) {
			Settings.setDefaultLanguage(activity, languages[i]);
			// A new adapter is built after each language change, so it reads the file of the
			// language just set; each file has four regions.
			GlobalNetworkAdapter adapter = new GlobalNetworkAdapter(activity);
			assertEquals(4, adapter.getCount());
			assertEquals(firstRegions[i], ((GlobalNetworkInfo) adapter.getItem(0)).mName);
		}
	}
}
