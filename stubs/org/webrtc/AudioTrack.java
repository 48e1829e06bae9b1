// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): an audio track of a media stream.
package org.webrtc;

public class AudioTrack {
    final String id;
    boolean enabled = true;

    AudioTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enabled) {
        this.enabled = enabled;
        return true;
    }
}
