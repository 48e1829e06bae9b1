// Stand-in for the WebRTC library (org.webrtc)'s VideoCapturerAndroid.
package org.webrtc;

public class VideoCapturerAndroid {
}
