/*
 * Scales its drawable through an image matrix so that it covers the whole view at its own aspect
 * ratio, anchored at the top-left corner. When the width decides the scale, the overflow is cut
 * off at the bottom. When the height decides it, the image is shifted so the overflow is cut
 * evenly from both sides.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropTopImageView extends ImageView {

	public CropTopImageView(Context context) {
		super(context);
		init();
	}

	public CropTopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropTopImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Without a drawable there is no intrinsic size to scale from.
		if (getDrawable() == null) {
			return super.setFrame(l, t, r, b);
		}

		Matrix matrix = getImageMatrix();
		float scaleFactor;

		float scaleX = (float) getWidth() / (float) getDrawable().getIntrinsicWidth();
		float scaleY = (float) getHeight() / (float) getDrawable().getIntrinsicHeight();

		// The larger factor makes the image cover both sides; for example, a 300x200 view and a
		// 100x100 image give 3 and 2, so the image becomes 300x300 and its bottom 100 px are cut
		// off.
		scaleFactor = scaleX > scaleY ? scaleX : scaleY;

		matrix.setScale(scaleFactor, scaleFactor, 0, 0);

		// centre horizontally when scaled to fit the height
		if (scaleFactor == scaleY) {
			// For example, a 100x200 view and a 100x100 image give a factor of 2, so the image is
			// 200 wide and moves 50 px left.
			float translateX = (getDrawable().getIntrinsicWidth() * scaleFactor - getWidth()) / (float) 2;
			matrix.postTranslate(-translateX, 0);
		}

		setImageMatrix(matrix);

		return super.setFrame(l, t, r, b);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs again after layout, because getWidth and getHeight inside setFrame still hold the
		// old frame until super.setFrame returns.
		setFrame(left, top, right, bottom);
	}

}
