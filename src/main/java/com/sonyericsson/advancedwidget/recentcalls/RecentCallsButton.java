/*
 * Builds one tappable recent-call tile: the contact picture inside a nine-patch frame, a name
 * label when the default picture is used, and a call-type badge at a top corner. The constructor
 * renders the normal and pressed state bitmaps up front. The highlighted state is rendered only on
 * first request. updateImage picks the state bitmap. setBitmap repaints just the affected area of
 * the host view. A click dials the stored number.
 */
package com.sonyericsson.advancedwidget.recentcalls;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.bidi.BidiUtils;
import com.sonyericsson.uicomponents.Component;
import com.sonyericsson.uicomponents.Image;
import com.sonyericsson.uicomponents.Image3d;
import com.sonyericsson.uicomponents.ImageButton;
import com.sonyericsson.uicomponents.NinePatchImage;
import com.sonyericsson.uicomponents.Rectangle;

public class RecentCallsButton extends ImageButton {

    private static final String TAG = RecentCallsButton.class.getPackage().getName();

    /**
     * Fractions of the badge's width and height by which it sticks out past the button's corner.
     */
    private static final float BADGE_PART_OUTSIDE_X = 0.16f;

    private static final float BADGE_PART_OUTSIDE_Y = 0.195f;

    private RecentCallsInfo mCallInfo;

    private final Context mContext;

    private final View mView;

    private final int mImageWidth;

    private final int mImageHeight;

    /**
     * Read by updateImage to choose between the highlight and released bitmaps when not pressed.
     */
    private boolean mHighlighted = false;

    /**
     * Stays null until setHighlightFrame(true) first runs.
     */
    private Bitmap mHighlightImage;

    /**
     * Set only when the default picture is shown, so the highlight frame can be labelled the same
     * way.
     */
    private String mNameLabel = null;

    /**
     * RecentCallsButton constructor.
     *
     * @param context the context
     * @param view the view to invalidate
     * @param callInfo the contact data
     * @param imageWidth the width of the contact image
     * @param imageHeight the height of the contact image
     */
    public RecentCallsButton(Context context, View view, RecentCallsInfo callInfo,
            int imageWidth, int imageHeight) {
        // callInfo is read for every part of the tile, so null is rejected before anything is
        // built.
        if (callInfo == null) {
            throw new NullPointerException("callInfo and defaultInfo mustn't be null");
        }

        mCallInfo = callInfo;
        mContext = context;
        mView = view;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;

        NinePatchImage normalButton = createButtonImage(
                callInfo.getContactPicture(), R.drawable.frame);

        NinePatchImage pressedButton = createButtonImage(
                callInfo.getContactPicture(), R.drawable.frame_pressed);

        // A real contact photo is shown without a label; only default-picture tiles get a name or
        // number label.
        if (callInfo.usingDefaultPicture()) {
            String name = callInfo.getContactName();
            // A blank or whitespace-only name falls back to the dialled number.
            if (name == null || name.trim().length() == 0) {
                name = callInfo.getCallNumber();
            }

            mNameLabel = name;
            if (name != null) {
                addNameLabelToButtonImage(normalButton, name);
                addNameLabelToButtonImage(pressedButton, name);
            } else {
                Log.w(TAG, "Call button without number in recent calls widget!");
            }
        }

        // The frames are flattened to bitmaps here, after labels are added, so later changes to
        // the components do not show.
        setStateBitmaps(normalButton.createBitmap(), pressedButton.createBitmap());

        // Call types other than incoming, outgoing or missed give no badge.
        Bitmap badgeImage = getCallTypeIcon(callInfo.getCallType());

        if (badgeImage != null) {

            float x;
            float multiplier;

            // For right-to-left scripts the badge goes at the left corner, offsets are mirrored
            // and the icon is flipped.
            if (BidiUtils.isRtlAlphabet(mContext)) {
                x = LEFT;
                multiplier = -1.0f;
                badgeImage = getRotatedIcon(badgeImage);
            } else {
                x = RIGHT;
                multiplier = 1.0f;
            }

            /** set badge position **/
            Image badge = new Image(badgeImage);
            addChild(badge);
            // Anchors the badge at the chosen top corner, then shifts it outward and upward. A
            // 50x40 badge moves 8 px sideways and 7.8 px up.
            badge.layout(this, x, TOP, x, TOP);
            badge.move(
                    BADGE_PART_OUTSIDE_X * badgeImage.getWidth() * multiplier,
                    -BADGE_PART_OUTSIDE_Y * badgeImage.getHeight());

        }

    }

    /**
     * Horizontally flips the bitmap for the badge icon.
     * @param badgeImage The badge icon that should be flipped.
     * @return The flipped icon
     */
    private Bitmap getRotatedIcon(Bitmap badgeImage) {
        // Renders into a new ARGB_8888 bitmap of the same size, so the source icon is left
        // untouched.
        Bitmap flippedImage = Bitmap.createBitmap(badgeImage.getWidth(),
                badgeImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flippedImage);
        Image3d badge3d = new Image3d(badgeImage);
        badge3d.setPivotPoint(RIGHT, TOP);
        // A 180° turn about the vertical axis mirrors the icon horizontally.
        badge3d.setRotation(0.0f, 180.0f, 0.0f);
        badge3d.draw(canvas);
        return flippedImage;
    }

    /**
     * Add a text label with the contact's name to the button image.
     *
     * @param buttonImage the button image to add the name to
     * @param name the name of the contact
     */
    private void addNameLabelToButtonImage(Component buttonImage, String name) {

        if (buttonImage != null) {

            Resources resources = mContext.getResources();

            float labelHeightProportion = 0.28f;
            // Example: an inner height of 100 px gives a 28 px label strip across the bottom of
            // the picture.
            int imageLabelHeight = (int) (buttonImage.getInnerHeight() * labelHeightProportion);

            /* add label background box to frame */
            Rectangle labelBox = new Rectangle(
                    buttonImage.getInnerWidth(),
                    imageLabelHeight);
            labelBox.setColor(resources.getColor(R.color.label_colorBackground));
            buttonImage.addChild(labelBox);
            labelBox.layoutInside(buttonImage, CENTER, BOTTOM, CENTER, BOTTOM);

            /* add label with name to frame background */
            TextView labelView = new TextView(mContext);

            // Initial gravity lets the text lay out. The final left or right alignment is chosen
            // after layout, from the text's own paragraph direction.
            labelView.setGravity(Gravity.START);
            labelView.setTextColor(resources.getColor(R.color.label_colorText));
            labelView.setTextSize(
                   TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.namelabel_textSize));
            labelView.setSingleLine(true);
            labelView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            labelView.setHorizontalFadingEdgeEnabled(true);

            labelView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            /* Setting max text width to be 88% of box width. */
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    (int) (labelBox.getWidth() * 0.88f), View.MeasureSpec.AT_MOST);
            // Width is capped at 88% of the box, e.g. 88 px of a 100 px box. Height is
            // unconstrained, so one line sets it.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            labelView.setText(name);
            labelView.measure(widthSpec, heightSpec);

            // The bitmap takes the measured size, so the label is drawn off-screen without a
            // parent view.
            Bitmap labelBitmap = Bitmap.createBitmap(
                    labelView.getMeasuredWidth(), labelView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas labelCanvas = new Canvas(labelBitmap);

            labelView.layout(0, 0, labelCanvas.getWidth(), labelCanvas.getHeight());
            // A positive direction means left-to-right text, which is then left-aligned. Otherwise
            // the text is right-aligned, so long names show their start.
            int direction = labelView.getLayout().getParagraphDirection(0);
            labelView.setGravity(direction > 0 ? Gravity.LEFT : Gravity.RIGHT);
            // Scrolls so the first character is visible; the translate below applies that scroll
            // when drawing.
            labelView.bringPointIntoView(0);

            labelCanvas.scale(labelView.getScaleX(), labelView.getScaleY());
            labelCanvas.translate(-labelView.getScrollX(), -labelView.getScrollY());
            labelView.draw(labelCanvas);

            Image labelImage = new Image(labelBitmap);
            labelBox.addChild(labelImage);

        }
    }

    /**
     * Returns the frame image of the widget's button with the contact
     * picture added. Requires a preexisting class mContext to be set.
     *
     * @param contactImage the contact picture
     * @param frameResource the resource id of the frame
     *
     * @return the frame image containing the contact's picture
     */
    private NinePatchImage createButtonImage(Bitmap contactImage, int frameResource) {

        Resources resources = mContext.getResources();

        /* add contact image, set to scale to size of background frame */
        Image contactImageFrame = new Image(contactImage);
        // The contact picture is stretched to the fixed content size, whatever its own size.
        contactImageFrame.setScaledSize(mImageWidth, mImageHeight);

        /* add contact picture to frame */
        NinePatchImage buttonFrameImage = new NinePatchImage(resources, frameResource);
        // Sizing the nine-patch content to the picture makes the frame grow around it by its
        // padding.
        buttonFrameImage.setContentSize(mImageWidth, mImageHeight);
        buttonFrameImage.addChild(contactImageFrame);
        contactImageFrame.layoutInside(buttonFrameImage);

        return buttonFrameImage;

    }

    /**
     * Starts the call.
     *
     * @param number the number to call
     */
    private void callContact(String number) {
        // Null or empty numbers are ignored, so tapping a tile without a number does nothing.
        if (number != null && number.length() > 0) {
            Uri callUri = Uri.parse("tel:" + number);
            Intent intent = new Intent(Intent.ACTION_CALL,
                    callUri);
            // Required because the context here is not necessarily an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns an image representing the contact's call history outgoing,
     * incoming, or missed.
     *
     * @param callType the call type
     *
     * @return a Bitmap representing the call history
     */
    private Bitmap getCallTypeIcon(final int callType) {

        Bitmap callIcon;
        Resources resources = mContext.getResources();

        switch (callType) {

            case Calls.INCOMING_TYPE:
                callIcon = BitmapFactory.decodeResource(resources, R.drawable.call_incoming);
                break;
            case Calls.OUTGOING_TYPE:
                callIcon = BitmapFactory.decodeResource(resources, R.drawable.call_outgoing);
                break;
            case Calls.MISSED_TYPE:
                callIcon = BitmapFactory.decodeResource(resources, R.drawable.call_missed);
                break;
            default:
                callIcon = null;
        }

        return callIcon;
    }

    @Override
    public void onClick(float x, float y) {
        // The tap position is ignored; any click on the tile dials.
        callContact(mCallInfo.getCallNumber());
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Skips work when the same bitmap is already set, avoiding needless repaints.
        if (bitmap != getBitmap()) {
            if (mView != null) {
                float localX = getOriginX();
                float localY = getOriginY();
                float localWidth = getWidth();
                float localHeight = getHeight();

                super.setBitmap(bitmap);

                // Using the larger of the old and new sizes makes the repaint cover both images.
                localWidth = Math.max(localWidth, getWidth());
                localHeight = Math.max(localHeight, getHeight());

                // The origin is shifted back by the pivot share of the size. Example: origin 100,
                // width 90, pivot 0.5 give a left edge of 55.
                localX -= mPivotX * localWidth;
                localY -= mPivotY * localHeight;

                // Adding 0.5 before truncating rounds the far edges so partial pixels are
                // included.
                mView.invalidate((int) localX, (int) localY,
                        (int) (localX + localWidth + 0.5f),
                        (int) (localY + localHeight + 0.5f));
            } else {
                super.setBitmap(bitmap);
            }
        }
    }

    public void setHighlightFrame(boolean highlighted) {
        // The highlight bitmap is built once and reused; turning highlight off keeps it cached.
        if (highlighted && mHighlightImage == null) {
            NinePatchImage highlightButton = createButtonImage(
                    mCallInfo.getContactPicture(), R.drawable.frame_highlight);
            if (mNameLabel != null) {
                addNameLabelToButtonImage(highlightButton, mNameLabel);
            }
            mHighlightImage = highlightButton.createBitmap();
        }
        mHighlighted = highlighted;
        updateImage();
    }

    @Override
    protected void updateImage() {
        // Pressed always wins over highlighted.
        if (isPressed()) {
            setBitmap(mPressedImage);
        } else {
            setBitmap(mHighlighted ? mHighlightImage : mReleasedImage);
        }
    }
}
