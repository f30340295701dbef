/*
 * Shows the More menu as a list whose rows come from two parallel arrays of string and icon
 * resources. Tapping a row pushes the matching screen onto the hosting activity's view stack. On a
 * language change the title is reset and the adapter is told its data changed, so the list redraws
 * its rows.
 */
package com.dorbefen.custom_view.others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.custom_view.bookmarks.BookmarkListView;
import com.dorbefen.custom_view.service_listing.ServiceListView;
import com.dorbefen.brivotia.R;

public class MoreView extends NavigationRelativeLayout implements Settings.LanguageChangeListener{
	/**
	 * Row order here sets list positions. MORE_ICON_ITEMS and the *_INDEX constants must list
	 * entries in the same order, so adding or moving a row means updating all three.
	 */
	private final static int[] MORE_TEXT_ITEMS = {R.string.product_magazines,
													R.string.dorbefen_services,
													R.string.contact_us,
													R.string.my_favourite,
													R.string.settings_title_iphone
													};
	
	private final static int[] MORE_ICON_ITEMS = {R.drawable.more_icon_prodmag,
													R.drawable.more_icon_services,
													R.drawable.more_icon_contact_us,
													R.drawable.more_icon_fav,
													R.drawable.more_icon_settings
													};
	/**
	 * These indexes match positions in MORE_TEXT_ITEMS; for example, position 2 holds contact_us
	 * and opens ContactUsView.
	 */
	private final static int PRODUCT_MAGAZINE_INDEX = 0;
	private final static int DORBEFEN_SERVICES_INDEX = 1;
	private final static int CONTACT_US_INDEX = 2;
	private final static int MY_FAVOURITE_INDEX = 3;
	private final static int SETTINGS_INDEX = 4;
	
	private TextView mTitle;
	private ListView mListView;
	private MoreAdapter mMoreAdapter;
	
	
	public MoreView(final NavigationBaseActivity activity) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.more, this);
		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.more);
		
		mListView = (ListView) findViewById(R.id.list_view);
		
		mMoreAdapter = new MoreAdapter(getLocalizedContext(), MORE_TEXT_ITEMS, MORE_ICON_ITEMS);
		mListView.setAdapter(mMoreAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap builds a new view instance, so returning and tapping again makes a
				// fresh screen rather than reusing the old one. A position with no matching case
				// pushes nothing.
				switch(position)
				{
				case PRODUCT_MAGAZINE_INDEX:
					getNavigationBaseActivity().pushView(new ProductMagazineView(getNavigationBaseActivity()));
					break;
				case DORBEFEN_SERVICES_INDEX:
					getNavigationBaseActivity().pushView(new ServiceListView(getNavigationBaseActivity()));
					break;
				case CONTACT_US_INDEX:
					getNavigationBaseActivity().pushView(new ContactUsView(getNavigationBaseActivity()));
					break;
				case MY_FAVOURITE_INDEX:
					getNavigationBaseActivity().pushView(new BookmarkListView(getNavigationBaseActivity()));
					break;
				case SETTINGS_INDEX:
					getNavigationBaseActivity().pushView(new SettingsView(getNavigationBaseActivity()));
					break;
				}
			}
		});
	}


	@Override
	public void languageChanged() {
		mTitle.setText(R.string.more);
		// notifyDataSetChanged makes the ListView rebind its visible rows through the adapter; the
		// resource arrays themselves stay the same.
		mMoreAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void viewWillAppear() {
		// Sets the activity's shared screenName, which ContactUsView clears to an empty string
		// when it appears.
		getNavigationBaseActivity().screenName = "MORE-Button";
		super.viewWillAppear();
	}
}
