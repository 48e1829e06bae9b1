// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.VideoSink: receives frames; isPreview marks local preview sinks.
package com.baijiayun;

public interface VideoSink {
    void onFrame(VideoFrame frame);

    default boolean isPreview() {
        return false;
    }
}
