/*
 * Builds the bookmark list screen. It wires the back button and row clicks, the latter pushing a
 * BookmarkDateListView for the tapped bookmark. It also asks through BookmarkHandler whether to
 * synchronize, keeping a loading dialog on screen from readyToSyncBookmark until
 * syncBookmarkSuccess. The list adapter is rebuilt from scratch on sync success, on language
 * change and on every appearance, rather than being refreshed in place.
 */
package com.dorbefen.custom_view.bookmarks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.BookmarkSynchronizationHandler;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.ItemListView;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.custom_view.others.TopWhiteBar;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticsApplication;
import com.dorbefen.utils.LoadingDialog;

import org.json.JSONObject;

public class BookmarkListView extends NavigationRelativeLayout
	implements Settings.LanguageChangeListener {
	
	private TopWhiteBar mTopWhiteBar;
	private ItemListView mItemListView;
	private LoadingDialog mLoadingDialog;
	
	
	public BookmarkListView(NavigationBaseActivity activity) {
		super(activity);
		// The screen name is recorded twice: once with analytics and once on the activity's own
		// field.
		AnalyticsApplication.gaSendScreenName("MORE-Favourites");
		activity.screenName = "MORE-Favourites";
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bookmarklist, this);

		mTopWhiteBar = (TopWhiteBar) findViewById(R.id.topbar);
		mItemListView = (ItemListView) findViewById(R.id.listing);
		mLoadingDialog = new LoadingDialog(getContext());
		// The dialog is created hidden and only appears once the sync listener reports
		// readyToSyncBookmark.
		mLoadingDialog.dismiss();
		/**
		 * Listener bind
		 */
		mTopWhiteBar.setBackBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
				AnalyticsApplication.gaSendScreenName("MORE-Button");
			}
		});

		mItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("BookmarkListView", view.getClass().toString());
				// The cast expects each row view's tag to be a JSONObject; a row with any other
				// tag throws ClassCastException here.
				JSONObject jsonObject = (JSONObject) view.getTag();
				getNavigationBaseActivity().pushView(
						new BookmarkDateListView(
								getNavigationBaseActivity(), jsonObject));
			}
		});
		
		
		BookmarkHandler.showWantToSyncAlertDialog(getContext(),
				this, new BookmarkSynchronizationHandler.SyncBookmarkListener() {
					
					@Override
					public void syncBookmarkSuccess() {
						// A fresh adapter replaces the old one so the list is rebuilt after
						// synchronization; only then is the loading dialog dismissed.
						BookmarkAdapter adpater = new BookmarkAdapter(getNavigationBaseActivity());
						mItemListView.setAdapter(adpater);
						adpater.notifyDataSetChanged();
						mLoadingDialog.dismiss();
					}
					
					@Override
					public void readyToSyncBookmark() {
						mLoadingDialog.show();
					}
				});
		// Runs at the end of construction so the title and first adapter are in place before any
		// sync result arrives.
		languageChanged();
	}

	@Override
	public void languageChanged() {
		mTopWhiteBar.setTitle(R.string.my_favourite);
		mItemListView.setAdapter(new BookmarkAdapter(
				getNavigationBaseActivity()));
	}

	@Override
	public void viewWillAppear() {
		mItemListView.setAdapter(new BookmarkAdapter(
				getNavigationBaseActivity()));
		
		super.viewWillAppear();
	}
	
	
}
