// Stand-in for the WebRTC library (org.webrtc)'s MediaStream.
package org.webrtc;

public class MediaStream {
}
