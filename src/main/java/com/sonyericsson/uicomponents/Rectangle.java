package com.sonyericsson.uicomponents;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A component that renders a plain rectangle.
 */
public class Rectangle extends Component {
	private final RectF mRect;
	private final RectF mScreenRect;
	protected float mScalingX;
	protected float mScalingY;
	
	public Rectangle() {
		this(null, 0.0f, 0.0f);
	}

	public Rectangle(String id) {
		this(id, 0.0f, 0.0f);
	}

	public Rectangle(float width, float height) {
		this(null, width, height);
	}
	
	public Rectangle(String id, float width, float height) {
		super(id);
		mRect = new RectF();
		mScreenRect = new RectF();
		setSize(width, height);
		setScaling(1.0f, 1.0f);
		// The colour is given as RGB only; setOpaqueColor forces full alpha.
		setOpaqueColor(0xffffff);
	}
	
	public void setOpaqueColor(int rgb) {
		// The top byte is forced to 0xff, so any alpha bits in rgb are ignored.
		mPaint.setColor(0xff000000|rgb);
	}
	
	public void setColor(int argb) {
		mPaint.setColor(argb);
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// The unscaled rectangle is kept at the origin; onDraw offsets it to the screen position
		// every frame.
		mRect.set(0, 0, width, height);
	}
	
	/**
	 * Changes the size of the rectangle by applying scaling to the width and height
	 * returned by {@link #getWidth()} and {@link #getHeight()}.
	 * <p>
	 * Note that scaling is never taken into consideration by any methods
	 * of the {@link Component} class, even when this component is part
	 * of a {@link ComponentStack}.
	 * </p><p>
	 * @param scaling The scaling factor to apply to both the x and y axis.
	 */
	public void setScaling(float scaling) {
		setScaling(scaling, scaling);
	}

	/**
	 * Changes the size of the rectangle by applying scaling to the width and height
	 * returned by {@link #getWidth()} and {@link #getHeight()}.
	 * <p>
	 * Note that scaling is never taken into consideration by any methods
	 * of the {@link Component} class, even when this component is part
	 * of a {@link ComponentStack}.
	 * </p>
	 * @param scalingX The scaling factor to apply to the x axis.
	 * @param scalingY The scaling factor to apply to the y axis.
	 */
	public void setScaling(float scalingX, float scalingY) {
		mScalingX = scalingX;
		mScalingY = scalingY;
	}
	
	public void setScaledSize(float width, float height) {
		setScaling(1.0f, 1.0f);
		// Scaling is reset first so getWidth and getHeight return the unscaled size; e.g. 40x40
		// asked for 80x20 gives scaling 2.0 and 0.5. A zero size divides by zero.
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
		return super.getWidth() * mScalingX;
	}
	
	@Override
	public float getHeight() {
		return super.getHeight() * mScalingY;
	}
	
	@Override
	public void onDraw(Canvas canvas, float x, float y) {
		// The unscaled case skips the multiplications; both branches give the same result when
		// scaling is 1.
		if (mScalingX == 1.0f && mScalingY == 1.0f) {
			// No scaling, just draw with origin.
			mScreenRect.set(mRect.left + x,
					mRect.top + y,
					mRect.right + x,
					mRect.bottom + y);
		} else {
			// Scaled, translate using scaled origin.
			mScreenRect.set(mRect.left * mScalingX + x,
					mRect.top * mScalingY + y,
					mRect.right * mScalingX + x,
					mRect.bottom * mScalingY + y);
		}
		canvas.drawRect(mScreenRect, mPaint);
	}
}
