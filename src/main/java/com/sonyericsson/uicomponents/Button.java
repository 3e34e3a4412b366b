package com.sonyericsson.uicomponents;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Abstract base class for all buttons. It provides some basic functionality
 * for tracking touch events for objects that extend Component.
 *
 */
public abstract class Button extends Component {

    /**
     * Constant that indicates that a touch is valid within the entire bounds of
     * the button.
     */
    public static final int TOUCH_SLOP_WHOLE_BUTTON = -1;

    /**
     * Manages whether the object is currently pressed
     */
    protected boolean mPressed;

    /**
     * Manages whether the object is currently active
     */
    protected boolean mActive;

    /**
     * Starting point of the press
     */
    protected float mPressedX, mPressedY;

    /**
     * Tolerance offset squared
     */
    protected int mTouchSlop2;

    /**
     * Touch padding
     */
    protected float mPadLeft, mPadTop, mPadRight, mPadBottom;

    /**
     * Whether or not the onRelease() call after onClick() is skipped.
     */
    protected boolean mSkipReleaseOnClick;

    /**
     * Default constructor
     */
    public Button() {
        this(0, 0);
    }

    /**
     * Creates a button with a specified size
     *
     * @param width Width of the button in pixels
     * @param height Height of the button in pixels
     */
    public Button(final float width, final float height) {
        setSize(width, height);
        // Without a context there is no platform slop, so any touch within the bounds keeps the
        // press.
        setTouchSlop(TOUCH_SLOP_WHOLE_BUTTON);
    }

    /**
     * Creates an instance of Button.
     *
     * @param context The context to use. Usually your Application or Activity
     *            object.
     */
    public Button(final Context context) {
        this(context, 0, 0);
    }

    /**
     * Creates a button with a specified size
     *
     * @param context The context to use. Usually your Application or Activity
     *            object.
     * @param width Width of the button in pixels
     * @param height Height of the button in pixels
     */
    public Button(final Context context, final float width, final float height) {
        setSize(width, height);
        // This uses the platform's scaled slop for this display's density, unlike the context-free
        // constructors, which accept a touch anywhere on the button.
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        setTouchSlop(viewConfiguration.getScaledTouchSlop());
    }

    /**
     * Sets whether or not onRelease() is skipped after onClick(). Default is false.
     *
     * @param value Set to true to skip the onRelease() call after onClick(), set to false to call
     *            onRelease() after onClick().
     */
    public void setSkipReleaseOnClick(final boolean value) {
        mSkipReleaseOnClick = value;
    }

    /**
     * Sets the touch slop value. After a touch event moves beyond this limit
     * the touch event is not considered to have connected to the button. This
     * is squared internally for better performance.
     *
     * @param slop The distance in pixels that a finger is allowed to move after
     *            pressing the button. A negative value will make sure that any
     *            touch event within the entire button bounds are considered
     *            valid.
     */
    public void setTouchSlop(final int slop) {
        // Negative values are stored unchanged, so any negative slop acts as the whole-button mode
        // and never becomes a large positive square.
        mTouchSlop2 = slop >= 0 ? slop * slop : slop;
    }

    /**
     * Sets the touch padding for each side of the button. The touch padding deflates or
     * inflates the buttons touch area. A positive value will inflate the button touch area and
     * a negative padding will deflate the buttons touch area.
     *
     * @param padding The padding in pixels
     */
    public void setTouchPadding(final float padding) {
        setTouchPadding(padding, padding, padding, padding);
    }

    /**
     * Sets the touch padding for each side of the button. The touch padding deflates or
     * inflates the buttons touch area. A positive value will inflate the button touch area and
     * a negative padding will deflate the buttons touch area.
     *
     * @param left Button LEFT side touch padding
     * @param top Button TOP side touch padding
     * @param right Button RIGHT side touch padding
     * @param bottom Button BOTTOM side touch padding
     */
    public void setTouchPadding(final float left, final float top,
            final float right, final float bottom) {
        mPadLeft = left;
        mPadTop = top;
        mPadRight = right;
        mPadBottom = bottom;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture is claimed only when the DOWN lands inside the padded bounds.
                // Everything that follows depends on this flag.
                mActive = containsTouch(x, y);
                if (mActive) {
                    mPressedX = x;
                    mPressedY = y;
                    // Callbacks receive coordinates relative to the button's screen position,
                    // while the hit test uses screen coordinates.
                    setPressed(x - mScreenX, y - mScreenY, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mActive) {
                    // A negative value means TOUCH_SLOP_WHOLE_BUTTON. In that case the press
                    // follows the finger in and out of the padded bounds instead of being
                    // cancelled by distance.
                    if (mTouchSlop2 >= 0) {
                        final float mx = x - mPressedX;
                        final float my = y - mPressedY;
                        // Squared distance is compared against the squared slop, avoiding a square
                        // root. For example, a slop of 8 stores 64, and a move of (6, 6) gives 72,
                        // which deactivates the button.
                        if (mx * mx + my * my > mTouchSlop2) {
                            // Once deactivated, later MOVE and UP events are ignored for the rest
                            // of this gesture, even if the finger returns inside the button.
                            mActive = false;
                            setPressed(x - mScreenX, y - mScreenY, false);
                        }
                    } else {
                        setPressed(x - mScreenX, y - mScreenY, containsTouch(x, y));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mActive) {
                    // mActive is left unchanged here; a following UP for the same gesture is not
                    // expected.
                    setPressed(x - mScreenX, y - mScreenY, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mActive) {
                    // Cleared directly rather than through setPressed(), so onRelease() is not
                    // fired here; the branch below decides whether release follows the click.
                    mPressed = false;
                    if (containsTouch(x, y)) {
                        onClick(x - mScreenX, y - mScreenY);
                        if (!mSkipReleaseOnClick) {
                            onRelease(x - mScreenX, y - mScreenY);
                        }
                    } else {
                        // This release is needed even if a move already released the button,
                        // because setPressed() will not fire again.
                        onRelease(x - mScreenX, y - mScreenY);
                    }
                }
                break;
            default:
                break;
        }
        // Only events from a gesture that started inside the button are reported as handled; an
        // active gesture stays handled through its UP event.
        return mActive;
    }

    /**
     * Provides inner implementation for buttons
     *
     * @param x The x position of the touch event in local coordinates
     * @param y The y position of the touch event in local coordinates
     */
    public void onPress(final float x, final float y) {
    }

    /**
     * Provides inner implementation for buttons
     *
     * @param x The x position of the touch event in local coordinates
     * @param y The y position of the touch event in local coordinates
     */
    public abstract void onClick(final float x, final float y);

    /**
     * Provides inner implementation for buttons
     *
     * @param x The x position of the touch event in local coordinates
     * @param y The y position of the touch event in local coordinates
     */
    public void onRelease(final float x, final float y) {
    }

    /**
     * Sets the pressed state.
     *
     * @param pressed true if the button should now enter its 'pressed' state
     */
    public void setPressed(final boolean pressed) {
        // Local coordinates (0, 0) are passed on because there is no touch position to report.
        setPressed(0, 0, pressed);
    }

    /**
     * Sets the pressed state.
     *
     * @param x The x position of the touch event in local coordinates
     * @param y The y position of the touch event in local coordinates
     * @param pressed true if the button should now enter its 'pressed' state
     */
    public void setPressed(final float x, final float y, final boolean pressed) {
        // Only a change of state fires a callback, so repeated calls with the same value do not
        // fire onPress() or onRelease() twice.
        if (pressed != mPressed) {
            mPressed = pressed;
            if (mPressed) {
                onPress(x, y);
            } else {
                onRelease(x, y);
            }
        }
    }

    /**
     * Returns the pressed state
     *
     * @return the current pressed state
     */
    public boolean isPressed() {
        return mPressed;
    }

    /**
     * Checks if a point in screen coordinates is inside the buttons touch
     * area. To be valid the point must be between the button top left corner
     * and the bottom right corner, extended by the touch padding.
     *
     * @param x The x position of the touch event in screen coordinates
     * @param y The y position of the touch event in screen coordinates
     * @return <code>true</code> if the point is an allowed touch position
     */
    public boolean containsTouch(final float x, final float y) {
        // Padding is subtracted on the left and top and added on the right and bottom, so positive
        // values enlarge the area on every side. For example, a 100-wide button at x 50 with
        // padding 10 accepts x from 40 to 160.
        final float left = mScreenX - mPadLeft;
        final float top = mScreenY - mPadTop;
        final float right = mScreenX + getWidth() + mPadRight;
        final float bottom = mScreenY + getHeight() + mPadBottom;
        return x >= left && y >= top && x <= right && y <= bottom;
    }
}
