/*
 * Hosts the More section. On creation it pushes a MoreView as the first view, and on a language
 * change it forwards languageChanged to every stacked view that implements
 * Settings.LanguageChangeListener, so hidden views refresh too.
 */
package com.dorbefen.custom_view.others;

import android.os.Bundle;
import android.view.View;

import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.NavigationBaseActivity;

public class MoreActivity extends NavigationBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushView(new MoreView(this));
	}

	@Override
	public void languageChanged() {
		int size = mStackViews.size();
		for (int i = 0; i < size; i++) {
			View v = mStackViews.get(i);
			if (v instanceof Settings.LanguageChangeListener) {
				((Settings.LanguageChangeListener) v).languageChanged();
			}
		}
	}

}
