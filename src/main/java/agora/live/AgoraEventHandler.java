/*
 * Contract for engine events. AgoraLiveManager supplies one implementation that turns joins,
 * departures, volume levels, network quality and stream statistics into listener calls and per-uid
 * cache updates. Each method receives the values of one engine event.
 */
package agora.live;

import io.agora.rtc.IRtcEngineEventHandler;

public interface AgoraEventHandler {

    /**
     * AgoraLiveManager treats an array holding one entry with uid 0 as the local microphone level
     * and any other array as remote levels.
     */
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onLeaveChannel();

    void onUserJoined(int uid, int elapsed);

    void onFirstRemoteAudioFrame(int uid, int elapsed);

    void onConnectionLost();

    void onError(int error);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    /**
     * 用户的网络质量。uid: 用户ID，uid=0代表当前用户。<br>
     * txQuality: 该用户的上行网络质量。<br>
     * rxQuality: 该用户的下行网络质量。<br>
     */
    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

    void onLastmileQuality(int quality);

    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    /**
     * The implementation in AgoraLiveManager ignores reason and decides teacher or student only
     * from the number of digits in uid.
     */
    void onUserOffline(int uid, int reason);

}
