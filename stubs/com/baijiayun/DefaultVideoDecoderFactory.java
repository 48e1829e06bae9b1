// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.DefaultVideoDecoderFactory: hardware decoders with software fallback;
// the fork limits how many hardware decoders of one MIME type may run at once.
package com.baijiayun;

import java.util.HashMap;
import java.util.Map;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private final EglBase.Context eglContext;
    private final Map<String, Integer> hardwareDecoderLimits = new HashMap<>();

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }

    public void setMaxHardwareDecoderLimit(String mime, int limit) {
        hardwareDecoderLimits.put(mime, limit);
    }
}
