/*
 * Holds one public mutable int with no range check or default of its own.
 */
package brtc.api;

/**
 * Screen-share option passed to startScreenCapture; value is handed to the engine as is.
 */
public class ScreenShareConfig {
    public int value;
}
