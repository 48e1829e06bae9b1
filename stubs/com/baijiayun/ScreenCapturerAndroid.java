// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.ScreenCapturerAndroid: captures the screen through a MediaProjection.
// No projection can be granted here: the capturer delivers blank frames of the requested size
// while the screen stream is enabled.
package com.baijiayun;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.SystemClock;

public class ScreenCapturerAndroid implements VideoCapturer {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private Handler handler;
    private CapturerObserver observer;
    private volatile boolean capturing;
    private volatile boolean streamEnabled = true;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    public void enableScreenStream(boolean enable) {
        streamEnabled = enable;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.handler = surfaceTextureHelper.getHandler();
        this.observer = capturerObserver;
    }

    @Override
    public void startCapture(final int width, final int height, int framerate) {
        capturing = true;
        observer.onCapturerStarted(true);
        final long intervalMs = 1000L / Math.max(1, framerate);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!capturing) {
                    return;
                }
                if (streamEnabled) {
                    observer.onFrameCaptured(new VideoFrame(JavaI420Buffer.allocate(width, height), 0, SystemClock.elapsedRealtimeNanos()));
                }
                handler.postDelayed(this, intervalMs);
            }
        });
    }

    @Override
    public void stopCapture() {
        if (capturing) {
            capturing = false;
            observer.onCapturerStopped();
            // Calls the callback directly; the platform calls it when MediaProjection.stop() ends
            // the projection.
            mediaProjectionCallback.onStop();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        // Restarting here sends onCapturerStopped, onStop and onCapturerStarted again; WebRTC only
        // rebuilds its virtual display at the new size and keeps capturing.
        stopCapture();
        startCapture(width, height, framerate);
    }

    @Override
    public void dispose() {
        capturing = false;
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
