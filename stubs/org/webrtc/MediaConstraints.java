// Stand-in for the WebRTC library (org.webrtc)'s MediaConstraints.
package org.webrtc;

public class MediaConstraints {
}
