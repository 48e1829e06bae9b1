/*
 * Lists the four quarter-turn video rotations; BaseVideoView uses the first one's ordinal, 0, as
 * its default int rotation.
 */
package brtc.api;

public enum Rotation {
    BRTCVideoRotation_0(0), // 正常画面
    BRTCVideoRotation_90(1), // 旋转90度
    BRTCVideoRotation_180(2), // 旋转180度
    BRTCVideoRotation_270(3); // 旋转270度

    Rotation(int code) {
    }
}
