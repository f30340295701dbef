/*
 * Checks the More tab. Before each test, one service record is written to test storage and
 * MoreActivity is built. The setup then waits until the list shows five rows. open clicks a row
 * and returns the first child of R.id.main, which top also reads, so each pushed view is checked
 * by class. onBackPressed must then bring MoreView back on top. The tests cover the row labels and
 * icons, the product magazine page and its language switch, the about pages in assets, and the
 * contact actions.
 */
package com.dorbefen.custom_view.others;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.brivotia.R;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.global_network.GlobalNetworkView;
import com.dorbefen.custom_view.service_listing.ServiceListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreViewTest extends AppTest {
	private MoreActivity activity;
	private ListView list;

	@Before
	public void openMoreTab() throws Exception {
		write("services", "[{'key':'1','link':'http://m.example/s1','images':['http://cms.example/images/s1.png'],"
				+ "'description':{'en':'Fairs'}}]");
		activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list_view);
		// Rows can appear after setup returns, so the test polls instead of reading the list at
		// once.
		waitFor(() -> list.getChildCount() == 5);
	}

	private View top() {
		// Index 0 of R.id.main is taken as the view on top of the navigation stack; open and the
		// back checks depend on a push placing the new view there.
		return ((ViewGroup) activity.findViewById(R.id.main)).getChildAt(0);
	}

	private View open(int row) {
		// Passing the row as both position and id fires the list's item click listener as a tap
		// would, without a touch event.
		list.performItemClick(list.getChildAt(row), row, row);
		return top();
	}

	@Test
	public void listShowsFiveRowsAndEachRowPushesItsViewBackPops() {
		assertEquals("More", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		String[] texts = { "Product magazines", "DORBEFEN services", "Contact us", "My favourite", "Settings" };
		int[] icons = { R.drawable.more_icon_prodmag, R.drawable.more_icon_services, R.drawable.more_icon_contact_us,
				R.drawable.more_icon_fav, R.drawable.more_icon_settings };
		for (int i = 0; i < 5; i++) {
			View row = list.getChildAt(i);
			assertEquals(texts[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
			// getCreatedFromResId tells which drawable resource the icon came from, so a row with
			// the right text but the wrong icon fails.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		}
		// Only the first three rows are opened; My favourite and Settings are checked for text and
		// icon alone.
		Class<?>[] views = { ProductMagazineView.class, ServiceListView.class, ContactUsView.class };
		for (int i = 0; i < views.length; i++) {
			assertEquals(views[i], open(i).getClass());
			activity.onBackPressed();
			assertEquals(MoreView.class, top().getClass());
		}
		// Three back presses each popped a view, and none of them closed the activity.
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void productMagazineLoadsThePageOfTheLanguageAndLinksGoThroughTheCommonClient() {
		WebView web = (WebView) open(0).findViewById(R.id.webview);
		// For the default English language the page is index.html, with source and medium query
		// parameters.
		assertEquals("http://magazine.example/mobile/index.html?Source=CorporateApp&Medium=corporateapp_android",
				shadowOf(web).getLastLoadedUrl());

		// A link inside the magazine goes through the web view client, which starts InAppBrowser
		// with the link in its URL extra.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://magazine.example/mobile/issue/gifts.html");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBrowser.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://magazine.example/mobile/issue/gifts.html", browser.getStringExtra(InAppBrowser.URL));

		// languageChanged is called after the new language is stored, so the view reloads with it;
		// for "sc" the file becomes index_sc.html.
		Settings.setDefaultLanguage(activity, "sc");
		activity.languageChanged();
		assertEquals("http://magazine.example/mobile/index_sc.html?Source=CorporateApp&Medium=corporateapp_android",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheAssetPageOfTheLanguage() throws Exception {
		// Row 1 opens the services list, and its video_btn1 button pushes the about view.
		open(1).findViewById(R.id.video_btn1).performClick();
		assertEquals(AboutDORBEFENView.class, top().getClass());
		for (String lang : new String[] { "en", "zh", "sc" }) {
			Settings.setDefaultLanguage(activity, lang);
			// A new view is built for each language because its URL is read right after
			// construction, with the language set just before.
			AboutDORBEFENView about = new AboutDORBEFENView(activity);
			String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
			assertEquals("file:///android_asset/about_dorbefen/about_dorbefen_" + lang + ".html", url);
			activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
		}
	}

	@Test
	public void contactUsShowsAddressAndFaxCallsMailsAndOpensTheGlobalNetwork() {
		View contact = open(2);
		assertEquals("DORBEFEN Head Office", ((TextView) contact.findViewById(R.id.header_text)).getText().toString());
		assertEquals("1 Example Road, Wan Chai, Hong Kong", ((TextView) contact.findViewById(R.id.address)).getText().toString());
		assertEquals("+852 5550 0199", ((TextView) contact.findViewById(R.id.fax)).getText().toString());

		// The tel button dials a number that differs from the fax shown, using ACTION_CALL with a
		// tel: URI.
		contact.findViewById(R.id.tel).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+852 5550 0100", call.getDataString());

		contact.findViewById(R.id.mail).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The recipient is passed as a one-element array in EXTRA_EMAIL.
		assertArrayEquals(new String[] { "contact@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		contact.findViewById(R.id.global_network).performClick();
		assertEquals(GlobalNetworkView.class, top().getClass());
	}
}
