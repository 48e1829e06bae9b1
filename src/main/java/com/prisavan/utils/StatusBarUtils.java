package com.prisavan.utils;

import android.app.Activity;
import android.graphics.Color;

/**
 * Status bar of the plain white screens: white bar with dark text (see LoginUtils).
 */
public class StatusBarUtils {

    public static void setup(Activity activity) {
        // All three one-argument entry points give the white bar with dark text.
        setStatusBar(activity, true);
    }

    public static void setStatusBar(Activity activity) {
        setStatusBar(activity, true);
    }

    public static void applyStatusBar(Activity activity) {
        setStatusBar(activity, true);
    }

    /** White bar with dark text (dark) or a transparent bar with light text. */
    public static void setStatusBar(Activity activity, boolean dark) {
        if (dark) {
            LoginUtils.setStatusBarColor(activity, Color.WHITE);
        } else {
            LoginUtils.setTransparentStatusBar(activity);
        }
        // True asks for dark status bar icons and text, false for light ones.
        LoginUtils.setStatusBarDarkTheme(activity, dark);
    }
}
