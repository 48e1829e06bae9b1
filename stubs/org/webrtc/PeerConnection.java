// Stand-in for the WebRTC library (org.webrtc)'s PeerConnection.
package org.webrtc;

public class PeerConnection {
}
