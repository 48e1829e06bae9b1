/*
 * Lets callers choose the front or back camera and returns the engine's int result.
 */
package brtc.api;

public interface CameraSwitch {
    public int switchCamera(boolean use_front_camera);
}
