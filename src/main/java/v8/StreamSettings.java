/*
 * Holds one stream's ids, audio and video switches, codecs, bitrates, frame rate and an ordered
 * list of video layers. Setters live only on the nested Builder, which writes straight into one
 * instance. Readers get the layers, their count and the frame rate, and may change the preferred
 * layer, which starts as BIG.
 */
package v8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of one Vloud stream: ids, audio/video switches, codecs, bitrates and the video layers
 * (the main layer first, then the small one). Built by VloudRtcEngine, read by VloudStreamImp.
 */
public class StreamSettings {
    public enum DegradationMode {
        MAINTAIN_FRAMERATE,
        MAINTAIN_RESOLUTION
    }

    /** The layer a subscriber asks for first. */
    public enum StreamLayer {
        BIG,
        SUB
    }

    /** One video layer: its size and bitrate (kbps). */
    public static class Resolution {
        private final int width;
        private final int height;
        private final int bitrate;

        /**
         * Package-private, so code outside this package creates layers through
         * Builder.addVideoLayer.
         */
        Resolution(int width, int height, int bitrate) {
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private String streamId;
    private boolean audioAvailable;
    private boolean videoAvailable;
    private boolean audioEnabled;
    private boolean videoEnabled;
    private boolean sendAudio;
    private boolean sendVideo;
    /**
     * Stays MAINTAIN_FRAMERATE unless the builder sets another mode.
     */
    private DegradationMode degradationMode = DegradationMode.MAINTAIN_FRAMERATE;
    /**
     * Replaced, not merged, by setAudioConstraints.
     */
    private Map<String, Boolean> audioConstraints = new HashMap<>();
    private String audioCodec;
    private int audioBitrate;
    private String videoCodec;
    private int frameRate;
    /**
     * Never replaced; addVideoLayer appends, so index 0 holds the first layer added.
     */
    private final List<Resolution> resolutions = new ArrayList<>();
    private StreamLayer preferredLayer = StreamLayer.BIG;

    /**
     * Returns the live list, not a copy: a caller's changes alter these settings and
     * getLayerCount.
     */
    public List<Resolution> getResolutions() {
        return resolutions;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * 0 when addVideoLayer was never called.
     */
    public int getLayerCount() {
        return resolutions.size();
    }

    public void setPreferredLayer(StreamLayer layer) {
        this.preferredLayer = layer;
    }

    public static class Builder {
        /**
         * Nothing is validated or defaulted at build time; unset fields keep Java defaults.
         */
        private final StreamSettings settings = new StreamSettings();

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setStreamId(String streamId) {
            settings.streamId = streamId;
            return this;
        }

        public Builder setAudioAvailable(boolean available) {
            settings.audioAvailable = available;
            return this;
        }

        public Builder setVideoAvailable(boolean available) {
            settings.videoAvailable = available;
            return this;
        }

        public Builder setAudioEnabled(boolean enabled) {
            settings.audioEnabled = enabled;
            return this;
        }

        public Builder setVideoEnabled(boolean enabled) {
            settings.videoEnabled = enabled;
            return this;
        }

        public Builder setSendAudio(boolean send) {
            settings.sendAudio = send;
            return this;
        }

        public Builder setSendVideo(boolean send) {
            settings.sendVideo = send;
            return this;
        }

        public Builder setDegradationMode(DegradationMode mode) {
            settings.degradationMode = mode;
            return this;
        }

        public Builder setAudioConstraints(Map<String, Boolean> constraints) {
            // Copies the map so the caller may reuse it; a null map throws NullPointerException
            // from the HashMap copy constructor.
            settings.audioConstraints = new HashMap<>(constraints);
            return this;
        }

        public Builder setAudioCodec(String codec) {
            settings.audioCodec = codec;
            return this;
        }

        public Builder setAudioBitrate(int bitrate) {
            settings.audioBitrate = bitrate;
            return this;
        }

        public Builder setVideoCodec(String codec) {
            settings.videoCodec = codec;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            settings.frameRate = frameRate;
            return this;
        }

        /** Layers keep the order they are added in: the main layer first. */
        public Builder addVideoLayer(int width, int height, int bitrate) {
            // Duplicates are kept. addVideoLayer(1280, 720, 1500) then addVideoLayer(320, 180,
            // 200) gives getLayerCount 2 and a first layer 1280 wide.
            settings.resolutions.add(new Resolution(width, height, bitrate));
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setter calls after build still
         * change the built settings; each newBuilder starts a fresh one.
         */
        public StreamSettings build() {
            return settings;
        }
    }
}
