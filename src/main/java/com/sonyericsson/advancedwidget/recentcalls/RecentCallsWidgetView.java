/*
 * Draws the recent calls widget as a grid of call buttons on a nine-patch back plate, using a tree
 * of uicomponents containers rooted in mContent that onDraw paints and onTouchEvent feeds. Each
 * bounds change seen by onLayout stops the observer and the query, clears the tree, rebuilds the
 * grid and restarts them. startTasks registers one content observer on the contacts, call log and
 * phone URIs and launches RecentCallsAsyncTask for at most columns × rows calls. The result comes
 * back through onDataFetched, which fills each cell with a RecentCallsButton or an empty frame,
 * mirrors columns for right-to-left alphabets, and shows a text image when there are no calls.
 * HighlightController shares mCurrentHighlightIndex and the grid size with the view to move a
 * highlight frame over the buttons with the arrow keys.
 */
package com.sonyericsson.advancedwidget.recentcalls;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sonyericsson.bidi.BidiUtils;
import com.sonyericsson.uicomponents.Component;
import com.sonyericsson.uicomponents.Container;
import com.sonyericsson.uicomponents.Image;
import com.sonyericsson.uicomponents.NinePatchImage;

import java.util.ArrayList;

/**
 * The view of Recent Calls widget.
 */
public class RecentCallsWidgetView extends View implements RecentCallsAsyncTask.InfoPreparedListener {

    /**
     * The padding between the side edge of back plate and the side edge of buttons.
     */
    private static final float PADDING_BACKPLATE_SIDE = 0.02f;
    /**
     * The border space for the rows and columns calculation.
     */
    private static final float BORDER_SPACE = 0.75f;
    /**
     * The maximum supported button columns.
     */
    private static final int MAX_BUTTON_COLUMNS = 5;
    /**
     * The maximum supported button rows.
     */
    private static final int MAX_BUTTON_ROWS = 5;
    /**
     * The empty call log length.
     */
    private static final int EMPTY_CALL_LENGTH = 3;
    /**
     * To indicate no highlight frame is selected.
     */
    private static final int NO_HIGHLIGHT = -1;
    /**
     * Invalid button definition.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * Registered in startTasks and unregistered in stopTasks; any change it reports re-runs the
     * recent calls query.
     */
    private final RecentCallsObserver mObserver;

    /**
     * Root of the component tree: it holds the back plate, which holds the cell containers and the
     * empty-call image, and it is sized to the whole view.
     */
    private final Container mContent;

    private final Context mContext;

    /**
     * Text image shown when the call list is empty; each createLayout makes a new one, and
     * getEmptyCallImage draws its bitmap the first time it is needed.
     */
    private Image mEmptyCallImage;

    private NinePatchImage mBackPlate;

    /**
     * Default contact picture; its size sets the frame content size and the size of each
     * RecentCallsButton.
     */
    private Bitmap mDefaultPicture;

    /**
     * The running query, or null; refreshRecentCalls replaces it and cancelDataFetcher cancels it.
     */
    private AsyncTask<Void, Void, ArrayList<RecentCallsInfo>> mDataFetcher;

    /**
     * True for a right-to-left alphabet; read on each layout change and used to mirror the column
     * of each call and to pick where the highlight starts.
     */
    private boolean mIsBidi;

    /**
     * Set only at the end of createLayout and cleared by clearView; refreshRecentCalls does
     * nothing while it is false, because the grid size is not known yet.
     */
    private boolean mLayoutDone;

    /**
     * Grid size from createLayout, at most 5 by 5; zero between clearView and createLayout, which
     * moveHighlight and getBidiIndex treat as no grid.
     */
    private int mColumns;

    private int mRows;


    /**
     * One cell container per grid position in row-major order, so row r, column c is at index r *
     * mColumns + c.
     */
    protected ArrayList<Container> mButtonContainers;

    /**
     * Index into mButtonContainers of the highlighted cell, or NO_HIGHLIGHT while the view is
     * unfocused or no button is there.
     */
    protected int mCurrentHighlightIndex;

    /**
     * Implementation of an OnFocusChangeListener and OnKeyListener to manage
     * visualization of focus state (arrow key navigation).
     */
    protected class HighlightController implements View.OnFocusChangeListener,
            View.OnKeyListener {

        /**
         * Center and Enter click the highlighted button on key down and consume both down and up.
         * Arrow keys consume key up, and on key down return whether the highlight moved, so a
         * press past the grid edge is left unconsumed. Any other key, and any key while no button
         * is highlighted, is not consumed.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (mCurrentHighlightIndex == NO_HIGHLIGHT || mButtonContainers == null
                    || mButtonContainers.size() < 1) {
                result = false;
            } else {
                final RecentCallsButton button = getButtonAtIndex(mCurrentHighlightIndex);
                if (button == null) {
                    result = false;
                } else {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            button.onClick(0, 0);
                        }
                        result = true;
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                            || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                            || (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                            || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                        result = true;
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            result = moveHighlight(keyCode);
                        }
                    }
                }
            }
            return result;
        }

        /**
         * On gaining focus the highlight starts on the cell of the first call: column 0 of row 0,
         * or the last column when right-to-left. If that cell holds no button, for example an
         * empty frame, the index is reset. Losing focus turns the frame off and clears the index.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mButtonContainers.size() > 0) {
                if (hasFocus) {
                    // If RTL, start highlight from the rightmost frame of the first row
                    mCurrentHighlightIndex = mIsBidi ? mColumns - 1 : 0;
                }
                RecentCallsButton button = getButtonAtIndex(mCurrentHighlightIndex);
                if (button != null) {
                    button.setHighlightFrame(hasFocus);
                } else {
                    mCurrentHighlightIndex = NO_HIGHLIGHT;
                }
                if (!hasFocus) {
                    mCurrentHighlightIndex = NO_HIGHLIGHT;
                }
            } else {
                mCurrentHighlightIndex = NO_HIGHLIGHT;
            }
        }

        /**
         * Returns the RecentCallsButton that is the first child of the cell, or null for an
         * out-of-range index, a cell with no child, or a cell holding an empty frame.
         */
        private RecentCallsButton getButtonAtIndex(int buttonIndex) {
            Component child = null;
            RecentCallsButton button = null;
            if (buttonIndex >= 0
                    && buttonIndex < mButtonContainers.size()) {
                // A cell has no child until populateViews fills it, so an index error from
                // getChild is treated as no button.
                try {
                    child = mButtonContainers.get(buttonIndex).getChild(0);
                } catch (IndexOutOfBoundsException e) {
                    button = null;
                }
                if (child != null && (child instanceof RecentCallsButton)) {
                    button = (RecentCallsButton)child;
                }
            }
            return button;
        }

        /**
         * Moves the button highlight using the arrow keys.
         *
         * @param direction Direction is a key to indicate the direction, i.e. left, right, up or
         *            down.
         * @return True if the highlight is moved
         */
        private boolean moveHighlight(int direction) {
            // Works on the row and column of the current index. Example with 4 columns and 2 rows:
            // index 5 is row 1, column 1; RIGHT gives column 2 and index 6, while DOWN gives row
            // 2, outside the grid, so the move is refused and false is returned.
            boolean result = false;
            // Zero columns or rows mean there is no grid yet; returning here also keeps the
            // division and modulo below from dividing by zero.
            if (mColumns == 0 || mRows == 0) {
                result = false;
            } else {
                int rowIndex = mCurrentHighlightIndex / mColumns;
                int colIndex = mCurrentHighlightIndex % mColumns;
                if (direction == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    colIndex++;
                } else if (direction == KeyEvent.KEYCODE_DPAD_LEFT) {
                    colIndex--;
                } else if (direction == KeyEvent.KEYCODE_DPAD_UP) {
                    rowIndex--;
                } else if (direction == KeyEvent.KEYCODE_DPAD_DOWN) {
                    rowIndex++;
                } else {
                    return result;
                }
                // Column and row are checked separately, so moving right from the last column does
                // not wrap into the next row.
                if (colIndex >= 0 && colIndex < mColumns) {
                    if (rowIndex >= 0 && rowIndex < mRows) {
                        int newIndex = rowIndex * mColumns + colIndex;
                        if (newIndex >= 0 && newIndex < mButtonContainers.size()) {
                            // The highlight moves only from a cell holding a button to another
                            // one, so the index never points at a cell without one.
                            RecentCallsButton button = getButtonAtIndex(mCurrentHighlightIndex);
                            RecentCallsButton next = getButtonAtIndex(newIndex);
                            // If either cell lacks a button the highlight stays where it is and
                            // the key is not consumed.
                            if (button != null && next != null) {
                                button.setHighlightFrame(false);
                                mCurrentHighlightIndex = newIndex;
                                next.setHighlightFrame(true);
                                result = true;
                            }
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Constructor.
     *
     * @param context The context in which the instance of this class should execute.
     */
    public RecentCallsWidgetView(Context context) {
        super(context);
        mContext = context;

        mContent = new Container();

        // A Handler made with no looper argument uses the looper of the thread running the
        // constructor, so observer callbacks arrive on that thread.
        mObserver = new RecentCallsObserver(new Handler());
        mButtonContainers = new ArrayList<Container>();
        mCurrentHighlightIndex = NO_HIGHLIGHT;
        HighlightController highlightController = new HighlightController();
        // Focusable so the view receives focus and key events; one controller serves as both the
        // focus and the key listener.
        setFocusable(true);
        setOnFocusChangeListener(highlightController);
        setOnKeyListener(highlightController);
    }

    /**
     * Creates the layout of recent calls widget.
     *
     * @param width The layout width.
     * @param height The layout height.
     */
    private void createLayout(float width, float height) {
        // Sizes the back plate to the view less its margins, works out how many button frames fit
        // across and down, and places one cell per grid position. Example: a plate width of 400
        // gives a side padding of 8 and a column border of 6; with inner width 380 and frame width
        // 80, (380 - 6) / 86 gives 4 columns and a gap of (380 - 16 - 320) / 3 ≈ 14.7 between
        // them.
        final Resources res = mContext.getResources();

        Point p = new Point();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(p);

        Bitmap incomingIcon = BitmapFactory.decodeResource(res,
                R.drawable.call_incoming);
        // Gap between rows, a quarter of the incoming-call icon height; three quarters of it is
        // also the border used to count rows.
        float buttonVertPadding = 0.25f * incomingIcon.getHeight();
        float backplateMarginTop = res.getDimension(R.dimen.background_margin_topBottom);
        float backplateMarginBottom = backplateMarginTop;
        float backplateMarginSide = res.getDimension(R.dimen.background_margin_side);
        float backplateWidth = width - 2f * backplateMarginSide;
        float backplateHeight = height - backplateMarginTop - backplateMarginBottom;

        // Side padding is 2% of the full plate width, not of its inner width.
        float backplatePaddingSide = PADDING_BACKPLATE_SIDE * backplateWidth;

        mContent.setSize(width, height);
        mContent.setPosition(width / 2f, height / 2f);

        mBackPlate = new NinePatchImage(res, R.drawable.plate);
        mBackPlate.setContentSize(backplateWidth, backplateHeight);
        mContent.addChild(mBackPlate);
        mBackPlate.layout(mContent, Component.CENTER, Component.CENTER, Component.CENTER,
                Component.CENTER);

        mDefaultPicture = BitmapFactory.decodeResource(res, R.drawable.default_contact);

        NinePatchImage buttonFrame = new NinePatchImage(res, R.drawable.frame);
        buttonFrame.setContentSize(mDefaultPicture.getWidth(), mDefaultPicture.getHeight());

        // Frame sizes include the nine-patch margins around the default picture, so the count is
        // in whole frames.
        mColumns = calculateRowColSize(mBackPlate.getInnerWidth(),
                buttonFrame.getWidth(),
                BORDER_SPACE * backplatePaddingSide, MAX_BUTTON_COLUMNS);
        mRows = calculateRowColSize(mBackPlate.getInnerHeight(),
                buttonFrame.getHeight(), BORDER_SPACE * buttonVertPadding, MAX_BUTTON_ROWS);

        float xPaddingBetweenButtons;
        // A single column has no gaps, and this branch keeps the formula below from dividing by
        // zero.
        if (mColumns == 1) {
            xPaddingBetweenButtons = 0;
        } else {
            xPaddingBetweenButtons = (mBackPlate.getInnerWidth() - 2 * backplatePaddingSide
                    - mColumns * buttonFrame.getWidth()) / (mColumns - 1);
        }

        // Half of the vertical space left after the rows and their gaps, which centers the rows.
        // Example: inner height 100 and one row of height 90 give 5.
        float topBottomPaddings = 0.5f * (mBackPlate.getInnerHeight() - mRows
                * buttonFrame.getHeight() - (mRows - 1) * buttonVertPadding);

        float buttonXOffset = xPaddingBetweenButtons + buttonFrame.getWidth();
        float buttonYOffset = buttonVertPadding + buttonFrame.getHeight();

        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mColumns; j++) {
                Container container = new Container();
                container.setSizeTo(buttonFrame, false);
                mBackPlate.addChild(container);
                // Each cell is pinned to the plate's inner top-left corner first, so the moves
                // below are offsets from that corner.
                container.layoutInside(mBackPlate, Component.LEFT, Component.TOP, Component.LEFT,
                        Component.TOP);
                if (mRows == 1) {
                    float bottomSpaceLeft = mBackPlate.getInnerY(Component.BOTTOM)
                            - container.getY(Component.BOTTOM);
                    // since the top of the container is pinned we do not
                    // want the ninepatch bottom shadow to overflow the container size.
                    float shadowHeight = buttonFrame.getMargin().bottom / 2f;
                    float move = Math.min(shadowHeight, bottomSpaceLeft);
                    container.move(0, move);
                }
                // x is the side padding plus j steps of frame width plus gap, and y is the
                // centering padding plus i row steps; cells are appended row by row, which gives
                // the row-major index order.
                container.move(backplatePaddingSide + j * buttonXOffset, topBottomPaddings
                        + i * buttonYOffset);
                mButtonContainers.add(container);
            }
        }

        // Added without a bitmap; it gets one only when a query returns no calls.
        mEmptyCallImage = new Image();
        mBackPlate.addChild(mEmptyCallImage);

        // Set last, so a query can start only once the grid and mDefaultPicture exist.
        mLayoutDone = true;
    }

    /**
     * Calculates rows/columns.
     *
     * @param availableSpace Available space.
     * @param compSize Component size.
     * @param border Space between components (border)
     * @param maxSize Maximum number of components.
     * @return Number of components
     */
    private int calculateRowColSize(float availableSpace, float compSize, float border, int maxSize) {
        // Counts how many components fit when each takes its size plus a border and one more
        // border is reserved, then clamps the count to 1..maxSize; it returns 0 only when size
        // plus border is not positive. Example: space 380, size 80 and border 6 give 374 / 86 =
        // 4.35, truncated to 4; space 1000 gives 11, clamped to 5.
        int result = 0;
        float totalSizeEachComp = compSize + border;
        if (totalSizeEachComp <= 0) {
            result = 0;
        } else {
            result = (int) ((availableSpace - border) / totalSizeEachComp);
            if (result < 1) {
                result = 1;
            } else if (result > maxSize) {
                result = maxSize;
            }
        }
        return result;
    }

    /**
     * @return The maximum number of allowed recent calls.
     */
    private int getMaxNumberCalls() {
        // Equals the number of cells, so the query asks for no more calls than can be shown.
        return mColumns * mRows;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilds only when the bounds changed. Tasks are stopped first so a pending query cannot
        // fill the containers that clearView discards, and started last so the new query uses the
        // new grid size.
        if (changed) {
            stopTasks();
            clearView();
            // Read before createLayout and the query, because both the highlight start and
            // populateViews depend on it.
            mIsBidi = BidiUtils.isRtlAlphabet(mContext);
            createLayout(right - left, bottom - top);
            startTasks();
        }
    }

    /**
     * Resets the layout state; zero columns and rows make moveHighlight and getBidiIndex do
     * nothing until the next createLayout.
     */
    private void clearView() {
        mContent.clearAllDescendants();
        mButtonContainers.clear();
        mCurrentHighlightIndex = NO_HIGHLIGHT;
        mLayoutDone = false;
        mColumns = 0;
        mRows = 0;
    }

    @Override
    public void onDataFetched(ArrayList<RecentCallsInfo> recentCalls) {
        // A null list is handled by populateViews as a list with no calls.
        populateViews(recentCalls);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing goes through the component tree; the view paints nothing of its own.
        mContent.draw(canvas);
    }

    void onDestroy() {
        stopTasks();
    }

    /**
     * Pausing stops observing and querying just as onDestroy does; onResume starts both again.
     */
    void onPause() {
        stopTasks();
    }

    void onResume() {
        // Before the first layout this only registers the observer, because refreshRecentCalls
        // waits for mLayoutDone; the query then starts from onLayout.
        startTasks();
    }

    /**
     * Stops observing the incoming recent calls events and cancels the querying of recent calls.
     */
    private void stopTasks() {
        if (mObserver != null) {
            // One unregister call removes the observer from all three URIs registered in
            // startTasks.
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
        cancelDataFetcher();
    }

    private void startTasks() {
        ContentResolver resolver = mContext.getContentResolver();
        // Descendant URIs are included, so any change under contacts, the call log or phone
        // numbers triggers refreshRecentCalls.
        resolver.registerContentObserver(ContactsContract.AUTHORITY_URI, true, mObserver);
        resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, mObserver);
        resolver.registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, mObserver);
        refreshRecentCalls();
    }

    /**
     * Begins async request to fetch recent calls.
     */
    private void refreshRecentCalls() {
        // Skipped before the first layout, when the grid size and default picture are unknown; any
        // running query is cancelled before a new one starts.
        if (mLayoutDone) {
            cancelDataFetcher();
            mDataFetcher = new RecentCallsAsyncTask(mContext.getContentResolver(),
                    this, getMaxNumberCalls(), mDefaultPicture).execute();
        }
    }

    /**
     * Cancels async request to fetch recent calls.
     */
    private void cancelDataFetcher() {
        // A finished task is left as it is; the reference is dropped in every case.
        if (mDataFetcher != null && mDataFetcher.getStatus() != AsyncTask.Status.FINISHED) {
            mDataFetcher.cancel(true);
        }
        mDataFetcher = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches go to the component tree, and its result becomes the view's result.
        return mContent.dispatchTouchEvent(ev);
    }

    /**
     * Populates the button together with its related information to the specific frame.
     *
     * @param recentCalls The last recent calls
     */
    private void populateViews(ArrayList<RecentCallsInfo> recentCalls) {
        // Call i goes to cell i, or to its column-mirrored cell when right-to-left; cells past the
        // end of the list get an empty frame. Each cell is cleared first, so its child 0 is the
        // new button or frame, which getButtonAtIndex relies on.
        int numberButtons = mButtonContainers.size() - 1;
        if (recentCalls == null) {
            // A null result counts as no calls: every cell gets an empty frame and the empty-call
            // text is shown.
            recentCalls = new ArrayList<RecentCallsInfo>();
        }
        for (int i = 0; i <= numberButtons; i++) {
            int index = i;
            if (mIsBidi) {
                index = getBidiIndex(i);
            }
            if (index != INVALID_INDEX) {
                Container container = mButtonContainers.get(index);
                container.clearAllDescendants();

                if (i < recentCalls.size()) {
                    RecentCallsInfo call = recentCalls.get(i);
                    int w = mDefaultPicture.getWidth();
                    int h = mDefaultPicture.getHeight();
                    RecentCallsButton button = new RecentCallsButton(mContext, this, call, w, h);
                    container.addChild(button);
                } else {
                    // show an "empty" frame and scale the frame to parent.
                    NinePatchImage buttonFrame = new NinePatchImage(mContext.getResources(),
                            R.drawable.frame_empty);
                    container.addChild(buttonFrame);
                    buttonFrame.setSizeToParent(false);
                }
            }
        }
        // The empty-call image is built the first time it is needed and reused while the layout
        // lasts.
        if (recentCalls.isEmpty()) {
            Image emptyCallImage = getEmptyCallImage();
            emptyCallImage.setVisible(true);
        } else {
            if (mEmptyCallImage != null) {
                mEmptyCallImage.setVisible(false);
            }
        }
        // Redraws so the new children appear.
        invalidate();
    }

    /**
     * Mirrors the column within the same row. Example with 4 columns: index 0 (row 0, column 0)
     * becomes 3, and index 5 (row 1, column 1) becomes 6. Returns INVALID_INDEX when there is no
     * grid.
     */
    private int getBidiIndex(int index) {
        int result = INVALID_INDEX;
        if (mColumns == 0) {
            result = INVALID_INDEX;
        } else {
            int oldRowIndex = index / mColumns;
            int oldColIndex = index % mColumns;
            int newColIndex = mColumns - 1 - oldColIndex;
            result = oldRowIndex * mColumns + newColIndex;
        }

        return result;
    }

    /**
     * @return The image for empty call.
     */
    private Image getEmptyCallImage() {
        // The bitmap is drawn once per layout, because createLayout makes a new image each time.
        if (mEmptyCallImage.getBitmap() != null) {
            return mEmptyCallImage;
        }

        final String emptyString = mContext.getResources().getString(R.string.empty_call_log);
        // The text is at most three default pictures wide, fewer when there are fewer columns; for
        // example 5 columns with 80 px pictures give 240 px.
        final int emptyTextWidth = Math.min(EMPTY_CALL_LENGTH, mColumns) * mDefaultPicture.getWidth();
        TextView emptyTextView = new TextView(mContext);
        emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                 ViewGroup.LayoutParams.MATCH_PARENT));
        emptyTextView.setText(emptyString);
        emptyTextView.setTextColor(mContext.getResources().getColor(R.color.label_colorText));
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                  mContext.getResources().getDimension(R.dimen.emptyCall_textSize));
        emptyTextView.setMaxLines(2);

        // The width is an upper bound and the height is free, so the text wraps within that width
        // onto at most two lines and takes the height it needs.
        final int widthSpec = MeasureSpec.makeMeasureSpec(emptyTextWidth, MeasureSpec.AT_MOST);
        final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        emptyTextView.setGravity(Gravity.CENTER);
        emptyTextView.measure(widthSpec, heightSpec);

        // The bitmap takes the measured size, and the view is laid out to that same size before
        // draw renders into it.
        Bitmap textBitmap = Bitmap.createBitmap(emptyTextView.getMeasuredWidth(),
                                                emptyTextView.getMeasuredHeight(),
                                                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);

        emptyTextView.layout(0, 0, canvas.getWidth(), canvas.getHeight());
        emptyTextView.draw(canvas);

        mEmptyCallImage.setBitmap(textBitmap);

        return mEmptyCallImage;
    }

    /**
     * Class to handle database updates
     */
    private final class RecentCallsObserver extends ContentObserver {

        public RecentCallsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Called on the Handler's thread for each change; refreshRecentCalls cancels any
            // running query first, so a burst of changes cancels earlier queries in favor of the
            // last one.
            refreshRecentCalls();
        }
    }
}
