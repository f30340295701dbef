/*
 * Draws a tab-like button by inflating grey_filter_btn into itself and showing its label in
 * btn_text. selectTab switches between a fixed highlight background with white text and the
 * original pressed-state selector with black text.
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

public class FilterButton extends RelativeLayout {
	private RelativeLayout mButtonLayout;
	private TextView mTextView;

	public FilterButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public FilterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public FilterButton(Context context) {
		super(context);
		initUI(context);
	}

	private void initUI(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The two-argument inflate with a non-null root attaches the layout to this view.
		inflater.inflate(R.layout.grey_filter_btn, this);
		setBackgroundResource(R.drawable.bg_subnav_highlight_selector);
		mTextView = (TextView) this.findViewById(R.id.btn_text);
	}

	public void setText(final int resid) {
		mTextView.setText(resid);
	}

	/**
	 * Passing true replaces the selector with the plain highlight and makes the text white;
	 * passing false restores the look set in initUI.
	 */
	public void selectTab(boolean select) {
		if (select) {
			setBackgroundResource(R.drawable.bg_subnav_highlight);
			mTextView.setTextColor(Color.WHITE);
			Log.d("FilterButton", "selected");
		} else {
			setBackgroundResource(R.drawable.bg_subnav_highlight_selector);
			mTextView.setTextColor(Color.BLACK);
			Log.d("FilterButton", "de-selected");
		}
	}
}
