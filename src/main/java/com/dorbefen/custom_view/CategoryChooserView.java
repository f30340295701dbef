/*
 * Fills itself with the category_chooser layout and hands the caller's adapter and item listener
 * to the list. It sets up the top bar with a back button and the given title. Pressing back may
 * send a screen name to analytics, then calls goBack.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticsApplication;

/**
 * Full-screen list picker under an orange top bar, whose back button goes back.
 */
public class CategoryChooserView extends NavigationRelativeLayout {
	private OrangeTopBar mTopBar;
	private ListView mListView;

	public CategoryChooserView(final NavigationBaseActivity activity, BaseAdapter adapter, AdapterView.OnItemClickListener listener, final int titleRes) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout to this view, which the findViewById calls
		// below rely on.
		inflater.inflate(R.layout.category_chooser, this, true);

		mTopBar = (OrangeTopBar) this.findViewById(R.id.orange_top_bar);
		mListView = (ListView) this.findViewById(R.id.list_view);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(listener);

		mTopBar.showButton(OrangeTopBar.BACK_BUTTON);
		mTopBar.setTitleText(titleRes);
		mTopBar.setOrangeTopBarClickListener(new OrangeTopBar.OrangeTopBarClickListener() {
			@Override
			public void onButtonClicked(TintableButton btn, int which) {
				if (which == OrangeTopBar.BACK_BUTTON) {
					// The screen name is sent only when leaving the industries or regions chooser
					// from the "MULTI-Latest" screen; any other title goes back without sending
					// it.
					if((titleRes == R.string.by_industries || titleRes == R.string.by_regions) && "MULTI-Latest".equals(activity.screenName)){
						AnalyticsApplication.gaSendScreenName(activity.screenName);
					}
					goBack();
				}
			}
		});
	}
}
