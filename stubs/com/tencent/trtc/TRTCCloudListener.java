// Stand-in for the Tencent TRTC SDK's TRTCCloudListener: room events (only those the stand-in
// cloud reports), plus the snapshot and video-frame listener types.
package com.tencent.trtc;

import android.graphics.Bitmap;

public abstract class TRTCCloudListener {
    /** Entered the room; result is the time it took in ms (negative: an error code). */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onSwitchRole(int errCode, String errMsg) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    /** The first frame of a remote user's video shown in a remote view. */
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
    }

    public interface TRTCSnapshotListener {
        /** bitmap is null when there is no video to capture. */
        void onSnapshotComplete(Bitmap bitmap);
    }

    /** Receives local video frames for custom processing. */
    public interface TRTCVideoFrameListener {
    }
}
