// Stand-in for the WebRTC library (org.webrtc)'s VideoTrack.
package org.webrtc;

public class VideoTrack {
}
