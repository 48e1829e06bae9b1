// Stand-in for the WebRTC library (org.webrtc)'s VideoRenderer.
package org.webrtc;

public class VideoRenderer {
}
