/*
 * Thin wrappers over Log.println: each level method passes its priority, a null tag becomes "App"
 * and a null message becomes the text "null".
 */
package com.prisavan.utils;

import android.util.Log;

/**
 * The app's log: android.util.Log with the app's default tag for a missing tag or message.
 */
public class AppLogger {
    private static final String DEFAULT_TAG = "App";

    private static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, msg == null ? "null" : msg);
    }

    public static void logDebug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void logError(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    /**
     * Short name for logError.
     */
    public static void e(String tag, String msg) {
        logError(tag, msg);
    }
}
