/*
 * Reads the bundled global-network JSON for the current language once, in the constructor, and
 * turns it into GlobalNetworkInfo groups, each holding its offices. The list shows one row per
 * group name with an arrow, followed by one extra blank row that cannot be clicked. Rows are
 * recycled, so getView sets the text, colour and arrow visibility on every bind. No other method
 * changes the loaded groups after construction.
 */
package com.dorbefen.custom_view.global_network;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalNetworkAdapter extends BaseAdapter{
    /**
     * Held weakly, so the adapter does not by itself keep the context alive.
     */
    protected WeakReference<Context> mContext;
    protected Vector<GlobalNetworkInfo> mGlobalNetworkInfos;
    
    public GlobalNetworkAdapter(Context context){
        super();
        mContext = new WeakReference<Context>(context);
        mGlobalNetworkInfos = new Vector<GlobalNetworkInfo>();
        setInfo();
    }
    
    private void setInfo(){
        String fileName = null;
        // The language code picks the file: "en", "zh" and "sc" each map to their own JSON file
        // under global_network/.
        if (Settings.sCurrentLanguage.equals("en")) {
            fileName = "global_network_office_en.json";
        } else if (Settings.sCurrentLanguage.equals("zh")) {
            fileName = "global_network_office_tc.json";
        } else if (Settings.sCurrentLanguage.equals("sc")) {
            fileName = "global_network_office_sc.json";
        }
        String filePath = new StringBuilder().append("global_network/").append(
                fileName).toString();
        
        JSONArray globalNetworkJsons = null;
        // A read or parse failure is only logged. The group list then stays empty, so getCount
        // returns 1 and only the blank trailing row is shown.
        try {
            globalNetworkJsons = Utils.getJsonFromResources(mContext.get(), filePath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(globalNetworkJsons != null){
            // Each array entry becomes one group with its name and its offices, kept in file
            // order.
            for(int i = 0, l = globalNetworkJsons.length(); i < l; i++){
                GlobalNetworkInfo globalNetworkInfo = new GlobalNetworkInfo();
                JSONObject globalNetworkJson = globalNetworkJsons.optJSONObject(i);
                globalNetworkInfo.mName = globalNetworkJson.optString("name");
                JSONArray officeJsons = globalNetworkJson.optJSONArray("offices");
                for(int j = 0, l2 = officeJsons.length(); j < l2; j++ ){
                    JSONObject officeJson = officeJsons.optJSONObject(j);
                    Office officeInfo = new Office();
                    // Missing office fields become empty strings, because optString returns "" by
                    // default.
                    officeInfo.mAddress = officeJson.optString("address");
                    officeInfo.mCity = officeJson.optString("city");
                    officeInfo.mEmail = officeJson.optString("email");
                    officeInfo.mFax = officeJson.optString("fax");
                    officeInfo.mPhone = officeJson.optString("phone");
                    globalNetworkInfo.mOffices.add(officeInfo);
                }
                mGlobalNetworkInfos.add(globalNetworkInfo);
            }
        }
    }

    
    // One extra trailing row, shown without an arrow
    @Override
    public int getCount() {
        // For example, 6 groups give 7 rows, and position 6 is the blank row.
        return mGlobalNetworkInfos.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below the group count; the trailing row has no item behind it.
        return mGlobalNetworkInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The trailing row is disabled, so a click on it is never delivered.
        return position < mGlobalNetworkInfos.size();
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cellView;
        
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)mContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cellView = inflater.inflate(R.layout.bookmark_date_cell, parent, false);
        }
        else{
            cellView = convertView;
        }
        
        TextView title = (TextView)cellView.findViewById(R.id.item_cell_title_text_view);
        ImageView arrow = (ImageView)cellView.findViewById(R.id.arrow);
        // The colour is set on every bind because recycled cells may arrive in any state.
        title.setTextColor(Color.BLACK);
        
        if(position < mGlobalNetworkInfos.size()){
            arrow.setVisibility(View.VISIBLE);
            GlobalNetworkInfo info = mGlobalNetworkInfos.get(position);
            title.setText(info.mName);
        }
        else{
            // INVISIBLE rather than GONE, so the trailing row keeps the arrow's space. A recycled
            // cell's group name is cleared.
            arrow.setVisibility(View.INVISIBLE);
            title.setText("");
        }
        
        return cellView;
    }
    
}
