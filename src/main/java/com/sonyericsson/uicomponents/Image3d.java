package com.sonyericsson.uicomponents;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;

/**
 * An {@link Image} that can be rotated around three axes to simulate 3D.
 * <p>
 * Rotation is applied around the pivot point of the component.
 * </p><p>
 * The default value of rotation is (0, 0, 0) with rotation enabled.
 * </p>
 */
public class Image3d extends Image {
	protected float mRotationX;
	protected float mRotationY;
	protected float mRotationZ;
	protected Camera mCamera;
	protected boolean mRotationEnabled;
	
	public Image3d() {
		init();
	}
	
	public Image3d(String id) {
		super(id);
		init();
	}

	public Image3d(Bitmap bitmap) {
		super(bitmap);
		init();
	}

	public Image3d(String id, Bitmap bitmap) {
		super(id, bitmap);
		init();
	}
	
	/**
	 * Shared by every constructor; rotation starts enabled with all angles zero.
	 */
	private void init() {
		mCamera = new Camera();
		setRotationEnabled(true);
	}
	
	/**
	 * Enables or disables the rotation feature.
	 * <p>
	 * If rotation is disabled, when the component is rendered, it will
	 * behave exactly like a plain {@link Image}.
	 * </p>
	 * 
	 * @param enabled True to enable rotation, false to disable it.
	 */
	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}
	
	/**
	 * Configures the rotation to apply around each of the three axes X, Y and Z.
	 * <p>
	 * Rotation will occur around the pivot point of the component.
	 * </p>
	 * 
	 * @param rotationX The degrees of rotation around the X axis.
	 * @param rotationY The degrees of rotation around the Y axis.
	 * @param rotationZ The degrees of rotation around the Z axis.
	 */
	public void setRotation(float rotationX, float rotationY, float rotationZ) {
		mRotationX = rotationX;
		mRotationY = rotationY;
		mRotationZ = rotationZ;
	}
	
	public float getRotationX() {
		return mRotationX;
	}
	
	public float getRotationY() {
		return mRotationY;
	}
	
	public float getRotationZ() {
		return mRotationZ;
	}
	
	@Override
	public void onDraw(Canvas canvas, float x, float y) {
		if (mRotationEnabled) {
			if (mBitmap != null) {
				// The camera is saved and restored around the rotations so each frame starts from
				// an unrotated camera and angles never accumulate.
				mCamera.save();
				// Rotations are applied Z, then Y, then X; changing this order changes the
				// resulting orientation for combined angles.
				mCamera.rotateZ(mRotationZ);
				mCamera.rotateY(mRotationY);
				mCamera.rotateX(mRotationX);
				mCamera.getMatrix(mMatrix);
				mCamera.restore();
				// The pivot is in scaled pixels because getWidth and getHeight include scaling;
				// e.g. width 100 with pivot 0.5 gives 50.
				float pivotScreenX = getWidth() * mPivotX;
				float pivotScreenY = getHeight() * mPivotY;
				// Rotate around the pivot, then move to the screen position.
				mMatrix.preTranslate(-pivotScreenX, -pivotScreenY);
				// Moving by the pivot offset undoes the earlier pre-translation so the pivot point
				// lands at its unrotated screen position.
				mMatrix.postTranslate(x+pivotScreenX, y+pivotScreenY);
				if (mScalingX != 1.0f || mScalingY != 1.0f) {
					// Scaling is pre-applied so it acts on bitmap pixels before the pivot shift
					// and rotation.
					mMatrix.preScale(mScalingX, mScalingY);
				}
				canvas.drawBitmap(mBitmap, mMatrix, mPaint);
			}
		} else {
			super.onDraw(canvas, x, y);
		}
	}
}
