/*
 * Shows a list screen under an orange top bar, with rows supplied by a GlobalNetworkAdapter.
 * Tapping a row pushes a GlobalNetworkDetailView for that row's item onto the hosting navigation
 * activity. The bar's back button returns through goBack. Each time the view is about to appear,
 * it reports a screen name to analytics and then hands on to the base class.
 */
package com.dorbefen.custom_view.global_network;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticsApplication;

public class GlobalNetworkView extends NavigationRelativeLayout {

	private OrangeTopBar mOrangeTopBar;
	private ListView mListView;

	private GlobalNetworkAdapter mGlobalNetworkAdapter;
	
	public GlobalNetworkView(NavigationBaseActivity activity) {
		super(activity);
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.global_network, this);
		// Lookups only succeed after the inflate call above has attached the layout's children to
		// this view, so the inflate must come first.
		mOrangeTopBar = (OrangeTopBar) findViewById(R.id.orange_top_bar);
		// Only the top bar's back button is shown, and the listener below handles only it; any
		// other index is ignored.
		mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
		mOrangeTopBar
				.setOrangeTopBarClickListener(mOrangeTopBarClickListener);
		mOrangeTopBar.setTitleText(R.string.global_network);
		mListView = (ListView) findViewById(R.id.list_view);
		mGlobalNetworkAdapter = new GlobalNetworkAdapter(getContext());
		mListView.setAdapter(mGlobalNetworkAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * Java runs instance field initializers before the rest of the constructor body, so this
	 * listener already exists when the constructor registers it with the top bar.
	 */
	private OrangeTopBar.OrangeTopBarClickListener mOrangeTopBarClickListener = new OrangeTopBar.OrangeTopBarClickListener() {

		@Override
		public void onButtonClicked(TintableButton btn, int which) {
			switch (which) {
			case OrangeTopBar.BACK_BUTTON:
				goBack();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The row position is passed straight to the adapter, so the cast relies on that
			// adapter's getItem returning a GlobalNetworkInfo for every position.
			GlobalNetworkInfo globalNetworkInfo = (GlobalNetworkInfo) mGlobalNetworkAdapter
					.getItem(position);

			getNavigationBaseActivity().pushView(
					new GlobalNetworkDetailView(getNavigationBaseActivity(),
							globalNetworkInfo));

		}

	};
	
	@Override
	public void viewWillAppear() {
		
		// The screen name is sent before the base class runs, on every appearance, including a
		// return from the detail view.
		AnalyticsApplication.gaSendScreenName("MORE-Network");
		super.viewWillAppear();
	    }

}
