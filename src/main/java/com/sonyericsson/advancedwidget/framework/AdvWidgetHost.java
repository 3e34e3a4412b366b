package com.sonyericsson.advancedwidget.framework;

import android.util.Log;
import android.view.View;

import java.util.UUID;

/**
 * Superclass for all advanced widget hosts. This class provides implementation
 * of the framework-specified interface. To create an advanced widget host you
 * must extend <code>AdvWidgetHost</code>.
 * This class is only used by the framework internally within the host, and should therefore
 * not be accessed by widgets.
 */
public abstract class AdvWidgetHost extends Stub {
    private static final String TAG = "AdvWidgetHost";
    /**
     * Set only by the SET_ID call, and null before it.
     */
    private UUID mId;

    public final int getFrameworkVersion() {
        return Constants.VERSION;
    }

    public UUID getId() {
        return mId;
    }

    /**
     * Fills a view into an overall full screen view. Can be used when there is a need
     * to animate something over the entire screen of a home screen scenario.
     *
     * @param view
     *            the view to render above the whole screen.
     */
    public abstract void addFullScreenEffect(View view);

    /**
     * Removes a view from the overall full screen effect view.
     *
     * @see #addFullScreenEffect(View)
     * @param view
     *            the view to render above the whole screen.
     */
    public abstract void removeFullScreenEffect(View view);

    /**
     * Causes the host to complete the asynchronous configuration process.
     *
     * @param result
     *            the result of the configuration, can be {@link AdvWidget#CONFIG_SUCCESS}
     *            or {@link AdvWidget#CONFIG_FAILED}
     * @see AdvWidget#configure(android.content.Context)
     * @see AdvWidget#CONFIG_SUCCESS
     * @see AdvWidget#CONFIG_PENDING
     * @see AdvWidget#CONFIG_FAILED
     */
    public abstract void onConfigured(int result);

    /**
     * Requests the host to show a widget picker.
     *
     * @param pickPackage
     *          first string argument of the picker request.
     * @param picker
     *          second string argument of the picker request.
     * @param intentKeys
     *          first string array of the picker request.
     * @param intentValues
     *          second string array of the picker request.
     */
    public abstract void showWidgetPicker(String pickPackage, String picker, String[] intentKeys, String[] intentValues);

    /**
     * Dispatcher for calls coming from the widget side. Unknown names are logged and yield null.
     */
    @Override
    protected Object call(String funcName, Object param) {
        Object result = null;
        if (Constants.ADD_FULL_SCREEN_EFFECT.equals(funcName)) {
            addFullScreenEffect((View)param);
        } else if (Constants.REMOVE_FULL_SCREEN_EFFECT.equals(funcName)) {
            removeFullScreenEffect((View)param);
        } else if (Constants.ON_CONFIGURED.equals(funcName)) {
            // A null param throws NullPointerException on unboxing.
            onConfigured((Integer)param);
        } else if (Constants.ON_SHOW_WIDGET_PICKER.equals(funcName)) {
            // Argument order must match the array built in AdvWidgetHostProxy.showWidgetPicker:
            // package, picker, keys, values.
            Object[] args = (Object[]) param;
            String pkg = (String)args[0];
            String picker = (String)args[1];
            String[] keys = (String[])args[2];
            String[] values = (String[])args[3];
            showWidgetPicker(pkg, picker, keys, values);
        } else if (Constants.SET_ID.equals(funcName)) {
            mId = (UUID) param;
        } else if (Constants.GET_FRAMEWORK_VERSION.equals(funcName)) {
            result = getFrameworkVersion();
        } else {
            Log.e(TAG, "Unknown function: " + funcName);
        }
        return result;
    }
}
