// Stand-in for the CC live SDK's CCStreamCallback: what a live manager reports to the CC room.
package com.bokecc.common.stream;

import java.util.List;

import model.RemoteStream;
import model.SoundLevel;
import model.StreamQuality;

public interface CCStreamCallback {
    void onInitSuccess();

    void onInitFailure(int code);

    void onJoinChannelSuccess();

    void onJoinFailure(int code);

    void onDisconnect();

    void onCameraOpen(int width, int height);

    void onPublishSuccess(String streamId);

    void onUserJoined(RemoteStream stream);

    void onUserOffline(RemoteStream stream, boolean self);

    void onRemoteStreamSuccess(String userId);

    void onRemoteStreamFailure(String userId, int code, String message);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onCaptureSoundLevelUpdate(SoundLevel soundLevel);

    void onSoundLevelUpdate(List<SoundLevel> soundLevels);

    void onPlayQuality(String streamId, StreamQuality quality);

    void onPublishQuality(StreamQuality quality);

    void onWebrtcSendSdp(String userId, String type, String sdp);

    void onWebrtcSendIceCandidate(String userId, String sdpMid, int sdpMLineIndex, String candidate);
}
