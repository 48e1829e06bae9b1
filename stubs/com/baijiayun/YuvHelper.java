// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.YuvHelper: interleaves I420 planes into NV12.
package com.baijiayun;

import java.nio.ByteBuffer;

public class YuvHelper {
    public static void I420ToNV12(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
                                  ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Relative puts move dst's position here; WebRTC writes natively and leaves
                // position unchanged.
                dst.put(srcY.get(row * srcStrideY + col));
            }
        }
        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                dst.put(srcU.get(row * srcStrideU + col));
                dst.put(srcV.get(row * srcStrideV + col));
            }
        }
    }
}
