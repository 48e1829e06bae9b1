// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): an audio source made from constraints.
package org.webrtc;

public class AudioSource {
    public void dispose() {
        // nothing is captured, so nothing is held
    }
}
