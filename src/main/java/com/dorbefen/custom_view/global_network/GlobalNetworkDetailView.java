/*
 * Shows one network group: its name, a back button in the top bar, and a list of its offices. Each
 * office row is built by GlobalNetworkOfficeAdapter. When the view appears, the group name is
 * compared with localized region strings to pick an analytics screen name.
 */
package com.dorbefen.custom_view.global_network;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticsApplication;

public class GlobalNetworkDetailView extends NavigationRelativeLayout {

    /**
     * Set once in the constructor. Its name is shown and drives viewWillAppear, and its office
     * vector backs the list.
     */
    private GlobalNetworkInfo mGlobalNetworkInfo;
    
    public GlobalNetworkDetailView(NavigationBaseActivity nba, GlobalNetworkInfo globalNetworkInfo) {
        super(nba);
        mGlobalNetworkInfo = globalNetworkInfo;
        
    	LayoutInflater inflater = (LayoutInflater)nba.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	inflater.inflate(R.layout.global_network_detail, this);
    	
    	OrangeTopBar  orangeTopBar = (OrangeTopBar)findViewById(R.id.orange_top_bar);
        // The back button is the one the listener below handles.
        orangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
        orangeTopBar.setOrangeTopBarClickListener(mOrangeTopBarClickListener);
    	
        TextView nameView = (TextView)findViewById(R.id.name);
        nameView.setText(mGlobalNetworkInfo.mName);
        
        ListView officeDetailContainer = (ListView)findViewById(R.id.office_detail_container);
        // The group's mOffices vector is handed straight to the adapter, so the list shows that
        // same vector.
        officeDetailContainer.setAdapter(new GlobalNetworkOfficeAdapter(nba, globalNetworkInfo.mOffices));
    }
    
    private OrangeTopBar.OrangeTopBarClickListener mOrangeTopBarClickListener = new OrangeTopBar.OrangeTopBarClickListener()
    {
        @Override
        public void onButtonClicked(TintableButton btn, int which)
        {
            // Only the back button is handled; any other button code does nothing.
            switch(which)
            {
            case OrangeTopBar.BACK_BUTTON:
            	goBack();
                break;
            }
        }
        
    };

    @Override
	public void viewWillAppear() {
        // The name comes from the language's JSON file and is compared with the current localized
        // strings. Only an exact match sends a screen name; any other name sends nothing.
        String name = mGlobalNetworkInfo.mName;
        if( name.equals(getContext().getString(R.string.chinese_mainland))){
            AnalyticsApplication.gaSendScreenName("MORE-NetworkCN");
        }
        else if( name.equals(getContext().getString( R.string.asian_pacific))){
            AnalyticsApplication.gaSendScreenName("MORE-NetworkAPAC");
        }
        else if( name.equals(getContext().getString( R.string.europe))){
            AnalyticsApplication.gaSendScreenName("MORE-NetworkEU");
        }
        else if( name.equals(getContext().getString( R.string.latin_america))){
            AnalyticsApplication.gaSendScreenName("MORE-NetworkLatA");
        }
        else if( name.equals(getContext().getString( R.string.middle_east_and_africa))){
            AnalyticsApplication.gaSendScreenName("MORE-NetworkMEA");
        }
        else if( name.equals(getContext().getString( R.string.the_us_and_canada))){
            AnalyticsApplication.gaSendScreenName("MORE-NetworkUSCan");
        }
	}
    
}
