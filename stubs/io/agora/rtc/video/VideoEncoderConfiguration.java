// Stand-in for the Agora RTC SDK's VideoEncoderConfiguration.
package io.agora.rtc.video;

/**
 * Offers only four size presets, and a new configuration defaults to 640x360.
 */
public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final VideoDimensions VD_320x240 = new VideoDimensions(320, 240);
    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);
    public static final VideoDimensions VD_640x480 = new VideoDimensions(640, 480);
    public static final VideoDimensions VD_1280x720 = new VideoDimensions(1280, 720);

    public VideoDimensions dimensions = VD_640x360;
    public int bitrate;
    public int mirrorMode;
}
