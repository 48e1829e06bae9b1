// Stand-in for the CC live SDK's ReplayLoginResponse: what a replay login returns (the token for the
// later requests and the room), plus the template and room read from a local replay.
package com.bokecc.sdk.mobile.live.net.replay.model;

import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;

public class ReplayLoginResponse {
    private String liveToken;
    private String roomId;
    private TemplateInfo templateInfo;
    private RoomInfo roomInfo;

    public String getLiveToken() {
        return liveToken;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setTemplateInfo(TemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }
}
