// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): the android.hardware.Camera devices, named "Camera <id>, Facing <front|back>, Orientation <deg>".
package org.webrtc;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Names cameras by index, facing and orientation, and lists preview sizes by briefly opening the
 * camera.
 */
public class Camera1Enumerator {
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = "Camera " + i + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                    + ", Orientation " + info.orientation;
        }
        return names;
    }

    static int indexOf(String deviceName) {
        String[] names = new Camera1Enumerator().getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                return i;
            }
        }
        return -1;
    }

    /** The camera's preview sizes; empty for an unknown device. */
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        int index = indexOf(deviceName);
        // An unknown name gives an empty list, where the library's enumerator throws.
        if (index < 0) {
            return formats;
        }
        Camera camera = Camera.open(index);
        try {
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                formats.add(new CameraEnumerationAndroid.CaptureFormat(size.width, size.height));
            }
        } finally {
            camera.release();
        }
        return formats;
    }
}
