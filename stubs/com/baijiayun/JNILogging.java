// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.JNILogging: hands native log lines to a Loggable.
package com.baijiayun;

public class JNILogging {
    private final Loggable loggable;

    public JNILogging(Loggable loggable) {
        this.loggable = loggable;
    }

    @CalledByNative
    public void logToInjectable(String message, Integer severity, String tag) {
        loggable.onLogMessage(message, Logging.Severity.values()[severity], tag);
    }
}
