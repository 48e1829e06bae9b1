// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.Loggable: receives log lines.
package com.baijiayun;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
