// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.BuiltinAudioDecoderFactoryFactory: hands the native built-in audio
// decoder factory. No native library is loaded here, so the pointer is 0 (none).
package com.baijiayun;

public class BuiltinAudioDecoderFactoryFactory {
    public long createNativeAudioDecoderFactory() {
        return 0L;
    }
}
