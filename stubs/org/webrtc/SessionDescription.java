// Stand-in for the WebRTC library (org.webrtc)'s SessionDescription.
package org.webrtc;

public class SessionDescription {
}
