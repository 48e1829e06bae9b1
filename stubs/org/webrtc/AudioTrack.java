// Stand-in for the WebRTC library (org.webrtc)'s AudioTrack.
package org.webrtc;

public class AudioTrack {
}
