// Stand-in for the WebRTC library (org.webrtc)'s AudioSource.
package org.webrtc;

public class AudioSource {
}
