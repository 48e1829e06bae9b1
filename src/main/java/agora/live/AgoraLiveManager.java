/*
 * Adapts the Agora engine, through AgoraEngine, to the BaseLiveManager API. The constructor reads
 * room, role, Agora credentials and CDN settings from CCStreamInfo and builds one
 * AgoraEventHandler that turns engine events into liveManagerListener calls. The expected order is
 * init, which creates the engine and registers that handler, then joinChannel, then leaveChannel
 * or destroy. When role is 0 and pubCdnSwitch is 1, joins, arrivals and departures rebuild a
 * LiveTranscoding layout, with a main view plus rows of small tiles, and push it to the engine.
 * The callbacks share remoteUids, qualityStats and the local quality fields; the media-player and
 * speak-peer overrides are empty or return fixed values.
 */
package agora.live;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;
import com.bokecc.common.utils.Tools;

import model.RemoteStream;
import model.SoundLevel;
import model.StreamQuality;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AgoraLiveManager extends BaseLiveManager {

    private static final String TAG = "AgoraLiveManager";
    // 合流画布的宽高
    private static final int DEFAULT_VIDEO_WIDTH = 1280;
    /**
     * The canvas size is also the main view's size when mainUid is set, and tile rows are stacked
     * upward from its bottom edge.
     */
    private static final int DEFAULT_VIDEO_HEIGHT = 720;
    // 合流中每个小画面的宽高
    private static final int PERSONAL_VIDEO_WIDTH = 256;
    /**
     * Five 256-wide tiles exactly fill the 1280 canvas width, and 144 is one fifth of 720, so five
     * rows of tiles cover the full height.
     */
    private static final int PERSONAL_VIDEO_HEIGHT = 144;

    private Context context;
    /**
     * Null until init runs and again after destroy. setVideoMirrorMode and the setupRemoteVideo
     * methods use it without a null check, so init must run first.
     */
    private AgoraEngine engine;
    // 存储远端登陆人员的UID
    private Map<Integer, Integer> remoteUids = new HashMap<>();

    // 发布Rtmp地址
    private String rtmpCdnUrl;
    // 房间号
    private String roomId;
    // 参与人的角色
    private int role;
    // 是否发布到CDN
    private int pubCdnSwitch = 0;
    // 是否更新CDN布局
    private boolean updateRtmpLayout = false;

    // 主画面Uid
    private int mainUid = 0;
    // 是否有主画面
    private volatile boolean hasMainUser = false;

    private String agoraAppId;

    /**
     * Passed as the user account string to joinChannel, returned by getStreamId and startPublish,
     * and compared in onUserOffline to tell the listener whether the departing user is this one.
     */
    private int agoraUid;

    // 本地登陆人员的UID
    private int localUid = 0;
    /**
     * Passed to joinChannel; the constructor's log prints *** in its place.
     */
    private String agoraToken;

    // 声网加入频道的全局监听
    private AgoraEventHandler eventHandler;

    // 防止多次加入房间
    private boolean joinRequested;
    /**
     * These two fields hold the uplink and downlink quality last reported for uid 0; onRtcStats
     * maps them through toDimensionIndex when it reports publish quality.
     */
    private int txQuality = 0;
    private int rxQuality = 0;

    // 各路流的质量数据缓存
    private HashMap<Integer, StreamQuality> qualityStats = new HashMap<>();
    /**
     * Set by setVideoMirrorMode; startPreview and startPreview2 enable canvas mirroring for 0 or
     * 1. Because the default is 0, preview mirrors until another mode is set.
     */
    private int mirrorMode;

    public AgoraLiveManager(Context context, CCStreamInfo streamInfo, CCStreamCallback callback) {
        // The handler reads role, pubCdnSwitch, localUid and the listener when each event arrives,
        // not when the handler is built, and it only receives events after init registers it.
        eventHandler = new AgoraEventHandler() {

            @Override
            public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
                // A null array is ignored. An empty array goes to the else branch and reports an
                // empty list.
                if (speakers != null) {
                    if (speakers.length == 1 && speakers[0].uid == 0) {  // uid为0代表本地麦克风
                        SoundLevel soundLevel = new SoundLevel();
                        soundLevel.setUserId("");
                        // Scales volume by 100/255; for example, 255 becomes 100 and 51 becomes
                        // 20.
                        soundLevel.setLevel(((speakers[0].volume) * 100f / 255f));
                        liveManagerListener.onCaptureSoundLevelUpdate(soundLevel);
                    } else {
                        List<SoundLevel> soundLevels = new ArrayList<>();
                        for (int i = 0; i < speakers.length; i++) {
                            IRtcEngineEventHandler.AudioVolumeInfo speaker = speakers[i];
                            SoundLevel soundLevel = new SoundLevel();
                            soundLevel.setUserId(speaker.uid + "");
                            soundLevel.setLevel(((speaker.volume) * 100f / 255f));
                            soundLevels.add(soundLevel);
                        }
                        liveManagerListener.onSoundLevelUpdate(soundLevels);
                    }
                }
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                Tools.log(TAG, "onUserJoined: uid: " + uid);
                RemoteStream stream = new RemoteStream();
                stream.setUserId(String.valueOf(uid));
                // 在用户刚刚加入的时候回调，只传回来uid
                // 角色：UID位数小于10的视为教师
                if (String.valueOf(uid).length() < 10) {
                    stream.setRemote(true);
                    stream.setStudent(false);
                    stream.setTeacher(true);
                    stream.setLocal(false);
                } else {
                    stream.setMuted(false);
                    stream.setRemote(true);
                    stream.setStudent(true);
                    stream.setTeacher(false);
                    stream.setLocal(false);
                    // Key and value are the same uid, so the map works as a set of tile uids.
                    remoteUids.put(uid, uid);
                }
                stream.setUid(uid);
                stream.setStreamId(uid + "");
                // 角色为0且开启了CDN推流时更新合流布局
                if (role == 0 && pubCdnSwitch == 1) {
                    // Rebuilt on every arrival so a new student's tile appears in the mixed stream
                    // at once.
                    updateTranscoding();
                }
                liveManagerListener.onUserJoined(stream);
            }

            @Override
            public void onFirstRemoteAudioFrame(int uid, int elapsed) {
                Tools.log(TAG, "onFirstRemoteAudioFrame");
            }

            @Override
            public void onConnectionLost() {
                Tools.log(TAG, "onConnectionLost");
                if (liveManagerListener != null) {
                    liveManagerListener.onDisconnect();
                }
            }

            @Override
            public void onError(int error) {
                Tools.log(TAG, "onError:  " + error);
                // Only codes 17 and 102 become the join failure 2001 for the listener; every other
                // code is only logged.
                if (error == 17 || error == 102) {
                    liveManagerListener.onJoinFailure(2001);
                }
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height,
                                                  int elapsed) {
                Tools.log(TAG, "onFirstRemoteVideoDecoded");
                if (liveManagerListener != null)
                    liveManagerListener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }

            @Override
            public void onLeaveChannel() {
                Tools.log(TAG, "OnLeaveChannel");
            }

            @Override
            public void onFirstRemoteVideoFrame(int uid, int width, int height,
                                                int elapsed) {
                Tools.log(TAG, "onFirstRemoteVideoFrame");
            }

            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                Tools.log(TAG, "onJoinChannelSuccess: " + channel + "uid: " + uid);
                // Kept so updateTranscoding can place the local user as the main view when mainUid
                // is 0.
                localUid = uid;
                if (role == 0 && pubCdnSwitch == 1) {
                    updateTranscoding();
                    // The layout is sent before the push URL is added with transcoding on, so the
                    // CDN stream starts with the mixed layout in place.
                    addPublishUrl(rtmpCdnUrl, true);
                }
                liveManagerListener.onJoinChannelSuccess();
            }

            @Override
            public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult lastmileProbeResult) {
                Tools.log(TAG, "onLastmileProbeResult");
            }

            @Override
            public void onLastmileQuality(int quality) {
                Tools.log(TAG, "onLastmileQuality");
            }

            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                // Local values are only stored for onRtcStats. A remote uid's values go into its
                // cached entry, and the listener gets that same entry, which also carries the
                // latest audio and video stats for the uid.
                if (uid == 0) {
                    AgoraLiveManager.this.txQuality = txQuality;
                    AgoraLiveManager.this.rxQuality = rxQuality;
                } else {
                    // Creates the entry if this uid has none yet.
                    StreamQuality qualityStats = getQualityStats(uid);
                    qualityStats.setTxQuality(txQuality);
                    qualityStats.setRxQuality(rxQuality);
                    liveManagerListener.onPlayQuality(uid + "", qualityStats);
                }
            }

            @Override
            public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats remoteAudioStats) {
                int uid = remoteAudioStats.uid;
                int received_bitrate = remoteAudioStats.receivedBitrate;
                int delay = remoteAudioStats.jitterBufferDelay;

                // Audio stats only update the cache; the listener sees them the next time
                // onNetworkQuality reports this uid.
                StreamQuality qualityStats = getQualityStats(uid);
                qualityStats.setDelay(delay);
                qualityStats.setAudioBitrate(received_bitrate);
            }

            @Override
            public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats remoteVideoStats) {
                int uid = remoteVideoStats.uid;
                int received_bitrate = remoteVideoStats.receivedBitrate;
                int packetLossRate = remoteVideoStats.packetLossRate;

                // Like the audio stats, video stats reach the listener only through the next
                // onNetworkQuality for this uid.
                StreamQuality qualityStats = getQualityStats(uid);
                qualityStats.setVideoBitrate(received_bitrate);
                qualityStats.setPacketLossRate(packetLossRate);
            }

            @Override
            public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {
                if (liveManagerListener != null) {
                    // A new object is built on each report instead of a cached entry. Local tx and
                    // rx quality pass through toDimensionIndex here, while remote values in
                    // onNetworkQuality are passed unchanged.
                    StreamQuality qualityStats = new StreamQuality();
                    qualityStats.setDelay(rtcStats.lastmileDelay);
                    qualityStats.setPacketLossRate(rtcStats.txPacketLossRate);

                    qualityStats.setTxQuality(toDimensionIndex(txQuality));
                    qualityStats.setRxQuality(toDimensionIndex(rxQuality));
                    qualityStats.setAudioBitrate(rtcStats.txAudioKBitRate);
                    qualityStats.setVideoBitrate(rtcStats.txVideoKBitRate);

                    liveManagerListener.onPublishQuality(qualityStats);
                }
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                Tools.log(TAG, "onUserOffline: uid: " + uid);
                RemoteStream stream = new RemoteStream();
                stream.setUserId(String.valueOf(uid));
                stream.setMuted(false);
                stream.setRemote(true);
                stream.setStudent(true);
                stream.setLocal(false);
                stream.setUid(uid);
                stream.setStreamId(uid + "");
                // 角色：UID位数小于10的视为教师
                if (String.valueOf(uid).length() < 10) {
                    stream.setTeacher(true);
                } else {
                    // Removing the student before the layout rebuild below makes its tile
                    // disappear from the mix.
                    remoteUids.remove(uid);
                    stream.setTeacher(false);
                }

                if (role == 0 && pubCdnSwitch == 1) {
                    updateTranscoding();
                }
                // The second argument is true only when the departing uid equals the uid this
                // manager joined with.
                liveManagerListener.onUserOffline(stream,(agoraUid == uid));
                // Drops the cached stats so a user who rejoins starts from fresh values.
                qualityStats.remove(uid);
            }

        };
        this.context = context;
        // With a null streamInfo, role and pubCdnSwitch stay 0, so no CDN layout is ever pushed,
        // and the ids and token stay null.
        if (streamInfo != null) {
            this.roomId = streamInfo.getRoomId();
            this.role = streamInfo.getRole();
            if (streamInfo.getAgoraInfo() != null) {
                this.agoraAppId = streamInfo.getAgoraInfo().getAgoraAppId();
                this.agoraUid = streamInfo.getAgoraInfo().getAgoraUid();
                this.agoraToken = streamInfo.getAgoraInfo().getAgoraToken();
                this.pubCdnSwitch = streamInfo.getAgoraInfo().getPubCdnSwitch();
                this.rtmpCdnUrl = streamInfo.getAgoraInfo().getAgoRtmpCdn();
                this.updateRtmpLayout = streamInfo.getAgoraInfo().isUpdateRtmpLayout();
            }
        }

        liveManagerListener = callback;

        Tools.log(
                TAG,
                "AgoraInitSdk:roomId="
                        + roomId
                        + ",agoraAppId="
                        + agoraAppId
                        + ",agoraUid="
                        + agoraUid
                        + ",agoraToken="
                        + (agoraToken == null ? null : "***")
                        + ",pubCdnSwitch="
                        + pubCdnSwitch
                        + ",agoRtmpCdn="
                        + rtmpCdnUrl
                        + ",isUpdateRtmpLayout="
                        + updateRtmpLayout);
        // A new manager has not joined yet, so the first joinChannel really joins.
        joinRequested = false;

    }

    @Override
    protected SurfaceView createRendererView(Context context) {
        // Static SDK factory; the result is used for the local preview and for remote video.
        return RtcEngine.CreateRendererView(context);
    }

    @Override
    protected TextureView createTextureView(Context context) {
        return RtcEngine.CreateTextureView(context);
    }

    /**
     * Tile order follows HashMap iteration, which is not guaranteed stable, so a uid's position
     * can change between rebuilds. The method is synchronized because the event callbacks and
     * updateTranscoding both reach remoteUids.
     */
    private synchronized ArrayList<LiveTranscoding.TranscodingUser> buildTranscodingUsers() {
        ArrayList<LiveTranscoding.TranscodingUser> list = new ArrayList<>();
        Iterator<Integer> iterator = remoteUids.keySet().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            Integer integer = iterator.next();
            // The value equals the key, so this is the same uid.
            int uid = remoteUids.get(integer);

            // 每行5个小画面，从画布底部开始逐行向上排列
            int x = (count % 5) * PERSONAL_VIDEO_WIDTH;
            // Worked example: count 0 gives (0, 576), count 4 gives (1024, 576) and count 5 gives
            // (0, 432). From count 25 on, y is negative (720 - 6*144 = -144).
            int y = DEFAULT_VIDEO_HEIGHT - (count / 5 + 1) * PERSONAL_VIDEO_HEIGHT;
            // With updateRtmpLayout set, each tile is 1x1 pixel at the same position, so student
            // video takes almost no room in the mix.
            if (updateRtmpLayout) {
                // Tiles get zOrder 1, 2, 3 and so on, while the main user added by
                // updateTranscoding uses 0.
                LiveTranscoding.TranscodingUser user = createTranscodingUser(uid, count + 1, x, y, 1, 1);
                list.add(user);
            } else {
                LiveTranscoding.TranscodingUser user = createTranscodingUser(uid, count + 1, x, y, PERSONAL_VIDEO_WIDTH, PERSONAL_VIDEO_HEIGHT);
                list.add(user);
            }
            count++;
        }
        return list;
    }

    private void updateTranscoding() {
        LiveTranscoding.TranscodingUser mainUser = null;

        // Reset on every rebuild so the flag reflects only the current mainUid.
        hasMainUser = false;

        if (mainUid != 0) {
            mainUser = createTranscodingUser(mainUid, 0, 0, 0, DEFAULT_VIDEO_WIDTH, DEFAULT_VIDEO_HEIGHT);
            hasMainUser = true;
            // With a separate main user, the local user becomes an ordinary tile.
            remoteUids.put(localUid, localUid);
        }

        if (!hasMainUser) {
            // With no main user, the local user fills the middle third of the canvas: x 426, width
            // 426, full height, and 3 * 426 = 1278 of the 1280 width.
            mainUser = createTranscodingUser(localUid, 0, 426, 0, 426, DEFAULT_VIDEO_HEIGHT);
            // Keeps the local user from also appearing as a tile.
            remoteUids.remove(localUid);
        }

        ArrayList<LiveTranscoding.TranscodingUser> list = buildTranscodingUsers();
        // The main user goes first, ahead of all tiles built above.
        list.add(0, mainUser);

        setTranscoding(list);
    }

    @Override
    public void destroy() {
        Tools.log(TAG, "destroy");
        joinRequested = false;
        // Teardown runs only when both the engine and its dispatcher exist; otherwise only the
        // flag and the stats cache are reset.
        if (engine != null && engine.getEventDispatcher() != null) {
            engine.stopPreview();
            engine.leaveChannel(engine.getConfig().channelName);
            // The handler is removed before exit so no later engine event calls back into this
            // manager.
            engine.getEventDispatcher().removeHandler(eventHandler);// 移除全局监听，防止内存泄漏
            engine.exit();
            try {
                // Blocks until the engine's thread ends; on interruption the trace is printed and
                // the engine is still set to null, so the next init builds a new one.
                engine.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            engine = null;
        }
        if (qualityStats != null) {
            qualityStats.clear();
        }
    }

    @Override
    public void enableLocalAudio(boolean enabled) {
        Tools.log(TAG, "enableLocalAudio:" + enabled);
        // Exceptions from the engine are printed and swallowed, so callers get no failure signal.
        try {
            if (engine != null) {
                engine.getRtcEngine().enableLocalAudio(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enableLocalVideo(boolean enabled) {
        Tools.log(TAG, "enableLocalVideo:" + enabled);
        try {
            if (engine != null) {
                engine.getRtcEngine().enableLocalVideo(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getStreamId() {
        return agoraUid + "";
    }

    // 创建引擎
    @Override
    public void init() {
        Tools.log(TAG, "init");
        // An existing engine is reused. A new one is started on its own thread, and waitForReady
        // blocks until it can be used, before the dispatcher is touched below.
        if (engine == null) {
            engine = new AgoraEngine(context, agoraAppId);
            engine.start(); //这里会开启一个子线程
            engine.waitForReady();
        }
        engine.getEventDispatcher().addHandler(eventHandler);

        if (liveManagerListener != null) {
            liveManagerListener.onInitSuccess();
        }
    }

    // 加入频道
    @Override
    public void joinChannel() {
        Tools.log(TAG, "joinChannel");
        // A repeat call while a join is pending or done reports success at once without joining
        // again; leaveChannel and destroy clear the flag.
        if (joinRequested) {
            liveManagerListener.onJoinChannelSuccess();
        } else {
            joinRequested = true;
            if (engine != null) {
                // The room id is the channel name and agoraUid is sent as a string account.
                engine.joinChannel(roomId, agoraUid + "", agoraToken);
            }
        }
    }

    @Override
    public void leaveChannel() {
        Tools.log(TAG, "leaveChannel");
        joinRequested = false;
        if (engine != null) {
            // Clearing the flag first lets the next joinChannel really join again.
            engine.leaveChannel(engine.getConfig().channelName);
        }
    }

    @Override
    public void muteRemoteAudioStream(RemoteStream stream, boolean muted) {
        Tools.log(TAG, "muteRemoteAudioStream:stream=" + stream.toString() + ",muted=" + muted);
        try {
            if (engine != null) {
                engine.getRtcEngine().muteRemoteAudioStream(stream.getUid(), !muted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void muteRemoteVideoStream(RemoteStream stream, boolean muted) {
        Tools.log(TAG, "muteRemoteVideoStream:stream=" + stream.toString() + ",muted=" + muted);
        try {
            if (engine != null) {
                // The remote uid comes from the RemoteStream, which onUserJoined fills from the
                // engine's uid.
                engine.getRtcEngine().muteRemoteVideoStream(stream.getUid(), !muted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean rotateView(View view, int rotation, int viewWidth, int viewHeight) {
        // Only TextureView views can be rotated; a SurfaceView gets false.
        if (view instanceof TextureView) {
            return rotateTextureView((TextureView) view, rotation, viewWidth, viewHeight);
        }
        return false;
    }

    @Override
    public void setAppOrientation(int orientation) {
        Tools.log(TAG, "setAppOrientation:orientation=" + orientation);
    }

    @Override
    public boolean setCameraType(boolean frontCamera) {
        if (engine != null) {
            int result = engine
                    .getRtcEngine()
                    .setCameraCapturerConfiguration(
                            new CameraCapturerConfiguration(
                                    CameraCapturerConfiguration.CAPTURER_OUTPUT_PREFERENCE.CAPTURER_OUTPUT_PREFERENCE_AUTO,
                                    frontCamera ? CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT
                                            : CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR));
            // The engine returns 0 on success.
            return result == 0;
        }
        return false;
    }

    @Override
    public void setLocalVideoMirrorMode(boolean mirrorEffect) {
        Tools.log(TAG, "setLocalVideoMirrorMode:" + mirrorEffect);
        if (engine != null) {
            if (mirrorEffect) {
                engine.getRtcEngine().setLocalVideoMirrorMode(Constants.VIDEO_MIRROR_MODE_ENABLED);
            } else {
                engine.getRtcEngine().setLocalVideoMirrorMode(Constants.VIDEO_MIRROR_MODE_DISABLED);
            }
        }
    }

    @Override
    public void setRemoteVideoMirrorMode(RemoteStream stream, boolean mirror) {
        Tools.log(TAG, "setRemoteVideoMirrorMode:stream=" + stream.toString() + ",mirror" + mirror);
    }

    @Override
    public void setResolution(int videoMode) {
        // Delegates with frontCamera true; the two-argument version does not use that flag.
        setResolution(videoMode, true);
    }

    @Override
    public void setVideoMirrorMode(int videoMode) {
        // Modes 1 and 3 set AgoraEngine mirroring, and modes 0 and 1 enable SDK local mirroring.
        // So mode 0 gives SDK only, 1 gives both, 2 gives neither and 3 gives engine only.
        engine.setMirrored(videoMode == 1 || videoMode == 3);
        mirrorMode = videoMode;
        engine.getRtcEngine().setLocalVideoMirrorMode(videoMode == 1 || videoMode == 0 ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED);
    }

    @Override
    public boolean setViewCorner(View view, int ratio) {
        if (view instanceof TextureView) {
            return setTextureViewCorner((TextureView) view, ratio);
        }
        return false;
    }

    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream stream, int viewMode, boolean mirror) {
        Tools.log(TAG, "setupRemoteVideo:stream=" + stream.toString() + ",renderMode=" + viewMode + ",mirror=" + mirror);
        // The stream id must be a decimal int; onUserJoined sets it from the uid. Any other text
        // makes parseInt throw NumberFormatException.
        int intStreamId = Integer.parseInt(stream.getStreamId());
        SurfaceView surfaceView = createRendererView(context);
        // viewMode 2 passes render mode 2 and any other value passes 1. Both branches pick the
        // same mirror constant for a given mirror flag.
        if (viewMode == 2) {
            engine.getRtcEngine().setupRemoteVideo(
                    new VideoCanvas(surfaceView, 2, intStreamId, !mirror ? Constants.VIDEO_MIRROR_MODE_DISABLED : Constants.VIDEO_MIRROR_MODE_ENABLED));
        } else {
            engine.getRtcEngine().setupRemoteVideo(
                    new VideoCanvas(surfaceView, 1, intStreamId, mirror ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED));
        }
        // The listener is told right after the view is bound, before any frame is decoded.
        liveManagerListener.onRemoteStreamSuccess(stream.getUserId());
        return surfaceView;
    }

    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream stream, int viewMode) {
        Tools.log(TAG, "setupRemoteVideo:stream=" + stream.toString() + ",renderMode=" + viewMode);
        int intStreamId = Integer.parseInt(stream.getStreamId());
        SurfaceView surfaceView = createRendererView(context);
        if (viewMode == 2) {
            engine.getRtcEngine().setupRemoteVideo(
                    new VideoCanvas(surfaceView, 2, intStreamId));
        } else {
            // This overload passes no mirror mode, so the canvas keeps its default.
            engine.getRtcEngine().setupRemoteVideo(
                    new VideoCanvas(surfaceView, 1, intStreamId));
        }
        liveManagerListener.onRemoteStreamSuccess(stream.getUserId());
        return surfaceView;
    }

    @Override
    public View setupRemoteVideo2(Context context, RemoteStream stream, int viewMode, boolean mirror) {
        Tools.log(TAG, "setupRemoteVideo2:stream=" + stream.toString() + ",renderMode=" + viewMode + ",mirror=" + mirror);
        int intStreamId = Integer.parseInt(stream.getStreamId());
        // Produces a TextureView, which, unlike the SurfaceView overloads, works with rotateView
        // and setViewCorner.
        TextureView textureView = createTextureView(context);
        if (viewMode == 2) {
            engine.getRtcEngine().setupRemoteVideo(
                    new VideoCanvas(textureView, 2, intStreamId, !mirror ? Constants.VIDEO_MIRROR_MODE_DISABLED : Constants.VIDEO_MIRROR_MODE_ENABLED));
        } else {
            engine.getRtcEngine().setupRemoteVideo(
                    new VideoCanvas(textureView, 1, intStreamId, mirror ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED));
        }
        liveManagerListener.onRemoteStreamSuccess(stream.getUserId());
        return textureView;
    }

    @Override
    public SurfaceView startPreview(Context context, int viewMode) {
        Tools.log(TAG, "startPreview:renderMode=" + viewMode);
        if (engine != null) {
            engine.setPreviewState(1);
            SurfaceView surfaceView = createRendererView(context);
            // uid 0 binds the local camera, and render mode follows the same rule as remote views:
            // 2 stays 2 and anything else becomes 1.
            VideoCanvas canvas = new VideoCanvas(surfaceView, viewMode == 2 ? 2 : 1, 0);
            canvas.mirrorMode = mirrorMode == 1 || mirrorMode == 0 ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED;
            engine.getRtcEngine().setupLocalVideo(
                    canvas);
            engine.preview(true, surfaceView, 0);
            return surfaceView;
        }
        return null;
    }

    @Override
    public View startPreview2(Context context, int viewMode) {
        Tools.log(TAG, "startPreview:renderMode=" + viewMode);
        if (engine != null) {
            TextureView textureView = createTextureView(context);
            // Both preview methods set state 1 here, and stopPreview and stopPublish set it to 2.
            engine.setPreviewState(1);
            VideoCanvas canvas = new VideoCanvas(textureView, viewMode == 2 ? 2 : 1, 0);
            canvas.mirrorMode = mirrorMode == 1 || mirrorMode == 0 ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED;
            engine.getRtcEngine().setupLocalVideo(
                    canvas);
            engine.preview(true, textureView, 0);
            return textureView;
        }
        return null;
    }

    @Override
    public void startPublish() {
        Tools.log(TAG, "startPublish");
        // Makes no engine call: the success report only carries agoraUid, and media goes out once
        // the channel is joined.
        liveManagerListener.onPublishSuccess(agoraUid + "");
    }

    @Override
    public void stopPreview() {
        Tools.log(TAG, "stopPreview");
        if (engine != null) {
            engine.setPreviewState(2);
            engine.stopPreview();
            // Stopping preview also turns off local audio capture, which the caller must re-enable
            // with enableLocalAudio.
            enableLocalAudio(false);
        }
    }

    @Override
    public void stopPublish() {
        Tools.log(TAG, "stopPublish");
        // Only role 1 stops its preview here; for other roles the call does nothing.
        if (role == 1) {
            if (engine != null) {
                engine.setPreviewState(2);
                engine.stopPreview();
            }
        }
    }

    @Override
    public void stopRemoteVideo(RemoteStream stream) {
        Tools.log(TAG, "stopRemoteVideo:stream=" + stream.toString());
    }

    @Override
    public boolean switchCamera() {
        Tools.log(TAG, "switchCamera");
        // Returns true only when an engine exists and the switch returns 0.
        return engine != null && engine.getRtcEngine().switchCamera() == 0;
    }

    // 发布流的URL
    private void addPublishUrl(String pushUrl, boolean transcodingEnabled) {
        if (engine != null) {
            // The only caller is onJoinChannelSuccess, which passes true so the CDN receives the
            // mixed layout.
            engine.getRtcEngine().addPublishStreamUrl(pushUrl, transcodingEnabled);
        }
    }

    /**
     * The player, seek, volume and speak-peer overrides from here on do nothing; startPlay reports
     * true and the position and duration getters return 0.
     */
    @Override
    public void closePlayer() {

    }

    @Override
    public long mediaPlayerCurrentPosition() {
        return 0;
    }

    @Override
    public long mediaPlayerDuration() {
        return 0;
    }

    @Override
    public void pausePlay() {

    }

    @Override
    public void receiveSpeakPeerList(List<String> peerList) {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public void onSpeakAnswer(String peer, String answer) {

    }

    @Override
    public void onSpeakIceCandidate(String peer, int label, String candidate) {

    }

    @Override
    public void onSpeakOffer(String peer, String offer) {

    }

    @Override
    public void seekToPlayer(long pos) {

    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public boolean startPlay(View view, String url, boolean mute, CCStreamPlayerCallback playerCallback) {
        return true;
    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void setResolution(int videoMode, boolean frontCamera) {
        Tools.log(TAG, "setResolution:" + videoMode);
        if (engine != null) {
            // 设置视频编码属性
            int index = 0;
            // Any value other than 240, 480, 720 or 1080 keeps index 0, which is 1280x720; for
            // example, 360 gives 720p.
            switch (videoMode) {
                case 240:
                    index = 2;
                    break;
                case 480:
                    index = 1;
                    break;
                case 720:
                    index = 0;
                    break;
                case 1080:
                    index = 3;
                    break;
            }
            VideoEncoderConfiguration.VideoDimensions resolution = AgoraConfig.resolutions[index];
            engine.setVideoDimensions(resolution);
        }
    }

    private StreamQuality getQualityStats(int uid) {
        // Entries are created on first use and shared by the network, audio and video callbacks.
        // onUserOffline removes one entry and destroy clears them all.
        StreamQuality stats = qualityStats.get(uid);
        if (stats == null) {
            stats = new StreamQuality();
            qualityStats.put(uid, stats);
        }
        return stats;
    }

    private LiveTranscoding.TranscodingUser createTranscodingUser(int uid, int zOrder, int x, int y, int w, int h) {
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = uid;
        user.x = x;
        user.y = y;
        user.width = w;
        user.height = h;
        // Mixes place the main user at zOrder 0 and tiles at 1 and up.
        user.zOrder = zOrder;
        user.audioChannel = 0;
        return user;
    }


    /**
     * 设置合流配置
     */
    private void setTranscoding(ArrayList<LiveTranscoding.TranscodingUser> list) {
        // Each call builds and sends a full layout, so the engine always gets the complete current
        // user list with the main user at index 0.
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100;
        transcoding.audioChannels = 2;
        transcoding.audioBitrate = 48;
        // The output canvas matches the 1280x720 layout used for tile and main-view positions.
        transcoding.width = DEFAULT_VIDEO_WIDTH;
        transcoding.height = DEFAULT_VIDEO_HEIGHT;
        transcoding.videoFramerate = 15;
        transcoding.videoCodecProfile = LiveTranscoding.VideoCodecProfileType.HIGH;
        transcoding.setUsers(list);
        if (engine != null) {
            engine.getRtcEngine().setLiveTranscoding(transcoding);
        }
    }

    private int toDimensionIndex(int quality) {
        int index = 0;
        // Maps 3 to 1, 4 to 2, and 5 or 6 to 3; every other value, including 0, 1 and 2, maps to
        // 0. For example, a txQuality of 4 is reported as 2.
        switch (quality) {
            case 3:
                index = 1;
                break;
            case 4:
                index = 2;
                break;
            case 5:
            case 6:
                index = 3;
                break;
        }
        return index;
    }

}
