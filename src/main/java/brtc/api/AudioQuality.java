/*
 * Names three audio quality presets, speech, default and music, each carrying an integer code from
 * 1 to 3 that getValue returns.
 */
package brtc.api;

/**
 * 音频质量.
 */
public enum AudioQuality {
    /**
     * 人声模式.
     */
    BRTCAudioQualitySpeech(1),

    /**
     * 默认模式.
     */
    BRTCAudioQualityDefault(2),

    /**
     * 音乐
     */
    BRTCAudioQualityMusic(3);

    AudioQuality(int value){
        this.value = value;
    }

    private int value;

    public int getValue() {
        return this.value;
    }

}
