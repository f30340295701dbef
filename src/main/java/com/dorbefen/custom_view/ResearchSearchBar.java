/*
 * Search bar built from a text field, a clear icon, a back icon and a total-count label, inflated
 * from one layout. initUI adds a text watcher that shows the clear icon while the field holds
 * text, and a clear action that empties and refocuses the field. Callers supply the back and
 * editor-action listeners, set the count and input text, and read the current input with
 * getEditText.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.brivotia.R;

public class ResearchSearchBar extends RelativeLayout {

    private TextView mTextView;
    private EditText mEditText;
    private ImageView mSearchBack;
    private ImageView mSearchClose;

    public ResearchSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    public ResearchSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public ResearchSearchBar(Context context) {
        super(context);
        initUI(context);
    }

    protected int getLayoutId()
    {
        return R.layout.research_search_bar;
    }

    private void initUI(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.research_search_bar, this, true);
        mTextView = (TextView) findViewById(R.id.search_total_count_text);
        mEditText = (EditText) findViewById(R.id.search_input);
        // The watcher uses mSearchClose, which is assigned a few lines below; it fires only on
        // later text changes, after initUI has finished.
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear icon shows while the field holds any text, also after a deletion.
                if(s.length()==0)
                    mSearchClose.setVisibility(View.GONE);
                else
                    mSearchClose.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        mSearchClose = (ImageView) findViewById(R.id.search_close);
        mSearchBack = (ImageView) findViewById(R.id.search_control_back);
        mSearchClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher with empty text. The explicit hide below
                // has the same effect.
                mEditText.setText("");
                // Focus returns to the field so the user can type a new query straight away.
                mEditText.requestFocus();
                mSearchClose.setVisibility(View.GONE);
            }
        });
        // The count label is always drawn in white, whatever the layout sets.
        mTextView.setTextColor(Color.WHITE);
    }

    public void setInputText(String text)
    {
        // Setting text fires the watcher, so the clear icon follows the new content.
        mEditText.setText(text);
    }

    public void setTotalCount(String text)
    {
        mTextView.setText(text);
    }


    public void setSearchBackButtonOnClickListener(final OnClickListener onClickListener) {
        mSearchBack.setOnClickListener(onClickListener);
    }

    /**
     * The field passes its IME actions to this listener, which can start the search.
     */
    public void setSearchEditTextOnEditorActionListener(final TextView.OnEditorActionListener onEditorActionListener) {
        mEditText.setOnEditorActionListener(onEditorActionListener);
    }

    public String getEditText()
    {
        // Returns the field's current content as a plain String.
        return mEditText.getText().toString();
    }
}
