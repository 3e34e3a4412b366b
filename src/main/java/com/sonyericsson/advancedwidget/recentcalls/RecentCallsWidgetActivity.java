/*
 * Declares no members; all behaviour is inherited from WidgetTestActivity.
 */
package com.sonyericsson.advancedwidget.recentcalls;

import com.sonyericsson.advancedwidget.framework.WidgetTestActivity;

public class RecentCallsWidgetActivity extends WidgetTestActivity {

}
