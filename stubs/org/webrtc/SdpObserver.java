// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): the results of creating and setting session descriptions.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);
}
