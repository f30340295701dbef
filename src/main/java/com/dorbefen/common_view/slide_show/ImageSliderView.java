/*
 * Horizontal scrolling strip of remotely loaded images. Construction inflates image_slider_view
 * into this view and finds its images_container. setImageList then stores the URL list and adds
 * one ImageView per URL to that container, leaving the loading of each picture to ImageDownloader.
 */
package com.dorbefen.common_view.slide_show;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImageDownloader;

import java.util.ArrayList;

public class ImageSliderView extends HorizontalScrollView{

	private Context mContext;
	private ArrayList<String> mImageList;
	private LinearLayout mImageContainer;
	
	private void init(Context context){
		mContext = context;
		LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children directly, so
		// images_container can be found on the next line.
		inflater.inflate(R.layout.image_slider_view, this);
		mImageContainer = (LinearLayout)findViewById(R.id.images_container);
	}
	
	public ImageSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImageSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageSliderView(Context context) {
		super(context);
		init(context);
	}
	
	public void setImageList(ArrayList<String> imageList){
		mImageList = imageList;
		contructUI();
	}
	
	
	public void contructUI(){
		// Requires mImageList to be set; new views are appended in list order after any views the
		// container already holds.
		for (String imageURL: mImageList){
			ImageView imageView = new ImageView(mContext);
			ImageDownloader.download(imageURL, imageView, 300);
			
			// Each image asks to fill the container in both directions.
			LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(llLayoutParams);
			mImageContainer.addView(imageView);
		}
	}

}
