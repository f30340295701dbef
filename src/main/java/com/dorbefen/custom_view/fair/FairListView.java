/*
 * Builds the fair-listing screen by inflating its layout into itself, wiring four filter tabs and
 * switching between a paged item list and a calendar panel. The upcoming, worldwide and HK-event
 * tabs each give the list a new adapter built on the localized context, then hide the calendar.
 * The calendar tab shows the calendar panel instead; it builds that panel's adapter on the first
 * visit and reuses it on later visits. languageChanged relabels the screen and resets it to the
 * upcoming tab, and the constructor calls it to set the first state.
 */
package com.dorbefen.custom_view.fair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.FilterButton;
import com.dorbefen.custom_view.ItemListView;
import com.dorbefen.custom_view.MACalendarView;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.brivotia.R;

public class FairListView extends NavigationRelativeLayout implements Settings.LanguageChangeListener{
    
    /**
     * Every handler selects one of these tabs and clears the other three, so only one tab is ever
     * highlighted.
     */
    private FilterButton mUpcomingButton, mWorldwideButton, mHKEventsButton, mCalendarButton;
    private ItemListView mItemListView;
    private LinearLayout mCalendarLayout;
    private MACalendarView mCalendarView;
    private ListView mCalendarListView;
    
    /**
     * Null until the calendar tab is first clicked, then kept for the life of this view so later
     * visits reuse it instead of rebuilding it.
     */
    private FairCalendarAdapter mCalendarAdapter = null;
    
    public FairListView(NavigationBaseActivity nba) {
        super(nba);
        
        LayoutInflater inflater = (LayoutInflater)nba.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the inflated children to this view, which is why the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.fairlist, this);
        
        mUpcomingButton = (FilterButton)findViewById(R.id.fairs_upcoming);
        mWorldwideButton = (FilterButton)findViewById(R.id.fairs_world_wide);
        mHKEventsButton = (FilterButton)findViewById(R.id.fairs_hk_events);
        mCalendarButton = (FilterButton)findViewById(R.id.fairs_calendar);
        
        mItemListView = (ItemListView)findViewById(R.id.listing);
        
        mCalendarLayout = (LinearLayout)findViewById(R.id.calendar_container);
        mCalendarView = (MACalendarView)findViewById(R.id.calendar);
        mCalendarListView = (ListView)findViewById(R.id.calendar_item_list);
        
        // Each tab has its own listener, and each listener sets the full tab and visibility state
        // itself rather than depending on which tab was active before.
        mUpcomingButton.setOnClickListener(mUpcomingClickListener);
        mWorldwideButton.setOnClickListener(mWorldWideClickListener);
        mHKEventsButton.setOnClickListener(mHKEventsClickListener);
        mCalendarButton.setOnClickListener(mCalendarClickListener);
        
        // Must run after every field is assigned, because it dereferences all of them. It also
        // sets the opening state: Upcoming selected, list visible, calendar hidden.
        languageChanged();
    }

    @Override
    public void languageChanged() {
        mUpcomingButton.setText(R.string.upcoming);
        mWorldwideButton.setText(R.string.world_wide_event_toolbar);
        mHKEventsButton.setText(R.string.hk_events);
        mCalendarButton.setText(R.string.calendar);
        ((TextView)findViewById(R.id.title)).setText(R.string.exhibitions_n_conferences_title);
        
        // A new adapter is built so the listing is fetched again with the current language; the
        // previous adapter is dropped.
        mItemListView.setAdapter(new UpcomingFairAdapter(getLocalizedContext()));
        
        mUpcomingButton.selectTab(true);
        mWorldwideButton.selectTab(false);
        mHKEventsButton.selectTab(false);
        mCalendarButton.selectTab(false);

        // A language change always returns to the upcoming listing, even if the calendar was
        // showing. It leaves any existing calendar adapter untouched, and the calendar click
        // handler refreshes that adapter later.
        mCalendarLayout.setVisibility(View.GONE);
        mItemListView.setVisibility(View.VISIBLE);
    }

    private OnClickListener mUpcomingClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v) {
            // A new adapter is built on every click, so clicking the tab that is already active
            // still reloads the listing.
            mItemListView.setAdapter(new UpcomingFairAdapter(getLocalizedContext()));
            
            mUpcomingButton.selectTab(true);
            mWorldwideButton.selectTab(false);
            mHKEventsButton.selectTab(false);
            mCalendarButton.selectTab(false);

            mCalendarLayout.setVisibility(View.GONE);
            mItemListView.setVisibility(View.VISIBLE);
        }
        
    };

    private OnClickListener mCalendarClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v) {
            
            mUpcomingButton.selectTab(false);
            mWorldwideButton.selectTab(false);
            mHKEventsButton.selectTab(false);
            mCalendarButton.selectTab(true);

            // Only visibility changes here; the hidden list keeps its current adapter.
            mCalendarLayout.setVisibility(View.VISIBLE);
            mItemListView.setVisibility(View.GONE);
            
            // Build the calendar adapter lazily on first use
            if(mCalendarAdapter == null){
                mCalendarAdapter = new FairCalendarAdapter( getNavigationBaseActivity(),getNavigationBaseActivity(),
                                                        mCalendarView, mCalendarListView );
                
                // This setup runs only once. The same adapter serves as both the calendar's data
                // source and its listener, and reloadData then draws it.
                mCalendarView.setMarginLeft(0);
                mCalendarView.setAdapter(mCalendarAdapter);
                mCalendarView.setListener(mCalendarAdapter);
                mCalendarView.reloadData();
            }
            else{
                // On later visits only the adapter's language is refreshed, because
                // languageChanged never rebuilds the calendar adapter.
                mCalendarAdapter.changeLanguage();

            }
        }
        
    };

    private OnClickListener mWorldWideClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v) {
            
            // The adapter is replaced and the tab states and visibility are set in the same way as
            // the upcoming handler, with only the selected tab changed.
            mItemListView.setAdapter(new WorldWideEventAdapter(getLocalizedContext()));
            
            mUpcomingButton.selectTab(false);
            mWorldwideButton.selectTab(true);
            mHKEventsButton.selectTab(false);
            mCalendarButton.selectTab(false);

            mCalendarLayout.setVisibility(View.GONE);
            mItemListView.setVisibility(View.VISIBLE);
        }
        
    };
    

    private OnClickListener mHKEventsClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v) {
            // This follows the same pattern as the other list tabs, with the HK-events adapter and
            // the HK-events tab selected.
            mItemListView.setAdapter(new HKEventAdapter(getLocalizedContext()));
            
            mUpcomingButton.selectTab(false);
            mWorldwideButton.selectTab(false);
            mHKEventsButton.selectTab(true);
            mCalendarButton.selectTab(false);

            mCalendarLayout.setVisibility(View.GONE);
            mItemListView.setVisibility(View.VISIBLE);
        }
        
    };
}
