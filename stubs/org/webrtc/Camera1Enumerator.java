// Stand-in for the WebRTC library (org.webrtc)'s Camera1Enumerator.
package org.webrtc;

public class Camera1Enumerator {
}
