// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.Camera2Enumerator: lists cameras through the camera2 API.
package com.baijiayun;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.ArrayList;
import java.util.List;

public class Camera2Enumerator implements CameraEnumerator {
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public static boolean isSupported(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // This stub only checks that a camera exists; WebRTC instead rejects old API levels
            // and any camera at the legacy hardware level.
            return manager != null && manager.getCameraIdList().length > 0;
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    private Integer facing(String deviceName) {
        try {
            return cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
        } catch (CameraAccessException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Integer facing = facing(deviceName);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Integer facing = facing(deviceName);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_BACK;
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        // A fixed list, unlike WebRTC, which reads the sizes and frame-rate ranges from the
        // camera's stream configuration.
        formats.add(new CameraEnumerationAndroid.CaptureFormat(640, 480, 15, 30));
        formats.add(new CameraEnumerationAndroid.CaptureFormat(1280, 720, 15, 30));
        return formats;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(this, deviceName, eventsHandler);
    }
}
