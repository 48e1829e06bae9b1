/*
 * Selects whether rendered video is mirrored automatically, always, or never.
 */
package brtc.api;

public enum MirrorType {
    // 自动镜像
    BRTCVideoMirrorTypeAuto(0),
    // 启用镜像
    BRTCVideoMirrorTypeEnable(1),
    // 关闭镜像
    BRTCVideoMirrorTypeDisable(2);

    MirrorType(int code) {
    }
}
