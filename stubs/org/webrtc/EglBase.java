// Stand-in for the WebRTC library (org.webrtc)'s EglBase.
package org.webrtc;

public class EglBase {
}
