// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.TextureBufferImpl: a GL texture frame buffer.
package com.baijiayun;

import android.graphics.Matrix;
import android.os.Handler;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final Type type;
    private final int id;
    private final Matrix transformMatrix;
    private final Handler toI420Handler;
    private final YuvConverter yuvConverter;
    private final Runnable releaseCallback;
    private int refCount = 1;

    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
                             Handler toI420Handler, YuvConverter yuvConverter, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
        this.toI420Handler = toI420Handler;
        this.yuvConverter = yuvConverter;
        this.releaseCallback = releaseCallback;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int getTextureId() {
        return id;
    }

    @Override
    public Matrix getTransformMatrix() {
        return new Matrix(transformMatrix);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public Handler getToI420Handler() {
        return toI420Handler;
    }

    public YuvConverter getYuvConverter() {
        return yuvConverter;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        // Converts on the calling thread here; WebRTC runs the conversion on toI420Handler and
        // waits for it.
        return yuvConverter.convert(this);
    }

    @Override
    public synchronized void retain() {
        refCount++;
    }

    @Override
    public synchronized void release() {
        // Extra releases drive the count below zero here; WebRTC throws IllegalStateException.
        if (--refCount == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
