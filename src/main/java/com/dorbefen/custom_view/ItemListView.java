/*
 * A ListView that passes width, orientation, activity and expanded mode down to its
 * ItemListAdapter and turns pinch gestures into expand or shrink callbacks. Values set before an
 * adapter exists are kept in fields and handed over in setAdapter, so these setters may be called
 * before or after it. Both touch entry points feed the scale detector before normal list handling,
 * so a pinch is seen while the list scrolls or a row holds the touch. The pinch only runs
 * willExpandTask or willShrinkTask; mExpandedMode changes only through setExpandedMode.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ListView;

import com.dorbefen.brivotia.BrivoTiaActivity;

import java.lang.ref.WeakReference;

public class ItemListView extends ListView{
	
	
	private ItemListAdapter mAdapter;
	/**
	 * Held weakly, so the view does not keep the activity from being collected; get() may return
	 * null.
	 */
	protected  WeakReference<BrivoTiaActivity> mActivity = null; 
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Stays -1 until a measure pass runs with an adapter attached, so an adapter set before the
	 * first layout receives -1.
	 */
	private int mMeasuredWidth = -1;
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	// flag and procedure here...
	private boolean mExpandedMode = false;
	/**
	 * Run by the pinch listener only when not yet expanded; running it does not flip mExpandedMode
	 * by itself.
	 */
	public Runnable willExpandTask = null;
	public Runnable willShrinkTask = null;
	
	// setting constant variables here...
	private static final float EXPAND_SCALE_FACTOR = 1.3f;
	/**
	 * Compared against the per-event scale factor, the ratio of the current finger span to the
	 * previous one: a span going from 200 to 270 px gives 1.35, above 1.3, and triggers expand;
	 * 200 to 160 gives 0.8, below 0.85, and triggers shrink.
	 */
	private static final float SHRINK_SCALE_FACTOR = 0.85f;
	
	public ItemListView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	public ItemListView(Context context){
		super(context);
		init(context);
	}
	
	
	
	// ------------------------------------------------------------------------
	// MEMBER TYPE
	// ------------------------------------------------------------------------
	public final static int MARKET_INFO_TAGS_IDX 					= 1001;
	public final static int CHINA_TRADE_INFO_TAGS_IDX 				= 2001;
	public final static int PRODUCT_INFO_TAGS_IDX 					= 3001;
	public final static int PRODUCT_EDITORS_CHOICE_INFO_TAGS_IDX 	= 4001;
	public final static int FAIR_INFO_TAGS_IDX 						= 5001;
	public final static int BOOKMARK_INFO_TAGS_IDX					= 6001;
	
	// ----------------------------------------------------------------
	// Override functions here...
	// ----------------------------------------------------------------
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Feeding the detector here lets a pinch start over a row, since this method sees events
		// that are headed for child views.
		mScaleDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		mScaleDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	
	// ----------------------------------------------------------------
	// init class member here...
	// ----------------------------------------------------------------
	private void init(Context context)
	{	
		// Makes the row press and selection highlight fully transparent; the cast expects the
		// default selector to be a StateListDrawable.
		StateListDrawable listSelector = (StateListDrawable)this.getSelector();
		listSelector.setAlpha(0);
		this.setVerticalScrollBarEnabled(false);
		this.setDividerHeight(0);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}
	
	public void setActivity(BrivoTiaActivity activity)
	{
		mActivity = new WeakReference<BrivoTiaActivity>(activity);
		if (mAdapter != null) mAdapter.setActivity(activity);
	}
	
	public void setAdapter(ItemListAdapter adapter)
	{
		// If the weak reference has been cleared, the adapter receives null.
		if (mActivity != null) adapter.setActivity(mActivity.get());
		
		// The adapter's fields are set before it goes to ListView, so the rows it builds already
		// see them.
		adapter.setOrientation(mOrientation);
		mAdapter = adapter;
		mAdapter.setMeasuredWidth(mMeasuredWidth);
		super.setAdapter(mAdapter);
	}
	
	public void setOrientation(int orientation){
		mOrientation = orientation;
		if (mAdapter != null) mAdapter.setOrientation(orientation);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Pushes the width only when it changes, so repeated measures at the same width don't
		// disturb the adapter.
		if (width != mMeasuredWidth && mAdapter != null)
		{
			mMeasuredWidth = width;
			mAdapter.setMeasuredWidth(width);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * For expanded mode
	 * @param expandMode : true if expanded mode
	 */
	public void setExpandedMode(boolean expandMode) {
		Log.d("Expand Mode", "*************** : " + expandMode);
		mExpandedMode = expandMode;
		if (mAdapter != null) mAdapter.setExpandedMode(expandMode);
		invalidate();
	}
	
	/**
	 * Get expanded mode status
	 * @return : true if expand mode
	 */
	public boolean getExpandedMode() {
		return mExpandedMode;
	}
	
	public void reloadData(){
		// Expects setAdapter to have been called first.
		mAdapter.reloadData();
	}
	
	public void setAnimating(boolean isAnimating){
		// Writes the adapter's flag directly; expects an adapter to be set.
		mAdapter.mIsAnimating = isAnimating;
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	boolean result = true;
        	if(detector.getScaleFactor() > EXPAND_SCALE_FACTOR){
        		if (!mExpandedMode && willExpandTask != null) willExpandTask.run();
        	}else if(detector.getScaleFactor() < SHRINK_SCALE_FACTOR){
        		if (mExpandedMode && willShrinkTask != null) willShrinkTask.run();
        	}else{
        		// Returning false leaves the event unhandled, so the detector keeps building on
        		// the previous span until a threshold is crossed; slow pinches still add up to one
        		// trigger.
        		result = false;
        	}
            return result;
        }
    }
}
