/*
 * Translates between the BRTC LogLevel enum, integer level indices, LogUtil levels and native RTC
 * severities. Every result comes from LogLevel ordinals, so the enum's declaration order drives
 * the mapping. setNativeLogLevel clamps an index with fromIndex, picks a severity through
 * isEnabled and hands it to VloudClient.
 */
package app.media;

import com.baijiayun.Logging;
import com.baijiayun.utils.LogUtil;

import brtc.api.LogLevel;

import org.jaltavia.webrtc.sdk.VloudClient;

public final class LogConfig {
    public static LogUtil.LogUtilLevel toLogUtilLevel(LogLevel logLevel) {
        // Passes the ordinal straight through, so LogLevel and LogUtil's integer mapping must stay
        // in the same order.
        return LogUtil.intToLogUtilLevel(logLevel.ordinal());
    }

    public static LogLevel fromIndex(int i) {
        // Clamps out-of-range indices instead of throwing: -3 selects the first constant, and any
        // index past the end selects the last.
        return LogLevel.values()[Math.min(Math.max(0, i), LogLevel.values().length -1)];
    }

    public static boolean isEnabled(LogLevel logLevel, Logging.Severity severity) {
        switch (severity) {
            case LS_VERBOSE:
                // Verbose output is enabled only by the Verbose level itself, not by an ordinal
                // comparison.
                return logLevel == LogLevel.BRTCLogLevelVerbose;
            case LS_INFO:
                // Enabled when the configured level's ordinal is at or below the threshold
                // constant's ordinal.
                return logLevel.ordinal() <= LogLevel.BRTCLogLevelInfo.ordinal();
            case LS_WARNING:
                return logLevel.ordinal() <= LogLevel.BRTCLogLevelWarn.ordinal();
            case LS_ERROR:
                // Error output uses BRTCLogLevelFatal as its threshold, not an error-named level.
                return logLevel.ordinal() <= LogLevel.BRTCLogLevelFatal.ordinal();
            default:
                return false;
        }
    }

    /**
     * Sets the native RTC log to the most verbose severity that the level index enables. A level
     * that enables none (none) leaves the current setting.
     */
    public static void setNativeLogLevel(int level) {
        LogLevel logLevel = fromIndex(level);
        Logging.Severity[] severities = {Logging.Severity.LS_VERBOSE, Logging.Severity.LS_INFO,
                Logging.Severity.LS_WARNING, Logging.Severity.LS_ERROR};
        // Severities are tried from most to least verbose. For BRTCLogLevelVerbose the first check
        // already passes, so LS_VERBOSE is set and the loop ends.
        for (Logging.Severity severity : severities) {
            if (isEnabled(logLevel, severity)) {
                VloudClient.setLogSeverity(severity);
                return;
            }
        }
    }
}
