/*
 * Forwards every call to AppLogger unchanged, and keeps no state. Debug, info and warn each have a
 * plain name and a log-prefixed name, while error has only logError.
 */
package com.prisavan.utils;

/**
 * Second name of the app's log (same output as {@link AppLogger}).
 */
public class Logger {
    public static void logDebug(String tag, String msg) {
        AppLogger.logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        AppLogger.logDebug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        AppLogger.logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        AppLogger.logInfo(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        AppLogger.logWarn(tag, msg);
    }

    public static void warn(String tag, String msg) {
        AppLogger.logWarn(tag, msg);
    }

    public static void logError(String tag, String msg) {
        AppLogger.logError(tag, msg);
    }
}
