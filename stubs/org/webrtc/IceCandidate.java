// Stand-in for the WebRTC library (org.webrtc)'s IceCandidate.
package org.webrtc;

public class IceCandidate {
}
