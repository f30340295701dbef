/*
 * Compound view that shows an album as swipeable, zoomable images, with a circle page indicator
 * and a title and caption for the current image. setAlbumImages must come first: it builds the
 * pager adapter from the images' URLs and attaches the indicator at page 0. setImageIndex then
 * jumps to the image with a given index string, and page changes reported through the indicator
 * refresh the texts. While a finger is on an image, the pager's swiping is switched off, so zoom
 * and pan gestures are not taken as page turns.
 */
package com.dorbefen.common_view.slide_show;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.brivotia.R;
import com.viewpagerindicator.CirclePageIndicator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class SlideShowView extends RelativeLayout {
	
	private ImageViewPager mImagePager;
	private TextView mImageTitleTextView;
	private TextView mImageCaptionTextView;
	private ArrayList<AlbumImage> mAlbumImages;
	private Context mContext;
	private CirclePageIndicator mPageIndicator;
	
	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideShowView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.slide_show_view_layout, this);
		mContext = context;
		mImagePager = (ImageViewPager)findViewById(R.id.image_pager);
		mImageTitleTextView = (TextView)findViewById(R.id.image_title_text_view);
		mImageCaptionTextView = (TextView)findViewById(R.id.image_caption_text_view);
		mPageIndicator = (CirclePageIndicator)findViewById(R.id.page_indicator);
		mPageIndicator.setFillColor(Color.rgb(248, 152, 41));
		mPageIndicator.setStrokeColor(Color.WHITE);
		mPageIndicator.setStrokeWidth(0);
		// Registered on the indicator, which forwards the pager's page changes to it.
		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				updateUIWithIndex(pos);
				ImageViewTouch imageView = null;
				// Finds the pager child tagged with this position under the image_pager key; with
				// no match, nothing is notified.
				for (int i = 0; i < mImagePager.getChildCount(); i++) {
					if (Integer.valueOf(pos).equals(mImagePager.getChildAt(i).getTag(R.id.image_pager))) {
						imageView = (ImageViewTouch) mImagePager.getChildAt(i);
					}
				}
				if (imageView != null){
					imageView.updateNeedHandleEvent();
				}	
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	public void setAlbumImages(ArrayList<AlbumImage> albumImages){
		mAlbumImages = albumImages;
		contructUI();
	}
	
	public void setImageIndex(String imageIndex){
		// Compares against each image's index string, e.g. an index "3" found at list position 2
		// shows page 2; with no match, the page and texts stay as they are.
		for (int i = 0; i < mAlbumImages.size(); i++){
			String albumImageIndex = mAlbumImages.get(i).getIndex();
			if (imageIndex.equals(albumImageIndex)){
				mPageIndicator.setViewPager(mImagePager, i);
				updateUIWithIndex(i);
				break;
			}
		}
	}
	

	private void contructUI(){
		ArrayList<String> imageURLList = new ArrayList<String>();
		for (AlbumImage albumImage : mAlbumImages){
			imageURLList.add(albumImage.getImageURL());
		}
		
		ImagePagerAdapter adapter = new ImagePagerAdapter(mContext, imageURLList, new ImageViewTouchBase.ImageViewTouchListener() {
			@Override
			public void imageViewTouchEndTouch() {
				mImagePager.setEnabled(true);
			}
			
			@Override
			public void imageViewTouchBeginTouch() {
				mImagePager.setEnabled(false);
			}
		});
		
		mImagePager.setAdapter(adapter);
		mPageIndicator.setViewPager(mImagePager, 0);
	}

	

	private void updateUIWithIndex(int pos){
		AlbumImage albumImage = mAlbumImages.get(pos);
		mImageTitleTextView.setText(albumImage.getTitle());
		// The caption is parsed as HTML, so markup in it is rendered rather than shown literally.
		mImageCaptionTextView.setText(Html.fromHtml(albumImage.getCaption()));
		// Only an exactly empty string hides a text view; a null title or caption leaves it
		// visible.
		if (albumImage.getTitle() != null && albumImage.getTitle().equals("")){
			mImageTitleTextView.setVisibility(View.GONE);
		}else{
			mImageTitleTextView.setVisibility(View.VISIBLE);
		}
		if (albumImage.getCaption() != null && albumImage.getCaption().equals("")){
			mImageCaptionTextView.setVisibility(View.GONE);
		}else{
			mImageCaptionTextView.setVisibility(View.VISIBLE);
		}
	}
}
