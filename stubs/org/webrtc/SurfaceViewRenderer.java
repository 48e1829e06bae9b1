// Stand-in for the WebRTC library (org.webrtc)'s SurfaceViewRenderer.
package org.webrtc;

public class SurfaceViewRenderer {
}
