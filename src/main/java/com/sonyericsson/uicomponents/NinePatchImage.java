package com.sonyericsson.uicomponents;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * A component that renders a scalable image bitmap using nine patch.
 */
public class NinePatchImage extends Image {
	protected NinePatch mNinePatch;
	protected Rect mNinePatchPadding;
	protected Rect mRect;

	public NinePatchImage() {
		this(null, null, null);
	}
	
	public NinePatchImage(String id) {
		this(id, null, null);
	}

	public NinePatchImage(Bitmap ninePatchBitmap) {
		this(null, ninePatchBitmap, null);
	}

	public NinePatchImage(String id, Bitmap ninePatchBitmap) {
		this(id, ninePatchBitmap, null);
	}

	public NinePatchImage(Resources resources, int ninePatchId) {
		this(null, resources, ninePatchId);
	}
	
	public NinePatchImage(String id, Resources resources, int ninePatchId) {
		// Passing null to the superclass keeps it from calling setBitmap before the nine-patch
		// fields exist; init sets the bitmap afterwards.
		super(id, null);
		Rect padding = new Rect();
		Bitmap bitmap = decodeNinePatch(resources, ninePatchId, padding);
		init(id, bitmap, padding);
	}
	
	public NinePatchImage(String id, Bitmap ninePatchBitmap, Rect padding) {
		super(id, null);
		init(id, ninePatchBitmap, padding);
	}
	
	protected void init(String id, Bitmap ninePatchBitmap, Rect padding) {
		mRect = new Rect();
		if (padding != null) {
			// The nine-patch padding also becomes the component margin, and is kept for
			// setContentSize and getNinePatchPadding.
			setMargin(padding.left, padding.top, padding.right, padding.bottom);
			mNinePatchPadding = padding;
		} else {
			// Without padding an empty rect is stored, so later reads of the padding never see
			// null.
			mNinePatchPadding = new Rect();
		}
		if (ninePatchBitmap != null) {
			setBitmap(ninePatchBitmap);
			// Repeats the size set by setBitmap, so the size is the full bitmap size.
			setSize(ninePatchBitmap.getWidth(), ninePatchBitmap.getHeight());
		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		byte[] chunk = bitmap != null ? bitmap.getNinePatchChunk() : null;
		// Only bitmaps that carry a nine-patch chunk are accepted; a plain bitmap throws before
		// anything is stored.
		if (bitmap != null && !NinePatch.isNinePatchChunk(chunk)) {
			throw new IllegalArgumentException("Bitmap is not a nine-patch");
		}
		super.setBitmap(bitmap);
		if (bitmap != null) {
			// mBitmap is used here, which super.setBitmap has just assigned, so the NinePatch
			// wraps the new bitmap.
			mNinePatch = new NinePatch(mBitmap, chunk, null);
		}
	}

	/**
	 * Returns the padding included in the nine patch image.
	 * @return The padding values included in the nine patch image.
	 * @see #getNinePatchPadding(Rect)
	 */
	public Rect getNinePatchPadding() {
		return getNinePatchPadding(null);
	}

	/**
	 * Returns the padding included in the nine patch image.
	 * @param rect
	 *            The rectangle whose content will be modified with the padding
	 *            and returned. If this is null, a new rectangle will be created.
	 * @return The padding values included in the nine patch image.
	 */
	public Rect getNinePatchPadding(Rect rect) {
		if (rect != null) {
			rect.set(mNinePatchPadding);
		} else {
			// A copy is returned so callers cannot change the stored padding.
			rect = new Rect(mNinePatchPadding);
		}
		return rect;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	/**
	 * Sets the size of the component in pixels by adding the sizes of the padding to the
	 * provided size and then specifying this as the total size of this component.
	 * @param width The width of the content area.
	 * @param height The height of the content area.
	 * @see #setSize(float, float)
	 */
	public void setContentSize(float width, float height) {
		// Padding is added around the content; e.g. content 100 wide with padding 8 and 6 gives a
		// width of 114.
		setSize(mNinePatchPadding.left+width+mNinePatchPadding.right,
				mNinePatchPadding.top+height+mNinePatchPadding.bottom);
	}

	@Override
	public void onDraw(Canvas canvas, float x, float y) {
		if (mBitmap != null) {
			// Bounds are rounded to whole pixels because NinePatch draws into an integer Rect.
			mRect.set(Math.round(x),
					Math.round(y),
					Math.round(getWidth()+x),
					Math.round(getHeight()+y));
			mNinePatch.draw(canvas, mRect, mPaint);
		}
	}
	
    /**
     * Convenience wrapper round {@link #decodeNinePatch(Resources, int, Rect, BitmapFactory.Options)}.
     * @see #decodeNinePatch(Resources, int, Rect, BitmapFactory.Options)
     */
	public static Bitmap decodeNinePatch(Resources resources, int resId, Rect outPadding) {
		return decodeNinePatch(resources, resId, outPadding, null);
	}
	
    /**
     * Decode a nine patch, as well as any padding included in it, and return a new Bitmap instance
     * which can be used in combination with a {@link NinePatch} instance.
     * @param resources
     *            The resources object instance to use for resolving the resource ID.
     * @param resId
     *            The ID of the resource holding the nine patch file.
     * @param outPadding
     *            A reference to a non-null rect that will be filled with the padding
     *            from the nine patch file. If this is null, a new instance is created.
     * @param opts
     *            The bitmap factory options object, to specify the kind of bitmap configuration
     *            etc. that should be used.
     * @return The bitmap created from the nine patch file, or null if it failed.
     */
	public static Bitmap decodeNinePatch(Resources resources, int resId, Rect outPadding,
			BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		TypedValue value = new TypedValue();
		// The TypedValue receives resource density information used by decodeResourceStream to
		// scale the bitmap.
		InputStream stream = resources.openRawResource(resId, value);
		if (outPadding == null) {
			outPadding = new Rect();
		}
		if (opts == null) {
			opts = new BitmapFactory.Options();
		}
		try {
			bitmap = BitmapFactory.decodeResourceStream(resources, value, stream, outPadding, opts);
		} finally {
			// The stream is closed whether or not decoding throws.
			try {
				stream.close();
			} catch (IOException e) {
				// Failing to close the stream does not affect the decoded bitmap.
			}
		}
		// Null is returned when decoding fails; the padding rect is filled only when decoding
		// succeeds.
		return bitmap;
	}
}
