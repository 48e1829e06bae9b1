/*
 * Chooses which system volume the app follows: automatic, VOIP call volume, or media volume.
 */
package brtc.api;

/**
 * 设置系统音量类型
 */
public enum SystemVolumeType {

    /**
     * 自动模式
     */
    BRTCSystemVolumeTypeAuto(0),

    /**
     * VOIP 模式
     */
    BRTCSystemVolumeTypeVOIP(1),

    /**
     * 媒体模式
     */
    BRTCSystemVolumeTypeMedia(2);

    SystemVolumeType(int code) {
    }
}
