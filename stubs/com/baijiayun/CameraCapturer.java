// Stand-in for the BaijiaYun WebRTC fork's camera capturer (package-private): no camera device can
// be opened here, so the capturer delivers blank I420 frames of the requested size at the
// requested rate on the capture thread, and reports open/first-frame/close events.
package com.baijiayun;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String deviceName;
    private Handler handler;
    private CapturerObserver observer;
    private boolean capturing;
    private boolean firstFrame;

    CameraCapturer(CameraEnumerator enumerator, String deviceName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.handler = surfaceTextureHelper.getHandler();
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(final int width, final int height, final int framerate) {
        if (handler == null) {
            throw new IllegalStateException("CameraCapturer must be initialized before startCapture");
        }
        capturing = true;
        firstFrame = true;
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(deviceName);
        }
        // Success is reported at once; WebRTC reports it only after the camera opens, and reports
        // false when opening fails.
        observer.onCapturerStarted(true);
        final long intervalMs = 1000L / Math.max(1, framerate);
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (CameraCapturer.this) {
                    if (!capturing) {
                        return;
                    }
                }
                if (firstFrame && eventsHandler != null) {
                    eventsHandler.onFirstFrameAvailable();
                }
                firstFrame = false;
                observer.onFrameCaptured(new VideoFrame(JavaI420Buffer.allocate(width, height),
                        enumerator.isFrontFacing(deviceName) ? 270 : 90, SystemClock.elapsedRealtimeNanos()));
                handler.postDelayed(this, intervalMs);
            }
        });
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        capturing = false;
        observer.onCapturerStopped();
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        startCapture(width, height, framerate);
    }

    @Override
    public void dispose() {
        // This only stops the frame loop; WebRTC's dispose calls stopCapture, so here no stopped
        // or closed events are sent.
        capturing = false;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        int index = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                index = i;
            }
        }
        deviceName = names[(index + 1) % names.length];
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
        }
    }
}
