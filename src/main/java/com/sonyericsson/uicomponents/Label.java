package com.sonyericsson.uicomponents;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * A component that renders a text string with a single line of text.
 */
public class Label extends Component {
	private static final int DEFAULT_TEXT_COLOR = 0xffffffff;
	private static final float DEFAULT_FONT_SIZE = 16.0f;

	private String mText;
	private float mAscent;
	private float mDescent;
	private float mTopline;
	private RectF mShadowPadding;

	public Label() {
		this(null);
	}
	
	public Label(String text) {
		this(null, text);
	}
	
	/**
	 * Text is set before size and color; each of setText and setTextSize recomputes bounds when
	 * its value changes.
	 */
	public Label(String id, String text) {
		super(id);
		setText(text);
		setTextSize(DEFAULT_FONT_SIZE);
		setTextColor(DEFAULT_TEXT_COLOR);
		mPaint.setAntiAlias(true);
	}

	public Label(Resources resources, int textStringId) {
		this(null, resources.getString(textStringId));
	}
	
	public Label(String id, Resources resources, int textStringId) {
		this(id, resources.getString(textStringId));
	}

	public void setText(String text) {
		// Null is stored as an empty string so measuring and drawing never see null; bounds are
		// only refreshed when the text actually changes.
		if (text == null && !"".equals(mText)) {
			mText = "";
			refreshBounds();
		} else if (text != null && !text.equals(mText)) {
			mText = text;
			refreshBounds();
		}
	}
	
	public void setText(Resources resources, int textStringId) {
		setText(resources.getString(textStringId));
	}
	
	public String getText() {
		return mText;
	}

	public void setTextSize(float size) {
		// Bounds are only refreshed when the size really changes, since refreshing remeasures the
		// text.
		if (size != mPaint.getTextSize()) {
			mPaint.setTextSize(size);
			refreshBounds();
		}
	}

	public void setTextSize(Resources resources, int boundedSizeResId) {
		setTextSize(resources.getDimension(boundedSizeResId));
	}
	
	public float getTextSize() {
		return mPaint.getTextSize();
	}
	
	public void setTextColor(int argb) {
		mPaint.setColor(argb);
	}
	
	public int getTextColor() {
		return mPaint.getColor();
	}
	
	public void setTextShadow(float depth, float shiftX, float shiftY, int argb) {
		// Shadow padding is the border of transparent area around the text that is
		// needed in order to render the shadow without it being cut off.
		mPaint.setShadowLayer(depth, shiftX, shiftY, argb);
		if (mShadowPadding == null) {
			mShadowPadding = new RectF();
		}
		// Padding per side is half the shadow depth, adjusted by the shift and clamped at zero;
		// e.g. depth 4, shiftX 3 gives left 0 and right 5.
		float halfDepth = depth*0.5f;
		
		float left = (halfDepth-shiftX>0.0f) ? halfDepth-shiftX : 0.0f;
		float top = (halfDepth-shiftY>0.0f) ? halfDepth-shiftY : 0.0f;
		float right = (halfDepth+shiftX>0.0f) ? halfDepth+shiftX : 0.0f;
		float bottom = (halfDepth+shiftY>0.0f) ? halfDepth+shiftY : 0.0f;

		mShadowPadding.set(left, top, right, bottom);
		// Shadow padding changes the label's size, so bounds are recomputed.
		refreshBounds();
	}
	
	public void setTextTypeface(Typeface typeface) {
		mPaint.setTypeface(typeface);
		refreshBounds();
	}
	
	public Typeface getTextTypeface() {
		return mPaint.getTypeface();
	}
	
	public void setTextWidthScaling(float widthScaling) {
		mPaint.setTextScaleX(widthScaling);
		refreshBounds();
	}
	
	public float getTextWidthScaling() {
		return mPaint.getTextScaleX();
	}

	public void setMaskFilter(MaskFilter filter) {
		mPaint.setMaskFilter(filter);
	}
	
	public MaskFilter getMaskFilter() {
		return mPaint.getMaskFilter();
	}
	
	/**
	 * Returns the baseline, in pixels (fractions) from the top line of the text.
	 * <p>
	 * A common way of positioning text is to position the base line on
	 * a grid of preceding lines of text. This metric doesn't account for
	 * any capital and lowercase letter differences between text strings.
	 * Use {@link #getCenterlinePixels()} if capital and lowercase letter
	 * differences are of concern.
	 * </p><p>
	 * @return The baseline, in pixels, measured from the top line of the text.
	 */
	public float getBaselinePixels() {
		// mAscent includes the shadow's top padding, as onDraw does.
		return mAscent;
	}
	
	/**
	 * Returns the baseline as a pivot, i.e. relative to the height of the label.
	 * @return The baseline, as a pivot, measured from the top line of the text.
	 */
	public float getBaselinePivot() {
		// Pivots are fractions of the label height, so a zero height gives infinity or NaN.
		return getBaselinePixels()/getHeight();
	}
	
	/**
	 * Returns the midpoint, in pixels (fractions) between the top line and
	 * baseline of the text. If, after positioning, this is aligned on a grid,
	 * it will be the vertically best seen position of the text.
	 * @return The midpoint, in pixels, measured from the top line of the text.
	 */
	public float getCenterlinePixels() {
		return (getToplinePixels()+getBaselinePixels())*0.5f;
	}
	
	/**
	 * Returns the midpoint, as a pivot, between the top line and
	 * baseline of the text. If, after positioning, this is aligned on a grid,
	 * it will be the vertically best seen position of the text.
	 * @return The midpoint, as a pivot, measured from the top line of the text.
	 */
	public float getCenterlinePivot() {
		return getCenterlinePixels()/getHeight();
	}
	
	/**
	 * Returns the topline, in pixels (fractions) from the top line of the text.
	 * @return The topline, in pixels, measured from the top line of the text.
	 */
	public float getToplinePixels() {
		// A value of -1 marks the topline as stale; it is computed lazily because it takes two
		// text-bound measurements.
		if (mTopline == -1) {
			// Measure the height difference between the top line of a string with
			// and without space for accents above capital letters.
			Rect accentedBounds = new Rect();
			mPaint.getTextBounds("\u00c5\u00c4\u1ef2\u00dd\u1ef8\u0134", 0, 6, accentedBounds);
			Rect plainBounds = new Rect();
			mPaint.getTextBounds("AYJ", 0, 3, plainBounds);
			// Difference between the tops of accented capitals and plain capitals, giving the
			// space reserved for accents.
			mTopline = plainBounds.top-accentedBounds.top;
		}
		return mTopline;
	}

	/**
	 * Returns the topline as a pivot, i.e. relative to the height of the label.
	 * @return The topline, as a pivot, measured from the top line of the text.
	 */
	public float getToplinePivot() {
		return getToplinePixels()/getHeight();
	}
	
	protected void refreshBounds() {
		// Any change to text, size or shadow invalidates the cached topline.
		mTopline = -1;
		mAscent = -mPaint.ascent();
		mDescent = mPaint.descent();
		float width = mPaint.measureText(mText);
		
		if (mShadowPadding != null) {
			// We need to add the shadow padding values to the textual size.
			mAscent += mShadowPadding.top;
			mDescent += mShadowPadding.bottom;
			width += mShadowPadding.left + mShadowPadding.right;
		}
		// Height is ascent plus descent including shadow padding; onDraw uses mAscent as the
		// baseline offset, so the shadow's top padding shifts the text down.
		setSize(width, mAscent+mDescent);
	}
	
	@Override
	public void onDraw(Canvas canvas, float x, float y) {
		// Empty text draws nothing, avoiding a draw call for a zero-width label.
		if (mText != null && mText.length() > 0) {
			canvas.drawText(mText, x, mAscent + y, mPaint);
		}
	}
}
