/*
 * Hosts this package's own widget in a standalone activity for testing: onCreate loads the class
 * named by the package name plus ".SemcWidget" through AdvWidgetProxy, wires it to the inner
 * AdvWidgetHost, creates and configures it, then lays out its view. Activity lifecycle calls are
 * forwarded to the proxy, which drops repeated or out-of-order paired events. Dummy mode skips the
 * Activity superclass calls, setContentView and finish.
 */
package com.sonyericsson.advancedwidget.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.UUID;

/**
 * A testing facility that can be used for testing purposes.
 * To enable dummy mode use {@link #setDummy()} <b>before</b> {@link #onCreate(Bundle)} is called.
 */
public abstract class WidgetTestActivity extends Activity {
    private AdvWidgetProxy mWidget;
    private RelativeLayout mRoot;
    private RelativeLayout mPlaceholder;
    /**
     * Set only when configure returns CONFIG_PENDING; the host's onConfigured does nothing unless
     * it is set.
     */
    private boolean mConfigPending = false;
    private boolean mDummy = false;

    /**
     * Setting dummy mode, allows the {@link #onCreate(Bundle)} to work without
     * a true activity.
     */
    public void setDummy() {
        mDummy = true;
    }
    /**
     * Own host callback methods.
     */
    private AdvWidgetHost mHost = new AdvWidgetHost() {

        @Override
        public void removeFullScreenEffect(View view) {
            mPlaceholder.removeView(view);
        }

        @Override
        public void addFullScreenEffect(View view) {
            mPlaceholder.addView(view);
        }

        @Override
        public void onConfigured(int result) {
            if (mConfigPending) {
                // Cleared before acting, so a second onConfigured callback is ignored.
                mConfigPending = false;
                mWidget.onConfigured(result);
                if (result == AdvWidget.CONFIG_SUCCESS) {
                    addWidget();
                } else {
                    mWidget.remove();
                    if (!mDummy) {
                        finish();
                    }
                }
            }
        }

        @Override
        public void showWidgetPicker(String pickPackage, String picker, String[] keys, String[] values) {
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        // Read through getContext so a subclass can supply the Context.
        Context ctx = getContext();
        if (!mDummy) {
            super.onCreate(icicle);
        }
        mRoot = new RelativeLayout(ctx);
        mPlaceholder = new RelativeLayout(ctx);
        mRoot.addView(mPlaceholder);
        String pkgName = ctx.getPackageName();
        mWidget = AdvWidgetProxy.createAdvWidgetProxy(ctx, pkgName);
        if (mWidget == null) {
            throw new RuntimeException("createAdvWidgetProxy failed!");
        }
        // The ID must be set before init and onCreate, because the widget copies it to its host
        // proxy in init and looks up its stored config by it in onCreate.
        UUID uuid = UUID.randomUUID();
        mWidget.setId(uuid);
        mWidget.init(mHost);
        mWidget.setActivity(this);
        mWidget.onCreate(ctx);
        int ret = mWidget.configure(ctx);
        switch (ret) {
            case AdvWidget.CONFIG_FAILED:
                mWidget.remove();
                if (!mDummy) {
                    finish();
                }
                break;
            case AdvWidget.CONFIG_PENDING:
                mConfigPending = true;
                break;
            case AdvWidget.CONFIG_SUCCESS:
                addWidget();
                break;
            default:
                break;
        }
        if (!mDummy) {
            setContentView(mRoot);
        }
    }

    protected Context getContext() {
        return this;
    }

    private void addWidget() {
        Context ctx = getContext();
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // With span {2,1} on a 480x800 screen, width is 2*480/4 = 240 and height is 1*800/5 = 160.
        // Multiplying before dividing keeps the remainder: a width of 479 gives 239 rather than
        // 238.
        int[] spanXY = mWidget.getSpanXY();
        // the screen is treated as a 4x5 cell grid
        int width = spanXY[0] * w / 4;
        int height = spanXY[1] * h / 5;
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width, height);
        View contentView = mWidget.getContentView();
        // Index 0 places the widget beneath mPlaceholder, so full-screen effect views draw over
        // it.
        mRoot.addView(contentView, 0, lparams);
    }

    @Override
    protected void onPause() {
        if (!mDummy) {
            super.onPause();
        }
        // The proxy defocuses first if the widget is focused, and ignores the call if it is
        // already paused.
        mWidget.onPause();
    }

    @Override
    protected void onResume() {
        if (!mDummy) {
            super.onResume();
        }
        mWidget.onResume();
    }

    @Override
    protected void onStop() {
        if (!mDummy) {
            super.onStop();
        }
        mWidget.onStop();
    }

    @Override
    protected void onStart() {
        if (!mDummy) {
            super.onStart();
        }
        mWidget.onStart();
    }

    @Override
    protected void onDestroy() {
        if (!mDummy) {
            super.onDestroy();
        }
        mWidget.onDestroy();
        // onDestroy has already cleared the proxy's created flag, so remove does not destroy
        // twice; it only sends the remove call, which also drops the widget's saved config entry.
        mWidget.remove();
    }
}
