/*
 * Checks the DORBEFEN services listing reached from the More tab. Services are written to the
 * data, the More list's second entry pushes the tile listing, and a tile opens
 * ServiceDetailsActivity. That screen shows a title, a description, a banner dot per image and a
 * View more button that opens InAppBrowser. A broken services reply is also covered: tiles still
 * show, an analytics event is logged and a tile click starts nothing. openServices expects a
 * freshly set-up MoreActivity, since it waits for the five More entries before clicking.
 */
package com.dorbefen.custom_view.service_listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.custom_view.others.MoreActivity;
import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ServiceListViewTest extends AppTest {

	/** Eight services; the first has three images. */
	private void writeServices() throws Exception {
		StringBuilder json = new StringBuilder("[");
		// Keys run from 8 down to 1, and every item but the last gets a trailing comma while key 1
		// closes the array; key 1 is the only one given three images.
		for (int key = 8; key >= 1; key--) {
			json.append("{'key':'").append(key).append("','link':'http://m.example/services/").append(key)
					.append(".html','images':['http://cms.example/images/s").append(key).append(".png'")
					.append(key == 1 ? ",'http://cms.example/images/s1b.png','http://cms.example/images/s1c.png'" : "")
					.append("],'description':{'en':'About service ").append(key).append("'}}").append(key > 1 ? "," : "]");
		}
		write("services", json.toString());
	}

	/** The More tab with DORBEFEN services pushed, once its tiles show. */
	private View openServices(MoreActivity activity) throws Exception {
		final ListView more = (ListView) activity.findViewById(R.id.list_view);
		// The More list is clicked only after all five entries are laid out; position 1 pushes the
		// services view as the first child of R.id.main.
		waitFor(() -> more.getChildCount() == 5);
		more.performItemClick(more.getChildAt(1), 1, 1);
		View services = ((ViewGroup) activity.findViewById(R.id.main)).getChildAt(0);
		final ListView tiles = (ListView) services.findViewById(R.id.listing);
		// More than one row means the tile listing has been populated.
		waitFor(() -> tiles.getChildCount() > 1);
		return services;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEightTilesAndATileOpensItsServiceWithBannerTitleDescriptionAndViewMore() throws Exception {
		writeServices();
		final MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView tiles = (ListView) openServices(activity).findViewById(R.id.listing);
		// Eight tiles are laid out two to a row, giving four rows.
		assertEquals(4, tiles.getAdapter().getCount());
		View row = tiles.getChildAt(0);
		assertEquals("International exhibitions & conferences", text(row, R.id.title1));
		assertEquals("Product magazines & online marketplace", text(row, R.id.title2));
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail1)).getDrawable()).getBitmap());

		final View tile = tiles.getChildAt(1).findViewById(R.id.cell1);
		assertEquals("Product promotion", text(tile, R.id.title1));
		// The click is repeated until an activity starts, because a click before the service data
		// has loaded opens nothing, as the failure test shows.
		waitFor(() -> {
			tile.performClick();
			return shadowOf(activity).peekNextStartedActivity() != null;
		});
		Intent intent = shadowOf(activity).getNextStartedActivity();
		JSONObject service = new JSONObject(intent.getStringExtra(ServiceDetailsActivity.CURRENT_ITEM));
		// The first tile of the second row is the third service, whose key carries the language
		// suffix: 3_en.
		assertEquals("3_en", service.getString("key"));

		final ServiceDetailsActivity details = Robolectric.buildActivity(ServiceDetailsActivity.class, intent).setup().get();
		assertEquals("Product promotion", text(details.getWindow().getDecorView(), R.id.service_title));
		// The description is expected with its first letter wrapped in a larger font.
		assertTrue(shadowOf((WebView) details.findViewById(R.id.service_desc)).getLastLoadDataWithBaseURL().data
				.contains("<font size=\"+2\">A</font>bout service 3</div>"));
		final LinearLayout dots = (LinearLayout) details.findViewById(R.id.promotion_banner_dot_container);
		// Service 3 has a single image, so the banner shows one dot.
		waitFor(() -> dots.getChildCount() == 1);

		details.findViewById(R.id.view_more).performClick();
		Intent browser = shadowOf(details).getNextStartedActivity();
		assertEquals(InAppBrowser.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://m.example/services/3.html", browser.getStringExtra(InAppBrowser.URL));
	}

	@Test
	public void whenTheServicesReplyFailsTheTilesShowButOpenNothing() throws Exception {
		write("services", "{broken");
		final Map<String, String> listed = new HashMap<String, String>();
		listed.put("category", "dorbefen_services");
		listed.put("action", "listing");
		listed.put("label", "http://cms.example/api/service_details/?lang=en");
		listed.put("value", "1");
		// Events are counted first so that only events logged after the activity starts are
		// searched for the listing event.
		final int events = EasyTracker.getTracker().getEvents().size();
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView tiles = (ListView) openServices(activity).findViewById(R.id.listing);
		waitFor(() -> EasyTracker.getTracker().getEvents().subList(events, EasyTracker.getTracker().getEvents().size())
				.contains(listed));
		// The four rows still show although the reply could not be parsed.
		assertEquals(4, tiles.getAdapter().getCount());
		tiles.getChildAt(0).findViewById(R.id.cell1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
