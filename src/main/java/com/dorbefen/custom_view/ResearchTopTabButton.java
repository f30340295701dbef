/*
 * Tab button that inflates a text-label layout into itself, always draws that label in white and
 * lets callers change the text. Each constructor runs initUI, so the label is ready once
 * construction ends.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.brivotia.R;

public class ResearchTopTabButton extends RelativeLayout {

    private TextView mTextView;

    public ResearchTopTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    public ResearchTopTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public ResearchTopTabButton(Context context) {
        super(context);
        initUI(context);
    }

    protected int getLayoutId()
    {
        return R.layout.research_top_black_btn;
    }

    private void initUI(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.research_top_black_btn, this, true);
        mTextView = (TextView) findViewById(R.id.btn_text);
        // Overrides any colour set in the layout, so the label is always white.
        mTextView.setTextColor(Color.WHITE);
    }

    public void setText(String text)
    {
        mTextView.setText(text);
    }
}
