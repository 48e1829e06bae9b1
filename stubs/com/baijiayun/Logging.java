// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.Logging: log lines go to android.util.Log or to the injected Loggable.
package com.baijiayun;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Loggable loggable;
    private static Severity loggableSeverity = Severity.LS_NONE;
    private static Severity debugSeverity = Severity.LS_NONE;

    public static synchronized void injectLoggable(Loggable injected, Severity severity) {
        loggable = injected;
        loggableSeverity = severity;
    }

    public static synchronized void deleteInjectedLoggable() {
        loggable = null;
    }

    public static void enableLogThreads() {
    }

    public static void enableLogTimeStamps() {
    }

    public static synchronized void enableLogToDebugOutput(Severity severity) {
        debugSeverity = severity;
    }

    public static void report(Severity severity, String tag, String message) {
        Loggable target;
        synchronized (Logging.class) {
            target = severity.ordinal() >= loggableSeverity.ordinal() ? loggable : null;
        }
        // With a Loggable injected, a message below its severity falls through to android.util.Log
        // here; WebRTC drops it.
        if (target != null) {
            target.onLogMessage(message, severity, tag);
        } else if (severity.ordinal() >= debugSeverity.ordinal()) {
            Log.println(severity == Severity.LS_ERROR ? Log.ERROR : severity == Severity.LS_WARNING ? Log.WARN : Log.INFO, tag, message);
        }
    }

    public static void e(String tag, String message) {
        report(Severity.LS_ERROR, tag, message);
    }
}
