// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.DefaultVideoEncoderFactory: hardware encoders with software fallback.
package com.baijiayun;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    private final EglBase.Context eglContext;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.eglContext = eglContext;
    }
}
