// Stand-in for the WebRTC library (org.webrtc)'s VideoSource.
package org.webrtc;

public class VideoSource {
}
