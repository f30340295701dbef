// Stand-in for it.sephiroth.android.library.imagezoom.ImageViewTouchBase (ImageViewZoom library, in
// the app's modified form with ImageViewTouchListener): an ImageView drawn through a matrix that
// fits the image into the view, plus a user zoom and pan on top of it.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scale 1 is the image fitted (centred, whole) into the view; zoom runs from 1 to
 * {@link #getMaxScale()}.
 */
public class ImageViewTouchBase extends ImageView {

	/** Hears when a touch gesture on the image starts and ends. */
	public interface ImageViewTouchListener {
		void imageViewTouchBeginTouch();

		void imageViewTouchEndTouch();
	}

	protected static final float MIN_SCALE = 1f;
	protected static final float MAX_SCALE = 4f;

	/** Fits the drawable into the view. */
	protected final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and pan, applied after the base matrix. */
	protected final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	protected ImageViewTouchListener mImageViewTouchListener;

	public ImageViewTouchBase(Context context) {
		super(context);
		init();
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.MATRIX);
		resetDisplay();
	}

	public void setImageViewTouchListener(ImageViewTouchListener listener) {
		mImageViewTouchListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetDisplay();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetDisplay();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && mSuppMatrix != null) {
			updateBaseMatrix();
			center();
			applyMatrix();
		}
	}

	/** Back to the fitted image, unzoomed. */
	public void resetDisplay() {
		if (mSuppMatrix == null) {
			// Called from ImageView's constructor (an android:src), before this class is set up.
			return;
		}
		mSuppMatrix.reset();
		updateBaseMatrix();
		applyMatrix();
		onZoomChanged(getScale());
	}

	/** The user's zoom: 1 when the image is just fitted into the view. */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public float getMinScale() {
		return MIN_SCALE;
	}

	public float getMaxScale() {
		return MAX_SCALE;
	}

	/** Zooms about the view's centre. */
	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms about (centerX, centerY), in view coordinates; the scale is kept within min and max. */
	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(getMinScale(), Math.min(getMaxScale(), scale));
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, centerX, centerY);
		center();
		applyMatrix();
		onZoomChanged(getScale());
	}

	/** Moves the image by (dx, dy) pixels, as far as its edges allow. */
	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		center();
		applyMatrix();
	}

	/** Where the image is drawn, in view coordinates; null without an image. */
	public RectF getBitmapRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDisplayMatrix().mapRect(rect);
		return rect;
	}

	/** Called after every zoom change. */
	protected void onZoomChanged(float scale) {
	}

	protected Matrix getDisplayMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private void applyMatrix() {
		setImageMatrix(getDisplayMatrix());
	}

	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float width = drawable.getIntrinsicWidth();
		float height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		float scale = Math.min(viewWidth / width, viewHeight / height);
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
	}

	/**
	 * Keeps the image in view: a side smaller than the view is centred, a larger one may not
	 * leave a gap at its edges.
	 */
	protected void center() {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		mSuppMatrix.postTranslate(dx, dy);
	}
}
