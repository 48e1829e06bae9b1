/*
 * Implements the RTC event listener with callbacks that handle nothing. Each callback only writes
 * a warning tagged NullBRTCListener with the class name, so every event sent to this object leaves
 * a trace in the log. Both the error and the statistics data are dropped.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.os.Bundle;
import android.util.Log;

import brtc.api.RtcEventListener;

public class NullBrtcListener implements RtcEventListener {

  @Override
  public void onError(int errCode, String errMsg, Bundle extraInfo) {
    Log.w("NullBRTCListener", NullBrtcListener.class.getName());
  }

  @Override
  public void onFirstVideoFrame(String user, int width, int height, int streamType) {
    Log.w("NullBRTCListener", NullBrtcListener.class.getName());
  }

  @Override
  public void onStatistics(stats.RtcStatistics rtcStatistics) {
    Log.w("NullBRTCListener", NullBrtcListener.class.getName());
  }

  @Override
  public void onScreenCaptureStarted() {
    Log.w("NullBRTCListener", NullBrtcListener.class.getName());
  }

  @Override
  public void onScreenCapturePaused() {
    Log.w("NullBRTCListener", NullBrtcListener.class.getName());
  }

  @Override
  public void onScreenCaptureResumed() {
    Log.w("NullBRTCListener", NullBrtcListener.class.getName());
  }

}
