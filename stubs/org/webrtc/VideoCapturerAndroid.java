// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): a capturer on an android.hardware.Camera. Starting opens the camera and reports its opening
// and first frame; stopping closes it; switching moves to the next camera.
package org.webrtc;

import android.hardware.Camera;

public class VideoCapturerAndroid implements CameraVideoCapturer {
    private final CameraEventsHandler events;
    private int cameraIndex;
    private Camera camera;

    private VideoCapturerAndroid(int cameraIndex, CameraEventsHandler events) {
        this.cameraIndex = cameraIndex;
        this.events = events;
    }

    /** A capturer for the named camera, or null if there is no such camera. */
    public static VideoCapturerAndroid create(String name, CameraEventsHandler events) {
        int index = Camera1Enumerator.indexOf(name);
        return index < 0 ? null : new VideoCapturerAndroid(index, events);
    }

    public synchronized void startCapture(int width, int height, int framerate) {
        String name = new Camera1Enumerator().getDeviceNames()[cameraIndex];
        events.onCameraOpening(name);
        try {
            camera = Camera.open(cameraIndex);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (RuntimeException e) {
            events.onCameraError(String.valueOf(e.getMessage()));
            return;
        }
        // Framerate is ignored and this fires at once on the caller's thread; WebRTC reports it on
        // its camera thread after the first frame.
        events.onFirstFrameAvailable();
    }

    public synchronized void stopCapture() throws InterruptedException {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            events.onCameraClosed();
        }
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchHandler) {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            switchHandler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        boolean capturing;
        synchronized (this) {
            capturing = camera != null;
            if (capturing) {
                camera.stopPreview();
                camera.release();
                camera = Camera.open((cameraIndex + 1) % count);
                camera.startPreview();
            }
            cameraIndex = (cameraIndex + 1) % count;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        switchHandler.onCameraSwitchDone(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    public synchronized void dispose() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
