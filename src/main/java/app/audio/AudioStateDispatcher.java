/*
 * Relays microphone and playback start and stop notices from the device module to targets that can
 * be set separately, so one registered instance can route events to callbacks chosen later. Each
 * handler copies its target field into a local before the null test and the call. Events that
 * arrive while no target is set are discarded.
 */
package app.audio;

import com.baijiayun.audio.JavaAudioDeviceModule;

public class AudioStateDispatcher implements JavaAudioDeviceModule.AudioRecordStateCallback, JavaAudioDeviceModule.AudioTrackStateCallback {
    /**
     * Receives the two playback start and stop events; null discards them.
     */
    private JavaAudioDeviceModule.AudioTrackStateCallback trackStateCallback;
    /**
     * Receives the three record events, including the mic conflict notice; null discards them.
     */
    private JavaAudioDeviceModule.AudioRecordStateCallback recordStateCallback;


    public AudioStateDispatcher() {
    }

    public void setTrackStateCallback(JavaAudioDeviceModule.AudioTrackStateCallback audioTrackStateCallback) {
        this.trackStateCallback = audioTrackStateCallback;
    }

    @Override
    public void onWebRtcAudioRecordMicConflict() {
        JavaAudioDeviceModule.AudioRecordStateCallback callback = recordStateCallback;
        if (callback != null)
            callback.onWebRtcAudioRecordMicConflict();
    }

    @Override
    public void onWebRtcAudioRecordStart() {
        JavaAudioDeviceModule.AudioRecordStateCallback callback = recordStateCallback;
        if (callback != null)
            callback.onWebRtcAudioRecordStart();
    }

    @Override
    public void onWebRtcAudioRecordStop() {
        JavaAudioDeviceModule.AudioRecordStateCallback callback = recordStateCallback;
        if (callback != null)
            callback.onWebRtcAudioRecordStop();
    }

    @Override
    public void onWebRtcAudioTrackStart() {
        JavaAudioDeviceModule.AudioTrackStateCallback callback = trackStateCallback;
        if (callback != null)
            callback.onWebRtcAudioTrackStart();
    }

    @Override
    public void onWebRtcAudioTrackStop() {
        JavaAudioDeviceModule.AudioTrackStateCallback callback = trackStateCallback;
        if (callback != null)
            callback.onWebRtcAudioTrackStop();
    }

    /**
     * This applies to events handled after the assignment, and passing null stops forwarding.
     */
    public void setRecordStateCallback(JavaAudioDeviceModule.AudioRecordStateCallback audioRecordStateCallback) {
        this.recordStateCallback = audioRecordStateCallback;
    }
}
