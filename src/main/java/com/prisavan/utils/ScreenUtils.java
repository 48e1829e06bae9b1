package com.prisavan.utils;

import android.app.Activity;

/**
 * Status bar of the video screens when the player changes size.
 */
public class ScreenUtils {

    /** Dark (true) or light status bar text. */
    public static void updateStatusBar(Activity activity, boolean dark) {
        LoginUtils.setStatusBarDarkTheme(activity, dark);
    }

    /** Lets the content draw under the status bar again. */
    public static void refreshSystemUi(Activity activity) {
        LoginUtils.setTransparentStatusBar(activity);
    }
}
