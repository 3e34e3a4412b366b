package com.sonyericsson.bidi;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * Helpers for right-to-left (bidirectional) locales.
 */
public class BidiUtils {

    /**
     * @param context the context whose current locale is checked
     * @return true if the current locale is written right to left
     */
    public static boolean isRtlAlphabet(Context context) {
        // Only the configuration's primary locale is checked, so a layout direction set on a view
        // does not change the result.
        return TextUtils.getLayoutDirectionFromLocale(
                context.getResources().getConfiguration().locale) == View.LAYOUT_DIRECTION_RTL;
    }
}
