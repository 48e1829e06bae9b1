/*
 * Receives engine events through default no-op methods, so implementers override only the events
 * they need. RtcEngineImpl hands a non-null listener to its adapter through setListener. Two
 * nested interfaces serve single calls: ComparatorCallback for setLocalVideoProcessListener and
 * BitmapCallback for takeSnapshot.
 */
package brtc.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

import stats.RtcStatistics;

public interface RtcEventListener {
    /**
     *  离开房间事件通知
     */
    default void onExitRoom(int reason) {}

    /** 进入房间通知 */
    default void onEnterRoom(long elapsed) {}

    /** 统计信息 */
    default void onStatistics(RtcStatistics statistics) {}

    /**
     * 错误回调
     */
    default void onError(int errCode, String errMsg, Bundle extraInfo) {}
    default void onTryToReconnect() {}
    default void onConnectionLost() {}
    /**
     * 重连返回时候调用
     */
    default void onConnectionRecovery() {}

    // 远端用户进出房间
    default void onRemoteUserEnterRoom(String user) {}
    default void onRemoteUserLeaveRoom(String user, int reason) {}

    default void onRecvSEIMsg(String user, byte[] message) {}

    /**
     * 接收自定义消息的回调
     */
    default void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {}
    default void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {}

    
    default void onFirstAudioFrame(String user) {}
    /**
     * streamType arrives as a plain int, not as the StreamType enum that the engine's view methods
     * take.
     */
    default void onFirstVideoFrame(String user, int width, int height, int streamType) {}
    default void onUserAudioAvailable(String user, boolean available) {}
    default void onUserVideoAvailable(String user, boolean available) {}
    default void onUserSubStreamAvailable(String user, boolean available) {}
    default void onSendFirstLocalAudioFrame() {}
    default void onSendFirstLocalVideoFrame(int streamType) {}

    /**
     * The element type is left as Object, so a handler has to cast each entry itself.
     */
    default void onUserVoiceVolume(ArrayList<Object> userVolumes, int totalVolume) {}

    default void onScreenCaptureStarted() {}
    default void onScreenCapturePaused() {}
    default void onScreenCaptureResumed() {}
    default void onScreenCaptureStoped(int reason) {}

    /**
     * Still available as a deprecated default that does nothing unless overridden.
     */
    @Deprecated
    default void onStreamConnectionChange(String user, ConnectionState state) {}

    /**
     * Callbacks for setLocalVideoProcessListener: onStart and onStop bracket the recording, and compare is
     * called with pairs of frames.
     */
    public interface ComparatorCallback {
        /** 录制开始触发 */
        void onStart();
        /** 录制结束触发 */
        void onStop();
        /** 比较两帧视频 */
        int compare(VideoFrame2 info, VideoFrame2 after);
    }

    /** 截屏回调 */
    public interface BitmapCallback {
        /** 截屏的回调 */
        void onBitmap(String userId, Bitmap bitmap);

    }


}
