package com.sonyericsson.uicomponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A component that renders an image bitmap.
 */
public class Image extends Component {
	protected float mScalingX;
	protected float mScalingY;
	protected final Matrix mMatrix;
	protected Bitmap mBitmap;
	
	public Image() {
		this(null, null);
	}
	
	public Image(String id) {
		this(id, null);
	}

	public Image(Bitmap bitmap) {
		this(null, bitmap);
	}

	public Image(String id, Bitmap bitmap) {
		super(id);
		setBitmap(bitmap);
		setScaling(1.0f, 1.0f);
		mMatrix = new Matrix();
	}
	
	/**
	 * Size follows the bitmap; clearing to null only resets the size to zero if a bitmap was
	 * previously set, so a null-to-null call keeps any size given by setSize.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			setSize(bitmap.getWidth(), bitmap.getHeight());
		} else if (mBitmap != null) {
			setSize(0.0f, 0.0f);
		}
		mBitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public void setFiltering(boolean filter) {
		mPaint.setFilterBitmap(filter);
	}
	
	public boolean isFiltering() {
		return mPaint.isFilterBitmap();
	}
	
	/**
	 * Changes the size of the image by applying scaling to the width and height
	 * returned by {@link #getWidth()} and {@link #getHeight()}.
	 * <p>
	 * Note that scaling is never taken into consideration by any methods
	 * of the {@link Component} class, even when this component is part
	 * of a {@link ComponentStack}.
	 * </p>
	 * 
	 * @param scaling The scaling factor to apply to both the x and y axis.
	 */
	public void setScaling(float scaling) {
		setScaling(scaling, scaling);
	}

	/**
	 * Changes the size of the image by applying scaling to the width and height
	 * returned by {@link #getWidth()} and {@link #getHeight()}.
	 * <p>
	 * Note that scaling is never taken into consideration by any methods
	 * of the {@link Component} class, even when this component is part
	 * of a {@link ComponentStack}.
	 * </p>
	 * 
	 * @param scalingX The scaling factor to apply to the x axis.
	 * @param scalingY The scaling factor to apply to the y axis.
	 */
	public void setScaling(float scalingX, float scalingY) {
		mScalingX = scalingX;
		mScalingY = scalingY;
	}
	
	public void setScaledSize(float width, float height) {
		setScaling(1.0f, 1.0f);
		// Scaling is reset first so getWidth and getHeight return the unscaled size; e.g. a 50x20
		// image asked for 100x10 gets scaling 2.0 and 0.5. A zero unscaled size divides by zero.
		setScaling(width / getWidth(), height / getHeight());
	}
	
	public float getScalingX() {
		return mScalingX;
	}

	public float getScalingY() {
		return mScalingY;
	}
	
	@Override
	public float getWidth() {
		// Reported size includes scaling, so callers see the drawn size rather than the bitmap
		// size.
		return super.getWidth() * mScalingX;
	}

	@Override
	public float getHeight() {
		return super.getHeight() * mScalingY;
	}
	
	@Override
	public void onDraw(Canvas canvas, float x, float y) {
		if (mBitmap != null) {
			// The unscaled path draws directly at the position; the scaled path builds a matrix
			// each frame, reusing mMatrix to avoid allocation.
			if (mScalingX == 1.0f && mScalingY == 1.0f) {
				canvas.drawBitmap(mBitmap,
						x,
						y,
						mPaint);
			} else {
				// setScale replaces any earlier matrix contents, so state from a previous frame
				// does not accumulate.
				mMatrix.setScale(mScalingX, mScalingY);
				mMatrix.postTranslate(x, y);
				canvas.drawBitmap(mBitmap, mMatrix, mPaint);
			}
		}
	}
}
