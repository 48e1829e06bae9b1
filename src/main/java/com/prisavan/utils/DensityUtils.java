package com.prisavan.utils;

import android.content.Context;

/**
 * dp to px (same as DisplayUtils).
 */
public class DensityUtils {

    /**
     * Delegates so that both classes always round the same way.
     */
    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }
}
