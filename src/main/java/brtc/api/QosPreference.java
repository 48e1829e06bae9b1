/*
 * Chooses between smoothness and clarity when the network is poor; each choice carries a code, 0
 * or 1, that getValue returns.
 */
package brtc.api;

/**
 * 弱网对抗优先级.
 */
public enum QosPreference {
    /**
     * 流畅优先
     */
    BRTCVideoQosPreferenceSmooth(0),

    /**
     * 清晰优先
     */
    BRTCVideoQosPreferenceClear(1);

    QosPreference(int value) {
        this.value = value;
    }

    private final int value;

    public int getValue() {
        return this.value;
    }

}
