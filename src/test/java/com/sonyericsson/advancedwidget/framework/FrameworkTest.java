/*
 * Robolectric tests for the widget framework. Hosts create widgets through the AdvWidgetProxy
 * factories, lifecycle and host calls cross the proxy pair, HostActivity and DummyActivity each
 * drive a whole widget, and the config store is checked on disk through ConfigNode. What reaches
 * the widget shows up in the test SemcWidget, whose calls list and static sLast expose the
 * instance the framework built; what reaches the host shows up in RecordingHost.calls. setUp
 * resets AdvWidget state and SemcWidget.sConfigureResult before every test, and makes AsyncTask
 * work run inline on the calling thread, so each assertion sees the work of the step before it
 * already done.
 */
package com.sonyericsson.advancedwidget.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.advancedwidget.framework.testwidget.SemcWidget;
import com.sonyericsson.advancedwidget.recentcalls.RecentCallsWidgetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The host side, the widget-to-host calls, the config store and dummy mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest {
    /**
     * Package of the app's own widget. The first test loads its SemcWidget by this package and
     * class name, and expects a 4 by 1 span rather than the test widget's 2 by 1.
     */
    private static final String APP_PACKAGE = "com.sonyericsson.advancedwidget.recentcalls";
    /**
     * Package of the test SemcWidget; HostActivity reports it as its package name.
     */
    private static final String TEST_PACKAGE = "com.sonyericsson.advancedwidget.framework.testwidget";

    /** Hosts the test widget the way WidgetTestActivity hosts its own package's widget. */
    public static class HostActivity extends WidgetTestActivity {
        @Override
        protected Context getContext() {
            // Only getPackageName is changed and every other call goes to the activity, so
            // resources and files stay the activity's while the widget loaded as
            // <package>.SemcWidget is the test widget.
            return new ContextWrapper(this) {
                @Override
                public String getPackageName() {
                    return TEST_PACKAGE;
                }
            };
        }
    }

    /** The app's own activity in dummy mode, on the application context. */
    public static class DummyActivity extends RecentCallsWidgetActivity {
        @Override
        protected Context getContext() {
            // The test builds this activity with new, outside Robolectric, so it has no base
            // context of its own; the application context gives the widget one, whose files dir is
            // where mConfigFile points.
            return RuntimeEnvironment.getApplication();
        }
    }

    /**
     * Records each host call as one string, in call order, so a test can compare the whole
     * sequence against one list. showWidgetPicker keeps only the first key and value, so it needs
     * arrays with at least one element.
     */
    private static class RecordingHost extends AdvWidgetHost {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void addFullScreenEffect(View view) {
            calls.add("add effect");
        }

        @Override
        public void removeFullScreenEffect(View view) {
            calls.add("remove effect");
        }

        @Override
        public void onConfigured(int result) {
            calls.add("configured " + result);
        }

        @Override
        public void showWidgetPicker(String pkg, String picker, String[] keys, String[] values) {
            calls.add(pkg + " " + picker + " " + keys[0] + " " + values[0]);
        }
    }

    private Context mContext;
    /**
     * The config store's document in the app's "files" dir; tests either write it directly or read
     * it back with ConfigNode.readDocument.
     */
    private File mConfigFile;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mConfigFile = new File(mContext.getDir("files", Context.MODE_PRIVATE), "config");
        // The config test later passes false here to start over while keeping what is already on
        // disk.
        AdvWidget.reset_test(mContext, true);
        // The field is static and some tests change it, so it is set back to CONFIG_SUCCESS before
        // each test.
        SemcWidget.sConfigureResult = AdvWidget.CONFIG_SUCCESS;
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** A created test widget, as a host creates one through the channel. */
    private AdvWidgetProxy created() {
        // setId and init come before onCreate, so the widget already has its id and host proxy
        // when it is created. A fresh UUID on each call gives each widget its own config entry,
        // which the config test counts.
        AdvWidgetProxy proxy = AdvWidgetProxy.createAdvWidgetProxy(SemcWidget.class);
        proxy.setId(UUID.randomUUID());
        proxy.init(new RecordingHost());
        proxy.onCreate(mContext);
        return proxy;
    }

    /**
     * Loads the app's widget by package and class name. The host receives the UUID, and the widget
     * answers every call across the channel: a 4 by 1 span, the UI type and framework version
     * 0x300.
     */
    @Test
    public void hostCreatesAppWidgetAndCallsItAcrossTheChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingHost host = new RecordingHost();
        UUID uuid = UUID.randomUUID();
        AdvWidgetProxy proxy = AdvWidgetProxy.createAdvWidgetProxy(activity, host, APP_PACKAGE,
                APP_PACKAGE + ".SemcWidget", uuid);
        assertEquals(uuid, host.getId());
        assertEquals(AdvWidget.CONFIG_SUCCESS, proxy.configure(activity));
        assertTrue(proxy.customize(new Bundle()));
        assertArrayEquals(new int[] { 4, 1 }, proxy.getSpanXY());
        assertEquals(AdvWidget.TYPE_UI, proxy.getType());
        assertEquals(0x300, proxy.getFrameworkVersion());
        // The view is measured and laid out at 320 by 94 first, because the snapshot's width is
        // asserted to equal that laid-out width.
        View view = proxy.getContentView();
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(94, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 94);
        assertEquals(320, proxy.getSnapshot().getWidth());

        // For the app's own package the context factory returns the given activity itself, and the
        // class factory resolves to the app's SemcWidget class, from which a proxy can then be
        // built directly.
        assertSame(activity, AdvWidgetProxy.createAdvWidgetContext(activity, APP_PACKAGE));
        Class<?> widgetClass = AdvWidgetProxy.createAdvWidgetClass(activity, APP_PACKAGE + ".SemcWidget");
        assertSame(com.sonyericsson.advancedwidget.recentcalls.SemcWidget.class, widgetClass);
        assertEquals(AdvWidget.TYPE_UI, AdvWidgetProxy.createAdvWidgetProxy(widgetClass).getType());
        // The two-argument factory takes only a package and still yields a widget whose configure
        // succeeds.
        assertEquals(AdvWidget.CONFIG_SUCCESS,
                AdvWidgetProxy.createAdvWidgetProxy(activity, APP_PACKAGE).configure(activity));
    }

    /**
     * Each factory returns null instead of throwing: for an unknown package, an unknown class in a
     * known package, an unknown class name, and the base AdvWidget class itself.
     */
    @Test
    public void factoriesGiveNullForWhatCannotBeLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(AdvWidgetProxy.createAdvWidgetProxy(activity, "no.such.widget"));
        assertNull(AdvWidgetProxy.createAdvWidgetProxy(activity, new RecordingHost(), APP_PACKAGE,
                "no.such.Widget", UUID.randomUUID()));
        assertNull(AdvWidgetProxy.createAdvWidgetClass(activity, "no.such.Widget"));
        assertNull(AdvWidgetProxy.createAdvWidgetProxy(AdvWidget.class));
    }

    /**
     * Calls that do not fit the current state are dropped, and calls that skip states run the
     * missing ones first; the comments below trace the expected list call by call.
     */
    @Test
    public void lifecycleCallsArePairedAndCascade() {
        AdvWidgetProxy proxy = created();
        SemcWidget widget = SemcWidget.sLast;
        // Focus before start is dropped, so the list after create begins with start.
        proxy.onFocus();
        proxy.onStart();
        // The second start is dropped, and so are the repeated resume and focus that follow.
        proxy.onStart();
        proxy.onResume();
        proxy.onResume();
        proxy.onFocus();
        proxy.onFocus();
        // Pausing while focused sends defocus and then pause; the second pause is dropped.
        proxy.onPause();
        proxy.onPause();
        proxy.onResume();
        proxy.onFocus();
        // Stopping while focused cascades into defocus, pause and stop.
        proxy.onStop();
        proxy.onStart();
        proxy.onResume();
        // Destroying while resumed cascades into pause, stop and destroy; the second destroy is
        // dropped.
        proxy.onDestroy();
        proxy.onDestroy();
        // The widget can be created again after destroy.
        proxy.onCreate(mContext);
        proxy.onStart();
        // Removing while started runs stop and destroy before remove.
        proxy.remove();
        // These three are forwarded as they arrive, whatever the state.
        proxy.onMoved();
        proxy.onConfigured(AdvWidget.CONFIG_FAILED);
        proxy.onWidgetPicked(3);
        assertEquals(Arrays.asList("create", "start", "resume", "focus", "defocus", "pause",
                "resume", "focus", "defocus", "pause", "stop", "start", "resume", "pause", "stop",
                "destroy", "create", "start", "stop", "destroy", "remove", "moved", "configured -1",
                "picked 3"), widget.calls);
    }

    /**
     * Without onCreate, setId and init alone give the host its UUID and the widget a host proxy.
     * Each call on the host proxy then reaches RecordingHost, in order.
     */
    @Test
    public void widgetCallsReachTheHost() {
        RecordingHost host = new RecordingHost();
        AdvWidgetProxy proxy = AdvWidgetProxy.createAdvWidgetProxy(SemcWidget.class);
        UUID uuid = UUID.randomUUID();
        proxy.setId(uuid);
        proxy.init(host);
        assertEquals(uuid, host.getId());
        AdvWidgetHostProxy hostProxy = SemcWidget.sLast.host;
        assertEquals(0x300, hostProxy.getFrameworkVersion());
        hostProxy.showWidgetPicker("pkg", "picker", new String[] { "key" }, new String[] { "value" });
        hostProxy.onConfigured(AdvWidget.CONFIG_SUCCESS);
        View effect = new View(mContext);
        hostProxy.addFullScreenEffect(effect);
        hostProxy.removeFullScreenEffect(effect);
        assertEquals(Arrays.asList("pkg picker key value", "configured 1", "add effect",
                "remove effect"), host.calls);
    }

    /**
     * The host wraps the effect view in a placeholder group, added to the same parent as the
     * widget's content view. It sits at a higher child index, so it draws above the widget.
     * Removing the effect detaches it.
     */
    @Test
    public void testActivityShowsFullScreenEffectAboveTheWidget() {
        Robolectric.buildActivity(HostActivity.class).setup();
        SemcWidget widget = SemcWidget.sLast;
        View effect = new View(mContext);
        widget.host.addFullScreenEffect(effect);
        ViewGroup placeholder = (ViewGroup) effect.getParent();
        ViewGroup root = (ViewGroup) placeholder.getParent();
        assertSame(root, widget.getContentView().getParent());
        assertTrue(root.indexOfChild(placeholder) > root.indexOfChild(widget.getContentView()));
        widget.host.removeFullScreenEffect(effect);
        assertNull(effect.getParent());
    }

    @Test
    public void testActivityHandlesEachConfigureResult() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        View view = SemcWidget.sLast.getContentView();
        // Layout size is a share of a grid on the display. Width is widthPixels times span x over
        // 4 and height is heightPixels times span y over 5, so the test widget's 2 by 1 span gives
        // half the width and a fifth of the height.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 2 / 4,
                view.getLayoutParams().width);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 5,
                view.getLayoutParams().height);

        // With a pending result the view stays detached until onConfigured arrives. The first
        // success attaches the view and reaches the widget; the later failure is dropped, and the
        // activity keeps running.
        SemcWidget.sConfigureResult = AdvWidget.CONFIG_PENDING;
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SemcWidget widget = SemcWidget.sLast;
        assertNull(widget.getContentView().getParent());
        widget.host.onConfigured(AdvWidget.CONFIG_SUCCESS);
        widget.host.onConfigured(AdvWidget.CONFIG_FAILED);
        assertTrue(widget.getContentView().getParent() != null);
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("create", "start", "resume", "configured 1"), widget.calls);

        // sConfigureResult is still CONFIG_PENDING from the step above. A failure as the first
        // result leaves the view detached, finishes the activity, and takes the widget through
        // pause, stop, destroy and remove.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        widget = SemcWidget.sLast;
        widget.host.onConfigured(AdvWidget.CONFIG_FAILED);
        assertNull(widget.getContentView().getParent());
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("create", "start", "resume", "configured -1", "pause", "stop",
                "destroy", "remove"), widget.calls);

        // A failure returned by configure itself finishes the activity during create, so the
        // widget sees only create, destroy and remove.
        SemcWidget.sConfigureResult = AdvWidget.CONFIG_FAILED;
        activity = Robolectric.buildActivity(HostActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("create", "destroy", "remove"), SemcWidget.sLast.calls);
    }

    /**
     * Two created widgets make two entries. A second save replaces the first instead of adding an
     * entry, and remove drops that widget's entry. A reset with false then reloads both the count
     * and the saved data from disk.
     */
    @Test
    public void configStoreKeepsOneEntryPerInstanceOnDisk() {
        created();
        SemcWidget first = SemcWidget.sLast;
        AdvWidgetProxy secondProxy = created();
        SemcWidget second = SemcWidget.sLast;
        assertEquals(2, first.instances());

        ConfigNode data = new ConfigNode("widget", null);
        data.setAttribute("color", "red");
        first.save(data);
        ConfigNode replacement = new ConfigNode("widget", null);
        replacement.setAttribute("color", "blue");
        first.save(replacement);
        assertEquals(2, first.instances());
        assertEquals("blue", first.config(false).getAttribute("color"));
        // An instance that never saved still has an entry, just without the attribute.
        assertNull(second.config(false).getAttribute("color"));

        secondProxy.remove();
        assertEquals(1, first.instances());
        // After remove, the removed widget's config is gone, so config(false) gives null.
        assertNull(second.config(false));

        AdvWidget.reset_test(mContext, false);
        created();
        // The reloaded store holds the first widget's entry plus the new one, and that entry
        // carries the widget's UUID as its uuid attribute.
        assertEquals(2, SemcWidget.sLast.instances());
        assertEquals("blue", first.config(false).getAttribute("color"));
        assertEquals(first.getId().toString(), first.config(false).getAttribute("uuid"));
    }

    /**
     * The document is cut off inside an attribute, so reading it fails. The store then starts
     * empty, counts only the new widget, and rewrites the file with a single entry.
     */
    @Test
    public void unreadableConfigFileGivesEmptyConfig() throws Exception {
        try (FileWriter writer = new FileWriter(mConfigFile)) {
            writer.write("<widgetconfig><widget uuid=");
        }
        created();
        assertEquals(1, SemcWidget.sLast.instances());
        assertEquals(1, ConfigNode.readDocument(mConfigFile).getChildCount());
    }

    /**
     * The activity is built with new and switched to dummy mode before onCreate, and its lifecycle
     * methods are called directly. Resuming leaves one entry in the config file, and destroying
     * removes it.
     */
    @Test
    public void dummyModeRunsTheWidgetWithoutTheActivitySuperclass() {
        DummyActivity activity = new DummyActivity();
        activity.setDummy();
        activity.onCreate(null);
        activity.onStart();
        activity.onResume();
        assertEquals(1, ConfigNode.readDocument(mConfigFile).getChildCount());
        activity.onPause();
        activity.onStop();
        activity.onDestroy();
        assertEquals(0, ConfigNode.readDocument(mConfigFile).getChildCount());
    }
}
