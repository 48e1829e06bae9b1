/*
 * Client implementation that forwards room, stream and device operations to native methods on this
 * instance. The constructor only validates the native client handle and throws when it is zero.
 * Stream operations pass each stream's native handle as a long. joinRoom and setStatisticsStatus
 * add fixed numeric arguments that the caller cannot choose. Audio track usage is set through a
 * static WebRtcAudioControl method instead of a native method.
 */
package org.jaltavia.webrtc.sdk;

import com.baijiayun.audio.WebRtcAudioControl;

import config.ConnectConfig;
import v8.RoomConfig;
import config.RoomState;
import config.UserUpdate;

public class VloudClientImp extends VloudClient {

    public interface ClientListener {


    }

    interface RoomListener {


    }

    interface MusicListener {


    }


    /**
     * Only nativeClient is checked. A value of 0L throws RuntimeException before the object can be
     * used.
     */
    VloudClientImp(long nativeClient, CacheHolder cacheHolder, Adapter clientListenerAdapter) {
        if (nativeClient == 0L) {
            throw new RuntimeException("Failed to construct VloudClientImpl with empty native client!");
        }
    }

    @Override
    public void releaseRoom() {

    }


    @Override
    public void joinRoom(RoomConfig roomConfig, String serverAddress) {
        // The auth argument is fixed at 8000 for every join; roomConfig and serverAddress pass
        // through unchanged.
        nativeJoinRoom(roomConfig, 8000, serverAddress);
    }

    @Override
    public void addDevice(SdkContextHolder contextHolder) {
        nativeAddDevice(contextHolder);
    }

    @Override
    public void removeStream(VloudStream stream) {
        // getNativeHandle has no open check, so a stream that was already disposed reaches native
        // code with handle 0.
        nativeRemoveStream(stream.getNativeHandle());
    }

    @Override
    public void addStream(VloudStream stream) {
        nativeAddStream(stream.getNativeHandle());
    }


    @Override
    public void setStatisticsStatus(boolean enable, int resolution, int samplingInterval) {
        // The three caller values are passed unchanged, and a fixed fourth argument of 5000 is
        // appended.
        nativeStatisticsStatus(enable, resolution, samplingInterval, 5000);
    }

    @Override
    public void leaveRoom() {
        nativeLeaveRoom();
    }

    @Override
    public void sendMessage(int type, String key, String extendInfo) {
        nativeSendMessage(type, key, extendInfo);
    }


    @Override
    public void setComments(String comments) {
        nativeSetComments(comments);
    }

    @Override
    public void toggleBackground(boolean background) {
        nativeAppToggleBackground(background);
    }

    @Override
    public void setAudioTrackUsageAttribute(int setAudioTrackUsageAttribute) {
        // Routed to the static WebRtcAudioControl setter rather than to a native method on this
        // client instance.
        WebRtcAudioControl.setAudioTrackUsageAttribute(setAudioTrackUsageAttribute);
    }

    //   native method
    private native void nativeReConnect(String URL, int slices);

    private native void nativeGetPresencePubs(long param, long index, long size);

    private native void nativeSetVoiceEarMonitorVolume(int volume);

    private native void nativeEnableVoiceEarMonitor(boolean enableOrDisable);

    private native void nativeUpdateRoom(Boolean isEntryVerify, Boolean isAutoClose, String newPassword);

    private native void nativeGetUserList(int index, int size);

    private native VloudUser nativeGetUser(String acc);

    private native void nativeSendMessage(int type, String key, String extendInfo);

    private native void nativeGetMessageList(int index, int size);

    /**
     * info receives 5000 when called from setStatisticsStatus.
     */
    private native void nativeStatisticsStatus(boolean enable, int resolution, int samplingInterval, int info);

    private native void nativeReleaseRoom();

    private native void nativeLeaveRoom();

    /**
     * auth is 8000 when reached from joinRoom, which is its only caller in this class.
     */
    private native void nativeJoinRoom(RoomConfig roomConfig, int auth, String serverAddress);

    /**
     * streamPtr is the value returned by VloudStream.getNativeHandle(), as passed by removeStream
     * and addStream.
     */
    private native void nativeRemoveStream(long streamPtr);

    private native void nativeAddStream(long streamPtr);

    private native void nativeAddStreamToRoom(String roomId, long streamPtr);

    private native void nativeAddDevice(SdkContextHolder contextHolder);

    private native void nativeSetConnectConfig(ConnectConfig connectConfig);

    private native void nativeUpdateRoomState(RoomState roomState);

    private native void nativeRefreshToken(String newToken);

    private native void nativeAppToggleBackground(boolean isBack);

    private native void nativeSetComments(String comments);

    private native void nativeSendCustomMessage(String message, String userID);

    private native void nativeDataChannelSendMessage(String message);

    private native void nativeUpdateUser(String acc, UserUpdate userUpdate);

    private native void nativeEvictUser(String acc);

    private native void nativeChangeMaster(String acc);

    private native void nativePubPresence(long presenceInfo, String labelGroup);

    private native void nativeReleasePresence(long presenceInfo);

    private native void nativeRequestPresence(long presenceInfo);

    private native void nativeCreatePresence(boolean isSingle, String label);

    private native void nativeGetPresenceInfo(long presenceInfo);

    private native void nativeUpdatePresence(long presenceInfo, Boolean isSingle, String label, String attributeMap);

    private native long nativeGetMusicDurationInMS(String filePath);

    private native void nativeSetAllMusicVolume(int volume);

    private native void nativeSetMusicSpeedRate(int id, float volume);

    private native void nativeSetMusicPitch(int id, float pitch);

    private native long nativeGetMusicCurrentPosInMS(int id);

    private native void nativeSeekMusicToPosInMS(int id, int pts);

    private native boolean nativeStartPlayMusic(int id, String filePath, boolean repeat);

    private native void nativeResumePlayMusic(int id);

    private native void nativePausePlayMusic(int id);

    private native void nativeStopPlayMusic(int id);

    private native void nativeSetMusicPlayoutVolume(int id, int volume);

    private native void nativeSetMusicPublishVolume(int id, int volume);

    private native void nativeSetMusicObserver(int id, VloudClientAdapter clientAdapter);

    private native void nativeSharedRoom(String id);

    private native void nativeUnSharedRoom(String id);
}
