package com.baijiayun.blive.listener;

import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.context.BLiveDef;

import brtc.api.RtcEventListener;

/** Events of a BLive room: the RTC events plus room entry, role and mix-stream events. */
public interface BLiveListener extends RtcEventListener {
    /** A non-negative value is the entry time in ms; a negative one is the error code. */
    void onEnterBLiveRoom(long result);

    void onExitBLiveRoom(int reason);

    void onSwitchRole(BLiveDef.BLiveRoleType roleType);

    /**
     * A mix stream's addresses first arrive here; later changes come through onMixStreamUpdate,
     * and onMixStreamRemoved names only the id.
     */
    void onMixStreamAdded(String mixStreamId, MixSteamAddressBean bean);

    void onMixStreamUpdate(String mixStreamId, MixSteamAddressBean bean);

    void onMixStreamRemoved(String mixStreamId);

    void onStartTranscode(String mixStreamId);

    void onStopTranscode(String mixStreamId);
}
