// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.BuiltinAudioEncoderFactoryFactory: hands the native built-in audio
// encoder factory. No native library is loaded here, so the pointer is 0 (none).
package com.baijiayun;

public class BuiltinAudioEncoderFactoryFactory {
    public long createNativeAudioEncoderFactory() {
        return 0L;
    }
}
