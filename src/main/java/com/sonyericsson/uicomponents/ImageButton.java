/*
 * Draws a released or a pressed bitmap and hands all touch handling to an inner Button child made
 * by createButton. The Button's press and release callbacks call updateImage, which swaps the
 * drawn bitmap, and its click callback calls the abstract onClick. Pressed state lives only in
 * that Button, and setSize copies each new size to it so its touch area follows the image.
 */
package com.sonyericsson.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewConfiguration;

/**
 * A component which has a pressed and a released image state and if
 * clicked registers an event.
 * <p>
 * The button can be set to target more real estate than the
 * image that is rendered by calling
 * {@link #setTouchPadding(float, float, float, float)}.
 * </p><p>
 * Subclasses implement {@link #onClick(float, float)} to intercept clicks.
 * </p>
 */
public abstract class ImageButton extends Image {
	protected Bitmap mPressedImage;
	protected Bitmap mReleasedImage;
	
	/**
	 * Touch feedback slop that is equal to the bounds of the button.
	 * @see #setTouchSlop(int)
	 */
	public static final int TOUCH_SLOP_WHOLE_BUTTON = -1;
	
	protected Button mButton;

	public ImageButton() {
		this((Bitmap)null, (Bitmap)null);
	}

	public ImageButton(Bitmap bitmap) {
		this(bitmap, bitmap);
	}

	public ImageButton(Bitmap releasedImage, Bitmap pressedImage) {
		super(releasedImage);
		// The Button is sized from getWidth and getHeight, which at this point match the released
		// bitmap that super already applied.
		mButton = createButton();
		addChild(mButton);
		// Must come after createButton, because updateImage asks mButton whether it is pressed.
		setStateBitmaps(releasedImage, pressedImage);
		setTouchSlop(TOUCH_SLOP_WHOLE_BUTTON);
	}
	
	public ImageButton(Context context) {
		this(context, null, null);
	}

	public ImageButton(Context context, Bitmap bitmap) {
		this(context, bitmap, bitmap);
	}
	
	public ImageButton(Context context, Bitmap releasedImage, Bitmap pressedImage) {
		super(releasedImage);
		mButton = createButton();
		addChild(mButton);
		setStateBitmaps(releasedImage, pressedImage);
		// With a Context, the platform's scaled touch slop is used instead of
		// TOUCH_SLOP_WHOLE_BUTTON.
		setTouchSlop(ViewConfiguration.get(context).getScaledTouchSlop());
	}
	
	public void setStateBitmaps(Bitmap bitmap) {
		setStateBitmaps(bitmap, bitmap);
	}
	
	public void setStateBitmaps(Bitmap releasedBitmap, Bitmap pressedBitmap) {
		mReleasedImage = releasedBitmap;
		mPressedImage = pressedBitmap;
		updateImage();
	}
	
	public Bitmap getPressedBitmap() {
		return mPressedImage;
	}

	public Bitmap getReleasedBitmap() {
		return mReleasedImage;
	}
	
	protected void updateImage() {
		// setBitmap resizes the component to the chosen bitmap, so states of different sizes also
		// resize the Button. Switching from a bitmap to null gives a size of 0 by 0.
		setBitmap(isPressed() ? mPressedImage : mReleasedImage);
	}
	
	public void setSkipReleaseOnClick(boolean skipReleaseOnClick) {
		mButton.setSkipReleaseOnClick(skipReleaseOnClick);
	}
	
	public void setTouchSlop(int touchSlop) {
		mButton.setTouchSlop(touchSlop);
	}
	
	public void setTouchPadding(float padding) {
		mButton.setTouchPadding(padding);
	}

	public void setTouchPadding(float left, float top, float right, float bottom) {
		mButton.setTouchPadding(left, top, right, bottom);
	}
	
	public void setPressed(boolean pressed) {
		mButton.setPressed(pressed);
	}
	
	public void setPressed(float x, float y, boolean pressed) {
		mButton.setPressed(x, y, pressed);
	}
	
	public boolean isPressed() {
		return mButton.isPressed();
	}
	
	public boolean containsTouch(float x, float y) {
		return mButton.containsTouch(x, y);
	}
	
	public void onPress(float x, float y) {
		updateImage();
	}

	public void onRelease(float x, float y) {
		updateImage();
	}
	
	public abstract void onClick(float x, float y);
	
	public Button getButton() {
		return mButton;
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// Image's constructor calls setBitmap, and through it this override, before mButton is
		// assigned, so it is null on that first call.
		if (mButton != null) {
			mButton.setSize(width, height);
		}
	}
	
	protected Button createButton() {
		return new Button(getWidth(), getHeight()) {
			@Override
			public void onPress(float x, float y) {
				ImageButton.this.onPress(x, y);
			}

			@Override
			public void onRelease(float x, float y) {
				ImageButton.this.onRelease(x, y);
			}

			@Override
			public void onClick(float x, float y) {
				ImageButton.this.onClick(x, y);
			}
		};
	}
}
