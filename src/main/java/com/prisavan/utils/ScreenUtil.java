/*
 * Gives the display metrics of the context's resources: screen size in pixels and density.
 */
package com.prisavan.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size.
 */
public class ScreenUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
