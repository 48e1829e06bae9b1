// Stand-in for the WebRTC library (org.webrtc)'s RendererCommon.
package org.webrtc;

public class RendererCommon {
}
