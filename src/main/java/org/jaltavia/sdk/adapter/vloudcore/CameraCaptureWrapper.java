/*
 * Opens one camera for video capture on demand, choosing a device by the requested facing, and
 * records the sizes that device supports so callers can ask for the nearest one. getCapturer
 * triggers the open. The chosen device's formats are deduplicated, sorted by area and turned into
 * the sizes list that getClosestSize searches. Camera events and switch results go to one optional
 * listener, and a successful switch updates the stored facing. release disposes the capturer and
 * clears it along with the enumerator, so the next getCapturer opens a fresh one.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.baijiayun.Camera1Enumerator;
import com.baijiayun.Camera2Enumerator;
import com.baijiayun.CameraEnumerationAndroid;
import com.baijiayun.CameraEnumerator;
import com.baijiayun.CameraVideoCapturer;
import com.baijiayun.Size;
import com.baijiayun.VideoCapturer;
import com.baijiayun.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera Capturer 包装类，初始化 Camera 和控制开关
 */

public class CameraCaptureWrapper {
  private CameraEnumerator enumerator;
  private CameraVideoCapturer capturer;
  /**
   * Formats of the device opened last, with duplicates removed and sorted by ascending pixel area.
   */
  private List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
  /**
   * One Size per entry of formats, in the same order; getClosestSize searches this list.
   */
  private List<Size> sizes = new ArrayList<>();
  private CameraCaptureListener listener;
  private Context context;

  public enum CameraFacing {
    FRONT(0, "FRONT"),
    BACK(1, "BACK");
    private String label;

    CameraFacing(int i, String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      // The label is what the log lines in openCamera print for the facing.
      return label;
    }
  }

  /**
   * Read only in openCamera, so changing it affects the next open and not a capturer that already
   * exists.
   */
  private CameraFacing facing = CameraFacing.FRONT;

  public CameraCaptureWrapper(Context context) {
    this.context = context;
  }

  /**
   * Opens at most once: while a capturer exists it returns true without checking anything. Camera
   * permission, an enumerator and at least one device name must all be present, otherwise it logs
   * and returns false.
   */
  private boolean openCamera() {
    if (capturer != null) {
      return true;
    }
    if (!hasCameraPermission(context)) {
      LogUtil.w("CameraCaptureWrapper", "Failed to create camera capture because Insufficient permissions");
      return false;
    }
    if (!ensureEnumerator()) {
      LogUtil.w("CameraCaptureWrapper", "Failed to create camera capture because CameraEnumerator is null object");
      return false;
    }
    if (enumerator.getDeviceNames().length == 0) {
      LogUtil.e("CameraCaptureWrapper", "Failed to create camera capture because not found any camera device name");
      return false;
    }
    LogUtil.i("CameraCaptureWrapper", "Create camera capture with facing " + facing.toString());
    String chosenDeviceName = "";
    String[] deviceNames = enumerator.getDeviceNames();
    // Takes the first device whose facing matches; for example, with FRONT and devices "0" (back)
    // and "1" (front), device "1" is chosen.
    for (String deviceName : deviceNames) {
      if (facing == CameraFacing.FRONT &&
          enumerator.isFrontFacing(deviceName)) {
        chosenDeviceName = deviceName;
        break;
      } else if (facing == CameraFacing.BACK &&
          enumerator.isBackFacing(deviceName)) {
        chosenDeviceName = deviceName;
        break;
      }
    }
    // If no device has the requested facing, the first enumerated device is used instead of
    // failing.
    if (chosenDeviceName.isEmpty()) {
      LogUtil.w("CameraCaptureWrapper", "Not found camera device name by facing(" + facing.toString() + "), use the first one");
      chosenDeviceName = deviceNames[0];
    } else {
      LogUtil.i("CameraCaptureWrapper", "Select camera (" + chosenDeviceName + "), facing: " + facing.toString());
    }

    String cameraDeviceName = chosenDeviceName;
    capturer = enumerator.createCapturer(cameraDeviceName, new CameraVideoCapturer.CameraEventsHandler() {
      @Override
      public void onCameraError(String errorDescription) {
        // Error, disconnect and close each drop the enumerator before notifying the listener, so
        // ensureEnumerator builds a new one on the next open.
        enumerator = null;
        if (listener != null) {
          listener.onCameraError(errorDescription);
        }
      }

      @Override
      public void onCameraDisconnected() {
        enumerator = null;
        if (listener != null) {
          listener.onCameraDisconnected();
        }
      }

      @Override
      public void onCameraFreezed(String errorDescription) {
        if (listener != null) {
          listener.onCameraFreezed(errorDescription);
        }
      }

      @Override
      public void onCameraOpening(String cameraName) {
      }

      @Override
      public void onFirstFrameAvailable() {
        LogUtil.i("CameraCaptureWrapper", "The first camera frame available");
      }

      @Override
      public void onCameraClosed() {
        enumerator = null;
        if (listener != null) {
          listener.onCameraClosed();
        }
      }
    });
    // Formats and sizes are replaced on each open. Dedup must run before sorting so that
    // collectSizes sees unique, ordered entries.
    formats.clear();
    sizes.clear();
    for (CameraEnumerationAndroid.CaptureFormat format : enumerator.getSupportedFormats(cameraDeviceName)) {
      formats.add(format);
    }
    removeDuplicateFormats();
    sortFormatsByArea();
    collectSizes();
    // The format and size lists are filled even when createCapturer returned null; only then does
    // the method report failure.
    if (capturer == null) {
      return false;
    }
    return true;
  }

  /**
   * Builds a Camera2 enumerator when the platform supports that API and a Camera1 enumerator
   * otherwise, and keeps an existing one.
   */
  private boolean ensureEnumerator() {
    if (enumerator == null) {
      if (Camera2Enumerator.isSupported(context)) {
        enumerator = new Camera2Enumerator(context);
        LogUtil.i("CameraCaptureWrapper", "Use Camera2 API.");
      } else {
        enumerator = new Camera1Enumerator(true);
        LogUtil.i("CameraCaptureWrapper", "Does not support Camera2 API, use Camera1 instead");
      }
    }
    if (enumerator == null) {
      return false;
    }
    return true;
  }

  /**
   * Appends to sizes, which openCamera clears first, so sizes end up in the same ascending-area
   * order as formats.
   */
  private List<Size> collectSizes() {
    if (formats == null || formats.isEmpty()) {
      return sizes;
    }
    for (int i = 0; i < formats.size(); i++) {
      Size size = new Size(formats.get(i).width, formats.get(i).height);
      LogUtil.i("CameraCaptureWrapper", "Camera size: ["
          + size.width + "x" + size.height
          + ", fps range: [" + formats.get(i).framerate.min
          + "~" + formats.get(i).framerate.max + "]");
      sizes.add(size);
    }
    return sizes;
  }

  /**
   * Treats two formats as the same when their dimensions match in either orientation, so 640x480
   * and 480x640 count as one; the earlier entry is kept and the later one removed.
   */
  private void removeDuplicateFormats() {
    for (int i = 0; i < formats.size(); i++) {
      for (int j = i + 1; j < formats.size(); j++) {
        if ((formats.get(i).width == formats.get(j).width && formats.get(i).height == formats.get(j).height)
            || (formats.get(i).width == formats.get(j).height && formats.get(i).height == formats.get(j).width)) {
          formats.remove(j);
          removeDuplicateFormats();
        }
      }
    }

  }

  /**
   * Swaps pairs so that smaller width*height moves forward; for example, 1280x720 (921600 pixels)
   * ends up after 640x480 (307200 pixels).
   */
  private void sortFormatsByArea() {
    for (int i = 0; i < formats.size(); i++) {
      for (int j = i + 1; j < formats.size(); j++) {
        int s1 = formats.get(i).width * formats.get(i).height;
        int s2 = formats.get(j).width * formats.get(j).height;
        if (s1 > s2) {
          CameraEnumerationAndroid.CaptureFormat t;
          t = formats.get(i);
          formats.set(i, formats.get(j));
          formats.set(j, t);
        }
      }
    }
  }

  /**
   * Returns null when the camera cannot be opened, such as when camera permission is missing or no
   * device exists.
   */
  public VideoCapturer getCapturer() {
    if (capturer == null) {
      if (!openCamera()) {
        return null;
      }
    }
    return capturer;
  }

  public CameraFacing getFacing() {
    return facing;
  }

  public interface CameraCaptureListener {
    void onCameraError(String errorDescription);

    void onCameraDisconnected();

    void onCameraFreezed(String errorDescription);

    void onCameraClosed();

    /**
     * 当摄像头切换时，回调该方法，参数 isFront 是否为前置摄像头
     *
     * @param isFront
     */
    void onCameraSwitchDone(boolean isFront);

    /**
     * 当摄像头切换失败时，回调该方法，返回错误信息
     *
     * @param errorDescription
     */
    void onCameraSwitchError(String errorDescription);
  }

  /**
   * Stops capture before disposing. An interruption while stopping is logged and the thread's
   * interrupt flag is set again; the capturer reference is kept, and release clears it.
   */
  public synchronized void dispose() {
    try {
      if (capturer != null) {
        capturer.stopCapture();
        capturer.dispose();
      }
    } catch (InterruptedException e) {
      LogUtil.e("CameraCaptureWrapper", "Exception when dispose " + this.getClass().getName() + ", error :" + e.getMessage());
      e.printStackTrace();
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Returns false when no capturer has been opened yet. The result of the switch arrives later
   * through switchHandler.
   */
  public boolean switchCamera() {
    if (capturer != null) {
      capturer.switchCamera(switchHandler);
      return true;
    }
    return false;
  }

  private final CameraVideoCapturer.CameraSwitchHandler switchHandler = new CameraVideoCapturer.CameraSwitchHandler() {
    @Override
    public void onCameraSwitchDone(boolean isFront) {
      // Recording the new facing means a capturer reopened after release uses the camera that was
      // switched to.
      facing = isFront ? CameraFacing.FRONT : CameraFacing.BACK;
      if (listener != null) {
        listener.onCameraSwitchDone(isFront);
      }
    }

    @Override
    public void onCameraSwitchError(String errorDescription) {
      if (listener != null) {
        listener.onCameraSwitchError(errorDescription);
      }
    }
  };

  /**
   * Unlike dispose alone, this clears the capturer and enumerator, so getCapturer opens the camera
   * again.
   */
  public synchronized void release() {
    dispose();
    enumerator = null;
    capturer = null;
  }

  public void setFacing(CameraFacing facing) {
    this.facing = facing;
  }

  public void setListener(CameraCaptureListener listener) {
    this.listener = listener;
  }

  /**
   * Before any camera has been opened the sizes list is empty, and the requested size comes back
   * unchanged; for example, asking for 1280x720 returns 1280x720.
   */
  public Size getClosestSize(int width, int height) {
    if (sizes.isEmpty()) {
      return new Size(width, height);
    }
    return CameraEnumerationAndroid.getClosestSupportedSize(sizes, width, height);
  }

  /**
   * 是否有摄像头权限
   */
  public static boolean hasCameraPermission(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }
}
