/*
 * Abstract entry point of the real-time audio/video API. getInstance always returns the
 * RtcEngineImpl singleton, and that class implements every abstract method by forwarding to an
 * adapter. After destroy, an instance a caller still holds has no adapter, so most methods do
 * nothing or return -1, false or null.
 */
package brtc.api;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class RtcEngine2 {

    /** 　获取ＳＤＫ实例　*/
    public static RtcEngine2 getInstance(Context context) {
        // The Context is used only when no instance exists yet; later calls return the existing
        // singleton and ignore the argument.
        return RtcEngineImpl.getInstance(context);
    }

    /** 销毁 SDK 单例　*/
    public static void destroy() {
        // Releases the adapter and clears the singleton, so the next getInstance builds a fresh
        // engine with a new adapter.
        RtcEngineImpl.destroy();
    }

    public abstract void setListener(RtcEventListener listener);
    public abstract void setLogLevel(LogLevel level);
    /**
     * RtcEngineImpl installs this on the global log utility without needing an adapter; the level
     * it passes is the LogUtil.LogUtilLevel ordinal.
     */
    public abstract void setLogCallback(final LogCallback logCallback);
    public abstract void setLogDirPath(String path);

    /**
     * 一系列参数配置
     */
    public abstract void setVideoEncoderRotation(Rotation rotation);
    @Deprecated
    public abstract void setVideoEncoderMirror(boolean mirror);
    public abstract void setVideoEncoderParam(VideoEncodeParams params);
    public abstract void setNetworkQosParam(QosConfig config);

    public abstract void setSystemVolumeType(SystemVolumeType type);
    public abstract void setLocalRenderParams(VideoRenderParams params);
    public abstract void startLocalAudio(AudioQuality quality);

    public abstract void setAudioCaptureVolume(int volume);
    public abstract void setAudioPlayoutVolume(int volume);

    public abstract void setVideoMuteImage(Bitmap image, int fps);
    public abstract void enableAudioVolumeEvaluation(int interval);
    /**
     * RtcEngineImpl maps 1 to the earpiece; 0 and any other value give the speakerphone.
     */
    public abstract void setAudioRoute(int route);

    /**
     * 进出房间
     */
    public abstract void joinRoom(ConnectParams params);
    public abstract void leaveRoom();

    public abstract void muteAllRemoteVideoStreams(boolean mute);

    /**
     * 音、视频流控制
     */
    public abstract void setRemoteAudioVolume(String user, int volume);
    public abstract void muteLocalVideo(boolean mute);
    public abstract void muteRemoteVideo(String user, boolean mute);

    public abstract void muteLocalAudio(boolean mute);
    public abstract void muteRemoteAudio(String user, boolean mute);
    public abstract void muteAllRemoteAudio(boolean mute);

    /**
     * 查看远端视频流
     */
    public abstract int enableEncSmallVideoStream(boolean enable, VideoEncodeParams params);
    public abstract void startLocalPreview(boolean front, BaseVideoView canvas);
    public abstract void stopLocalPreview();
    public abstract void stopLocalAudio();
    public abstract void updateRemoteView(String user, StreamType streamType, BaseVideoView canvas);
    public abstract void stopRemoteView(String user, StreamType streamType);
    public abstract void startRemoteView(String user, StreamType streamType, BaseVideoView canvas);
    public abstract void setRemoteRenderParams(String user, StreamType streamType, VideoRenderParams params);
    /**
     * Returns -1 when no adapter is present; otherwise returns the adapter's result for the type's
     * ordinal.
     */
    public abstract int setRemoteVideoStreamType(String user, StreamType type);
    public abstract int getAudioCaptureVolume();
    public abstract int getAudioPlayoutVolume();

    /**
     *　录屏
     */
    public abstract void startScreenCapture(VideoEncodeParams params, ScreenShareConfig shareConfig);
    public abstract void pauseScreenCapture();
    public abstract void resumeScreenCapture();
    public abstract void stopScreenCapture();

    /**
     *　美颜
     */
    public abstract BeautyApi getBeautyApi();
    public abstract CameraSwitch getCameraSwitch();

    public abstract boolean sendSEIMsg(byte[] buffer, int repeatCount);
    /**
     * RtcEngineImpl accepts cmdID 1 to 10 and payloads of at most 1000 bytes, and allows at most
     * 30 messages and 8000 bytes per one-second window; rejected calls return false.
     */
    public abstract boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered);

    public abstract void setWatermark(Bitmap bitmap, int streamType, float x, float y, float width);

    public abstract int setLocalVideoProcessListener(int pixelFormat, int bufferType, RtcEventListener.ComparatorCallback callback);
    public abstract void setGSensorMode(GSensorMode mode);
    /**
     * 设置是否在 logcat 输出日志
     */
    public abstract void setConsoleEnabled(boolean enabled);

    public abstract void takeSnapshot(String userId, StreamType type, RtcEventListener.BitmapCallback callback);

    public abstract void callExperimentalAPI(String jsonConfig);

}
