// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): a renderer that shows a video track on its callbacks (a SurfaceViewRenderer).
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
