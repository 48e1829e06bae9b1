/*
 * Maps the two audio output routes, speakerphone and earpiece, to the codes 0 and 1 that getValue
 * returns.
 */
package brtc.api;

public enum AudioMode {

    // 喇叭模式
    BRTCAudioModeSpeakerphone(0),

    // 听筒模式
    BRTCAudioModeEarpiece(1);

    private final int value;

    AudioMode(int code) {
        this.value = code;
    }
    public int getValue() {
        return value;
    }
}
