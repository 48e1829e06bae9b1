package org.jaltavia.webrtc.sdk.video;

import com.baijiayun.VideoFrame;

/**
 * The app's hook on every captured frame of a local stream (VloudStream.setFrameProcessor):
 * processFrame returns the frame to send.
 */
public interface VideoFrameProcessor {
    /**
     * Returning null drops the frame.
     */
    VideoFrame processFrame(VideoFrame frame);

    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
