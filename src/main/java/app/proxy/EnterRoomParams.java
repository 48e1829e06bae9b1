/*
 * Parameter bag for entering a room. It wraps a ConnectParams and adds public media settings,
 * token-reply values and engine inputs, which callers fill in before BaseEngine's constructor
 * reads them.
 */
package app.proxy;

import android.content.Context;

import brtc.api.ConnectParams;

public class EnterRoomParams extends ConnectParams {
    /**
     * 应用上下文
     */
    public Context context;

    public String userId;

    public String token;

    public String roomId;

    public String workPath;

    public String extraParams;

    public boolean enableBeauty;

    /**
     * These defaults hold until a caller overwrites them; nothing here checks their ranges.
     */
    public int videoWidth = 30;
    public int videoHeight = 30;
    public int videoFps = 30;
    public int videoBitrate = 30;
    public boolean audioOnly;
    public int audioCodec = 2;
    public int audioBitrate = 600;
    public int audioSampleRate = 200;
    public int maxResolution = 1;
    public int minResolution = 3;

    public String region;

    public int scenarioType;
    public String logPath;

    public long timestamp;

    public String sdkVersion;

    /**
     * BaseEngine copies this into enableAudio and autoSubscribe into enableVideo; while either is
     * true, isStarted returns true.
     */
    public boolean autoPublish = true;

    public boolean autoSubscribe = true;

    /**
     * Package-private. It copies room and user into roomId, userId and groupId but leaves context
     * and token null, so a caller must set context before BaseEngine's constructor reads its main
     * looper.
     */
    EnterRoomParams(ConnectParams params) {
        super(params.appId, params.room, params.user, params.sign, params.role);
        this.roomId = params.room;
        this.userId = params.user;
        // The TRTC engine names its room by this group (businessInfo's strGroupId).
        this.groupId = params.room;
    }

    /**
     * BaseEngine copies this into its own scenario field.
     */
    public int scenario;

    public float zoom;

    /** Filled from the room-token reply by BRTCAdapter. */
    public String collection, servicesJson, trtcKey, selfUid, userSign, accessKey, userAppId, cachedConfig;
    public long timeOffset;
    public boolean proxyCompete, enableLogReport, autoReceiveAudio = true, autoReceiveVideo = true;
    public int tAppId, videoLossRateThreshold, audioLossRateThreshold, sendFrameRateThreshold, videoFrameRenderIntervalThreshold,
            audioFrameRenderIntervalThreshold, meetCallQualityUploadRateInterval, flowRetryInterval, flowRetryTimes;
    public float audioOpusEncodeRedundancy;

    /** Read by the engines when entering; left unset by the token reply. */
    public String groupId, extraInfo, sessionId, nickName, serverUrl, roomName, customData, businessInfo, recordId,
            deviceModel, osVersion, networkType, scene;
    public int quality;
    public float rateFactor;
}
