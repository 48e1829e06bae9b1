// Stand-in for the WebRTC library (org.webrtc)'s CameraVideoCapturer.
package org.webrtc;

public class CameraVideoCapturer {
}
