/*
 * Provides the shared base for the three fair listings; each subclass only supplies the page URL.
 * It sets the info tags and the "fair" parsing tag for the base list adapter. A tap opens the
 * detail activity with every loaded item and the tapped index. Each portrait cell's title text is
 * replaced with the title, shortened if needed, followed by the fair's date range on a second,
 * smaller, coloured line.
 */
package com.dorbefen.custom_view.fair;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.custom_view.ItemListAdapter;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.Utils;

import org.json.JSONObject;

public abstract class GenericFairAdapter extends ItemListAdapter{
    
    /**
     * The values getFairType returns for a fair's "type" string.
     */
    public static final int FAIR_TYPE_UPCOMING = 0;
    public static final int FAIR_TYPE_HK = 1;
    public static final int FAIR_TYPE_WW = 2;
    
    private static final String FAIR_TAG = "fair";
    
    public static final String URL_TAG = "url";
    
    /**
     * Assigned to mCurrentInfoTags in the constructor. Index 0 is the key that addFairDate reads
     * the title from.
     */
    public static final String[] FAIR_TAGS = {
        "title",
        "thumbnail_image_url",
        "title",
        URL_TAG};
    
    public GenericFairAdapter(Context context)
    {
        super(context);
        mCurrentInfoTags = FAIR_TAGS;
    }
    
    @Override
    protected String parsingTag(){
        return FAIR_TAG;
    }
    
    @Override
    protected void pushDetailView(){
        Intent intent = new Intent(mContext, FairDetailsActivity.class );
        
        // The whole data source is passed as a JSON string together with the clicked index, so the
        // detail screen gets every loaded item and knows which one was tapped.
        intent.putExtra("DataSources", getDataSourceJsonArray().toString());
        intent.putExtra("CurrentItem", getClickedPosition());
        
        mContext.startActivity(intent);
    }
    
    private void addFairDate( int cellPosition, View cellView ){
        JSONObject info = getItemInfo(cellPosition);
        if( info != null ){
            TextView title = (TextView)cellView.findViewById(R.id.item_cell_title_text_view);
            
            ImageView imageView = (ImageView) cellView.findViewById(R.id.item_cell_title_image_view);
            String titleStr = info.optString(mCurrentInfoTags[0]);
            // Allow a longer title when there is no thumbnail
            int titleLimit = 71;
            if( imageView.getVisibility() == View.GONE ){
                titleLimit += 23;
            }
            if( titleStr.length() > titleLimit ){
                titleStr = titleStr.substring(0, titleLimit - 3) + "...";
            }
            
            String fromDateStr = info.optString("date_from");
            String toDateStr = info.optString("date_to");
            
            String dateStr = Utils.stringWithFromDate( Utils.parseDate( fromDateStr ), Utils.parseDate( toDateStr ));
            
            Spannable span = new SpannableString(titleStr + "\n" + dateStr);
            // The date starts just after the title and the newline. For a 4-character title,
            // dateIndex is 5 and dateEndIndex is 5 plus the length of the date string.
            int dateIndex = titleStr.length() + 1;
            int dateEndIndex = titleStr.length() + 1 + dateStr.length();
            // Both spans cover only the date line, which is drawn at 90% size in a brown colour;
            // the title keeps the cell's default style.
            span.setSpan( new RelativeSizeSpan(0.9f), dateIndex, dateEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            span.setSpan( new ForegroundColorSpan( Color.rgb(180, 114, 72) ), dateIndex, dateEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            
            title.setText( span );
        }
    }
 
    @Override
    protected View getPortraitCellView(int position, View convertView, ViewGroup parent) {
        // The base class creates or recycles the cell, and the title text is then overwritten with
        // the title and date.
        View cellView =  super.getPortraitCellView(position, convertView, parent);
        
        addFairDate(position, cellView);

        return cellView;
    }

    public static int getFairType( JSONObject fair ){
        // A missing "type" defaults to "hk_fair", and any value other than "ww_fair" or
        // "upcoming_fair" also maps to FAIR_TYPE_HK.
        String type = fair.optString("type", "hk_fair");
        if( type.equals("ww_fair") ){
            return FAIR_TYPE_WW;
        }
        else if( type.equals("upcoming_fair") ){
            return FAIR_TYPE_UPCOMING;
        }
        return FAIR_TYPE_HK;
    }
}
