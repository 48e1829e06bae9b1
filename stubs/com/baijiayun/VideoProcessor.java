// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.VideoProcessor: sits between a capturer and its source.
package com.baijiayun;

public interface VideoProcessor extends CapturerObserver {
    void setSink(VideoSink sink);
}
