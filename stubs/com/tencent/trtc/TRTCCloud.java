// Stand-in for the Tencent TRTC SDK's TRTCCloud. No media server or camera is reachable here:
// the stand-in keeps the room state (entered, role, volumes, mute flags) and reports room events
// to the listener on the main thread; no audio or video flows.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;
    private static int logLevel;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private int role;
    private int playoutVolume = 100;
    private int captureVolume = 100;
    private boolean localAudio;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean allRemoteAudioMuted;
    private boolean allRemoteVideoMuted;
    private TXCloudVideoView localView;
    private TRTCCloudDef.TRTCVideoEncParam encParam;

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.exitRoom();
            instance = null;
        }
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Enters at once and reports onEnterRoom with the time it took. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        room = params;
        role = params.role;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onEnterRoom(SystemClock.elapsedRealtime() - start);
            }
        });
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        room = null;
        remoteViews.clear();
        localView = null;
        localAudio = false;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onExitRoom(0);
            }
        });
    }

    public void switchRole(final int role) {
        this.role = role;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onSwitchRole(0, "");
            }
        });
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public void setAudioPlayoutVolume(int volume) {
        playoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        return playoutVolume;
    }

    public void setAudioCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        return captureVolume;
    }

    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allRemoteVideoMuted = mute;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localView = view;
        deviceManager.switchCamera(frontCamera);
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    /** Returns 0 (accepted). */
    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallParam) {
        return 0;
    }

    /** Returns 0 (accepted). */
    public int setRemoteVideoStreamType(String userId, int streamType) {
        return 0;
    }

    /** Returns 0 (accepted); no frames are produced, so the listener is never called. */
    public int setLocalVideoProcessListener(int pixelFormat, int bufferType,
                                            TRTCCloudListener.TRTCVideoFrameListener frameListener) {
        return 0;
    }

    /** Messages travel only inside a room. */
    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        return room != null;
    }

    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        return room != null;
    }

    /** There is no video here to capture, so the listener gets null. */
    public void snapshotVideo(String userId, int streamType, final TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        mainHandler.post(() -> snapshotListener.onSnapshotComplete(null));
    }

    // The calls below tune video rendering, encoding and audio routing, which have no pipeline here.

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam param, TRTCCloudDef.TRTCScreenShareParams shareParams) {
    }

    public void pauseScreenCapture() {
    }

    public void resumeScreenCapture() {
    }

    public void stopScreenCapture() {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setVideoEncoderRotation(int rotation) {
    }

    public void setGSensorMode(int mode) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setLocalViewRotation(int rotation) {
    }

    public void setRemoteViewRotation(String userId, int rotation) {
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
    }

    public void setRemoteAudioVolume(String userId, int volume) {
    }

    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) {
    }

    public void setVideoMuteImage(Bitmap image, int fps) {
    }

    public void setAudioRoute(int route) {
    }

    public void setSystemVolumeType(int type) {
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    }

    public void enableAudioVolumeEvaluation(int interval) {
    }
}
