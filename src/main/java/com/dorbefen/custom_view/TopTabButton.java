/*
 * Tab button with a text label whose background and text colour switch between a selected look and
 * an unselected look. initUI inflates the layout given by getLayoutId, sets the selector
 * background and finds the label. selectTab then changes the background and text colour, and the
 * unselected state matches the starting background.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.brivotia.R;

public class TopTabButton extends RelativeLayout {

    protected TextView mTextView;

    public TopTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    public TopTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public TopTabButton(Context context) {
        super(context);
        initUI(context);
    }

    /**
     * Subclasses may return another layout, but it must hold a TextView with id btn_text. This
     * runs from the constructor, before any subclass field is set.
     */
    protected int getLayoutId()
    {
        return R.layout.grey_btn;
    }

    private void initUI(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutId(), this);
        // This is also the background that selectTab(false) restores.
        this.setBackgroundResource(R.drawable.top_tab_selector);
        this.mTextView = (TextView) findViewById(R.id.btn_text);
    }

    public void setText(int resid)
    {
        mTextView.setText(resid);
    }

    public void setText(String text)
    {
        mTextView.setText(text);
    }

    /**
     * Selected tabs get the current-tab background with white text; unselected tabs get the
     * selector background with black text.
     */
    public void selectTab(boolean select){
        if(select){
            this.setBackgroundResource(R.drawable.tab_curret);
            mTextView.setTextColor(Color.WHITE);
            Log.d("TopTabButton", "selected");
        }else{
            this.setBackgroundResource(R.drawable.top_tab_selector);
            mTextView.setTextColor(Color.BLACK);
            Log.d("TopTabButton", "de-selected");
        }
    }
}
