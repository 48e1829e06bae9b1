package brtc.api;

/**
 * RTC连接状态
 */
@Deprecated
public enum ConnectionState {

    /**
     * 初始化连接状态
     */
    Inited,

    /**
     * 连接中
     */
    Connecting,

    /**
     * 连接失败
     */
    Failed,

    /**
     * 未连接
     */
    Disconnected,

    /**
     * 已经连接
     */
    Connected,

    /**
     * 连接关闭
     */
    Closed;
}
