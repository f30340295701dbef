/*
 * Shows an HTML page bundled in the app's assets inside the OrangeWebView frame, picks the page
 * file by the current language setting, and sends a screen-name analytics event each time the view
 * is about to appear.
 */
package com.dorbefen.custom_view.others;

import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.OrangeWebView;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticsApplication;

public class AboutDORBEFENView extends OrangeWebView{
	public AboutDORBEFENView(NavigationBaseActivity activity) {
		super(activity);
		setLayout();
	}
	
	private void setLayout()
	{
		mOrangeTopBar.setTitleText(R.string.about_dorbefen);
		// The %s slot takes the language code, so "en" gives about_dorbefen_en.html in the
		// about_dorbefen asset folder.
		String htmlPath ="about_dorbefen_%s.html";
		if (Settings.sCurrentLanguage.equals("en")) {
			htmlPath = String.format(htmlPath,"en");
		}
		else if (Settings.sCurrentLanguage.equals("zh")) {
			htmlPath = String.format(htmlPath,"zh");
		}
		else if (Settings.sCurrentLanguage.equals("sc")) {
			htmlPath = String.format(htmlPath,"sc");
		}
		
		mWebView.loadUrl("file:///android_asset/about_dorbefen/"+htmlPath);
	}
	
	public void viewWillAppear() {
		AnalyticsApplication.gaSendScreenName("MORE-AboutDORBEFEN");
		super.viewWillAppear();
	}
}
