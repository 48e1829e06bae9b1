/*
 * Declares the engine operations, which BaseEngine, as an abstract class, leaves entirely to its
 * subclasses: entering and leaving a room, local capture and preview, remote views addressed by
 * stream id, volume and mute control, message sending and screen capture. Results come back as int
 * or boolean returns or through RtcEventListener callbacks.
 */
package app.proxy;

import android.graphics.Bitmap;

import brtc.api.AudioMode;
import brtc.api.AudioQuality;
import brtc.api.BaseVideoView;
import brtc.api.ConnectParams;
import brtc.api.FillMode;
import brtc.api.GSensorMode;
import brtc.api.LogLevel;
import brtc.api.MirrorType;
import brtc.api.QosConfig;
import brtc.api.Rotation;
import brtc.api.RtcEventListener;
import brtc.api.StreamType;
import brtc.api.SystemVolumeType;

import encoder.ScreenShareParams;
import encoder.EncoderConfig;

/**
 * Most remote calls take a String streamId and give the stream type as an int, except
 * setRemoteViewMirror, which takes a StreamType.
 */
public interface RtcEngine2 {
    /**
     * 进入房间接口
     */
    void enterRoom(ConnectParams params);

    /**
     * 离开房间
     */
    void leaveRoom();

    /**
     * 打开、关闭视频接口
     */
    void muteAllRemoteVideoStreams(boolean mute);

    /**
     * 设置外放音量大小
     */
    void setAudioPlayoutVolume(int volume);
    /**
     * 设置系统音量类型
     */
    void setSystemVolumeType(SystemVolumeType type);
    /**
     * 切换摄像头，前后置切换
     */
    void switchCamera();

    void stopLocalAudio();

    void enableAudioVolumeEvaluation(int interval);

    void setExtraParams(String json);

    void setLocalViewRotation(int rotation);

    /**
     * 日志等级
     */
    void setLogLevel(LogLevel logLevel);

    /**
     * 媒体质量模式选择
     */
    void startLocalAudio(AudioQuality quality);

    /**
     * 扬声器使能参数
     */
    void setVideoEncoderMirror(boolean mirror);

    /**
     * set audio mode
     */
    void setAudioRoute(AudioMode audioMode);

    /**
     * gravity sensor settings
     */
    void setGSensorMode(GSensorMode sensorMode);

    /**
     * qos 的配置, see {@link QosConfig}
     */
    void setNetworkQosParam(QosConfig qosConfig);

    void pauseScreenCapture();

    /**
     * resume screen capture
     */
    void resumeScreenCapture();

    /**
     * stop current screen capture
     */
    void stopScreenCapture();

    /**
     * view can be any BaseVideoView, such as TextureRenderView, which keeps its settings until a
     * delegate is attached.
     */
    void startLocalPreview(boolean frontCamera, BaseVideoView view);

    /**
     * push outside audio frame
     */
    boolean sendSEIMsg(byte[] data, int repeatCount);

    /**
     * Takes reliable and ordered delivery flags separately from the command id and payload, and
     * returns a boolean.
     */
    boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered);

    /**
     * 设置远端流的音量
     */
    void setRemoteViewRotation(String streamId, int rotation);

    int setRemoteVideoStreamType(String streamId, int streamType);

    /**
     * 设置远端视频画面渲染模式
     */
    void setRemoteViewFillMode(String streamId, FillMode fillMode);

    /**
     * Has the same parameters as startRemoteView, so callers must pick the method by name.
     */
    void updateRemoteView(String streamId, int streamType, BaseVideoView view);

    /**
     * Takes no view, unlike startRemoteView and updateRemoteView; the stream is named by id and
     * int type.
     */
    void stopRemoteView(String streamId, int streamType);

    int getPlayoutVolume(); //获取当前SDK状态

    /**
     * Results go to a RtcEventListener.ComparatorCallback and an int is returned; pixelFormat and
     * bufferType are plain ints.
     */
    int setLocalVideoProcessListener(int pixelFormat, int bufferType, RtcEventListener.ComparatorCallback callback);

    /**
     * Position and width are floats, and no height is passed.
     */
    void setWatermark(Bitmap bitmap, int streamType, float x, float y, float width);

    void setRemoteViewMirror(String streamId, StreamType streamType, MirrorType mirrorType);

    /**
     * The snapshot arrives through the BitmapCallback, not as a return value.
     */
    void snapshotVideo(String streamId, RtcEventListener.BitmapCallback listener);

    void setListener(RtcEventListener eventListener);

    /**
     * Takes an EncoderConfig, the same type that setVideoEncoderParam and
     * enableEncSmallVideoStream take, plus ScreenShareParams.
     */
    void startScreenCapture(EncoderConfig encoderConfig, ScreenShareParams shareParams);

    void stopLocalPreview();

    void setOverlayImage(Bitmap image, int fps);

    void setRemoteAudioVolume(String streamId, int volume);

    void muteLocalVideo(boolean mute);

    void startRemoteView(String streamId, int streamType, BaseVideoView view);

    void setVideoEncoderRotation(Rotation rotation);

    void setLocalViewFillMode(FillMode fillMode);

    void muteLocalAudio(boolean mute);

    void setAudioCaptureVolume(int volume);

    void setVideoEncoderParam(EncoderConfig config);

    void muteAllRemoteAudio(boolean mute);

    void muteRemoteAudio(String streamId, boolean mute);

    void muteRemoteVideoStream(String streamId, boolean mute);

    int getAudioCaptureVolume();

    /**
     * Returns an int, unlike the mute methods, which return void.
     */
    int enableEncSmallVideoStream(boolean enable, EncoderConfig config);
}
