// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): the frames of a camera capturer.
package org.webrtc;

public class VideoSource {
    public void dispose() {
        // the capturer keeps the camera; the source holds nothing
    }
}
