/*
 * Works the Settings view on a fresh tab activity, reaching rows by integer tag. choose taps a row
 * and picks from the list it pops up, and subtitle reads the value the row shows. The tests check
 * what Settings stores for region, industry, text size and the four share slots. They check that
 * region and industry reach the server under the push registration key. They also check the
 * intents started by rate, feedback, privacy policy and FAQ, and the favourites sync toggle with
 * its login.
 */
package com.dorbefen.custom_view.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.api.APIConfiguration;
import com.dorbefen.brivotia.R;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.Settings;
import com.dorbefen.content.SharingHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class SettingsViewTest extends AppTest {
	private SettingsView settings;
	private Activity activity;

	@Before
	public void openSettings() throws Exception {
		settings = SsoBrowser.openSettings();
		activity = (Activity) settings.getContext();
	}

	/** Taps the row of that index and picks an item of the list it pops up. */
	private void choose(int row, int item) {
		settings.findViewWithTag(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private String subtitle(int row) {
		return ((TextView) settings.findViewWithTag(row).findViewById(R.id.settings_button_subtitle)).getText().toString();
	}

	@Test
	public void regionAndIndustryAreStoredAndUploadedWithThePushKey() throws Exception {
		// The push registration id is put in the c2dm shared preferences so the upload has a key;
		// the server stores the record under "android:" plus that id.
		activity.getSharedPreferences("com.google.android.c2dm", 0).edit().putString("dm_registration", "REG42").commit();

		choose(0, 2);
		assertEquals(2, Settings.getCountryIndex(activity));
		assertEquals("Chinese mainland", subtitle(0));
		// The upload does not finish before choose returns, so the test polls for the server
		// record.
		waitFor(() -> StubServer.state().find("preferences", "key", "android:REG42") != null);

		choose(1, 3);
		assertEquals("Toys and games", subtitle(1));
		// The record already exists after the region upload, so the wait is for its industry value
		// to become 3.
		waitFor(() -> StubServer.state().find("preferences", "key", "android:REG42").getInt("industry") == 3);
		JSONObject preference = StubServer.state().find("preferences", "key", "android:REG42");
		assertEquals(2, preference.getInt("region"));
		// The second upload updated the one record, keeping region 2, instead of adding a new one.
		assertEquals(1, StubServer.state().list("preferences").length());
	}

	@Test
	public void textSizeIsStoredAsAPercentage() {
		// The default is Small. Item 2 stores 200 and shows Large, and item 1 stores 150 and shows
		// Medium.
		assertEquals("Small", subtitle(3));
		choose(3, 2);
		assertEquals(200, Settings.getTextSize(activity));
		assertEquals("Large", subtitle(3));
		choose(3, 1);
		assertEquals(150, Settings.getTextSize(activity));
		assertEquals("Medium", subtitle(3));
	}

	@Test
	public void eachShareSlotStoresItsOwnChoice() {
		String[] picks = { "LinkedIn", "Reddit", "Tumblr", "Email" };
		for (int slot = 0; slot < 4; slot++) {
			// Rows 7 to 10 are the four share slots; the item index is looked up from the service
			// name, so the test does not rely on the list's order.
			choose(7 + slot, SharingHelper.getSharingIndex(picks[slot]));
		}
		for (int slot = 0; slot < 4; slot++) {
			assertEquals(picks[slot], Settings.getShareMethodString(activity, slot));
			assertEquals(picks[slot], subtitle(7 + slot));
		}
		// getShareMethod returns the lower-case key of the slot's choice.
		assertEquals("linkedin", Settings.getShareMethod(activity, 0));
	}

	@Test
	public void rateFeedbackPrivacyPolicyAndFaqOpenTheirPages() {
		settings.findViewWithTag(12).performClick();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate opens the market URI for the app's package.
		assertEquals("market://details?id=com.dorbefen.brivotia", rate.getDataString());

		settings.findViewWithTag(13).performClick();
		// The started intent wraps the mail intent in EXTRA_INTENT, so the test unwraps it before
		// checking the action and recipient.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mobileapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		settings.findViewWithTag(14).performClick();
		Intent privacy = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBrowser.class.getName(), privacy.getComponent().getClassName());
		// English selects privacy policy index 0 and the FAQ code "en".
		assertEquals(APIConfiguration.getPrivacyPolicyURL(0), privacy.getStringExtra(InAppBrowser.URL));

		settings.findViewById(R.id.setting_bottom_faq).performClick();
		assertEquals(APIConfiguration.getFAQURL("en"), shadowOf(activity).getNextStartedActivity().getStringExtra(InAppBrowser.URL));
	}

	@Test
	public void myFavouriteSyncAsksToLogInThenSyncsAndCanBeTurnedOff() throws Exception {
		write("accounts", "[{'ssoUid':'SSO1','login_id':'amy@example.com','email':'amy@example.com','password':'secret1','display_name':'Amy'}]");
		assertEquals("Not synchronised", subtitle(4));

		settings.findViewWithTag(4).performClick();
		// The popup's sync button leads to the login view. logIn submits the SSO form and reports
		// the next URL to the web view client, after which sync is on.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sync_button).performClick();
		SsoBrowser.logIn(activity, "amy@example.com", "secret1");
		assertTrue(BookmarkHandler.isSync);
		assertEquals("Synchronised with DORBEFEN account", subtitle(4));
		// Logging in also switches the bottom button to Logout.
		assertEquals("Logout", ((TextView) settings.findViewById(R.id.setting_bottom_login)).getText().toString());

		settings.findViewWithTag(4).performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// The don't-sync button both turns sync off and dismisses the popup.
		popup.findViewById(R.id.dont_sync_button).performClick();
		assertFalse(BookmarkHandler.isSync);
		assertFalse(popup.isShowing());
		assertEquals("Not synchronised", subtitle(4));
	}
}
