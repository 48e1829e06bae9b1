// Stand-in for the Tencent TRTC SDK's TRTCCloud. No media server or camera is reachable here:
// the stand-in keeps the room state (entered, role, volumes, mute flags) and reports room events
// to the listener on the main thread. Clouds in one room (the numeric id, or for id -1 the
// businessInfo's strGroupId) see each other: an anchor's entry and exit, and the first frame of a
// remote view that shows, unmuted, an anchor sending video (a preview that is not muted), sized by
// the sender's encoder resolution. No pixels flow.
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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    private static TRTCCloud instance;
    private static int logLevel;
    /** Resolution code -> width, height (landscape) of the TRTC encoder resolutions. */
    private static final int[] SIZES = {1, 120, 120, 3, 160, 160, 5, 270, 270, 7, 480, 480, 50, 160, 120,
            52, 240, 180, 54, 280, 210, 56, 320, 240, 58, 400, 300, 60, 480, 360, 62, 640, 480, 64, 960, 720,
            100, 160, 90, 102, 256, 144, 104, 320, 180, 106, 480, 270, 108, 640, 360, 110, 960, 540,
            112, 1280, 720, 114, 1920, 1080};
    private static final Map<String, List<TRTCCloud>> rooms = new HashMap<>();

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
    private String roomKey;
    private final Map<String, Integer> remoteStreamTypes = new HashMap<>();
    private final Map<String, Boolean> remoteVideoMuted = new HashMap<>();
    private final Set<String> framesShown = new HashSet<>();

    public static String getSDKVersion() {
        // A fixed text here, unlike TRTC, which returns its version number.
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
        // Entering never fails here, so onEnterRoom always gets a time; TRTC reports a negative
        // error code on failure.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onEnterRoom(SystemClock.elapsedRealtime() - start);
            }
        });
        String key = String.valueOf(params.roomId);
        if (params.roomId == -1 && params.businessInfo != null) {
            JsonObject info = new JsonParser().parse(params.businessInfo).getAsJsonObject();
            key = info.has("strGroupId") ? info.get("strGroupId").getAsString() : "";
        }
        synchronized (rooms) {
            roomKey = key;
            for (TRTCCloud other : members()) {
                other.meet(this);
                meet(other);
            }
            rooms.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    private List<TRTCCloud> members() {
        List<TRTCCloud> list = new ArrayList<>(rooms.getOrDefault(roomKey, new ArrayList<>()));
        list.remove(this);
        return list;
    }

    /** Tells this cloud that an anchor entered its room; its video shows in a waiting remote view. */
    private void meet(TRTCCloud other) {
        if (other.role != TRTCCloudDef.TRTCRoleAnchor) {
            return;
        }
        final String uid = other.room.userId;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRemoteUserEnterRoom(uid);
            }
        });
        showFrames();
    }

    private boolean sendsVideo() {
        return role == TRTCCloudDef.TRTCRoleAnchor && localView != null && !localVideoMuted;
    }

    /** Re-announces this cloud's video to the others of its room after a change. */
    private void publishVideo(boolean before) {
        synchronized (rooms) {
            if (room != null && before != sendsVideo()) {
                for (TRTCCloud other : members()) {
                    other.framesShown.remove(room.userId);
                    other.showFrames();
                }
            }
        }
    }

    /** A remote view shows its first frame once the sender sends video that this cloud receives. */
    private void showFrames() {
        synchronized (rooms) {
            for (TRTCCloud sender : members()) {
                final String uid = sender.room.userId;
                Boolean muted = remoteVideoMuted.get(uid);
                if (!sender.sendsVideo() || !remoteStreamTypes.containsKey(uid) || framesShown.contains(uid)
                        || (muted == null ? allRemoteVideoMuted : muted)) {
                    continue;
                }
                framesShown.add(uid);
                final int type = remoteStreamTypes.get(uid);
                final int[] size = sender.videoSize();
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onFirstVideoFrame(uid, type, size[0], size[1]);
                    }
                });
            }
        }
    }

    /** Width and height of the video this cloud sends, by its encoder resolution and mode. */
    private int[] videoSize() {
        int code = encParam == null ? 108 : encParam.videoResolution;
        int i = 0;
        while (i < SIZES.length - 3 && SIZES[i] != code) {
            i += 3;
        }
        boolean portrait = encParam != null
                && encParam.videoResolutionMode == TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        return new int[]{SIZES[portrait ? i + 2 : i + 1], SIZES[portrait ? i + 1 : i + 2]};
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        synchronized (rooms) {
            rooms.get(roomKey).remove(this);
            for (TRTCCloud other : members()) {
                other.framesShown.remove(room.userId);
                if (role == TRTCCloudDef.TRTCRoleAnchor) {
                    other.left(room.userId);
                }
            }
        }
        room = null;
        remoteViews.clear();
        remoteStreamTypes.clear();
        framesShown.clear();
        localView = null;
        localAudio = false;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onExitRoom(0);
            }
        });
    }

    /** Tells this cloud that an anchor of its room left. */
    private void left(final String uid) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRemoteUserLeaveRoom(uid, 0);
            }
        });
    }

    public void switchRole(final int role) {
        // Only this cloud's role changes here: the others in the room get no enter, leave or frame
        // events, unlike TRTC, which announces a new anchor.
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
        // Only a flag here: the quality is ignored and no audio is sent, unlike TRTC, which starts
        // the microphone.
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        boolean before = sendsVideo();
        localVideoMuted = mute;
        publishVideo(before);
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allRemoteVideoMuted = mute;
        remoteVideoMuted.clear();
        showFrames();
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        boolean before = sendsVideo();
        localView = view;
        deviceManager.switchCamera(frontCamera);
        publishVideo(before);
    }

    public void stopLocalPreview() {
        boolean before = sendsVideo();
        localView = null;
        publishVideo(before);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        remoteStreamTypes.put(userId, streamType);
        showFrames();
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
        remoteStreamTypes.remove(userId);
        framesShown.remove(userId);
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
        // The type is ignored; TRTC switches this user between the big and small stream.
        return 0;
    }

    /** Returns 0 (accepted); no frames are produced, so the listener is never called. */
    public int setLocalVideoProcessListener(int pixelFormat, int bufferType,
                                            TRTCCloudListener.TRTCVideoFrameListener frameListener) {
        return 0;
    }

    /** Messages travel only inside a room. */
    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        // Nothing reaches the other members, unlike TRTC, which passes the data to their
        // listeners.
        return room != null;
    }

    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        // Nothing reaches the other members, unlike TRTC, which passes the command to their
        // listeners.
        return room != null;
    }

    /**
     * No pixels flow here: a capture of video that shows (our own sent video for a null user, or a
     * remote user's shown in a view) is a blank bitmap of its size; otherwise the listener gets null.
     */
    public void snapshotVideo(String userId, int streamType, final TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        TRTCCloud sender = userId == null && sendsVideo() ? this : null;
        synchronized (rooms) {
            for (TRTCCloud other : members()) {
                if (other.room.userId.equals(userId) && framesShown.contains(userId)) {
                    sender = other;
                }
            }
        }
        final int[] size = sender == null ? null : sender.videoSize();
        mainHandler.post(() -> snapshotListener.onSnapshotComplete(
                size == null ? null : Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888)));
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
        remoteVideoMuted.put(userId, mute);
        showFrames();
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
