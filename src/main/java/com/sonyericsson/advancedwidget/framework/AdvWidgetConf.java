package com.sonyericsson.advancedwidget.framework;

import android.content.ComponentName;
import android.content.Context;

/**
 * Configuration class for AdvanceWidgets. This class will be instantiated from the host (or
 * launcher) application and is used to provide the last minute information about the widget
 * if hosted in an app.
 * <p>
 * The widget is required to provide a constructor without parameters that the using code can
 * use to create the config object.
 */
public abstract class AdvWidgetConf {

    /**
     * Test if this is a widget that can be added to the host. Some widgets may not be deliverable
     * on all devices, and in such case this method returns false.
     *
     * @param source This is the current instance.
     * @param component component of the widget
     * @return true if the widget can be used.
     */
    public abstract boolean isAvailable(Context source, ComponentName component);

}
