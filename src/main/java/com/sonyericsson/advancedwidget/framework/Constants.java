package com.sonyericsson.advancedwidget.framework;

/**
 * Framework of constants.
 */
public class Constants {
    /** Version number of framework. */
    static final int VERSION = 0x300;

    /** META_DATA_DEFAULTSPANX attribute key. */
    public static final String META_DATA_DEFAULTSPANX = "com.sonyericsson.advwidget.defaultspanx";
    /** META_DATA_DEFAULTSPANY attribute key. */
    public static final String META_DATA_DEFAULTSPANY = "com.sonyericsson.advwidget.defaultspany";
    /** META_DATA_MIN_RESIZE_HEIGHT attribute key. */
    public static final String META_DATA_MIN_RESIZE_HEIGHT = "com.sonyericsson.advwidget.minresizeheight";
    /** META_DATA_MIN_RESIZE_WIDTH attribute key. */
    public static final String META_DATA_MIN_RESIZE_WIDTH = "com.sonyericsson.advwidget.minresizewidth";
    /** META_DATA_RESIZE_MODE attribute key. */
    public static final String META_DATA_RESIZE_MODE = "com.sonyericsson.advwidget.resizemode";
    /** META_DATA_RESIZE_MODE_VALUE_NONE attribute value. */
    public static final String META_DATA_RESIZE_MODE_VALUE_NONE = "none";
    /** META_DATA_RESIZE_MODE_VALUE_HORIZONTAL attribute value. */
    public static final String META_DATA_RESIZE_MODE_VALUE_HORIZONTAL = "horizontal";
    /** META_DATA_RESIZE_MODE_VALUE_VERTICAL attribute value. */
    public static final String META_DATA_RESIZE_MODE_VALUE_VERTICAL = "vertical";
    /** META_DATA_FRAMEWORK_VERSION attribute key. */
    public static final String META_DATA_FRAMEWORK_VERSION = "com.sonyericsson.advwidget.frameworkversion";

    /** INIT method function call. */
    public static final String INIT = "init";
    /** ON_CREATE method function call. */
    public static final String ON_CREATE = "onCreate";
    /** ON_FOCUS method function call. */
    public static final String ON_FOCUS = "onFocus";
    /** ON_DEFOCUS method function call. */
    public static final String ON_DEFOCUS = "onDefocus";
    /** ON_DESTROY method function call. */
    public static final String ON_DESTROY = "onDestroy";
    /** REMOVE method function call. */
    public static final String REMOVE = "remove";
    /** ON_START method function call. */
    public static final String ON_START = "onStart";
    /** ON_STOP method function call. */
    public static final String ON_STOP = "onStop";
    /** ON_RESUME method function call. */
    public static final String ON_RESUME = "onResume";
    /** ON_PAUSE method function call. */
    public static final String ON_PAUSE = "onPause";
    /** GET_SPAN_XY method function call. */
    public static final String GET_SPAN_XY = "getSpanXY";
    /** SET_ID method function call. */
    public static final String SET_ID = "setId";
    /** CONFIGURE method function call. */
    public static final String CONFIGURE = "configure";
    /** CUSTOMIZE method function call. */
    public static final String CUSTOMIZE = "customize";
    /** ON_CONFIGURED method function call. */
    public static final String ON_CONFIGURED = "onConfigured";
    /** ON_WIDGET_PICKED method function call. */
    public static final String ON_WIDGET_PICKED = "onWidgetPicked";
    /** ON_MOVED method function call. */
    public static final String ON_MOVED = "onMoved";
    /** GET_CONTENT_VIEW method function call. */
    public static final String GET_CONTENT_VIEW = "getContentView";
    /** ADD_FULL_SCREEN_EFFECT method function call. */
    public static final String ADD_FULL_SCREEN_EFFECT = "addFullScreenEffect";
    /** REMOVE_FULL_SCREEN_EFFECT method function call. */
    public static final String REMOVE_FULL_SCREEN_EFFECT = "removeFullScreenEffect";
    /** SHOW_WIDGET_PICKER widget picker invocation. */
    public static final String ON_SHOW_WIDGET_PICKER = "showWidgetPicker";
    /** GET_SNAPSHOT method function call. */
    public static final String GET_SNAPSHOT = "getSnapshot";
    /** GET_TYPE method function call. */
    public static final String GET_TYPE = "getType";
    /** SET_ACTIVITY method function call. */
    public static final String SET_ACTIVITY = "setActivity";
    /** GET_FRAMEWORK_VERSION method function call. */
    public static final String GET_FRAMEWORK_VERSION = "getFrameworkVersion";
}
