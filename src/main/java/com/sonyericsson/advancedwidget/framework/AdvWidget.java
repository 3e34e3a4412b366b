package com.sonyericsson.advancedwidget.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;

/**
 * Superclass for all advanced widget objects. This class provides implementation
 * of the framework-specified interface. To create an advanced widget you must extend
 * <code>AdvWidget</code>.
 * <p>
 * A normal widget lifecycle involves calls to {@link #init(AdvWidgetHostProxy)},
 * {@link #onCreate(Context)}, {@link #onResume()} and then possibly
 * {@link #configure(Context)}, {@link #getContentView()} and {@link #getSpanXY()}.
 * Configuration may take some time, since it often involves requests to other applications.
 * <p>
 * Focus refers to the active state of the widget, where interaction with the
 * user is possible and views get onscreen. Therefore the focus should only be set
 * if the widget is in a preview state. onFocus is not called when the
 * widget is in edit mode.
 * <p>
 * Resuming and pausing is typically done when changing activity. onPause is always
 * called before onDestroy. Loss of focus will automatically cause an onDefocus()
 * call, and potentially a onPause(). This is to ensure correct state of the Service
 * or otherwise potentially waiting threads during instance swapping.
 *
 * <pre>
 * Startup [onCreate, onResume] Shutdown [onPause, onDestroy, remove]
 *
 * Want to be "in action" (run animations, be interactive, etc)? [onFocus] /
 * [onDefocus]
 *
 * Parent Activity go on background? [onPause, onResume]
 *
 * Delete from homescreen? [remove]
 *
 * Configuration is handled separately, never based on the life cycle.
 * In the home screen scenario it will be launched and managed by the home screen app and the result will
 * determine if the widget goes into "ghost" state.
 * In the app scenario it will be called by the app during its configuration phase.
 *
 * </pre>
 *
 * @see AdvWidgetHostProxy
 * @see AdvWidgetProxy
 */
public abstract class AdvWidget extends Stub {
    private static final String TAG = "AdvWidget";
    /** Indicates successful configuration. */
    public static final int CONFIG_SUCCESS = 1;
    /** Indicates that configuration will happen asynchronously. */
    public static final int CONFIG_PENDING = 0;
    /** Indicates failed configuration. */
    public static final int CONFIG_FAILED = -1;

    /** Indicates a "standard" UI-based widget (the normal type of <code>View</code>-based widgets). */
    public static final int TYPE_UI = 0;
    /** Indicates a OpenGL ES-based widget (a <code>GLSurfaceView</code>-based widget). */
    public static final int TYPE_GL = 1;

    /** Indicates a WebKit-based widget (a <code>WebView</code>-based widget). */
    public static final int TYPE_WEB = 2;

    /**
     * Set only by the ON_CREATE call; stays null until then.
     */
    private Context mContext;
    private UUID mId;
    private WeakReference<Activity> mActivity;
    private int mType = TYPE_UI;
    /**
     * Shared by every widget instance loaded by the same class loader. It holds one "widget" child
     * per instance UUID. It is null until the first ON_CREATE or after reset_test.
     */
    private static ConfigNode sConfig;

    /**
     * Empty constructor.
     */
    protected AdvWidget() {
    }

    /**
     * Reports the framework version compiled into this class, not the version the host was built
     * with.
     */
    public final int getFrameworkVersion() {
        return Constants.VERSION;
    }

    protected void setType(int type) {
        mType = type;
    }

    /**
     * Initializes the instance of the AdvWidget. This method gives the responsibility for
     * supervising the initialization process to the AdvWidget. The initialization
     * process may involve set up operations that takes time and should
     * therefore not be invoked directly on application startup but rather in
     * the background.
     *
     * @param host
     *            <code>AdvWidgetHostProxy</code> object that holds
     *            implementation for functions that will be invoked by the
     *            <code>AdvWidget</code> object.
     * @see AdvWidgetHostProxy
     */
    public void init(AdvWidgetHostProxy host) {
    }

    /**
     * Destroys the instance of the AdvWidget. This methods will be called when the user
     * wants to remove the AdvWidget.
     * This method should therefore NOT perform clean-up.
     * {@link #onDestroy()} is used to perform the clean-up of the AdvWidget.
     *
     * @see #onDestroy()
     */
    public void remove() {
    }

    /**
     * Notification that we have moved to different location in the host.
     */
    public void onMoved() {
    }

    /**
     * Fills the widget with content. This method will be called when the host
     * requires that the widget fills itself with initial content. This may
     * include setting up the layout of its own view etc. If the widget
     * should be configured before fully setup this method can return
     * {@link #CONFIG_PENDING} and notify the host when the configuration is
     * completed using the {@link AdvWidgetHostProxy#onConfigured(int)} method.
     * If the configuration fails, the method should return {@link #CONFIG_FAILED},
     * which will cause the widget to be removed.
     *
     * @param context
     *            the Context which can be used to build the
     *            configuration dialog.
     * @return returns One of {@link #CONFIG_SUCCESS}, {@link #CONFIG_PENDING}
     *            or {@link #CONFIG_FAILED}.
     * @see #CONFIG_SUCCESS
     * @see #CONFIG_PENDING
     * @see #CONFIG_FAILED
     */
    public int configure(Context context) {
        return CONFIG_SUCCESS;
    }

    /**
     * Notification that an asynchronous configuration process initiated during
     * a call to {@link #configure(Context)} has completed.
     *
     * @param result the result of the configuration, can be {@link #CONFIG_SUCCESS}
     *            or {@link #CONFIG_FAILED}
     */
    public void onConfigured(int result) {
    }

    /**
     * Notification that an asynchronous widget picking process has completed.
     *
     * @param result the picked item
     */
    public void onWidgetPicked(int result) {
    }

    /**
     * Used to perform "customization" based of a Bundle as input. This allows
     * for custom behavior and data content for widgets that allows invocation
     * and use by non-HOST applications.
     *
     * @param data customization parameters
     * @return true if customization was OK, false otherwise.
     */
    public boolean customize(Bundle data) {
        return true;
    }

    /**
     * Returns the context used by the the AdvWidget. The same
     * <code>Context</code> object passed to the
     * {@link #onCreate(Context)} method.
     *
     * @return the <code>Context</code> used by the the AdvWidget.
     */
    public final Context getContext() {
        return mContext;
    }
    /**
     * Returns the unique ID of this AdvWidget instance.
     * @return id of the specific AdvWidget
     */
    public final UUID getId() {
        return mId;
    }

    /**
     * Create a snapshot of the AdvWidget.
     *
     * @return bitmap containing AdvWidget view or null
     */
    public Bitmap getSnapshot() {
        // The view's drawing cache is left enabled after the snapshot. The returned bitmap is the
        // cache itself, so it can change as the view redraws.
        Bitmap bitmap = null;
        View view = getContentView();
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            bitmap = view.getDrawingCache();
        }
        return bitmap;
    }

    /**
     * Returns the current activity. This method may return null.
     *
     * @return current activity
     */
    public Activity getActivity() {
        // The activity is held weakly, so this returns null once the activity has been collected,
        // as well as before SET_ACTIVITY.
        return mActivity == null ? null : mActivity.get();
    }

    /**
     * findConfig reads sConfig directly, so calling this before ON_CREATE has loaded the config
     * throws NullPointerException. With create false, a missing entry returns null.
     */
    protected static ConfigNode getConfig(UUID id, boolean create) {
        ConfigNode ret = findConfig(id);
        if (ret == null && create) {
            ret = new ConfigNode("widget", sConfig);
            ret.setAttribute("uuid", id.toString());
        }
        return ret;
    }

    protected ConfigNode getConfig(boolean create) {
        return getConfig(mId, create);
    }

    /**
     * The uuid attribute is stamped first so the caller's node need not carry it. Any older node
     * with the same uuid is removed, which keeps at most one entry per instance. The whole
     * document is then rewritten to disk.
     */
    protected void saveConfig(ConfigNode data) {
        data.setAttribute("uuid", mId.toString());
        ConfigNode olddata = findConfig(mId);
        if (olddata != null) {
            sConfig.removeChild(olddata);
        }
        sConfig.addChild(data);

        saveConfig(mContext);
    }

    /**
     * Before the config is loaded, this instance counts as the only one.
     */
    protected int getInstanceCount() {
        return sConfig == null ? 1 : sConfig.getChildCount();
    }

    /**
     * The file is read only once per class loader; later calls reuse the cached tree. If the file
     * cannot be read, an empty root is used, and the next save overwrites the file.
     */
    private static void restoreConfig(Context ctx, UUID id) {
        if (sConfig == null) {
            File dir = ctx.getDir("files", Context.MODE_PRIVATE);
            File file = new File(dir, "config");
            sConfig = ConfigNode.readDocument(file);
            if(sConfig == null) {
                sConfig = new ConfigNode("widgetconfig", null);
            }
        }
        // Every created instance ends up with an entry, and it is persisted at once.
        ConfigNode me = findConfig(id);
        if (me == null) {
            getConfig(id, true);
            saveConfig(ctx);
        }
    }

    /**
     * Linear scan that returns the first child whose uuid matches, or null.
     */
    private static ConfigNode findConfig(UUID id) {
        String sid = id.toString();
        ConfigNode config = null;
        for (int i = 0; i < sConfig.getChildCount(); i++) {
            ConfigNode node = sConfig.getChild(i);
            if (sid.equals(node.getAttribute("uuid"))) {
                config = node;
                break;
            }
        }
        return config;
    }

    private static void saveConfig(Context ctx) {
        File dir = ctx.getDir("files", Context.MODE_PRIVATE);
        File file = new File(dir, "config");

        sConfig.writeDocumentTo(file);
    }

    /**
     * View of the widget.
     *
     * @return A view representing the current widget.
     */
    public abstract View getContentView();

    /**
     * Returns the span the widget takes up.
     *
     * @return int[2].
     *         For indexing purposes [0] represents x, [1] represents y, as
     *         follows:
     *
     *         <pre>
     *            ^ y-axis
     *            |
     *            |
     *            |
     *            |
     *            |____________
     *                          x-axis
     *         </pre>
     */
    public abstract int[] getSpanXY();

    /**
     * Creates the content of the widget. At this point the widget has been
     * chosen and is ready to be created. If there is existing preference
     * data this should be restored.
     *
     * @param context the Context which the widget will be running under.
     */
    public abstract void onCreate(Context context);

    /**
     * Called when widget ownership is about to be transferred.
     */
    public abstract void onDefocus();

    /**
     * Destroys the instance of the AdvWidget. {@link #remove()} will be called when
     * the host wants to remove the AdvWidget. {@link #remove()} should therefore NOT
     * perform clean-up.
     */
    public abstract void onDestroy();

    /**
     * Called when widget ownership is going to be given to this widget.
     */
    public abstract void onFocus();

    /**
     * Performs a resume processing.
     */
    public abstract void onResume();

    /**
     * Performs a pause processing.
     */
    public abstract void onPause();

    /**
     * Called when the owning <code>Activity</code> is about to be be visible to
     * the user.
     */
    public abstract void onStart();

    /**
     * Called when a owning <code>Activity</code> object is no longer visible.
     */
    public abstract void onStop();

    /**
     * String-keyed dispatcher for calls arriving from the host side. Unknown names are logged and
     * return null.
     */
    @Override
    protected Object call(String funcName, Object param) {
        Object result = null;
        if (Constants.INIT.equals(funcName)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> comm = (Map<String, Object>)param;
            // The widget's id is passed to the host proxy, so mId must already be set by SET_ID
            // before INIT.
            AdvWidgetHostProxy host = new AdvWidgetHostProxy(comm);
            host.setId(mId);
            init(host);
        } else if(Constants.REMOVE.equals(funcName)) {
            // The subclass hook runs before its stored entry is dropped and the file rewritten.
            remove();
            sConfig.removeChild(findConfig(mId));
            saveConfig(mContext);
        } else if (Constants.ON_CREATE.equals(funcName)) {
            // The context is stored and the config is loaded before onCreate, so subclasses can
            // read their config from inside onCreate.
            mContext = (Context)param;
            restoreConfig(mContext, mId);
            onCreate(mContext);
        } else if (Constants.ON_DESTROY.equals(funcName)) {
            onDestroy();
        } else if (Constants.ON_FOCUS.equals(funcName)) {
            onFocus();
        } else if (Constants.ON_DEFOCUS.equals(funcName)) {
            onDefocus();
        } else if (Constants.ON_RESUME.equals(funcName)) {
            onResume();
        } else if (Constants.ON_PAUSE.equals(funcName)) {
            onPause();
        } else if (Constants.ON_START.equals(funcName)) {
            onStart();
        } else if (Constants.ON_STOP.equals(funcName)) {
            onStop();
        } else if (Constants.ON_MOVED.equals(funcName)) {
            onMoved();
        } else if (Constants.GET_CONTENT_VIEW.equals(funcName)) {
            result = getContentView();
        } else if (Constants.GET_SPAN_XY.equals(funcName)) {
            result = getSpanXY();
        } else if (Constants.CONFIGURE.equals(funcName)) {
            result = configure((Context) param);
        } else if (Constants.CUSTOMIZE.equals(funcName)) {
            result = customize((Bundle)param);
        } else if (Constants.ON_CONFIGURED.equals(funcName)) {
            // The Integer is unboxed, so a null param throws NullPointerException.
            onConfigured((Integer)param);
        } else if (Constants.ON_WIDGET_PICKED.equals(funcName)) {
            onWidgetPicked((Integer)param);
        } else if (Constants.SET_ID.equals(funcName)) {
            mId = (UUID) param;
        } else if (Constants.GET_SNAPSHOT.equals(funcName)) {
            result = getSnapshot();
        } else if (Constants.GET_TYPE.equals(funcName)) {
            result = mType;
        } else if (Constants.SET_ACTIVITY.equals(funcName)) {
            // Weak, so the widget never keeps the host activity alive.
            mActivity = new WeakReference<Activity>((Activity) param);
        } else if (Constants.GET_FRAMEWORK_VERSION.equals(funcName)) {
            result = getFrameworkVersion();
        } else {
            Log.e(TAG, "Unknown function: " + funcName);
        }
        return result;
    }

    /**
     * Test helper. It drops the cached tree and optionally deletes the file; a failed delete is
     * ignored.
     */
    public static void reset_test(Context ctx, boolean disk) {
        sConfig = null;
        if (disk) {
            File dir = ctx.getDir("files", Context.MODE_PRIVATE);
            File file = new File(dir, "config");
            file.delete();
        }
    }
}
