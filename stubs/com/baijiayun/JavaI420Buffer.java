// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.JavaI420Buffer: an I420 buffer held in Java byte buffers.
package com.baijiayun;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    private final int strideY;
    private final int strideUV;

    private JavaI420Buffer(int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v, int strideY, int strideUV) {
        this.width = width;
        this.height = height;
        this.dataY = y;
        this.dataU = u;
        this.dataV = v;
        this.strideY = strideY;
        this.strideUV = strideUV;
    }

    public static JavaI420Buffer allocate(int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        // Heap buffers here, with no release callback; WebRTC allocates one direct native buffer,
        // slices the planes from it and frees it on the last release.
        return new JavaI420Buffer(width, height, ByteBuffer.allocate(width * height),
                ByteBuffer.allocate(chromaWidth * chromaHeight), ByteBuffer.allocate(chromaWidth * chromaHeight),
                width, chromaWidth);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    @Override
    public int getStrideY() {
        return strideY;
    }

    @Override
    public int getStrideU() {
        return strideUV;
    }

    @Override
    public int getStrideV() {
        return strideUV;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        // Returns this without retaining; WebRTC's toI420 calls retain first.
        return this;
    }

    @Override
    public void retain() {
    }

    @Override
    public void release() {
    }
}
