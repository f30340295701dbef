/*
 * Shows promotion banners in an endlessly scrolling Gallery whose item height follows the measured
 * width and a width-to-height ratio. onMeasure caps the width at 700, derives the height from the
 * portrait or landscape ratio and refreshes the adapter whenever that width changes.
 * setOrientation and setImageRatio reset the stored width so the next nonzero measure takes that
 * path again. The adapter shows a spinner while mBannerImageUrls is null and a blank white panel
 * while it is empty. Once URLs exist it reports Integer.MAX_VALUE items, wraps positions with
 * modulo and starts downloads only when both stored sizes are positive.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorbefen.networkutil.ImageDownloader;

public class PromotionBannerGalleryView extends Gallery {
	
	static double BANNER_IMAGE_ASPECT_RATIO = 2.4326241134751774;
	static double BANNER_IMAGE_ASPECT_RATIO_LANDSCAPE = 1715.0/450.0;
	
	private ImageAdapter mAdapter;
	/**
	 * -1 means never measured; getView then gives items MATCH_PARENT height instead of
	 * mMeasuredHeight.
	 */
	private int mMeasuredWidth = -1;
	private int mMeasuredHeight = -1;
	private double mBannerImageRatio = BANNER_IMAGE_ASPECT_RATIO;
	private double mBannerImageRatioLandscape = BANNER_IMAGE_ASPECT_RATIO_LANDSCAPE;
	public boolean mFlinging = false;
	
	/**
	 * Assigned directly by callers; null shows a loading spinner and an empty array shows a blank
	 * panel.
	 */
	public String[] mBannerImageUrls = null;
	
	public boolean userIsTouching = false;
	
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	public PromotionBannerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mAdapter = new ImageAdapter(context);
		setAdapter(mAdapter);
		
		setUnselectedAlpha(1.0f);
		setSpacing(0);
		setCallbackDuringFling(false);
		// start in the middle of the endless list so it can be scrolled both ways
		setSelection(1073741824);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		mFlinging = true;
		// Only the horizontal velocity is cut to a fifth, so a swipe travels a shorter distance
		// across the banners.
		return super.onFling(e1, e2, velocityX/5, velocityY);
	}
	
	public void setOrientation(int orientation) {
		mOrientation = orientation;

		// Zero differs from any positive width, so the next onMeasure recomputes the height for
		// the new orientation; until then getView keeps the old height because the width is no
		// longer -1.
		mMeasuredWidth = 0;
		mAdapter.notifyDataSetChanged();
	}
	
	public void setImageRatio(double ratio, double ratioLandScape) {
		
		mBannerImageRatio = ratio;
		mBannerImageRatioLandscape = ratioLandScape;
		mMeasuredWidth = 0;
		mAdapter.notifyDataSetChanged();
	}
	
	public class ImageAdapter extends BaseAdapter {
	    
		public ImageAdapter(Context c) {
	    }

		@Override
		public int getCount() {
			// A single item covers the loading and empty states; otherwise the count is
			// effectively endless and positions are folded back onto the array.
			return mBannerImageUrls == null || mBannerImageUrls.length == 0 ? 1:Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			int index = position;
			if(mBannerImageUrls == null || mBannerImageUrls.length == 0){
				index = 0;
			}
			else if(position >= mBannerImageUrls.length) {
				// For example, with 3 URLs position 7 maps to 7 % 3 = 1; positions below the
				// length are used as they are.
				index = position %mBannerImageUrls.length;
			}
			return index;
		}

		@Override
		public long getItemId(int position) {
			int index = position;
			if(mBannerImageUrls == null || mBannerImageUrls.length == 0){
				index = 0;
			}
			else if(position >= mBannerImageUrls.length) {
				index = position %mBannerImageUrls.length;
			}
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
            View ret;
            
            
            if(mBannerImageUrls == null) {
            	RelativeLayout container = new RelativeLayout(getContext());
            	container.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            	container.setBackgroundColor(getResources().getColor(android.R.color.white));
            	
            	ProgressBar spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleInverse);
            	spinner.setIndeterminate(true);
            	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        		spinner.setLayoutParams(lp);
            	
            	container.addView(spinner);
            	ret = container;
            	// A null tag keeps this container from being reused as an ImageView, since reuse
            	// below needs a non-null tag.
            	ret.setTag(null);
            }
            else if(mBannerImageUrls.length == 0){
            	RelativeLayout container = new RelativeLayout(getContext());
            	container.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            	container.setBackgroundColor(getResources().getColor(android.R.color.white));
            	
            	ret = container;
            	ret.setTag(null);
            }
            else{
            	ImageView imageView;
    			if (convertView != null && convertView.getTag() != null) {
    				//Handling for reuseability
    				imageView = (ImageView)convertView;
    			}
    			else {
    				imageView = new ImageView(getContext());
    			}

    			if(position >= mBannerImageUrls.length) {
    				position = position%mBannerImageUrls.length;
    			}

    			final String bmBitmapUrl = mBannerImageUrls[position];
    			
    			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    			// Before the first measure no download starts; the notifyDataSetChanged in
    			// onMeasure rebuilds the views so they load at the final size.
    			if(mMeasuredHeight>0&&mMeasuredWidth>0){
    				Log.d("PromotionBannerGallery", "loading width: " +mMeasuredWidth  + ", height: " + mMeasuredHeight);   				
    				ImageDownloader.download(bmBitmapUrl, imageView, mMeasuredWidth, mMeasuredHeight);
    			}
            	
            	ret = imageView;
            }
            
			if(mMeasuredWidth != -1) {
	            ret.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, mMeasuredHeight));
			}
			else {
	            ret.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
            
            
			return ret;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Clamped before the comparison, so a width above 700 gives 700 on every measure.
		if(width>700)
		{
			width = 700;
		}
		if( width != mMeasuredWidth ){
			if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){ 
				// For example, a 700 wide view gets 700 / (1715 / 450) = 183 in landscape, and 700
				// / 2.4326... = 287 in portrait after truncation.
				mMeasuredHeight = (int)(width / mBannerImageRatioLandscape);
			}
			else{
				mMeasuredHeight = (int)(width / mBannerImageRatio);
			}
				
			mMeasuredWidth = width;
			// Rebuilding the item views hands the new size to getView for both the layout params
			// and the download request.
			mAdapter.notifyDataSetChanged();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
