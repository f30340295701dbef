// Stand-in for net.londatiga.android.QuickAction (the app's modified copy of the QuickAction popup
// library): a PopupWindow built in code, with the fields and methods the app's subclasses use.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

/**
 * A popup anchored to a view, with an arrow pointing at the anchor. Subclasses put their content
 * into {@link #mTrack}; {@link #show(View, boolean, boolean)} places the popup below the anchor
 * (arrow up) when it fits there, else above it (arrow down).
 */
public class QuickAction {

	private static final int ARROW_WIDTH_DP = 20;
	private static final int ARROW_HEIGHT_DP = 10;
	private static final int POPUP_COLOR = Color.rgb(48, 48, 48);

	protected Context mContext;
	/** The popup's whole content: the scroller between the two arrows. */
	protected View mRootView;
	/** Holds the items (subclasses add their views here). */
	protected LinearLayout mTrack;
	protected ScrollView mScroller;
	protected ImageView mArrowUp;
	protected ImageView mArrowDown;

	protected PopupWindow mWindow;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		mContext = context;

		int arrowWidth = dp(ARROW_WIDTH_DP);
		int arrowHeight = dp(ARROW_HEIGHT_DP);

		FrameLayout root = new FrameLayout(context);

		mTrack = new LinearLayout(context);
		mTrack.setOrientation(LinearLayout.VERTICAL);
		int padding = dp(6);
		mTrack.setPadding(padding, padding, padding, padding);

		mScroller = new ScrollView(context);
		GradientDrawable background = new GradientDrawable();
		background.setColor(POPUP_COLOR);
		background.setCornerRadius(dp(6));
		mScroller.setBackgroundDrawable(background);
		mScroller.setVerticalFadingEdgeEnabled(false);
		mScroller.addView(mTrack, new ScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout.LayoutParams scrollerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollerParams.topMargin = arrowHeight;
		scrollerParams.bottomMargin = arrowHeight;
		root.addView(mScroller, scrollerParams);

		mArrowUp = new ImageView(context);
		mArrowUp.setImageDrawable(arrowDrawable(true, arrowWidth, arrowHeight));
		root.addView(mArrowUp, new FrameLayout.LayoutParams(arrowWidth, arrowHeight, Gravity.TOP | Gravity.LEFT));

		mArrowDown = new ImageView(context);
		mArrowDown.setImageDrawable(arrowDrawable(false, arrowWidth, arrowHeight));
		root.addView(mArrowDown, new FrameLayout.LayoutParams(arrowWidth, arrowHeight, Gravity.BOTTOM | Gravity.LEFT));

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRootView = root;

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A (transparent) background lets the window see outside touches and the back key.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setFocusable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	/**
	 * Shows the popup pointing at the anchor.
	 *
	 * @param anchor the view the arrow points at
	 * @param animate whether the window opens and closes with the platform's popup animation
	 * @param dismissOnTouchOutside whether a touch outside the popup closes it
	 */
	public void show(View anchor, boolean animate, boolean dismissOnTouchOutside) {
		mWindow.setOutsideTouchable(dismissOnTouchOutside);
		mWindow.setTouchable(true);
		mWindow.setAnimationStyle(animate ? -1 : 0);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		mRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		int popupWidth = mRootView.getMeasuredWidth();
		int popupHeight = mRootView.getMeasuredHeight();

		// Centred on the anchor, kept on screen.
		int x = anchorRect.centerX() - popupWidth / 2;
		x = Math.max(0, Math.min(x, screenWidth - popupWidth));

		int spaceAbove = anchorRect.top;
		int spaceBelow = screenHeight - anchorRect.bottom;
		boolean below = popupHeight <= spaceBelow || spaceBelow >= spaceAbove;
		int space = below ? spaceBelow : spaceAbove;
		ViewGroup.LayoutParams scrollerParams = mScroller.getLayoutParams();
		if (popupHeight > space) {
			// Too tall for either side: the scroller gets what is left and scrolls.
			scrollerParams.height = Math.max(0, space - 2 * dp(ARROW_HEIGHT_DP));
		} else {
			scrollerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		mScroller.setLayoutParams(scrollerParams);
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		popupHeight = mRootView.getMeasuredHeight();
		int y = below ? anchorRect.bottom : anchorRect.top - popupHeight;

		showArrow(below, anchorRect.centerX() - x);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/** Closes the popup; the dismiss listener is called. */
	public void dismiss() {
		mWindow.dismiss();
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	private void showArrow(boolean up, int centerX) {
		ImageView shown = up ? mArrowUp : mArrowDown;
		ImageView hidden = up ? mArrowDown : mArrowUp;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shown.getLayoutParams();
		params.leftMargin = Math.max(0, centerX - params.width / 2);
		shown.setLayoutParams(params);
		shown.setVisibility(View.VISIBLE);
		hidden.setVisibility(View.INVISIBLE);
	}

	private ShapeDrawable arrowDrawable(boolean up, int width, int height) {
		Path path = new Path();
		if (up) {
			path.moveTo(0, height);
			path.lineTo(width / 2f, 0);
			path.lineTo(width, height);
		} else {
			path.moveTo(0, 0);
			path.lineTo(width / 2f, height);
			path.lineTo(width, 0);
		}
		path.close();
		ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, width, height));
		drawable.getPaint().setColor(POPUP_COLOR);
		drawable.setIntrinsicWidth(width);
		drawable.setIntrinsicHeight(height);
		return drawable;
	}

	private int dp(int value) {
		return Math.round(value * mContext.getResources().getDisplayMetrics().density);
	}

	/** Called when the popup closes, whatever closed it. */
	public interface OnDismissListener {
		void onDismiss();
	}
}
