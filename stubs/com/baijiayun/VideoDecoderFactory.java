// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.VideoDecoderFactory: creates video codecs for the native engine.
package com.baijiayun;

public interface VideoDecoderFactory {
}
