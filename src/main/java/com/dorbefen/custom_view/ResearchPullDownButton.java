/*
 * Button that inflates the research pull-down layout into itself and lets callers set its label.
 * Each constructor calls initUI, which attaches the layout and finds the label, so setText works
 * as soon as construction ends.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.brivotia.R;

public class ResearchPullDownButton extends RelativeLayout {

    private TextView mTextView;

    public ResearchPullDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    public ResearchPullDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public ResearchPullDownButton(Context context) {
        super(context);
        initUI(context);
    }

    /**
     * Returns the same layout resource that initUI inflates.
     */
    protected int getLayoutId()
    {
        return R.layout.research_pulldown_btn;
    }

    private void initUI(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The third argument attaches the inflated views as children of this layout.
        inflater.inflate(R.layout.research_pulldown_btn, this, true);
        mTextView = (TextView) findViewById(R.id.btn_text);
    }

    public void setText(String text)
    {
        mTextView.setText(text);
    }
}
