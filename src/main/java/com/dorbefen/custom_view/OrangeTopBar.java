/*
 * Builds a top bar from the orange_top_bar layout in which every button, label and divider starts
 * hidden, so the owner turns on only what it needs through showButton, setTitleText and
 * setFunctionTextConfig. The six buttons share one click handler that maps the clicked view to its
 * integer constant and forwards it to a single registered OrangeTopBarClickListener. The function
 * text view instead takes a plain OnClickListener from its caller. Every public method works on
 * children looked up in initUI, which each constructor runs first.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.brivotia.R;

public class OrangeTopBar extends RelativeLayout{
	/**
	 * These ids are the whichBtn argument and the value handed to the listener; the switches and
	 * the if chain compare them by value, so each must stay distinct.
	 */
	public static final int BACK_BUTTON = 0;
	public static final int SHARE_BUTTON = 1;
	public static final int TEXTSIZE_BUTTON = 2;
	public static final int FAVOURITE_BUTTON = 3;
	public static final int VOICENOTE_BUTTON = 4;
	public static final int COMMENT_BUTTON = 5;
	/**
	 * No switch or click branch in this class acts on this value; the function text view reports
	 * clicks through the listener given to setFunctionTextConfig.
	 */
	public static final int FUNCTION_TEXTVIEW = 6;
	
	private TintableButton mBackButton, mShareButton, mTextSizeButton, mFavouriteButton, mVoiceNoteButton,  mCommentButton;
	private TextView mTitleTextView, mFunctionTextView, mCommentNumberTextView;
	private ImageView mBackPartitionImageView, mSharePartitionImageView, mTextSizePartitionImageView, mFavPartitionImageView, mVoiceNotePartitionImageView;
	private ImageView mCommentPartitionImageView, mFunctionPartitionImageView;
	
	private OrangeTopBarClickListener mListener = null;
	
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mListener !=null) {
				// Matching is by reference against the fields set in initUI, and nothing is
				// forwarded while mListener is null, so clicks before setOrangeTopBarClickListener
				// are dropped.
				if(v == mBackButton)
					mListener.onButtonClicked((TintableButton)v, BACK_BUTTON);
				else if(v == mShareButton)
					mListener.onButtonClicked((TintableButton)v, SHARE_BUTTON);					
				else if(v == mTextSizeButton)
					mListener.onButtonClicked((TintableButton)v, TEXTSIZE_BUTTON);
				else if(v == mFavouriteButton)
					mListener.onButtonClicked((TintableButton)v, FAVOURITE_BUTTON);
				else if(v == mVoiceNoteButton)
					mListener.onButtonClicked((TintableButton)v, VOICENOTE_BUTTON);
				else if(v == mCommentButton)
					mListener.onButtonClicked((TintableButton)v, COMMENT_BUTTON);
			}
		}
	};
	
	public interface OrangeTopBarClickListener{
		/**
		 * whichBTN is one of BACK_BUTTON through COMMENT_BUTTON (0 to 5) for the clicked button.
		 */
		void onButtonClicked(TintableButton btn, final int whichBTN);
	}
	
	public OrangeTopBar(Context context){
		super(context);
		initUI(context);
	}
	
	public OrangeTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);	
		initUI(context);		
	}
	
	public OrangeTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}
	
	/**
	 * Only FAVOURITE_BUTTON and VOICENOTE_BUTTON carry a selected state here; any other value
	 * falls through the switch and changes nothing.
	 */
	public void setSelectedButton(int whichBtn, boolean isSelected){
		switch (whichBtn) {
		case FAVOURITE_BUTTON:			
			mFavouriteButton.setButtonSelected(isSelected);
			break;
		case VOICENOTE_BUTTON:
			mVoiceNoteButton.setButtonSelected(isSelected);			
			break;						
		} 
	}
	
	private void initUI(Context context){
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this bar and the
		// findViewById calls below search them.
		layoutInflater.inflate(R.layout.orange_top_bar, this, true);
		
		// The casts assume the layout declares these ids with these view types; a missing id
		// leaves the field null and the setOnClickListener calls below throw.
		mBackButton = (TintableButton)findViewById(R.id.back_btn);
		mShareButton = (TintableButton)findViewById(R.id.share_btn);
		mTextSizeButton = (TintableButton)findViewById(R.id.textsize_btn);
		mFavouriteButton = (TintableButton)findViewById(R.id.fav_btn);
		mVoiceNoteButton = (TintableButton)findViewById(R.id.voicenote_btn);
		mCommentButton = (TintableButton)findViewById(R.id.comment_btn);
		mTitleTextView = (TextView)findViewById(R.id.orange_title);
		mFunctionTextView = (TextView)findViewById(R.id.orange_function);
		mCommentNumberTextView = (TextView)findViewById(R.id.comment_btn_number);
		
		mBackPartitionImageView = (ImageView) findViewById(R.id.back_btn_partition);
		mSharePartitionImageView = (ImageView) findViewById(R.id.share_btn_partition);
		mTextSizePartitionImageView = (ImageView) findViewById(R.id.textsize_btn_partition);
		mFavPartitionImageView = (ImageView) findViewById(R.id.fav_btn_partition);
		mVoiceNotePartitionImageView = (ImageView) findViewById(R.id.voicenote_btn_partition);
		mCommentPartitionImageView = (ImageView) findViewById(R.id.comment_btn_partition);
		mFunctionPartitionImageView = (ImageView) findViewById(R.id.function_btn_partition);
		
		// Only the six buttons use the shared handler; the title and function text views are not
		// attached to it.
		mBackButton.setOnClickListener(mClickListener);
		mShareButton.setOnClickListener(mClickListener);
		mTextSizeButton.setOnClickListener(mClickListener);
		mFavouriteButton.setOnClickListener(mClickListener);
		mVoiceNoteButton.setOnClickListener(mClickListener);
		mCommentButton.setOnClickListener(mClickListener);
		
		// GONE rather than INVISIBLE, so hidden controls take no space in the bar until shown; the
		// comment count view is left as the layout declares it.
		mBackButton.setVisibility(View.GONE);
		mShareButton.setVisibility(View.GONE);
		mTextSizeButton.setVisibility(View.GONE);
		mFavouriteButton.setVisibility(View.GONE);
		mVoiceNoteButton.setVisibility(View.GONE);
		mCommentButton.setVisibility(View.GONE);
		mTitleTextView.setVisibility(View.GONE);
		mFunctionTextView.setVisibility(View.GONE);
		
		mBackPartitionImageView.setVisibility(View.GONE);
		mSharePartitionImageView.setVisibility(View.GONE);
		mTextSizePartitionImageView.setVisibility(View.GONE);  
		mFavPartitionImageView.setVisibility(View.GONE);  
		mVoiceNotePartitionImageView.setVisibility(View.GONE);  
		mCommentPartitionImageView.setVisibility(View.GONE);
		mFunctionPartitionImageView.setVisibility(View.GONE);
		
	}
	
	
	public void setOrangeTopBarClickListener(OrangeTopBarClickListener l){
		mListener = l;
	}
	
	/**
	 * Shows a button together with its divider; there is no matching hide, and FUNCTION_TEXTVIEW
	 * or any unknown value is ignored.
	 */
	public void showButton(int whichBtn) {
		switch (whichBtn) {
		case BACK_BUTTON: 
			mBackButton.setVisibility(View.VISIBLE);
			mBackPartitionImageView.setVisibility(View.VISIBLE);
			break;
		case SHARE_BUTTON:
			mShareButton.setVisibility(View.VISIBLE);
			mSharePartitionImageView.setVisibility(View.VISIBLE);
			break;
		case TEXTSIZE_BUTTON: 
			mTextSizeButton.setVisibility(View.VISIBLE);
			mTextSizePartitionImageView.setVisibility(View.VISIBLE);
			break;
		case FAVOURITE_BUTTON: 
			mFavouriteButton.setVisibility(View.VISIBLE);
			mFavPartitionImageView.setVisibility(View.VISIBLE);
			break;
		case VOICENOTE_BUTTON: 
			mVoiceNoteButton.setVisibility(View.VISIBLE);
			mVoiceNotePartitionImageView.setVisibility(View.VISIBLE);
			break;
		case COMMENT_BUTTON:
			mCommentButton.setVisibility(View.VISIBLE);
			mCommentPartitionImageView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * resid is a string resource id; the title stays hidden until this is first called.
	 */
	public void setTitleText(int resid){
		mTitleTextView.setText(resid);
		mTitleTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the function text with its divider and attaches the caller's listener directly, so
	 * these clicks never reach OrangeTopBarClickListener.
	 */
	public void setFunctionTextConfig(int resid ,OnClickListener listener){
		mFunctionTextView.setText(resid);
		mFunctionTextView.setVisibility(View.VISIBLE);
		mFunctionPartitionImageView.setVisibility(View.VISIBLE);
		mFunctionTextView.setOnClickListener(listener);
	}
	public void setCommentNumber(int number)
	{
		// Only the upper end is clamped: 150 is shown as "99", while zero and negative values are
		// shown as given.
		if( number > 99 ){
			number = 99;
		}
		mCommentNumberTextView.setText(String.valueOf(number));
	}
	
}
