/*
 * Implements the engine API as a process-wide singleton that forwards nearly every call to one
 * BRTCAdapter. On the way it turns public types into adapter types: enums become ordinals,
 * VideoEncodeParams become EncoderConfig, and route numbers become AudioMode. getInstance creates
 * the instance and its adapter together. destroy tears down the adapter and clears the singleton,
 * after which getInstance starts over. Log settings go straight to LogUtil and need no adapter.
 * sendCustomCmdMsg is the only method that keeps per-call state here: a one-second rate limit it
 * checks before forwarding.
 */
package brtc.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.baijiayun.utils.LogObserver;
import com.baijiayun.utils.LogUtil;

import app.proxy.BRTCAdapter;
import encoder.ScreenShareParams;
import encoder.EncoderConfig;

public class RtcEngineImpl extends RtcEngine2 {
    /**
     * The adapter every call forwards to; it is null after destroy, and each method that uses it
     * checks for null first.
     */
    private BRTCAdapter sdkEngine;
    /**
     * Rate-limit state used by sendCustomCmdMsg, not by sendSEIMsg: the message count, the byte
     * total and the start time in milliseconds of the current one-second window. A start time of 0
     * means no window has opened yet.
     */
    private int seiCount;
    private long seiBytes;
    private long lastSeiWindowStart;
    /**
     * Set by getInstance, which locks on the class, and cleared by destroy while it holds lock.
     */
    private static RtcEngineImpl instance;
    private static final Object lock = new Object();

    /**
     * The first call builds the engine and its adapter; later calls return the same object, so the
     * context is read once per instance lifetime.
     */
    public static synchronized RtcEngineImpl getInstance(Context context) {
        if (instance == null) {
            instance = new RtcEngineImpl();
            instance.initEngine(context);
            LogUtil.i("BRTC-root", "init a new brtc instance");
        }
        return instance;
    }

    private void initEngine(Context context) {
        // Keeps an existing adapter if initEngine runs again on the same object.
        if (sdkEngine == null) {
            sdkEngine = new BRTCAdapter(context);
        }
        LogUtil.i("BRTC-root", "init with adapter:" + sdkEngine);
    }

    public static void destroy() {
        LogUtil.i("BRTC-root", "Destroy BRTC instance");
        // The adapter is destroyed and nulled before the singleton is cleared. A caller still
        // holding the old object then finds no adapter, and its calls become no-ops.
        synchronized (lock) {
            if (instance != null) {
                if (instance.sdkEngine != null) {
                    instance.sdkEngine.destroy();
                    instance.sdkEngine = null;
                }
                instance = null;
            }
        }
    }

    /**
     *  静音本地音频
     */
    @Override
    public void muteLocalAudio(boolean mute) {
        if (sdkEngine != null) {
            sdkEngine.muteLocalAudio(mute);
        }
    }

    /**
     * 静音本地视频
     */
    @Override
    public void muteLocalVideo(boolean mute) {
        LogUtil.i("BRTC-root", "muteLocalVideo:" + mute);
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.muteLocalVideo(mute);
    }

    /**
     * 设置是否需要在控制台输出信息
     */
    @Override
    public void setConsoleEnabled(boolean enabled) {
        // Affects only the logging utility and needs no adapter, so it works after destroy too.
        Log.i("BRTC-root", "setConsoleEnabled:" + enabled);
        LogUtil.setOutputTologcat(enabled);
    }

    @Override
    public void setVideoEncoderMirror(boolean mirror) {
        LogUtil.i("BRTC-root", "setVideoEncoderMirror, mirror=" + mirror);
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.setVideoEncoderMirror(mirror);
    }

    /**
     * 恢复录屏
     */
    @Override
    public void resumeScreenCapture() {
        LogUtil.i("BRTC-root", "resumeScreenCapture");
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.resumeScreenCapture();
    }

    @Override
    public void stopLocalAudio() {
        if (sdkEngine != null) {
            sdkEngine.stopLocalAudio();
        }
    }

    @Override
    public void stopLocalPreview() {
        LogUtil.i("BRTC-root", "stopLocalPreview");
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.stopLocalPreview();
    }

    /**
     * 停止录屏
     */
    @Override
    public void stopScreenCapture() {
        LogUtil.i("BRTC-root", "stopScreenCapture");
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.stopScreenCapture();
    }

    @Override
    public int getAudioPlayoutVolume() {
        if (sdkEngine == null) {
            return -1;
        }
        return sdkEngine.getPlayoutVolume();
    }

    @Override
    public CameraSwitch getCameraSwitch() {
        if (sdkEngine != null) {
            return sdkEngine.getCameraSwitch();
        }
        return null;
    }

    @Override
    public void updateRemoteView(String user, StreamType streamType, BaseVideoView canvas) {
        LogUtil.i("BRTC-root", "updateRemoteView, userId:" + user + ", canvas:" + canvas + ", streamType:" + streamType);
        // The stream type reaches the adapter as its enum ordinal, as in startRemoteView and
        // stopRemoteView.
        if (sdkEngine != null) {
            sdkEngine.updateRemoteView(user, streamType.ordinal(), canvas);
        }
    }

    @Override
    public void setAudioRoute(int route) {
        LogUtil.i("BRTC-root", "setAudioRoute:" + route);
        if (sdkEngine == null) {
            return;
        }
        AudioMode mode = AudioMode.BRTCAudioModeSpeakerphone;
        // 0: 扬声器, 1: 听筒
        switch (route) {
            case 0:
                mode = AudioMode.BRTCAudioModeSpeakerphone;
                break;
            case 1:
                mode = AudioMode.BRTCAudioModeEarpiece;
                break;
        }
        sdkEngine.setAudioRoute(mode);
    }

    /**
     * 暂停录屏
     */
    @Override
    public void pauseScreenCapture() {
        LogUtil.i("BRTC-root", "pauseScreenCapture");
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.pauseScreenCapture();
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        LogUtil.i("BRTC-root", "setAudioPlayoutVolume:" + volume);
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.setAudioPlayoutVolume(volume);
    }

    /**
     * 设置事件监听
     */
    @Override
    public void setListener(RtcEventListener listener) {
        // A null listener is ignored, so this method cannot be used to remove a listener.
        if (sdkEngine != null && listener != null) {
            LogUtil.i("BRTC-root", "setListener: " + listener.hashCode());
            sdkEngine.setListener(listener);
        }
    }

    /**
     * 取消订阅流
     */
    @Override
    public void stopRemoteView(String user, StreamType streamType) {
        LogUtil.i("BRTC-root", "stopRemoteView, userId:" + user);
        if (sdkEngine != null) {
            sdkEngine.stopRemoteView(user, streamType.ordinal());
        }
    }

    /**
     * 入房
     */
    @Override
    public void joinRoom(ConnectParams params) {
        LogUtil.i("BRTC-root", "joinRoom with " + params);
        // Logs an error and skips the adapter in these cases: params is null, appId or room is
        // empty, the user is not 1 to 64 letters, digits, '-' or '_', or the sign is only an
        // optional minus and digits. For example, user "alice_01" passes and "alice 01" fails;
        // sign "12345" is rejected.
        if (params == null || params.appId.isEmpty() || params.room.isEmpty() || !params.user.matches("^[a-z0-9A-Z-_]{1,64}$") || params.sign.matches("^-?\\d+$")) {
            LogUtil.e("BRTC-root", "Invalid join room parameters");
            return;
        }
        if (sdkEngine != null) {
            sdkEngine.enterRoom(params);
        }
    }

    @Override
    public BeautyApi getBeautyApi() {
        if (sdkEngine != null) {
            return sdkEngine.getBeautyApi();
        }
        return null;
    }

    /**
     * 屏蔽远端视频
     */
    @Override
    public void muteRemoteVideo(String user, boolean mute) {
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.muteRemoteVideoStream(user, mute);
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.muteAllRemoteVideoStreams(mute);
    }

    @Override
    public int getAudioCaptureVolume() {
        if (sdkEngine == null) {
            return -1;
        }
        return sdkEngine.getAudioCaptureVolume();
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        LogUtil.i("BRTC-root", "setAudioCaptureVolume:" + volume);
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.setAudioCaptureVolume(volume);
    }

    /**
     * 退出房间
     */
    @Override
    public void leaveRoom() {
        if (sdkEngine != null) {
            sdkEngine.leaveRoom();
        }
    }

    /**
     * 设置日志路径
     */
    @Override
    public void setLogDirPath(String path) {
        Log.i("BRTC-root", "setLogDirPath:" + path);
        LogUtil.setLogDirPath(path);
    }

    /**
     * 音质调整
     */
    @Override
    public void startLocalAudio(AudioQuality quality) {
        if (sdkEngine != null) {
            sdkEngine.startLocalAudio(quality);
        }

    }

    @Override
    public void muteRemoteAudio(String user, boolean mute) {
        if (sdkEngine != null) {
            sdkEngine.muteRemoteAudio(user, mute);
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        if (sdkEngine != null) {
            sdkEngine.muteAllRemoteAudio(mute);
        }
    }

    @Override
    public void setRemoteAudioVolume(String user, int volume) {
        if (sdkEngine != null) {
            sdkEngine.setRemoteAudioVolume(user, volume);
        }
    }

    @Override
    public void setVideoEncoderParam(VideoEncodeParams params) {
        if (sdkEngine == null) {
            return;
        }
        if (params != null) {
            LogUtil.i("BRTC-root", "setVideoEncoderParam:" + params);
            // Copies bitrate, size and fps into a new EncoderConfig. Portrait and landscape map
            // directly; any other mode, null included, becomes ORIENTATION_MODE_AUTO. A null
            // params is ignored.
            EncoderConfig config = new EncoderConfig();
            config.bitrate = params.bitrateKbps;
            config.resolution.width = params.width;
            config.resolution.height = params.height;
            config.frameRate = params.fps;
            if (params.resolutionMode == ResolutionMode.BRTCVideoResolutionModePortrait) {
                config.orientationMode = EncoderConfig.OrientationMode.ORIENTATION_MODE_PORTRAIT;
            } else if (params.resolutionMode == ResolutionMode.BRTCVideoResolutionModeLandscape) {
                config.orientationMode = EncoderConfig.OrientationMode.ORIENTATION_MODE_LANDSACPE;
            } else {
                config.orientationMode = EncoderConfig.OrientationMode.ORIENTATION_MODE_AUTO;
            }
            sdkEngine.setVideoEncoderParam(config);
        }
    }

    /**
     * 渲染本地视频
     */
    @Override
    public void startLocalPreview(boolean front, BaseVideoView canvas) {
        LogUtil.i("BRTC-root", "startLocalPreview, canvas=" + canvas);
        if (sdkEngine != null && canvas != null) {
            sdkEngine.startLocalPreview(front, canvas);
        }
    }

    /**
     * 订阅流
     */
    @Override
    public void startRemoteView(String user, StreamType streamType, BaseVideoView canvas) {
        LogUtil.i("BRTC-root", "startRemoteView, userId=" + user + ", streamType=" + streamType + ", canvas=" + canvas);
        if (sdkEngine != null && canvas != null) {
            sdkEngine.startRemoteView(user, streamType.ordinal(), canvas);
        }
    }

    @Override
    public void setLocalRenderParams(VideoRenderParams params) {
        if (sdkEngine != null && params != null) {
            // Only Fit is kept; any other fill mode, null included, becomes Fill. Rotation is
            // passed as its enum ordinal.
            FillMode fillMode = FillMode.BRTCVideoFillMode_Fill;
            if (params.fillMode == FillMode.BRTCVideoFillMode_Fit) {
                fillMode = FillMode.BRTCVideoFillMode_Fit;
            }
            sdkEngine.setLocalViewFillMode(fillMode);
            sdkEngine.setLocalViewRotation(params.rotation.ordinal());
        }
    }

    @Override
    public void setRemoteRenderParams(String user, StreamType streamType, VideoRenderParams params) {
        if (sdkEngine == null) {
            return;
        }
        // Uses the same fill-mode mapping as setLocalRenderParams. Rotation goes by ordinal, and
        // the mirror type is passed together with the stream type.
        FillMode fillMode = FillMode.BRTCVideoFillMode_Fill;

        // params must be non-null here, unlike in setLocalRenderParams.
        if (params.fillMode == FillMode.BRTCVideoFillMode_Fit) {
            fillMode = FillMode.BRTCVideoFillMode_Fit;
        }
        sdkEngine.setRemoteViewFillMode(user, fillMode);
        sdkEngine.setRemoteViewRotation(user, params.rotation.ordinal());
        sdkEngine.setRemoteViewMirror(user, streamType, params.mirrorType);
    }

    @Override
    public int enableEncSmallVideoStream(boolean enable, VideoEncodeParams params) {
        if (sdkEngine == null) {
            return -1;
        }
        // Unlike setVideoEncoderParam, no orientation mode is set here, so the config keeps its
        // default orientation. Returns -1 when there is no adapter.
        EncoderConfig config = new EncoderConfig();
        config.bitrate = params.bitrateKbps;
        config.resolution.width = params.width;
        config.resolution.height = params.height;
        config.frameRate = params.fps;
        return sdkEngine.enableEncSmallVideoStream(enable, config);
    }

    @Override
    public int setRemoteVideoStreamType(String user, StreamType type) {
        LogUtil.i("BRTC-root", "setRemoteVideoStreamType, userId:" + user + ", type:" + type);
        // -1 means there is no adapter; otherwise the adapter's result is returned.
        int state = -1;
        if (sdkEngine == null) {
            return state;
        }
        return sdkEngine.setRemoteVideoStreamType(user, type.ordinal());
    }

    /**
     * 设置网络质量
     */
    @Override
    public void setNetworkQosParam(QosConfig param) {
        LogUtil.i("BRTC-root", "setNetworkQosParam, param=" + param);
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.setNetworkQosParam(param);
    }

    @Override
    public void takeSnapshot(String userId, StreamType type, RtcEventListener.BitmapCallback callback) {
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.snapshotVideo(userId, callback);

    }

    @Override
    public void setSystemVolumeType(SystemVolumeType type) {
        LogUtil.i("BRTC-root", "setSystemVolumeType:" + type);
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.setSystemVolumeType(type);
    }

    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        LogUtil.i("BRTC-root", "enableAudioVolumeEvaluation:" + interval);
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.enableAudioVolumeEvaluation(interval);
    }

    @Override
    public void setLogLevel(LogLevel level) {
        Log.i("BRTC-root", "setLogLevel:" + level);
        if (sdkEngine != null) {
            sdkEngine.setLogLevel(level);
        }
    }

    @Override
    public void setLogCallback(final LogCallback logCallback) {

        // Needs no adapter. Each log line reaches the callback with the LogUtilLevel ordinal as
        // its level and the fixed tag BRTCSDK.
        LogUtil.setLogObserver(new LogObserver() {
            @Override
            public void onLog(String logContent, LogUtil.LogUtilLevel logLevel) {
                logCallback.log(logContent, logLevel.ordinal(), "BRTCSDK");
            }
        });

    }

    /**
     * 设置编码旋转角度
     */
    @Override
    public void setVideoEncoderRotation(Rotation rotation) {
        LogUtil.i("BRTC-root", "setVideoEncoderRotation, rotation=" + rotation);
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.setVideoEncoderRotation(rotation);
    }

    @Override
    public void setVideoMuteImage(Bitmap image, int fps) {
        LogUtil.i("BRTC-root", "setVideoMuteImage, has image:" + (image != null));
        if (sdkEngine == null) {
            return;
        }
        sdkEngine.setOverlayImage(image, fps);
    }

    /**
     * 开始录屏
     */
    @Override
    public void startScreenCapture(VideoEncodeParams params, ScreenShareConfig shareConfig) {
        LogUtil.i("BRTC-root", "startScreenCapture, video_config=" + params + ", share_config=" + shareConfig);
        if (sdkEngine == null) {
            return;
        }
        // Null or invalid params skip the capture without a log or callback. shareConfig is read
        // only after that check, and only its value is copied into ScreenShareParams.
        if (params != null && params.isValid()) {
            EncoderConfig encoderConfig = new EncoderConfig();
            encoderConfig.bitrate = params.bitrateKbps;
            encoderConfig.resolution.width = params.width;
            encoderConfig.resolution.height = params.height;
            encoderConfig.frameRate = params.fps;
            ScreenShareParams shareParams = new ScreenShareParams();
            shareParams.value = shareConfig.value;
            sdkEngine.startScreenCapture(encoderConfig, shareParams);
        }
    }

    @Override
    public void callExperimentalAPI(String jsonConfig) {
        LogUtil.i("BRTC-root", "callExperimentalAPI:" + jsonConfig);
        if (sdkEngine != null) {
            sdkEngine.setExtraParams(jsonConfig);
        }
    }

    //发送流附加信息
    @Override
    public boolean sendSEIMsg(byte[] buffer, int repeatCount) {
        // Not rate-limited, unlike sendCustomCmdMsg; the log shows the array reference, not its
        // bytes.
        LogUtil.v("BRTC-root", "sendSEIMsg, data =" + buffer + ", repeat=" + repeatCount);
        if (sdkEngine != null) {
            return sdkEngine.sendSEIMsg(buffer, repeatCount);
        } else {
            return false;
        }
    }

    @Override
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        LogUtil.d("BRTC-root", "sendCustomCmdMsg: cmdID: " + cmdID + ", data:" + data + ", reliable:" + reliable + ", ordered:" + ordered);
        // A cmdID outside 1..10 or a payload over 1000 bytes is rejected before it can count
        // against the window.
        if (cmdID < 1 || cmdID > 10) {
            return false;
        }
        if (data.length > 1000) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Start a new one-second window
        if (lastSeiWindowStart == 0 || now > lastSeiWindowStart + 1000L) {
            lastSeiWindowStart = now;
            seiCount = 1;
            seiBytes = data.length;
        } else {
            // At most 30 messages and 8000 bytes per window
            if (now > lastSeiWindowStart + 1000L) {
                return false;
            }
            // Example: after 29 accepted messages of 250 bytes (7250 bytes), a 900-byte message
            // fails the byte cap (8150 > 8000). A 750-byte message passes instead, reaching
            // exactly 8000, and the next call then fails the count cap.
            if (seiCount >= 30) {
                return false;
            }
            if (seiBytes + data.length > 8000L) {
                return false;
            }
            ++seiCount;
            seiBytes += data.length;
        }
        // A message already counted against the window still returns false when there is no
        // adapter.
        if (sdkEngine != null) {
            return sdkEngine.sendCustomCmdMsg(cmdID, data, reliable, ordered);
        }
        return false;
    }

    @Override
    public void setWatermark(Bitmap bitmap, int streamType, float x, float y, float width) {
        if (sdkEngine != null) {
            sdkEngine.setWatermark(bitmap, streamType, x, y, width);
        }
    }

    @Override
    public int setLocalVideoProcessListener(int pixelFormat, int bufferType, RtcEventListener.ComparatorCallback callback) {
        // Returns -1 when there is no adapter; otherwise returns the adapter's result.
        int ret = -1;
        if (sdkEngine != null) {
            ret = sdkEngine.setLocalVideoProcessListener(pixelFormat, bufferType, callback);
        }
        return ret;
    }

    @Override
    public void setGSensorMode(GSensorMode mode) {
        if (sdkEngine != null) {
            sdkEngine.setGSensorMode(mode);
        }
    }
}
