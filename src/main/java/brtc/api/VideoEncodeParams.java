/*
 * Holds video encoder settings, which default to 640 x 360 at 15 fps and 400 kbps with automatic
 * orientation.
 */
package brtc.api;

public class VideoEncodeParams {
    public int bitrateKbps;
    public int width;
    public int height;
    public int fps;
    public ResolutionMode resolutionMode;

    public VideoEncodeParams() {
        bitrateKbps = 400;
        width = 640;
        height = 360;
        fps = 15;
        resolutionMode = ResolutionMode.BRTCVideoResolutionModeAuto;
    }

    /**
     * Requires all four numbers to be positive; resolutionMode is not checked, so a null mode
     * still passes.
     */
    public boolean isValid() {
        return width > 0 && height > 0 && bitrateKbps > 0 && fps > 0;
    }

    public String toString() {
        return "(" + this.width + " x " + this.height + " @ " + this.fps + "fps, " + this.bitrateKbps + " kbps, " + this.resolutionMode + ")";
    }
}
