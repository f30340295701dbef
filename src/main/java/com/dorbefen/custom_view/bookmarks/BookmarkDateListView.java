/*
 * Screen that lists one date's bookmarks. The constructor inflates a top bar and an ItemListView,
 * and the back button calls goBack. languageChanged sets the title and installs a
 * BookmarkDateAdapter for mDateObject. viewWillAppear installs a fresh adapter each time, so the
 * bookmarks are reloaded.
 */
package com.dorbefen.custom_view.bookmarks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.ItemListView;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.custom_view.others.TopWhiteBar;
import com.dorbefen.brivotia.R;

import org.json.JSONObject;

/**
 * The bookmark view.
 *
 *
 */
public class BookmarkDateListView extends NavigationRelativeLayout implements
        Settings.LanguageChangeListener {
    /**
     * The top white bar of the view.
     */
    private TopWhiteBar mTopWhiteBar;

    /**
     * The item list view of the view.
     */
    private ItemListView mItemListView;

    /**
     * Handed to every BookmarkDateAdapter this view creates.
     */
    private JSONObject mDateObject;
    /**
     * Bookmark view.
     *
     * @param navigationActivity
     *            The navigation base activity for this view.
     */

    public BookmarkDateListView(
            final NavigationBaseActivity navigationActivity, final JSONObject dateObject) {
        super(navigationActivity);
        LayoutInflater inflater = (LayoutInflater) navigationActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated into this view before findViewById can locate the bar and
        // the list.
        inflater.inflate(R.layout.bookmarklist, this);
        // Set before languageChanged runs, because that call builds the adapter from it.
        mDateObject = dateObject;
        mTopWhiteBar = (TopWhiteBar) findViewById(R.id.topbar);
        mItemListView = (ItemListView) findViewById(R.id.listing);
        mTopWhiteBar.setBackBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goBack();
            }
        });
        languageChanged();
    }

    @Override
    public void languageChanged() {
        mTopWhiteBar.setTitle(R.string.my_favourite);
        mItemListView.setAdapter(new BookmarkDateAdapter(getNavigationBaseActivity(), mDateObject));
    }

    @Override
    public void viewWillAppear() {
        // Reload the bookmarks each time the view appears.
        mItemListView.setAdapter(new BookmarkDateAdapter(getNavigationBaseActivity(), mDateObject));
        super.viewWillAppear();
    }
}
