package com.sonyericsson.advancedwidget.framework;

import android.view.View;

import java.util.Map;
import java.util.UUID;

/**
 * A proxy used by the framework to forward calls from a widget to its host.
 * This proxy does not provide synchronization.
 */
public final class AdvWidgetHostProxy extends Proxy {
    /**
     * Constructor to initialize the proxy from framework.
     *
     * @param comm communication channel for this proxy
     */
    public AdvWidgetHostProxy(Map<String, Object> comm) {
        super(comm);
    }

    /**
     * Gets framework version.
     *
     * @return version version code.
     */
    public final int getFrameworkVersion() {
        // This throws NullPointerException if the host returns null.
        return (Integer)call(Constants.GET_FRAMEWORK_VERSION, null);
    }

    /**
     * Causes the host to display the view in the provided <code>View</code> in
     * an overall full screen view. Can be used when there is a need to animate
     * something over the entire screen of a home screen scenario. The AdvWidget may
     * perform the animation using the <code>View</code> object and remove the
     * view when the animation is done by calling {@link #removeFullScreenEffect(View)}.
     *
     * @param view
     *            the view to render above the whole screen
     * @see #removeFullScreenEffect(View)
     */
    public void addFullScreenEffect(View view) {
        call(Constants.ADD_FULL_SCREEN_EFFECT, view);
    }

    /**
     * Removes a view from the overall full screen effect view.
     *
     * @param view
     *            the <code>View</code> to remove from the overall full screen
     *            effect view
     * @see #addFullScreenEffect(View)
     */
    public void removeFullScreenEffect(View view) {
        call(Constants.REMOVE_FULL_SCREEN_EFFECT, view);
    }

    /**
     * Causes the host to complete the asynchronous configuration process of an
     * AdvWidget. Used to let a AdvWidget inform the host application that the
     * asynchronous configuration process has finished.
     *
     * @param result
     *            the result of the configuration, can be {@link AdvWidget#CONFIG_SUCCESS}
     *            or {@link AdvWidget#CONFIG_FAILED}
     * @see AdvWidget#configure(android.content.Context)
     * @see AdvWidget#CONFIG_SUCCESS
     * @see AdvWidget#CONFIG_PENDING
     * @see AdvWidget#CONFIG_FAILED
     */
    public void onConfigured(int result) {
        call(Constants.ON_CONFIGURED, result);
    }

    /**
     * Requests a light weight picker to be shown.
     *
     * @param pkg
     *            package name
     * @param picker
     *            title of the picker
     * @param keys
     *            subtitles of the items
     * @param values
     *            descriptions of the items
     */
    public void showWidgetPicker(String pkg, String picker, String[] keys, String[] values) {
        // The element order is the contract read by AdvWidgetHost.call: index 0 is pkg, 1 is
        // picker, 2 is keys, 3 is values.
        call(Constants.ON_SHOW_WIDGET_PICKER, new Object[] { pkg, picker, keys, values });
    }

    /**
     * Setting the ID of the host. This should match the ID of the widget.
     *
     * @param id
     *            ID of the host.
     */
    public void setId(UUID id) {
        // Sent through the map to the host; AdvWidget calls this during INIT with its own id.
        call(Constants.SET_ID, id);
    }

}
