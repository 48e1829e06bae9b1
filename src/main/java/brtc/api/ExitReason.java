package brtc.api;

/**
 * 离开房间后返回的原因
 */
public enum ExitReason {
    /**
     * 主动退出房间
     */
    QUIT,

    /**
     * 被踢出房间
     */
    KICK_OUT,

    /**
     * 房间销毁
     */
    ROOM_CLOSED,

    /**
     * 重新加入
     */
    REJOIN,
}
