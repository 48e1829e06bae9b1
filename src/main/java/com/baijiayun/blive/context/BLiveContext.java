/*
 * Per-room state of the BLive engine behind one interface: parameters, the room-server socket, the
 * web API client, the listener and mixed-stream control.
 */
package com.baijiayun.blive.context;

import com.baijiayun.blive.listener.BLiveListener;
import com.baijiayun.blive.network.ApiService;
import com.baijiayun.blive.network.RoomServer;
import com.baijiayun.blive.player.BLiveView;
import com.baijiayun.blive.utils.SDKTaskQueue;

/** What the BLive engine keeps per room: params, room server, web API, mix streams. */
public interface BLiveContext {
    /**
     * Builds a task queue for the room that reports to the given listener.
     */
    SDKTaskQueue createRoomTaskQueue(SDKTaskQueue.BTaskQueueListener taskQueueListener);

    void destroy();

    BLiveDef.BLiveParams getLiveParams();

    void setLiveParams(BLiveDef.BLiveParams bLiveParams);

    RoomServer getRoomServer();

    ApiService getWebServer();

    boolean isJoinWebRTCRoom();

    void setBLiveListener(BLiveListener bLiveListener);

    void startMixTranscode(BLiveDef.MixStreamParams mixLayoutBean);

    void stopMixStream(String mixStreamId, String url);

    void stopMixTranscode(String mixStreamId);

    /**
     * Plays an existing mixed stream on liveView, with video and audio chosen separately.
     */
    void playMixStream(BLiveView liveView, String mixStreamId, String rtmpUrl, boolean isVideo, boolean isAudio);
}
