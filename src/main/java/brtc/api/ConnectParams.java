/*
 * Carries the app id, room, user, signature and role needed to join a room, and checkParams
 * reports the first empty field as a negative code. The four-argument constructor defaults the
 * role to anchor, while the five-argument constructor stores the role exactly as given.
 */
package brtc.api;

/**
 * 创建房间参数
 */
public class ConnectParams {
    /**
     * 应用 ID
     */
    public String appId;

    /**
     * 房间标识
     */
    public String room;

    /**
     * 用户标识
     */
    public String user;

    /**
     * token校验签名
     */
    public String sign;

    /**
     * 用户角色，可以不填
     */
    public UserRole role;

    public ConnectParams(String appId, String room, String user, String sign) {
        this.role = UserRole.BRTCRoleAnchor;
        this.room = room;
        this.user = user;
        this.sign = sign;
        this.appId = appId;
    }

    // 参数有效返回 0，否则返回对应的错误码
    public int checkParams() {
        // Checks run in the order appId, room, sign, then user, so only the first failing field's
        // code is returned; an empty room and an empty sign together yield -3318.
        if (appId == null || appId.isEmpty()) {
            return -3317;
        }
        if (room == null || room.isEmpty()) {
            return -3318;
        }
        if (sign == null || sign.isEmpty()) {
            return -3320;
        }
        if (user == null || user.isEmpty()) {
            return -3319;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "BRTCParams:{app: " + appId + ", room:" + room + ", user:" + user + ", sign:" + sign + ", role:"+ role +"}";
    }

    public ConnectParams(String appId, String room, String user, String sign, UserRole role) {
        this.room = room;
        this.user = user;
        this.sign = sign;
        this.appId = appId;
        this.role = role;
    }
}
