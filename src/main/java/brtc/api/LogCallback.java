/*
 * Receives SDK log lines; RtcEngineImpl passes the level ordinal and tag BRTCSDK.
 */
package brtc.api;

public interface LogCallback {
    void log(String text, int level, String tag);
}
