/*
 * Plain settings holder with public fields and defaults of 640x360, 400 kbps, 15 fps, H264 and
 * automatic orientation; toString prints them on one line.
 */
package encoder;

/**
 * Video encoder settings: resolution, bitrate (kbps), frame rate, codec and orientation.
 */
public class EncoderConfig {
    public enum OrientationMode {
        ORIENTATION_MODE_AUTO,
        ORIENTATION_MODE_PORTRAIT,
        ORIENTATION_MODE_LANDSACPE
    }

    public enum CodecType {
        VP8,
        H264
    }

    /**
     * Each constant carries its fps, read with getValue.
     */
    public enum FrameRate {
        FRAME_RATE_FPS_15(15),
        FRAME_RATE_FPS_30(30);

        private final int value;

        FrameRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class Resolution {
        public int width = 640;
        public int height = 360;
    }

    public Resolution resolution = new Resolution();
    public int bitrate = 400;
    /**
     * Stored as a plain int, so values outside the FrameRate constants are kept as given.
     */
    public int frameRate = FrameRate.FRAME_RATE_FPS_15.getValue();
    public CodecType codecType = CodecType.H264;
    public OrientationMode orientationMode = OrientationMode.ORIENTATION_MODE_AUTO;

    @Override
    public String toString() {
        // With the defaults this gives EncoderConfig{640x360, bitrate=400, frameRate=15,
        // codec=H264, orientation=ORIENTATION_MODE_AUTO}.
        return "EncoderConfig{" + resolution.width + "x" + resolution.height + ", bitrate=" + bitrate
                + ", frameRate=" + frameRate + ", codec=" + codecType
                + ", orientation=" + orientationMode + "}";
    }
}
