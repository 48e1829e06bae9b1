// Stand-in for the BaijiaYun RTC base library's logging (not served): a shim over android.util.Log
// that also hands each line to the observer and appends it to a file in the log folder, if one is set.
package com.baijiayun.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class LogUtil {
    /** In the order of the app's log levels, so an ordinal maps across. */
    public enum LogUtilLevel {
        Verbose, Debug, Info, Warn, Error, Fatal, None
    }

    private static LogUtilLevel level = LogUtilLevel.Info;
    private static boolean outputToLogcat = true;
    private static LogObserver logObserver;
    private static File logDir;

    private LogUtil() {
    }

    /** Logs go to the app's files folder unless setLogDirPath chose another one. */
    public static void init(Context context) {
        if (logDir == null) {
            setLogDirPath(new File(context.getFilesDir(), "brtc_log").getPath());
        }
    }

    public static LogUtilLevel intToLogUtilLevel(int value) {
        LogUtilLevel[] levels = LogUtilLevel.values();
        return levels[Math.max(0, Math.min(value, levels.length - 1))];
    }

    public static void setLevel(LogUtilLevel newLevel) {
        level = newLevel;
    }

    public static void setOutputTologcat(boolean output) {
        outputToLogcat = output;
    }

    public static void setLogObserver(LogObserver observer) {
        logObserver = observer;
    }

    public static void setLogDirPath(String path) {
        logDir = new File(path);
        logDir.mkdirs();
    }

    public static void v(String tag, String msg) {
        log(LogUtilLevel.Verbose, Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(LogUtilLevel.Debug, Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LogUtilLevel.Info, Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LogUtilLevel.Warn, Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LogUtilLevel.Error, Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable error) {
        log(LogUtilLevel.Error, Log.ERROR, tag, msg + ": " + Log.getStackTraceString(error));
    }

    private static synchronized void log(LogUtilLevel lineLevel, int priority, String tag, String msg) {
        if (lineLevel.ordinal() < level.ordinal()) {
            return;
        }
        if (outputToLogcat) {
            Log.println(priority, tag, String.valueOf(msg));
        }
        String line = tag + ": " + msg;
        if (logObserver != null) {
            logObserver.onLog(line, lineLevel);
        }
        if (logDir != null) {
            try (FileWriter writer = new FileWriter(new File(logDir, "brtc.log"), true)) {
                writer.write(System.currentTimeMillis() + " " + lineLevel + " " + line + "\n");
            } catch (IOException e) {
                Log.w("LogUtil", "log file not written: " + e.getMessage());
            }
        }
    }
}
