// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): a video track of a media stream and the renderers that show it.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {
    final String id;
    final List<VideoRenderer> renderers = new ArrayList<>();
    boolean enabled = true;

    VideoTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enabled) {
        this.enabled = enabled;
        return true;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }
}
