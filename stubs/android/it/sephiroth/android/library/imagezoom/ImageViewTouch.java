// Stand-in for it.sephiroth.android.library.imagezoom.ImageViewTouch (ImageViewZoom library, in
// the app's modified form with updateNeedHandleEvent): pinch and double tap zoom, drag to pan.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * While the image is zoomed in, or while two fingers pinch, a touch belongs to the image: the
 * listener hears imageViewTouchBeginTouch at its start and imageViewTouchEndTouch at its end (the
 * app switches its pager's paging off in between). An unzoomed image leaves one-finger drags to
 * its parent.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	private static final float DOUBLE_TAP_SCALE = 2f;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	/** Whether a one-finger touch is the image's own (the image is zoomed in). */
	private boolean mNeedHandleEvent;
	/** Whether the listener has heard a begin without its end. */
	private boolean mTouching;

	public ImageViewTouch(Context context) {
		super(context);
		initGestures(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestures(context);
	}

	private void initGestures(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				beginTouch();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() < DOUBLE_TAP_SCALE - 0.01f) {
					zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				} else {
					zoomTo(getMinScale());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mNeedHandleEvent || mScaleDetector.isInProgress()) {
					return false;
				}
				panBy(-distanceX, -distanceY);
				return true;
			}
		});
	}

	/**
	 * Works out again whether touches belong to the image (it is zoomed in); when they no longer
	 * do, a touch still marked as begun is ended.
	 */
	public void updateNeedHandleEvent() {
		mNeedHandleEvent = getScale() > getMinScale() + 0.01f;
		if (!mNeedHandleEvent && mTouching && (mScaleDetector == null || !mScaleDetector.isInProgress())) {
			endTouch();
		}
	}

	@Override
	protected void onZoomChanged(float scale) {
		super.onZoomChanged(scale);
		mNeedHandleEvent = scale > getMinScale() + 0.01f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			updateNeedHandleEvent();
			if (mNeedHandleEvent) {
				beginTouch();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			beginTouch();
			break;
		default:
			break;
		}

		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);

		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			endTouch();
			updateNeedHandleEvent();
		}
		return true;
	}

	private void beginTouch() {
		if (!mTouching) {
			mTouching = true;
			if (mImageViewTouchListener != null) {
				mImageViewTouchListener.imageViewTouchBeginTouch();
			}
		}
	}

	private void endTouch() {
		if (mTouching) {
			mTouching = false;
			if (mImageViewTouchListener != null) {
				mImageViewTouchListener.imageViewTouchEndTouch();
			}
		}
	}
}
