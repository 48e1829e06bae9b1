// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.YuvConverter: converts texture frames to I420 (GL read-back in the SDK).
package com.baijiayun;

public class YuvConverter {
    public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer textureBuffer) {
        // No GL context runs here: the texture content can't be read back, so a blank frame of
        // the texture's size is returned.
        return JavaI420Buffer.allocate(textureBuffer.getWidth(), textureBuffer.getHeight());
    }

    public void release() {
    }
}
