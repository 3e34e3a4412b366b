package com.sonyericsson.advancedwidget.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.UUID;

/**
 * A proxy used by the framework to forward calls from a host to a widget.
 * This proxy does not provide synchronization.
 * <p>
 * Events that are by character sequential and come in pairs (create/destroy,
 * start/stop, resume/pause, focus/defocus) are tracked internally to ensure
 * correct call behavior.
 */
public final class AdvWidgetProxy extends Proxy {
    private static final String TAG = "AdvWidgetProxy";
    /**
     * These flags mirror the widget's state, so each paired event reaches the widget at most once
     * per transition.
     */
    private boolean mCreated;
    private boolean mFocused;
    private boolean mStarted;
    private boolean mResumed;

    /**
     * Logging pause/resume when calling (used for debugging only).
     */
    private static final boolean LOG_PAUSE_RESUME = false;

    /**
     * Gets framework version.
     *
     * @return version version code.
     */
    public final int getFrameworkVersion() {
        return (Integer) call(Constants.GET_FRAMEWORK_VERSION, null);
    }

    /**
     * Setting the ID of the widget.
     *
     * @param id
     *            ID of the widget.
     */
    public void setId(UUID id) {
        call(Constants.SET_ID, id);
    }

    /**
     * Initializes the instance of the AdvWidget.
     *
     * @param host
     *            <code>AdvWidgetHost</code> object that holds
     *            implementation for functions that will be invoked by the
     *            <code>AdvWidget</code> object.
     * @see AdvWidgetHostProxy
     */
    public void init(AdvWidgetHost host) {
        call(Constants.INIT, host);
    }

    /**
     * Removes the instance of the AdvWidget. If the widget is still created,
     * {@link #onDestroy()} is called first.
     *
     * @see #onDestroy()
     */
    public void remove() {
        // Destroying first makes the widget see the full pause/stop/destroy chain before REMOVE.
        if (mCreated) {
            onDestroy();
        }
        call(Constants.REMOVE, null);
    }

    /**
     * Creates the content of the widget. At this point the widget has been chosen and
     * is ready to be created.
     *
     * @param ctx the Context which the widget will be running under.
     * @see #remove
     */
    public void onCreate(Context ctx) {
        if (!mCreated) {
            mCreated = true;
            call(Constants.ON_CREATE, ctx);
        }
    }

    /**
     * Notification that widget ownership is about to be transferred.
     * This can only be called when resumed.
     */
    public void onDefocus() {
        // Defocus is delivered only while resumed, which is why onPause defocuses before clearing
        // mResumed.
        if (mFocused && mResumed) {
            mFocused = false;
            call(Constants.ON_DEFOCUS, null);
        }
    }

    /**
     * Notification that widget ownership is about to be given to this widget.
     */
    public void onFocus() {
        // Focus is ignored unless resumed; a widget is never focused while paused.
        if (!mFocused && mResumed) {
            mFocused = true;
            call(Constants.ON_FOCUS, null);
        }
    }

    /**
     * Causes the widget to resume its normal operation.
     */
    public void onResume() {
        if (!mResumed) {
            mResumed = true;
            call(Constants.ON_RESUME, null);
        }
    }

    /**
     * Causes the widget to pause its normal operation. If the widget is focused
     * an automatic {@link #onDefocus()} call will be made first.
     */
    public void onPause() {
        if (mResumed) {
            if (mFocused) {
                onDefocus();
            }
            // This must come after onDefocus, or the defocus guard would skip the call and leave
            // mFocused set.
            mResumed = false;
            call(Constants.ON_PAUSE, null);
        }
    }

    /**
     * Notification that the owning <code>Activity</code> is about to be visible
     * to the user.
     */
    public void onStart() {
        if (!mStarted) {
            mStarted = true;
            call(Constants.ON_START, null);
        }
    }

    /**
     * Notification that the owning <code>Activity</code> is no longer visible.
     * If the widget is resumed, {@link #onPause()} is called first.
     */
    public void onStop() {
        if (mStarted) {
            if (mResumed) {
                // The cascade guarantees pause, and therefore defocus, before stop.
                onPause();
            }
            mStarted = false;
            call(Constants.ON_STOP, null);
        }
    }

    /**
     * Destroys the instance of the AdvWidget. If the widget is started,
     * {@link #onStop()} is called first.
     */
    public void onDestroy() {
        if (mCreated) {
            if (mStarted) {
                // Destroy implies stop, which implies pause and defocus, in that order.
                onStop();
            }
            mCreated = false;
            call(Constants.ON_DESTROY, null);
        }
    }

    /**
     * Notification that the widget instance has moved its position.
     */
    public void onMoved() {
        call(Constants.ON_MOVED, null);
    }

    /**
     * Notification that an asynchronous configuration process initiated during
     * a call to {@link #configure(Context)} has completed.
     *
     * @param result the result of the configuration, can be {@link AdvWidget#CONFIG_SUCCESS}
     *            or {@link AdvWidget#CONFIG_FAILED}
     */
    public void onConfigured(int result) {
        call(Constants.ON_CONFIGURED, result);
    }

    /**
     * Notification that an asynchronous pick process has completed.
     *
     * @param result the picked item
     */
    public void onWidgetPicked(int result) {
        call(Constants.ON_WIDGET_PICKED, result);
    }

    /**
     * Fills the widget with content.
     *
     * @param context
     *            the Context which can be used to build the
     *            configuration dialog.
     * @return returns One of {@link AdvWidget#CONFIG_SUCCESS}, {@link AdvWidget#CONFIG_PENDING}
     *            or {@link AdvWidget#CONFIG_FAILED}.
     * @see AdvWidget#CONFIG_SUCCESS
     * @see AdvWidget#CONFIG_PENDING
     * @see AdvWidget#CONFIG_FAILED
     */
    public int configure(Context context) {
        // This throws NullPointerException if the widget returns null.
        return (Integer) call(Constants.CONFIGURE, context);
    }

    /**
     * Used to perform "customization" based of a Bundle as input.
     *
     * @param data customization parameters
     * @return true if customization was OK, false otherwise.
     */
    public boolean customize(Bundle data) {
        Boolean result = (Boolean)call(Constants.CUSTOMIZE, data);
        // A null result, for example from an unrecognised call, is treated as failure.
        return result != null ? result.booleanValue() : false;
    }

    /**
     * View of the widget.
     *
     * @return a view representing the current widget.
     */
    public View getContentView() {
        return (View)call(Constants.GET_CONTENT_VIEW, null);
    }

    /**
     * Returns the span the widget takes up.
     *
     * @return int[2]. For indexing purposes [0] represents x, [1] represents y, as follows:
     *
     *      <pre>
     *            ^ y-axis
     *            |
     *            |
     *            |
     *            |
     *            |____________
     *                          x-axis
     *      </pre>
     */
    public int[] getSpanXY() {
        return (int[])call(Constants.GET_SPAN_XY, null);
    }

    /**
     * Create a snapshot of the AdvWidget.
     *
     * @return bitmap containing AdvWidget view or null
     */
    public Bitmap getSnapshot() {
        return (Bitmap)call(Constants.GET_SNAPSHOT, null);
    }

    /**
     * What type of widget this is.
     *
     * @return TYPE value
     */
    public int getType() {
        // This throws NullPointerException if the widget returns null.
        return (Integer) call(Constants.GET_TYPE, null);
    }

    /**
     * Sets the current activity.
     *
     * @param act activity to be set.
     */
    public void setActivity(Activity act) {
        call(Constants.SET_ACTIVITY, act);
    }

    private AdvWidgetProxy(Map<String, Object> comm) {
        super(comm);
    }

    /**
     * Creates and returns a new <code>AdvWidgetProxy</code> instance for the
     * <code>SemcWidget</code> class of the given package.
     *
     * @param hostContext
     *            <code>Context</code> belonging to the host application
     * @param id
     *            package name of the AdvWidget
     * @return a new <code>AdvWidgetProxy</code> instance or <code>null</code> if
     *         the creation failed
     */
    public static AdvWidgetProxy createAdvWidgetProxy(Context hostContext,
            String id) {
        AdvWidgetProxy instance = null;
        try {
            Context ctx = createAdvWidgetContext(hostContext, id);
            // The widget class is expected at "<id>.SemcWidget", for example
            // "com.example.w.SemcWidget".
            Class<?> clazz = ctx.getClassLoader().loadClass(id
                    + ".SemcWidget");

            @SuppressWarnings("unchecked")
            Map<String, Object> comm = (Map<String, Object>) clazz.newInstance();
            instance = new AdvWidgetProxy(comm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }


    /**
     * Creates, initiates and returns a new <code>AdvWidgetProxy</code> instance.
     *
     * @param hostActivity
     *            <code>Activity</code> belonging to the host application
     * @param host
     *            <code>AdvWidgetHost</code> instance for the created
     *            <code>AdvWidget</code> object
     * @param id
     *            package name of the AdvWidget
     * @param classId
     *            class name of the AdvWidget
     * @param uuid
     *            unique identifier
     * @return a new <code>AdvWidgetProxy</code> instance or <code>null</code> if
     *         the creation failed
     */
    public static AdvWidgetProxy createAdvWidgetProxy(Activity hostActivity,
            AdvWidgetHost host, String id, String classId, UUID uuid) {
        AdvWidgetProxy instance = null;
        try {
            Context context = createAdvWidgetContext(hostActivity, id);
            Class<?> clazz = context.getClassLoader().loadClass(classId);

            @SuppressWarnings("unchecked")
            Map<String, Object> comm = (Map<String, Object>) clazz.newInstance();
            instance = new AdvWidgetProxy(comm);
            // If initiate throws, the half-built proxy is discarded and null is returned.
            instance.initiate(context, hostActivity, host, uuid);
        } catch (Exception e) {
            e.printStackTrace();
            instance = null;
        }
        return instance;
    }

    /**
     * Creates and returns a new <code>AdvWidgetProxy</code> instance using an AdvWidget
     * instance of the provided class.
     *
     * @param clazz the class to create.
     * @return a new <code>AdvWidgetProxy</code> instance as created from the provided class.
     */
    public static AdvWidgetProxy createAdvWidgetProxy(Class<?> clazz) {
        AdvWidgetProxy instance = null;
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> comm = (Map<String, Object>) clazz.newInstance();
            instance = new AdvWidgetProxy(comm);
        } catch (InstantiationException e) {
            Log.w(TAG, "Failed to instantiate adv widget", e);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Failed to access adv widget", e);
        }
        return instance;
    }

    /**
     * Returns the class reference from the widget.
     *
     * @param context the widget context.
     * @param widgetClassName widget to create from (full name including package)
     * @return the loaded class, or null if it could not be loaded.
     */
    public static Class<?> createAdvWidgetClass(Context context, String widgetClassName) {
        Class<?> clazz = null;
        try {
            clazz = context.getClassLoader().loadClass(widgetClassName);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Failed to load advanced widget", e);
        }
        return clazz;
    }

    /**
     * Creates and returns a <code>Context</code> for the
     * <code>AdvWidget</code> object indicated by the provided
     * <code>id</code>.
     *
     * @param hostContext
     *            <code>Context</code> belonging to the host application
     * @param id
     *            package name of the AdvWidget
     * @return a <code>Context</code> for the <code>AdvWidget</code>
     *         object indicated by the provided <code>id</code>
     */
    public static Context createAdvWidgetContext(Context hostContext, String id) {

        Context ctx = null;
        // The widget lives in the host package, so the host context is reused as is.
        if (id.equals(hostContext.getPackageName())) {
            ctx = hostContext;
        } else {
            try {
                ctx = hostContext.createPackageContext(id,
                        Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                // On an unknown package this returns null, and callers that use the result will
                // fail.
                e.printStackTrace();
            }
        }
        return ctx;
    }

    /**
     * Initializes (initiates) a widget proxy creation.
     *
     * @param ctx
     *            the widget context to be used.
     * @param hostActivity
     *            the host activity holding.
     * @param host
     *            the widget host proxy.
     * @param uuid
     *            the unique identifier for this widget.
     * @throws Exception
     *             if something fails during init process.
     */
    public void initiate(Context ctx, Activity hostActivity, AdvWidgetHost host, UUID uuid)
            throws Exception {
        // The order matters. The id must be set before INIT, because the widget passes it to the
        // host proxy. The activity must be set before onCreate.
        setId(uuid);
        init(host);
        setActivity(hostActivity);
        onCreate(ctx);
    }

    /**
     * An instantiator for the sole use in testing scenario.
     * @param comm a test emulator map.
     * @return a fresh proxy for test purposes.
     */
    public static AdvWidgetProxy createAdvWidgetProxy_test(Map<String, Object> comm) {
        return new AdvWidgetProxy(comm);
    }
}
