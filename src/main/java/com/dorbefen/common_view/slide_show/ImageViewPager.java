/*
 * ViewPager whose swiping can be switched off while a child handles touches. setEnabled only
 * records a flag, without changing the view's own enabled state, and isEnabled returns that flag.
 * When the flag is false, onInterceptTouchEvent returns false, so gestures stay with the child
 * instead of turning the page.
 */
package com.dorbefen.common_view.slide_show;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ImageViewPager extends ViewPager{
	private boolean mEnabled = true;
	public ImageViewPager(Context context){
		super(context);
	}
	public ImageViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	 @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
		 Log.d("HIHI", "onInterceptTouchEvent : " + mEnabled);
	        return mEnabled ? super.onInterceptTouchEvent(ev) : false;
	    }
	 
	@Override
	public boolean isEnabled() {
		return mEnabled;
	}
	@Override
	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
		Log.d("HIHI", "Set Enable :" + mEnabled);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.d("HIHI", "On touch Event :" + mEnabled);
	    return super.onTouchEvent(ev);
	}
}
