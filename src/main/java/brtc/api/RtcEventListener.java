package brtc.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

import stats.RtcStatistics;

public interface RtcEventListener {
    /**
     *  离开房间事件通知
     */
    void onExitRoom(int reason);

    /** 进入房间通知 */
    void onEnterRoom(long elapsed);

    /** 统计信息 */
    void onStatistics(RtcStatistics statistics);

    /**
     * 错误回调
     */
    void onError(int errCode, String errMsg, Bundle extraInfo);
    void onTryToReconnect();
    void onConnectionLost();
    /**
     * 重连返回时候调用
     */
    void onConnectionRecovery();

    // 远端用户进出房间
    void onRemoteUserEnterRoom(String user);
    void onRemoteUserLeaveRoom(String user, int reason);

    void onRecvSEIMsg(String user, byte[] message);

    /**
     * 接收自定义消息的回调
     */
    void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message);
    void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed);

    
    void onFirstAudioFrame(String user);
    void onFirstVideoFrame(String user, int width, int height, int streamType);
    void onUserAudioAvailable(String user, boolean available);
    void onUserVideoAvailable(String user, boolean available);
    void onUserSubStreamAvailable(String user, boolean available);
    void onSendFirstLocalAudioFrame();
    void onSendFirstLocalVideoFrame(int streamType);

    void onUserVoiceVolume(ArrayList<Object> userVolumes, int totalVolume);

    void onScreenCaptureStarted();
    void onScreenCapturePaused();
    void onScreenCaptureResumed();
    void onScreenCaptureStoped(int reason);

    @Deprecated
    void onStreamConnectionChange(String user, ConnectionState state);

    /**
     * Callbacks for startRecording: onStart and onStop bracket the recording, and compare is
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
