// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.audio.WebRtcAudioControl: process-wide audio playback settings.
package com.baijiayun.audio;

import android.media.AudioAttributes;

public class WebRtcAudioControl {
    private static int audioTrackUsageAttribute = AudioAttributes.USAGE_VOICE_COMMUNICATION;

    public static synchronized void setAudioTrackUsageAttribute(int usage) {
        audioTrackUsageAttribute = usage;
    }

    public static synchronized int getAudioTrackUsageAttribute() {
        return audioTrackUsageAttribute;
    }
}
