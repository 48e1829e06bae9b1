/*
 * Declares the engine surface as abstract methods only, with no fields or shared state, so all
 * behaviour lives in subclasses. The calls cover room lifecycle (enter, role switch, exit),
 * mixed-stream transcoding and playback identified by mix and flv ids, and local and remote audio,
 * video, screen capture and log controls. A few calls return a result (BLiveError, an int or a
 * boolean) for the caller to check; all others return void.
 */
package com.baijiayun.blive.context;

import android.graphics.Bitmap;

import com.baijiayun.blive.listener.BLiveListener;
import com.baijiayun.blive.player.BLiveView;

import brtc.api.AudioQuality;
import brtc.api.BaseVideoView;
import brtc.api.BeautyApi;
import brtc.api.CameraSwitch;
import brtc.api.ScreenShareConfig;
import brtc.api.GSensorMode;
import brtc.api.LogCallback;
import brtc.api.LogLevel;
import brtc.api.QosConfig;
import brtc.api.RtcEventListener;
import brtc.api.Rotation;
import brtc.api.StreamType;
import brtc.api.SystemVolumeType;
import brtc.api.VideoEncodeParams;
import brtc.api.VideoRenderParams;

/** The BLive engine: room entry over the room server, mixed streams, and the RTC controls. */
public abstract class BLive {
    public abstract boolean isPureWebrtc();

    public abstract void setPureWebrtc(boolean enable);

    public abstract void setListener(BLiveListener listener);

    /**
     * Paired with exitRoom; nothing declared here enforces that order.
     */
    public abstract void enterRoom(BLiveDef.BLiveParams params);

    public abstract void exitRoom();

    public abstract void switchRole(BLiveDef.BLiveRoleType role);

    public abstract void startMixTranscode(BLiveDef.MixStreamParams mixLayoutBean);

    public abstract void stopMixTranscode(String mixId);

    /**
     * Two overloads: this one names both the mix id and the flv id, the next one only the flv id;
     * both take the target view, whether to play at once and whether to drop black frames.
     */
    public abstract void playMixStream(BLiveView view, String mixId, String flvId, boolean autoPlay, boolean enableRemoveBlackFrame);

    public abstract void playMixStream(BLiveView view, String flvId, boolean autoPlay, boolean enableRemoveBlackFrame);

    /**
     * Stop counterparts of playMixStream, one with the flv id and one with only the mix id.
     */
    public abstract void stopMixStream(String mixId, String flvId);

    public abstract void stopMixStream(String mixId);

    public abstract void callExperimentalAPI(String jsonStr);

    public abstract void enableAudioVolumeEvaluation(int interval);

    /**
     * Returns an int whose meaning is left to the implementation.
     */
    public abstract int enableEncSmallVideoStream(boolean enable, VideoEncodeParams params);

    public abstract int getAudioCaptureVolume();

    public abstract void setAudioCaptureVolume(int volume);

    public abstract int getAudioPlayoutVolume();

    public abstract void setAudioPlayoutVolume(int volume);

    public abstract BeautyApi getBeautyManager();

    public abstract CameraSwitch getDeviceManager();

    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract void muteAllRemoteVideoStreams(boolean mute);

    /**
     * Unlike the remote mutes, which return nothing, the local mutes return a BLiveError the
     * caller can inspect.
     */
    public abstract BLiveError muteLocalAudio(boolean mute);

    public abstract BLiveError muteLocalVideo(boolean mute);

    public abstract void muteRemoteAudio(String userId, boolean mute);

    public abstract void muteRemoteVideoStream(String userId, boolean mute);

    /**
     * The reliable and ordered flags are passed with each command; the boolean result is the only
     * report back.
     */
    public abstract boolean sendCustomCmdMsg(int cmdId, byte[] data, boolean reliable, boolean ordered);

    /**
     * repeatCount gives how many times the message is to be sent.
     */
    public abstract boolean sendSEIMsg(byte[] message, int repeatCount);

    public abstract void setAudioRoute(int route);

    public abstract void setConsoleEnabled(boolean enabled);

    public abstract void setGSensorMode(GSensorMode mode);

    public abstract void setLocalRenderParams(VideoRenderParams params);

    /**
     * Registers a callback for local frames in the given pixel format and buffer type and returns
     * an int status.
     */
    public abstract int setLocalVideoProcessListener(int pixelFormat, int bufferType, RtcEventListener.ComparatorCallback callback);

    public abstract void setLogDirPath(String path);

    public abstract void setLogLevel(LogLevel level);

    public abstract void setLogListener(LogCallback listener);

    public abstract void setNetworkQosParam(QosConfig config);

    public abstract void setRemoteAudioVolume(String userId, int volume);

    public abstract void setRemoteRenderParams(String userId, StreamType streamType, VideoRenderParams params);

    public abstract int setRemoteVideoStreamType(String userId, StreamType streamType);

    public abstract void setSystemVolumeType(SystemVolumeType streamType);

    public abstract void setVideoEncoderMirror(boolean mirror);

    public abstract void setVideoEncoderParam(VideoEncodeParams params);

    public abstract void setVideoEncoderRotation(Rotation rotation);

    public abstract void setVideoMuteImage(Bitmap image, int fps);

    /**
     * The watermark position is given as floats x, y and width, with no height parameter.
     */
    public abstract void setWatermark(Bitmap watermark, int type, float x, float y, float width);

    public abstract void snapShotVideo(String userId, StreamType streamType, RtcEventListener.BitmapCallback callback);

    public abstract void startLocalAudio(AudioQuality quality);

    public abstract void stopLocalAudio();

    /**
     * front selects the camera facing; stopLocalPreview takes no arguments.
     */
    public abstract void startLocalPreview(boolean front, BaseVideoView holder);

    public abstract void stopLocalPreview();

    /**
     * Returns a BLiveError, while stopRemoteView returns nothing.
     */
    public abstract BLiveError startRemoteView(String userId, StreamType streamType, BaseVideoView holder);

    /**
     * Note the argument order: holder comes before streamType here, the reverse of
     * startRemoteView.
     */
    public abstract void updateRemoteView(String userId, BaseVideoView holder, StreamType streamType);

    public abstract void stopRemoteView(String userId, StreamType streamType);

    /**
     * Screen capture is started with encode parameters and the share option, then can be paused,
     * resumed or stopped by the calls below.
     */
    public abstract void startScreenCapture(VideoEncodeParams params, ScreenShareConfig shareConfig);

    public abstract void pauseScreenCapture();

    public abstract void resumeScreenCapture();

    public abstract void stopScreenCapture();
}
