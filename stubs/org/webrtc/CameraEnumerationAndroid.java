// Stand-in for the WebRTC library (org.webrtc)'s CameraEnumerationAndroid.
package org.webrtc;

public class CameraEnumerationAndroid {
}
