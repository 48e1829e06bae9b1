// Stand-in for the WebRTC library (org.webrtc)'s PeerConnectionFactory.
package org.webrtc;

public class PeerConnectionFactory {
}
