/*
 * Connects the advanced widget framework's lifecycle to a RecentCallsWidgetView. onCreate builds
 * the view, and onPause, onResume and onDestroy forward to it, so its observer and query stop and
 * restart with the widget. After onDestroy the view is dropped, and the null checks make later
 * lifecycle calls do nothing.
 */
package com.sonyericsson.advancedwidget.recentcalls;

import android.content.Context;
import android.view.View;

import com.sonyericsson.advancedwidget.framework.AdvWidget;
import com.sonyericsson.advancedwidget.framework.AdvWidgetHostProxy;

/**
 * The main class of Recent Calls widget.
 */
public class SemcWidget extends AdvWidget {

    /**
     * Widget size in grid cells: 4 wide and 1 high.
     */
    private static final int[] SPAN = { 4, 1 };

    private RecentCallsWidgetView mContentView;

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#getContentView
     */
    @Override
    public View getContentView() {
        // Null before onCreate and after onDestroy.
        return mContentView;
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#getSpanXY()
     */
    @Override
    public int[] getSpanXY() {
        // Returns a copy, so a caller that changes the array cannot alter SPAN.
        return new int[] { SPAN[0], SPAN[1] };
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#init(com.sonyericsson
     * .advancedwidget.framework.AdvWidgetHostProxy)
     */
    @Override
    public void init(AdvWidgetHostProxy hostProxy) {
        super.init(hostProxy);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#onCreate(android.content.Context)
     */
    @Override
    public void onCreate(Context context) {
        // Created here and not before, so getContentView returns null until onCreate has run.
        mContentView = new RecentCallsWidgetView(context);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#onDefocus()
     */
    @Override
    public void onDefocus() {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#onDestroy()
     */
    @Override
    public void onDestroy() {
        if (mContentView != null) {
            // Stops the observer and any running query before the view is released.
            mContentView.onDestroy();
            mContentView = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#onFocus()
     */
    @Override
    public void onFocus() {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#onPause()
     */
    @Override
    public void onPause() {
        if (mContentView != null) {
            mContentView.onPause();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#onResume()
     */
    @Override
    public void onResume() {
        if (mContentView != null) {
            mContentView.onResume();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#onStart()
     */
    @Override
    public void onStart() {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.advancedwidget.framework.AdvWidget#onStop()
     */
    @Override
    public void onStop() {
    }
}
