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

import encoder.EncodeCallback;
import encoder.EncoderConfig;

/**
 * BaseEngine implements this interface abstractly, so each concrete engine must supply every
 * method here.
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
    void setVideoEnabled(boolean enabled);

    /**
     * 设置外放音量大小
     */
    void setPlayVolume(int volume);
    /**
     * 设置系统音量类型
     */
    void setSystemVolumeType(SystemVolumeType type);
    /**
     * 切换摄像头，前后置切换
     */
    void switchCamera();

    void setBeautyLevel(int level);

    void setLogPath(String path);

    /**
     * Takes an int rotation, while setRotation further down takes a Rotation. The two are separate
     * methods.
     */
    void setOrientation(int rotation);

    /**
     * 日志等级
     */
    void setLogLevel(LogLevel logLevel);

    /**
     * 媒体质量模式选择
     */
    void setAudioQuality(AudioQuality quality);

    /**
     * 扬声器使能参数
     */
    void setSpeakerOn(boolean enabled);

    /**
     * set audio mode
     */
    void setAudioMode(AudioMode audioMode);

    /**
     * gravity sensor settings
     */
    void setGSensorMode(GSensorMode sensorMode);

    /**
     * qos 的配置, see {@link QosConfig}
     */
    void setQosConfig(QosConfig qosConfig);

    void pauseScreenCapture();

    /**
     * resume screen capture
     */
    void resumeScreenCapture();

    /**
     * stop current screen capture
     */
    void stopScreenCapture();

    void setLocalView(boolean captureScreen, BaseVideoView view);

    /**
     * push outside audio frame
     */
    boolean pushAudioFrame(byte[] data, int length);

    boolean pushVideoFrame(int videoFrameFormat, byte[] args, boolean flipHorizontal, boolean flipVertical);

    /**
     * 设置远端流的音量
     */
    void setPlayerVolume(String streamId, int volume);

    int getStreamVolume(String streamId, int quality);

    /**
     * 设置远端视频画面渲染模式
     */
    void setRemoteFillMode(String streamId, FillMode fillMode);

    /**
     * Has the same parameters as setRemoteRenderView, so callers must pick the method by name.
     */
    void setRemoteView(String streamId, int streamType, BaseVideoView view);

    void setStreamVolume(String streamId, int dB);

    int getState(); //获取当前SDK状态

    int compareStream(int left, int right, RtcEventListener.ComparatorCallback callback);

    void setWatermark(Bitmap bitmap, int x, float y, float width, float alpha);

    void setStreamMirror(String streamId, StreamType streamType, MirrorType mirrorType);

    void snapshot(String streamId, RtcEventListener.BitmapCallback listener);

    void setEventListener(RtcEventListener eventListener);

    void encodeTo(EncoderConfig encoderConfig, EncodeCallback modeCallback);

    void stopPreview();

    void setVideoBitmap(Bitmap video, int width);

    void setRemoteAudioVolume(String streamId, int volume);

    void setLocalVideoMuted(boolean mute);

    void setRemoteRenderView(String streamId, int streamType, BaseVideoView view);

    void setRotation(Rotation rotation);

    void setFillMode(FillMode fillMode);

    void setLocalAudioMuted(boolean localAudioMuted);

    void setVideoQualityLevel(int qualityLevel);

    void setEncoderConfig(EncoderConfig config);

    void muteAllRemoteAudio(boolean mute);

    void muteRemoteAudio(String streamId, boolean mute);

    void muteRemoteVideo(String streamId, boolean mute);

    int getAudioState();

    int startEncode(boolean stream, EncoderConfig config);
}
