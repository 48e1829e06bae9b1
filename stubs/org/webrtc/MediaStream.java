// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): a labelled set of audio and video tracks.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<>();
    private final String label;

    MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public String label() {
        return label;
    }

    /** Frees the stream: its tracks are dropped and their renderers detached. */
    public void dispose() {
        // Tracks are only dropped here. org.webrtc's dispose also disposes each track.
        for (VideoTrack track : videoTracks) {
            track.renderers.clear();
        }
        audioTracks.clear();
        videoTracks.clear();
    }
}
