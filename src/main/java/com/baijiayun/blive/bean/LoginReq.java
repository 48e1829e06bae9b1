/*
 * Gson serialises this class into the room server's login message. RoomServer.login sends it and
 * keeps the JSON for replay after a backup reconnect.
 */
package com.baijiayun.blive.bean;

import com.baijiayun.blive.context.BLiveDef;
import com.google.gson.annotations.SerializedName;

/** The room-server login message. */
public class LoginReq {
    /**
     * A constant tag the server matches on, serialised like the other fields.
     */
    @SerializedName("message_type")
    private final String messageType = "login_req";
    private final String room;
    @SerializedName("user_id")
    private final String userId;
    private final int role;
    private final String token;
    private final BLiveDef.BLiveExtraParams extra;

    public LoginReq(String room, String userId, int role, String token, BLiveDef.BLiveExtraParams extra) {
        this.room = room;
        this.userId = userId;
        this.role = role;
        this.token = token;
        this.extra = extra;
    }
}
