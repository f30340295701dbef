/*
 * Supplies a ViewPager with one ImageViewTouch page per URL. instantiateItem creates the view,
 * tags it with its position, starts ImageDownloader on it and adds it to the container, and
 * destroyItem removes it again. The view itself serves as the page key, which isViewFromObject
 * compares by identity.
 */
package com.dorbefen.common_view.slide_show;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorbefen.networkutil.ImageDownloader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

/**
 * One zoomable image page per URL; the listener hears when a page's image is touched.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<String> mImageURLs;
	private ImageViewTouchBase.ImageViewTouchListener mListener;

	public ImagePagerAdapter(Context context, ArrayList<String> imageURLs,
			ImageViewTouchBase.ImageViewTouchListener listener) {
		mContext = context;
		// The list reference is kept as passed in, so any change to it must be followed by
		// notifyDataSetChanged before getCount and instantiateItem agree again.
		mImageURLs = imageURLs;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mImageURLs.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageViewTouch imageView = new ImageViewTouch(mContext, null);
		imageView.setImageViewTouchListener(mListener);
		// The page index is stored under the image_pager key, so code that holds only the view can
		// read which page it shows.
		imageView.setTag(com.dorbefen.brivotia.R.id.image_pager, position);
		ImageDownloader.download(mImageURLs.get(position), imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
