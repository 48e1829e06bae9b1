// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.CapturerObserver: receives captured frames.
package com.baijiayun;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
