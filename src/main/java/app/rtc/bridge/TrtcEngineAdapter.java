/*
 * Adapts the app's BaseEngine API to a TrtcEngine wrapper and reports each significant media
 * action as a JSON event over a VloudDataChannel. Instances come from create(), which registers
 * the TRTC callback listener after construction. enterRoom opens the data channel, enters the room
 * and stores a StreamSlot for the local user. Remote slots are then added and removed by the
 * RtcListener callbacks. View, mute and preview calls look users up in that shared slot map. Local
 * and remote mute flags decide whether a publish/unpublish or subscribe/unsubscribe event is sent,
 * and per-user "last sent" maps stop repeated remote reports.
 */
package app.rtc.bridge;

import android.graphics.Bitmap;
import android.util.Log;

import com.baijiayun.Logging;
import com.baijiayun.utils.LogUtil;
import com.google.gson.JsonObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.proxy.BaseEngine;
import app.proxy.EnterRoomParams;
import app.proxy.MirrorMode;
import app.proxy.TextureRenderView;

import brtc.api.AudioMode;
import brtc.api.AudioQuality;
import brtc.api.BaseVideoView;
import brtc.api.ConnectParams;
import brtc.api.FillMode;
import brtc.api.GSensorMode;
import brtc.api.LogLevel;
import brtc.api.MirrorType;
import brtc.api.QosConfig;
import brtc.api.RtcEventListener;
import brtc.api.Rotation;
import brtc.api.StreamType;
import brtc.api.SystemVolumeType;
import brtc.api.UserRole;

import org.jaltavia.webrtc.sdk.VloudClient;
import org.jaltavia.webrtc.sdk.VloudDataChannel;
import org.json.JSONException;
import org.json.JSONObject;

import encoder.ScreenShareParams;
import encoder.EncoderConfig;
import stream.StreamInfo;
import app.media.LogConfig;

/**
 * Every public call forwards to the wrapped engine and may also update the per-user StreamInfo
 * kept in streamSlots. Reports go out through sendNotification, which drops them while no data
 * channel exists.
 */
public class TrtcEngineAdapter extends BaseEngine {

    /**
     * Created in the constructor and set to null by release. The manager getters, stopLocalAudio,
     * setGSensorMode, setWatermark and setLocalVideoProcessListener check for null; the other
     * methods call it directly.
     */
    private TrtcEngine engine;
    private RtcListener listener;
    private RtcEventListener eventListener;
    /**
     * Keyed by userId. The local user is stored under its own userId by enterRoom or
     * startLocalPreview, and each remote user is added when it enters the room and removed when it
     * leaves.
     */
    private ConcurrentHashMap<String, StreamSlot> streamSlots = new ConcurrentHashMap<>();
    /**
     * Last encoder config passed to setVideoEncoderParam; its resolution, frame rate, bitrate and
     * codec fill the "publish" report.
     */
    private EncoderConfig videoEncParams;
    /**
     * Non-null only while the small stream is enabled; muteLocalVideo(false) re-enables the small
     * stream with it.
     */
    private EncoderConfig smallVideoParams;

    /**
     * When set, muteRemoteVideoStream always mutes the engine side, whatever the per-user request
     * says.
     */
    private boolean allRemoteVideoMuted = false;
    private boolean allRemoteAudioMuted = false;
    /**
     * Per-user mute values as requested by the caller, before the all-remote override is applied;
     * a missing entry counts as muted when the other media's report is built.
     */
    private ConcurrentHashMap<String, Boolean> remoteVideoMuted = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> remoteAudioMuted = new ConcurrentHashMap<>();
    /**
     * Last mute value reported per user; a request equal to it sends no report.
     */
    private ConcurrentHashMap<String, Boolean> lastVideoMuteSent = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> lastAudioMuteSent = new ConcurrentHashMap<>();
    /**
     * Local audio and video start muted, so the first unmute of either one triggers the "publish"
     * report.
     */
    private boolean localVideoMuted = true;
    private boolean localAudioMuted = true;
    /**
     * True between a "publish" report and the matching "unpublish"; this keeps both reports to one
     * per publish cycle.
     */
    private boolean localPublished = false;
    private String groupId;
    private VloudDataChannel dataChannel;
    private String sessionId;
    private String extraInfo;
    private String appComments;
    /**
     * Start of the current one-second window for custom command messages, or 0 before the first
     * send.
     */
    private long lastMessageTime;
    /**
     * Bytes counted in the current window, checked against the 8000-byte limit.
     */
    private long bytesSent;

    /**
     * Private so that callers go through create(). Before any room is entered, it sets the
     * error-only VloudClient log level, initializes VloudClient and applies the automatic
     * audio/video receive mode.
     */
    private TrtcEngineAdapter(EnterRoomParams params) {
        super(params, "TBRTC");
        engine = new TrtcEngine(context);
        listener = new RtcListener();
        VloudClient.setLogSeverity(Logging.Severity.LS_ERROR);
        VloudClient.init(context);
        streamSlots = new ConcurrentHashMap<>();
        engine.setDefaultStreamRecvMode(params.autoReceiveAudio, params.autoReceiveVideo);
    }

    /**
     * The cloud listener is attached only after the constructor returns, so the callbacks never
     * run against a half-built adapter.
     */
    public static TrtcEngineAdapter create(EnterRoomParams params) {
        TrtcEngineAdapter ans = new TrtcEngineAdapter(params);
        ans.registerListener();
        return ans;
    }

    private void registerListener(){
        engine.setCloudListener(listener);
    }

    /**
     * Destroys the engine before closing the data channel. After this the engine field is null, so
     * only the methods that check for null keep working.
     */
    @Override
    public void release() {
        if (engine != null){
            engine.destroy();
            engine = null;
        }
        closeDataChannel();
        super.release();
    }

    private void closeDataChannel() {
        if (dataChannel != null){
            dataChannel.close();
            dataChannel = null;
        }
    }

    /**
     * Returns null once release has destroyed the engine; the beauty and device manager getters
     * below follow the same rule.
     */
    public TXAudioEffectManager getAudioEffectManager(){
        if (engine != null){
            return engine.getAudioEffectManager();
        }
        return null;
    }

    public TXBeautyManager getBeautyManager(){
        if (engine != null){
            return engine.getBeautyManager();
        }
        return null;
    }

    public TXDeviceManager getDeviceManager(){
        if (engine != null){
            return engine.getDeviceManager();
        }
        return null;
    }

    /**
     * Returns null for a uid with no slot, for example before enterRoom or after the remote user
     * left.
     */
    private StreamInfo getStreamState(String uid){
        StreamSlot slot = streamSlots.get(uid);
        if(slot != null){
            return slot.getStreamInfo();
        }
        return null;
    }

    /**
     * The ConnectParams must actually be an EnterRoomParams, or the cast throws
     * ClassCastException. The ids stored here are read by every later report and lookup.
     */
    @Override
    public void enterRoom(ConnectParams connectParams) {
        EnterRoomParams params = (EnterRoomParams) connectParams;
        groupId = params.groupId;
        userId = params.userId;
        sessionId = params.sessionId;
        extraInfo = params.extraInfo;

        // The data channel is opened before entering the room so that events reported during entry
        // have a channel; a null channel makes sendNotification a no-op. A channel left from an
        // earlier entry is closed first.
        closeDataChannel();
        dataChannel = VloudDataChannel.create(appId, sessionId, context);
        if (dataChannel != null){
            dataChannel.connect();
        }


        // roomId is set to -1, and the group travels in businessInfo instead; for groupId "g1" the
        // string is {"strGroupId":"g1"}. The local stream id is the userId itself.
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = params.tAppId;
        trtcParams.userId = params.userId;
        trtcParams.userSig = params.userSign;
        // Only BRTCRoleAnchor maps to the TRTC anchor role; any other role, null included, enters
        // as audience.
        trtcParams.role = connectParams.role == UserRole.BRTCRoleAnchor ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience;
        trtcParams.streamId = params.userId;
        trtcParams.roomId = -1;
        // 通过 businessInfo 传递 groupId
        JsonObject businessInfo = new JsonObject();
        businessInfo.addProperty("strGroupId", groupId);
        String biStr = gson.toJson(businessInfo);
        trtcParams.businessInfo = biStr;
        engine.enterRoom(trtcParams);

        // The local user is kept in streamSlots under its own userId, so later lookups by userId
        // find the local stream info.
        StreamSlot slot = new StreamSlot(trtcParams.userId, trtcParams.streamId);
        // Re-entering replaces the previous local slot, so a canvas stored in the old slot is
        // dropped.
        streamSlots.put(userId, slot);
    }



    @Override
    public void setListener(RtcEventListener listener) {
        eventListener = listener;
    }

    /**
     * Sends "publish" when video is unmuted while nothing is published, and "unpublish" only when
     * video and audio are both muted. Example: starting from both muted, muteLocalVideo(false)
     * reports audio off and video on. A later muteLocalVideo(true) with audio still muted then
     * reports "unpublish". The local slot must exist, since updateMuteState uses the info it
     * returns.
     */
    @Override
    public void muteLocalVideo(boolean mute) {
        LogUtil.i("TXRTC","muteLocalVideoStream: " + mute);
        StreamInfo info = getStreamState(userId);
        updateMuteState(info, false, mute);
        engine.muteLocalVideo(mute);

        // The small stream follows the local video: it is turned off on mute, and turned on with
        // unmute only if enableEncSmallVideoStream stored a profile.
        if(!mute && smallVideoParams != null){
            engine.enableSmallStream(true, smallVideoParams);
        }else if(mute){
            engine.enableSmallStream(false, null);
        }

        // With no encoder config set yet, a default EncoderConfig is stored so the publish report
        // has values to read.
        if(videoEncParams == null) {
            videoEncParams = new EncoderConfig();
        }
        if (!localPublished && !mute){
            // 本地开始上行，上报发布信息
            sendNotification("publish", buildStartJson(
                    "camera",
                    userId,
                    !localAudioMuted,
                    !mute,
                    !localAudioMuted,
                    !mute,
                    videoEncParams.resolution.width,
                    videoEncParams.resolution.height,
                    videoEncParams.frameRate,
                    videoEncParams.bitrate,
                    videoEncParams.codecType.name(),
                    0, ""), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            localPublished = true;
        }

        if (localPublished && mute && localAudioMuted){
            sendNotification("unpublish", buildStreamJson(userId), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            localPublished = false;
        }

        // Stored last, so the publish checks above compare the new video value against the audio
        // flag as it was before this call.
        localVideoMuted = mute;
    }

    /**
     * Mirrors muteLocalVideo for audio. The publish report takes video settings from
     * videoEncParams only while local video is unmuted and a config exists; otherwise it uses a
     * fresh default EncoderConfig without storing it.
     */
    @Override
    public void muteLocalAudio(boolean mute) {
        LogUtil.i("TXRTC","muteLocalAudio: " + mute);
        StreamInfo info = getStreamState(userId);
        updateMuteState(info, true, mute);
        engine.muteLocalAudio(mute);
        EncoderConfig encoderConfig;
        int width;
        int height;
        int fps;
        int bitrate;
        String codec;
        if (localVideoMuted || videoEncParams == null){
            encoderConfig = new EncoderConfig();
            width = encoderConfig.resolution.width;
            height = encoderConfig.resolution.height;
            fps = encoderConfig.frameRate;
            bitrate = encoderConfig.bitrate;
            codec = encoderConfig.codecType.name();
        } else {
            width = videoEncParams.resolution.width;
            height = videoEncParams.resolution.height;
            fps = videoEncParams.frameRate;
            bitrate = videoEncParams.bitrate;
            codec = videoEncParams.codecType.name();
        }

        if (!localPublished && !mute){
            // 本地开始上行，上报发布信息
            sendNotification("publish", buildStartJson(
                    "camera",
                    userId,
                    !mute,
                    !localVideoMuted,
                    !mute,
                    !localVideoMuted,
                    width,
                    height,
                    fps,
                    bitrate,
                    codec,
                    0, ""), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            localPublished = true;
        }

        // Unpublish needs both media muted; muting audio while video is live sends nothing.
        if (localPublished && mute && localVideoMuted){
            sendNotification("unpublish", buildStreamJson(userId), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            localPublished = false;
        }
        localAudioMuted = mute;
    }

    /**
     * The all-remote flag affects later per-user calls. Every slot's info, the local one included,
     * gets the new video-mute value, but only remote users are reported. The per-user mute and
     * last-sent maps are left unchanged.
     */
    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        LogUtil.i("TXRTC","muteAllRemoteVideoStreams: " + mute);
        allRemoteVideoMuted = mute;
        engine.muteAllRemoteVideo(mute);
        for (Map.Entry<String, StreamSlot> entry : streamSlots.entrySet()){
            entry.getValue().getStreamInfo().setVideoMuted(mute);
            String uid = entry.getValue().getStreamInfo().getUserId();
            if (uid .equals(userId)) {
                continue;
            }
            // The subscribe payload reports video on and audio off for the user; unsubscribe sends
            // only the subscribe-style request built from the uid.
            JsonObject response = buildMediaStateJson(false, !mute, uid);
            JsonObject request = buildSubscribeJson(uid);
            sendNotification(mute ? "unsubscribe" : "subscribe", mute ? request : response, System.currentTimeMillis(), System.currentTimeMillis(), 1);
        }
    }

    /**
     * Same pattern as the video variant: the local slot's info is also marked, but only remote
     * users get a subscribe or unsubscribe report.
     */
    @Override
    public void muteAllRemoteAudio(boolean mute) {
        LogUtil.i("TXRTC","muteAllRemoteAudio: " + mute);
        allRemoteAudioMuted = mute;
        engine.muteAllRemoteAudio(mute);
        for (Map.Entry<String, StreamSlot> entry : streamSlots.entrySet()){
            entry.getValue().getStreamInfo().setAudioMuted(mute);
            String uid = entry.getValue().getStreamInfo().getUserId();
            if (uid.equals(userId)){
                continue;
            }
            JsonObject response = buildMediaStateJson(!mute, false, uid);
            JsonObject request = buildSubscribeJson(uid);
            sendNotification(mute ? "unsubscribe" : "subscribe", mute ? request : response, System.currentTimeMillis(), System.currentTimeMillis(), 1);
        }
    }

    /**
     * The engine gets the effective mute, which is forced on while all remote audio is muted. The
     * maps and the report use the caller's value. Example: with no earlier calls,
     * muteRemoteAudio("u", true) counts video as muted, so it mutes "u" and reports "unsubscribe".
     * An identical second call returns before reaching the engine.
     */
    @Override
    public void muteRemoteAudio(String uid, boolean mute) {
        LogUtil.i("TXRTC","muteRemoteAudio, uid:" + uid + ", mute:" + mute);
        boolean finalMute = mute;
        if (allRemoteAudioMuted){
            finalMute = true;
        }
        // Stream state is updated before the duplicate check, so even repeated calls refresh the
        // stored audio-mute flag.
        updateStreamState(uid, null, null, null, finalMute);
        boolean videoMuted = true;
        if (remoteVideoMuted.containsKey(uid)){
            videoMuted = remoteVideoMuted.get(uid);
        }
        remoteAudioMuted.put(uid, mute);
        if (lastAudioMuteSent.containsKey(uid) &&
        remoteAudioMuted.containsKey(uid)){
            if (lastAudioMuteSent.get(uid).equals(remoteAudioMuted.get(uid))) return;
        }
        engine.muteRemoteAudio(uid, finalMute);

        JsonObject response = buildMediaStateJson(!mute, !videoMuted, uid);
        JsonObject request = buildSubscribeJson(uid);

        // Muting audio while that user's video is still unmuted sends no report, because the user
        // is still being received.
        if (mute && videoMuted) {
            // 上报停止下行
            sendNotification("unsubscribe", request, System.currentTimeMillis(), System.currentTimeMillis(), 1);
        } else if (!mute) {
            // 上报开始下行
            sendNotification("subscribe", response, System.currentTimeMillis(), System.currentTimeMillis(), 1);
        }
        lastAudioMuteSent.put(uid, mute);
    }

    /**
     * Unlike the audio variant, the engine is called before the duplicate check, so every call
     * reaches the engine and only the report is deduplicated.
     */
    @Override
    public void muteRemoteVideoStream(String uid, boolean mute) {
        LogUtil.i("TXRTC","muteRemoteVideoStream, uid:" + uid + ", mute:" + mute);
        boolean finalMute = mute;
        if (allRemoteVideoMuted){
            finalMute = true;
        }
        updateStreamState(uid, null, null, finalMute, null);
        engine.muteRemoteVideo(uid, finalMute);
        boolean audioMuted = true;
        if (remoteAudioMuted.containsKey(uid)){
            audioMuted = remoteAudioMuted.get(uid);
        }
        remoteVideoMuted.put(uid, mute);
        if (lastVideoMuteSent.containsKey(uid) &&
                remoteVideoMuted.containsKey(uid)){
            if (lastVideoMuteSent.get(uid).equals(remoteVideoMuted.get(uid))) return;
        }

        JsonObject response = buildMediaStateJson(!audioMuted, !mute, uid);
        JsonObject request = buildSubscribeJson(uid);

        if (mute && audioMuted) {
            // 上报停止下行
            sendNotification("unsubscribe", request, System.currentTimeMillis(), System.currentTimeMillis(), 1);
        } else if (!mute) {
            // 上报开始下行
            sendNotification("subscribe", response, System.currentTimeMillis(), System.currentTimeMillis(), 1);
        }
        lastVideoMuteSent.put(uid, mute);
    }

    /**
     * Clears the stored canvas and marks local video as disabled before stopping the preview, then
     * reports "videoDisable".
     */
    @Override
    public void stopLocalPreview() {
        LogUtil.i("TXRTC","stopLocalPreview");
        StreamSlot slot = streamSlots.get(userId);
        if (slot != null){
            slot.setCanvas(null);
        }
        updateStreamState(userId, false, null, null, null);
        engine.stopLocalPreview();
        sendNotification("videoDisable", buildCloseJson(userId), System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    /**
     * Leaves the stored stream state unchanged, and sends the report only while the engine exists.
     */
    @Override
    public void stopLocalAudio() {
        LogUtil.i("TXRTC","stopLocalAudio");
        if (engine != null){
            engine.stopLocalAudio();
            sendNotification("audioDisable", buildMuteJson(userId), System.currentTimeMillis(), System.currentTimeMillis(), 1);
        }
    }

    @Override
    public void switchCamera() {
        TXDeviceManager deviceManager = getDeviceManager();
        if (deviceManager != null) {
            // Reads which camera is active and asks for the other one, so each call toggles
            // between front and back.
            deviceManager.switchCamera(!deviceManager.isFrontCamera());
        }
    }

    /**
     * streamType is only logged; the engine stops every view of the uid. An unknown uid is logged
     * and ignored.
     */
    @Override
    public void stopRemoteView(String uid, int streamType) {
        LogUtil.d("TXRTC", "stopRemoteView, uid: " + uid + ", type: " + streamType);
        StreamSlot slot = streamSlots.get(uid);
        if (slot == null){
            LogUtil.e("TXRTC","Want to stop remote view but not found the stream with uid: "+uid);
            return;
        }
        slot.setCanvas(null);
        engine.stopRemoteView(uid);
    }

    @Override
    public void setLocalViewRotation(int beautyStyle) {
        engine.setLocalRotation(beautyStyle);
    }

    /**
     * Maps the quality to an engine value: speech gives 1, music gives 3, and anything else, null
     * included, gives 2. After that, "audioEnable" is reported.
     */
    @Override
    public void startLocalAudio(AudioQuality audioQuality) {
        LogUtil.i("TXRTC","startLocalAudio with quality :" + audioQuality);
        if (null == engine) return;
        int quality = 2;
        if (audioQuality == AudioQuality.BRTCAudioQualitySpeech){
            quality = 1;
        }else if (audioQuality == AudioQuality.BRTCAudioQualityMusic){
            quality = 3;
        }
        engine.startLocalAudio(quality);
        sendNotification("audioEnable", buildPublishJson(userId), System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    /**
     * Requires a view bound earlier by startRemoteView, because its delegate must be a
     * TxVideoCanvas for the cast. The stream type is applied before the view restarts with it.
     */
    @Override
    public void updateRemoteView(String uid, int streamType, BaseVideoView renderView) {
        StreamSlot slot = streamSlots.get(uid);
        if (slot == null){
            LogUtil.e("TXRTC","Want to update remote view but not found the stream with uid: "+uid);
            return;
        }
        TextureRenderView trrv = (TextureRenderView)renderView;
        slot.setCanvas((TxVideoCanvas) trrv.getDelegate());
        engine.setRemoteStreamType(uid, streamType);
        engine.startRemoteView(uid, streamType, trrv.getDelegate());
    }

    @Override
    public void setRemoteViewRotation(String uid, int mode) {
        engine.setRemoteRotation(uid, mode);
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        engine.setCaptureVolume(volume);
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int type) {
        return engine.setRemoteStreamType(uid, type);
    }

    @Override
    public int getAudioCaptureVolume() {
        return engine.getCaptureVolume();
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        engine.setPlayoutVolume(volume);
    }

    /**
     * A volume of 0 goes through muteRemoteAudio, so it is tracked and reported as a mute. A
     * non-zero volume only sets the level and does not undo an earlier mute.
     */
    @Override
    public void setRemoteAudioVolume(String uid, int volume) {
        LogUtil.i("TXRTC","setRemoteAudioVolume, userId:" + uid + ", volume:" + volume);
        if (volume == 0){
            muteRemoteAudio(uid, true);
        }else {
            engine.setRemoteAudioVolume(uid, volume);
        }
    }

    /**
     * params must be non-null. It is stored for later publish reports, applied to the engine, and
     * its resolution is reported as "setVideoProfile".
     */
    @Override
    public void setVideoEncoderParam(EncoderConfig params) {
        LogUtil.i("TXRTC","setVideoEncoderParam: " + params.toString());
        videoEncParams = params;
        engine.setEncoderConfig(params);
        sendNotification("setVideoProfile", buildSizeJson(params.resolution.width, params.resolution.height), System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    /**
     * Forwards each TRTC callback to the registered RtcEventListener when one is set; the enter
     * and leave callbacks also keep streamSlots in step with the room.
     */
    public class RtcListener extends TRTCCloudListener {
        @Override
        public void onEnterRoom(long elapsed) {
            if (eventListener != null) eventListener.onEnterRoom(elapsed);
        }

        @Override
        public void onExitRoom(int reason) {
            if (eventListener != null) eventListener.onExitRoom(reason);
        }

        @Override
        public void onRemoteUserEnterRoom(String uid) {
            // A remote user's stream id is its uid. A repeated enter replaces the slot and drops
            // any canvas attached to it.
            streamSlots.put(uid, new StreamSlot(uid, uid));
            if (eventListener != null) eventListener.onRemoteUserEnterRoom(uid);
        }

        @Override
        public void onRemoteUserLeaveRoom(String uid, int reason) {
            streamSlots.remove(uid);
            if (eventListener != null) eventListener.onRemoteUserLeaveRoom(uid, reason);
        }

        @Override
        public void onFirstVideoFrame(String uid, int streamType, int width, int height) {
            // The app listener takes the arguments in a different order: width, height, then
            // stream type.
            if (eventListener != null) eventListener.onFirstVideoFrame(uid, width, height, streamType);
        }
    }

    /**
     * Creates a new TxVideoCanvas on each call, attaches it to the view's container and stores it
     * as the view's delegate; callers then read that delegate to hand it to the engine.
     */
    private void bindRenderView(BaseVideoView renderView){
        if (renderView == null) return;
        TextureRenderView trrv = (TextureRenderView)renderView;
        TxVideoCanvas canvas = new TxVideoCanvas(trrv.getAppContext());
        canvas.attachContainer(trrv.getView());
        trrv.setDelegate(canvas);
    }

    /**
     * Each null argument leaves that field unchanged. Example: (uid, false, null, null, null) only
     * clears videoEnabled.
     */
    private void updateStreamState(String uid, Boolean localVideo, Boolean localAudio, Boolean vMuted, Boolean audioMute){
        StreamInfo info = getStreamState(uid);
        // An unknown uid gets a fresh StreamInfo that is not stored in streamSlots, so updates
        // for it are dropped.
        if (info == null) info = new StreamInfo(uid, uid);
        if (localVideo != null){
            info.setVideoEnabled(localVideo);
        }
        if (localAudio != null){
            info.setAudioEnabled(localAudio);
        }
        if (vMuted != null){
            info.setVideoMuted(vMuted);
        }
        if (audioMute != null){
            info.setAudioMuted(audioMute);
        }
    }

    /**
     * Publishing stays true while either medium is unmuted. For example, audio muted with video
     * live still counts as publishing.
     */
    private void updateMuteState(StreamInfo info, boolean audio, boolean mute){
        if (audio){
            info.setAudioMuted(mute);
        } else {
            info.setVideoMuted(mute);
        }
        info.setPublishing(!(info.isAudioMuted() && info.isVideoMuted()));
    }

    // 通过数据通道上报事件
    private void sendNotification(String method, JsonObject data, long startTime, long endTime, int code){
        // Reads the field once, so the null check and the send use the same channel even if
        // closeDataChannel runs concurrently.
        VloudDataChannel channel = dataChannel;
        if (channel != null){
            channel.send(buildActionJson(method, data, groupId, extraInfo, startTime, endTime, code, appComments));
        }
    }

    /**
     * Order matters here. The view is bound first so its delegate exists, and a local slot is
     * created if enterRoom has not made one. A stored video mute is reapplied to the engine before
     * the preview starts, and "videoEnable" is reported at the end.
     */
    @Override
    public void startLocalPreview(boolean front, BaseVideoView renderView) {
        if (!(renderView instanceof TextureRenderView)) {
            LogUtil.e("TXRTC", "startLcoalPreview with wrong canvas type");
            return;
        }
        bindRenderView(renderView);
        updateStreamState(userId, true, null, null, null);
        StreamSlot slot = streamSlots.get(userId);
        if (slot == null){
            slot = new StreamSlot(userId, userId);
            streamSlots.put(userId, slot);
        }
        if (slot.getStreamInfo().isVideoMuted()){
            engine.muteLocalVideo(true);
        }
        TextureRenderView trrv = (TextureRenderView)renderView;
        slot.setCanvas((TxVideoCanvas) trrv.getDelegate());
        engine.startLocalPreview(front, trrv.getDelegate());
        sendNotification("videoEnable", buildUnmuteJson(userId), System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    @Override
    public void setRemoteViewMirror(String uid, StreamType streamType, MirrorType mirrorType) {
        engine.setRemoteRenderParams(uid, streamType, mirrorType);
    }

    @Override
    public void setVideoEncoderMirror(boolean mirror) {
        LogUtil.i("TXRTC", "setVideoEncoderMirror: " + mirror);
        // true selects horizontal mirroring of the encoded video, and false selects none.
        engine.setOrientation(mirror ? MirrorMode.HORIZONTAL : MirrorMode.NONE);
    }

    /**
     * The view is bound before the slot lookup, so an unknown uid still gets a canvas attached,
     * but no remote view is started for it.
     */
    @Override
    public void startRemoteView(String uid, int streamType, BaseVideoView renderView) {
        if (!(renderView instanceof TextureRenderView)) {
            LogUtil.e("TXRTC", "startRemoteView with wrong canvas type");
            return;
        }
        bindRenderView(renderView);
        StreamSlot slot = streamSlots.get(uid);
        if (slot == null){
            LogUtil.e("TXRTC","Want to start remote view but not found the stream with uid: "+uid);
            return;
        }
        TextureRenderView trrv = (TextureRenderView)renderView;
        slot.setCanvas((TxVideoCanvas) trrv.getDelegate());
        engine.startRemoteView(uid, streamType , trrv.getDelegate());
    }

    @Override
    public void setLocalViewFillMode(FillMode mode) {
        engine.setLocalFillMode(mode);
    }

    @Override
    public void setVideoEncoderRotation(brtc.api.Rotation degree) {
        engine.setVideoRotation(degree);
    }

    @Override
    public void setRemoteViewFillMode(String uid, FillMode mode) {
        engine.setRemoteFillMode(uid, mode);
    }

    /**
     * Disabling clears the stored profile, so a later muteLocalVideo(false) does not turn the
     * small stream back on.
     */
    @Override
    public int enableEncSmallVideoStream(boolean enabled, EncoderConfig profile) {
        LogUtil.i("TXRTC", "enableEncSmallVideoStream, enable: " + enabled + ", config: " + (profile == null ? "null" : profile.toString()));
        smallVideoParams = enabled ? profile : null;
        return engine.enableSmallStream(enabled, smallVideoParams);
    }

    @Override
    public void setOverlayImage(Bitmap bgImage, int fillColor) {
        engine.setMuteImage(bgImage, fillColor);
    }

    @Override
    public void snapshotVideo(String uid, RtcEventListener.BitmapCallback callback) {
        // For the local user the engine receives a null uid, while the callback still gets the uid
        // the caller passed. Stream type 0 is used for every snapshot.
        engine.snapshotVideo(((uid != null && uid.equals(userId)) ? null : uid), 0, new TRTCCloudListener.TRTCSnapshotListener() {
            @Override
            public void onSnapshotComplete(Bitmap bitmap) {
                callback.onBitmap(uid, bitmap);
            }
        });
    }

    @Override
    public void setAudioRoute(AudioMode mode) {
        engine.setAudioRoute(mode.getValue());
    }

    @Override
    public void pauseScreenCapture() {
        engine.pauseScreenCapture();
    }

    @Override
    public void resumeScreenCapture() {
        engine.resumeScreenCapture();
    }

    /**
     * Screen capture is stopped by asking the engine to resume the camera preview.
     */
    @Override
    public void stopScreenCapture() {
        engine.resumeCameraPreview();
    }

    @Override
    public void setSystemVolumeType(SystemVolumeType volumeType) {
        engine.setSystemVolumeType(volumeType);
    }

    @Override
    public int getPlayoutVolume() {
        return engine.getPlayoutVolume();
    }

    @Override
    public void enableAudioVolumeEvaluation(int frameRate) {
        engine.enableAudioVolumeEvaluation(frameRate);
    }

    @Override
    public void setLogLevel(LogLevel level) {
        engine.setLogLevel(level);
    }

    @Override
    public void setNetworkQosParam(QosConfig config) {
        engine.setNetworkQos(config);
    }

    @Override
    public void startScreenCapture(EncoderConfig config, ScreenShareParams shareParams) {
        engine.startScreenShare(config, shareParams);
    }

    /**
     * Expects a JSON object whose values are all JSON objects; keys are compared without regard to
     * case. A value that is not an object throws JSONException, which ends processing. Example:
     * {"brtc.video.params":{"enc_mirror":2}} sets the encoder mirror mode whose ordinal is 2.
     */
    @Override
    public void setExtraParams(String params) {
        if (params != null && !params.isEmpty()) {
            try {
                JSONObject json = new JSONObject(params);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()){
                    String key = iter.next();
                    JSONObject value = json.getJSONObject(key);
                    LogUtil.d("TXRTC", "setExtraParameters, (" + key + ")=(" + value.toString() + ")");
                    if (key.compareToIgnoreCase("trtc.global.config") == 0){
                        // 日志设置
                        if (value instanceof JSONObject){
                            if(value.has("native_log")) {
                                JSONObject logConfig = value.getJSONObject("native_log");
                                if (logConfig != null && logConfig instanceof JSONObject) {
                                    Iterator<String> logerator = logConfig.keys();
                                    while (logerator.hasNext()) {
                                        String logKey = logerator.next();
                                        if (logKey.compareToIgnoreCase("enable") == 0) {
                                            boolean enable = logConfig.getBoolean(logKey);
                                        } else if (logKey.compareToIgnoreCase("level") == 0) {
                                            int logLevel = logConfig.getInt(logKey);
                                            // Only the "level" entry is passed on, to LogConfig as
                                            // the native log level.
                                            LogConfig.setNativeLogLevel(logLevel);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (key.compareToIgnoreCase("brtc.video.params") == 0){
                        if (value instanceof JSONObject){
                            if (value.has("local_mirror")){
                                int mode = value.getInt("local_mirror");
                                // Out-of-range values are clamped to the range from NONE to
                                // HORIZONTAL_VERTICAL ordinals, so a negative value becomes NONE.
                                mode = Math.min(Math.max(mode, MirrorMode.NONE.ordinal()),MirrorMode.HORIZONTAL_VERTICAL.ordinal());
                                engine.setLocalRenderOrientation(MirrorMode.values()[mode]);
                            }
                            if (value.has("enc_mirror")){
                                int mode = value.getInt("enc_mirror");
                                mode = Math.min(Math.max(mode, MirrorMode.NONE.ordinal()),MirrorMode.HORIZONTAL_VERTICAL.ordinal());
                                engine.setOrientation(MirrorMode.values()[mode]);
                            }
                        }
                    }
                    if (key.compareToIgnoreCase("brtc.app.config") == 0){
                        if (value.has("comments")){
                            // The comment string is attached to every later data-channel report
                            // through buildActionJson.
                            appComments = value.getString("comments");
                        }
                    }
                }
            }catch (JSONException e){
                // Keys processed before the failing one keep their effect, and the remaining keys
                // are skipped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean sendSEIMsg(byte[] message, int repeatCount) {
        return engine.sendSeiMessage(message, repeatCount);
    }

    /**
     * Accepts command ids 1 to 10 and payloads of at most 1000 bytes, with at most 8000 bytes per
     * one-second window. The window starts at the first message after the previous window ended.
     * Example: eight 1000-byte messages in one second fill the window and the ninth returns false.
     * Rejected messages are not counted.
     */
    @Override
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        if ((cmdID < 1 || cmdID > 10)) {
            Log.w("TXRTC", "Not allowed to send custom message since command id is less than 1 or greater than 10");
            return false;
        }
        if (data.length > 1000) {
            Log.w("TXRTC", "Not allowed to send custom message since data length is greater than 1000");
            return false;
        }
        long curTime = System.currentTimeMillis();
        if (lastMessageTime == 0 || curTime > lastMessageTime + 1000){
            lastMessageTime = curTime;
            // A new window counts only the current message, which discards the byte total of the
            // expired window.
            bytesSent = data.length;
        }else {
            if (curTime <= lastMessageTime + 1000){
                if(bytesSent + data.length > 8000){
                    return false;
                }else{
                    bytesSent += data.length;
                }
            }
        }
        return engine.sendCustomCmd(cmdID, data, reliable, ordered);
    }

    @Override
    public void setGSensorMode(GSensorMode mode) {
        if (engine != null){
            engine.setGSensorMode(mode);
        }
    }

    @Override
    public void setWatermark(Bitmap watermark, int streamType, float xOffset, float yOffset, float widthRatio) {
        if (engine != null) {
            LogUtil.d("TXRTC", "setWatermark: streamType: " + streamType + ", x: " + xOffset + ", y: " + yOffset + ", width: " + widthRatio);
            engine.setWatermark(watermark, streamType, xOffset, yOffset, widthRatio);
        }
    }

    /**
     * Returns -1 once the engine has been released.
     */
    @Override
    public int setLocalVideoProcessListener(int videoFrameFormat, int pixelBufferType, RtcEventListener.ComparatorCallback callback) {
        if (engine != null) {
            return engine.setVideoProcessListener(videoFrameFormat, pixelBufferType, callback);
        }
        return -1;
    }

    /**
     * Exits the room and closes the data channel, but keeps the engine and the slot map. enterRoom
     * can then be called again, while release is what destroys the engine.
     */
    @Override
    public void leaveRoom() {
        LogUtil.i("TXRTC","leaveRoom");
        engine.exitRoom();
        closeDataChannel();
    }
}
