// Stand-in for the BaijiaYun RTC base library's logging (not served): only what this app calls.
package com.baijiayun.utils;

/** Receives every line that LogUtil lets through. */
public interface LogObserver {
    void onLog(String logContent, LogUtil.LogUtilLevel logLevel);
}
