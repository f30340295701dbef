/*
 * A title bar that inflates the top_white_bar layout into itself and exposes its back button and
 * title text through setters, so a screen can set the title, its color and the back action after
 * construction.
 */
package com.dorbefen.custom_view.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.brivotia.R;

public class TopWhiteBar extends RelativeLayout {

	private Button mBackButton;
	private TextView mTitle;

	public TopWhiteBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.top_white_bar, this);

		mBackButton = (Button) this.findViewById(R.id.back_btn);
		mTitle = (TextView) this.findViewById(R.id.title);
		
	}
	
	public void setTitle(int resourceId){
	    mTitle.setText(resourceId);
	}

	public void setBackBtnOnClickListener(View.OnClickListener listener){
		mBackButton.setOnClickListener(listener);
	}
	
	/**
	 * Takes a color value, not a resource id: 0xFF000000 gives opaque black.
	 */
	public void setTitleColor(int color){
	    mTitle.setTextColor(color);
	}
}
