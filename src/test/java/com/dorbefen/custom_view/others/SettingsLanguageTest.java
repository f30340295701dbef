/*
 * Changes the app language from Settings and checks that the change reaches other open screens. It
 * builds a tab activity with two pushed views, a news tab and Settings through
 * SsoBrowser.openSettings. It then picks Traditional and then Simplified Chinese from row 5's
 * list. It checks the stored language and default Locale, the relabelled settings rows and news
 * buttons, and that the other tab's stack was reset. It also checks which privacy policy and FAQ
 * URLs each language opens.
 */
package com.dorbefen.custom_view.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dorbefen.AppTest;
import com.dorbefen.api.APIConfiguration;
import com.dorbefen.brivotia.R;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.custom_view.news.NewsActivity;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsLanguageTest extends AppTest {


	private static String text(SettingsView settings, int tag, int id) {
		// Settings rows are found by their integer tag, and the text view inside a row by its id.
		return ((TextView) settings.findViewWithTag(tag).findViewById(id)).getText().toString();
	}

	private static String label(Activity activity, int button) {
		return ((TextView) activity.findViewById(button).findViewById(R.id.btn_text)).getText().toString();
	}

	@Test
	public void aNewLanguageRelabelsSettingsAndReachesEveryOpenTab() {
		NavigationBaseActivity otherTab = Robolectric.buildActivity(NavigationBaseActivity.class).setup().get();
		otherTab.pushView(new NavigationRelativeLayout(otherTab));
		otherTab.pushView(new NavigationRelativeLayout(otherTab));
		// Two pushes make canPop true, so its later false shows that the language change cleared
		// this tab's stack.
		assertTrue(otherTab.canPop());
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		SettingsView settings = SsoBrowser.openSettings();
		Activity activity = (Activity) settings.getContext();

		settings.findViewWithTag(5).performClick();
		// Item 1 of the language list is Traditional Chinese, stored as "zh" with the locale
		// string zh_TW.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertEquals("zh", Settings.getDefaultLanguage(activity));
		assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
		assertEquals("zh_TW", Settings.getCapitalizedLocale(activity));
		assertEquals("設定", ((TextView) settings.findViewById(R.id.title)).getText().toString());
		assertEquals("地區", text(settings, 0, R.id.settings_button_title));
		assertEquals("繁體中文", text(settings, 5, R.id.settings_button_subtitle));
		assertEquals("登入", ((TextView) settings.findViewById(R.id.setting_bottom_login)).getText().toString());
		assertFalse(otherTab.canPop());
		assertEquals("熱門 50", label(news, R.id.top_50));

		settings.findViewWithTag(14).performClick();
		// Traditional Chinese selects privacy policy index 1 and the FAQ code "tc", not the stored
		// "zh".
		assertEquals(APIConfiguration.getPrivacyPolicyURL(1), shadowOf(activity).getNextStartedActivity().getStringExtra(InAppBrowser.URL));
		settings.findViewById(R.id.setting_bottom_faq).performClick();
		assertEquals(APIConfiguration.getFAQURL("tc"), shadowOf(activity).getNextStartedActivity().getStringExtra(InAppBrowser.URL));

		settings.findViewWithTag(5).performClick();
		// Item 2 is Simplified Chinese, whose FAQ code is "sc".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
		assertEquals("设置", ((TextView) settings.findViewById(R.id.title)).getText().toString());
		assertEquals("简体中文", text(settings, 5, R.id.settings_button_subtitle));
		// The news tab's buttons are relabelled as well, here the most-read button.
		assertEquals("最多阅读", label(news, R.id.most_read));
		settings.findViewById(R.id.setting_bottom_faq).performClick();
		assertEquals(APIConfiguration.getFAQURL("sc"), shadowOf(activity).getNextStartedActivity().getStringExtra(InAppBrowser.URL));
	}
}
