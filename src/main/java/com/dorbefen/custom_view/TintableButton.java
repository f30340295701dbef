/*
 * Container that darkens its ImageView child while pressed and changes that child's alpha when
 * marked selected. The child is found lazily, on the first touch or the first setButtonSelected
 * call, once the layout's children have been added. Without an ImageView child, both features do
 * nothing.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TintableButton extends RelativeLayout {
	private ImageView mImageView = null;
	private boolean mInitialized = false;
	
	public TintableButton(Context context) {
		super(context);
	}

	public TintableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TintableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init(Context context) {
		int size = this.getChildCount();
		for (int i = 0; i < size; ++i) {
			// If several children are ImageViews, the last one wins.
			if (this.getChildAt(i) instanceof ImageView)
				mImageView = (ImageView) this.getChildAt(i);
		}

		// Making the container clickable lets super.onTouchEvent take the whole gesture, so the up
		// event that clears the tint also arrives.
		this.setClickable(true);

		mInitialized = true;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!mInitialized)
			init(getContext());

		if (mImageView != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.d("TintableButton", "DOWN");
				// The colour filter stays on until an up or cancel event removes it.
				mImageView.setColorFilter(0x99000000);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancel, e.g. when a parent takes the touch for a scroll, ends the press too.
				mImageView.setColorFilter(null);
			}
		}
		return super.onTouchEvent(event);
	}

	public void setButtonSelected(boolean enabled) {
		if (!mInitialized)
			init(getContext());
		if (mImageView != null) {
			if (enabled) {
				// Selected buttons use alpha 153; unselected ones are drawn fully opaque at 255.
				mImageView.setAlpha(153);
			} else {
				mImageView.setAlpha(255);
			}
		}
	}

}
