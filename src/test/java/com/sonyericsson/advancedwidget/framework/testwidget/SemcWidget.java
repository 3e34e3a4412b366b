/*
 * A test widget that appends the name of each callback it receives to calls, keeps the host proxy
 * passed to init in host, and makes its content view in onCreate. The static sLast points at the
 * most recently constructed instance, so a test can reach the widget the framework built, and
 * sConfigureResult sets what configure returns. The config, save and instances methods give tests
 * access to the protected config-store methods of AdvWidget.
 */
package com.sonyericsson.advancedwidget.framework.testwidget;

import android.content.Context;
import android.view.View;

import com.sonyericsson.advancedwidget.framework.AdvWidget;
import com.sonyericsson.advancedwidget.framework.AdvWidgetHostProxy;
import com.sonyericsson.advancedwidget.framework.ConfigNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget that records the calls it gets, for the framework tests. WidgetTestActivity loads it
 * as "<package>.SemcWidget" when its context names this package.
 */
public class SemcWidget extends AdvWidget {
    /**
     * Overwritten by every construction, so read it right after the step that creates the widget.
     */
    public static SemcWidget sLast;
    /**
     * Static, so a value set by one test lasts until something sets it again.
     */
    public static int sConfigureResult = CONFIG_SUCCESS;

    public final List<String> calls = new ArrayList<String>();
    public AdvWidgetHostProxy host;
    private View mView;

    public SemcWidget() {
        sLast = this;
    }

    @Override
    public void init(AdvWidgetHostProxy hostProxy) {
        host = hostProxy;
    }

    /**
     * getContentView returns null until this has run.
     */
    @Override
    public void onCreate(Context context) {
        calls.add("create");
        mView = new View(context);
    }

    @Override
    public int configure(Context context) {
        return sConfigureResult;
    }

    @Override
    public void onConfigured(int result) {
        calls.add("configured " + result);
    }

    @Override
    public void onWidgetPicked(int result) {
        calls.add("picked " + result);
    }

    @Override
    public void onMoved() {
        calls.add("moved");
    }

    @Override
    public void remove() {
        calls.add("remove");
    }

    @Override
    public View getContentView() {
        return mView;
    }

    @Override
    public int[] getSpanXY() {
        // Two by one; the host activity's layout size assertions depend on this span.
        return new int[] { 2, 1 };
    }

    @Override
    public void onFocus() {
        calls.add("focus");
    }

    @Override
    public void onDefocus() {
        calls.add("defocus");
    }

    @Override
    public void onResume() {
        calls.add("resume");
    }

    @Override
    public void onPause() {
        calls.add("pause");
    }

    @Override
    public void onStart() {
        calls.add("start");
    }

    @Override
    public void onStop() {
        calls.add("stop");
    }

    @Override
    public void onDestroy() {
        calls.add("destroy");
    }

    public ConfigNode config(boolean create) {
        return getConfig(create);
    }

    public void save(ConfigNode data) {
        saveConfig(data);
    }

    public int instances() {
        return getInstanceCount();
    }
}
