/*
 * Handles the broadcast sent when the screen-capture helper activity is created. It attaches the
 * given capture object to the activity stored in the static field. It then starts the system
 * screen-capture consent screen from that activity, getting the projection manager only once and
 * keeping it on the capture object.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

public class AssistantActivityReceiver extends BroadcastReceiver {
  BRTCScreenCapture screenCapture;

  public AssistantActivityReceiver(BRTCScreenCapture screenCapture) {
    super();
    this.screenCapture = screenCapture;
  }


  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equalsIgnoreCase("BRTCScreenCapture.OnAssistantActivityCreated")) {
      BRTCScreenCapture.BRTCScreenCaptureActivity assistantActivity = BRTCScreenCapture.currentActivity;
      // Nothing happens if no helper activity is recorded yet.
      if (assistantActivity == null) return;

      assistantActivity.capture = screenCapture;

      BRTCScreenCapture capture = assistantActivity.capture;

      if (capture.projectionManager == null) {
        capture.projectionManager = (MediaProjectionManager) assistantActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
      }
      // The user's answer comes back to the helper activity's onActivityResult with request code
      // 1001.
      assistantActivity.startActivityForResult(capture.projectionManager.createScreenCaptureIntent(), 1001);
    }
  }
}
