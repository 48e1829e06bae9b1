/*
 * Lists log output levels from most verbose to none. Declaration order sets each level's ordinal,
 * so inserting or reordering constants shifts those ordinals.
 */
package brtc.api;

/**
 * 日志输出等级。
 */
public enum LogLevel {
    /**
     * 日志级别：verbose
     */
    BRTCLogLevelVerbose,

    /**
     * 日志级别：debug
     */
    BRTCLogLevelDebug,

    /**
     * 日志级别：info
     */
    BRTCLogLevelInfo,

    /**
     * 日志级别：warn
     *
     */
    BRTCLogLevelWarn,

    /**
     * 日志级别：error
     */
    BRTCLogLevelError,

    /**
     * Fatal sits between error and none in ordinal order.
     */
    BRTCLogLevelFatal,

    /**
     * 日志级别：none
     */
    BRTCLogLevelNone
}
