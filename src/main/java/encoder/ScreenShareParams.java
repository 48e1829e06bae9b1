/*
 * A mutable holder of screen-share settings whose public fields are read and written directly.
 */
package encoder;

/**
 * Screen-share settings handed with an encoder configuration; value is the share option code.
 */
public class ScreenShareParams {
    public int value;
    /** View kept on screen while the screen is captured (TRTC screen share, BRTCScreenCapture). */
    public android.view.View floatingView;
}
