/*
 * Mutable state of one user's stream, tied to a user id and stream id at construction. The enabled
 * flags say whether audio and video are being sent, the muted flags are kept apart from them, and
 * publishing marks whether the stream is out. Every flag starts false and changes only through its
 * setter, with no check between flags.
 */
package stream;

/**
 * State of one user's stream: ids, enabled (sending) and muted flags, and whether it is published.
 */
public class StreamInfo {
    private final String userId;
    private final String streamId;
    private boolean audioEnabled;
    private boolean videoEnabled;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean publishing;

    /**
     * Both ids are final, so a stream with a new id needs a new StreamInfo.
     */
    public StreamInfo(String userId, String streamId) {
        this.userId = userId;
        this.streamId = streamId;
    }

    public String getUserId() {
        return userId;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public void setVideoMuted(boolean videoMuted) {
        this.videoMuted = videoMuted;
    }

    public boolean isPublishing() {
        return publishing;
    }

    public void setPublishing(boolean publishing) {
        this.publishing = publishing;
    }
}
