package brtc.api;

// 启用方向
public enum ResolutionMode {
    //自动判断方向
    BRTCVideoResolutionModeAuto,
    //竖屏
    BRTCVideoResolutionModePortrait,
    //横屏
    BRTCVideoResolutionModeLandscape
}
