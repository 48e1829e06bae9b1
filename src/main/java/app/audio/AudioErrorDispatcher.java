/*
 * Forwards the audio device module's record and playback error events to target callbacks that can
 * be set after this object is registered, so one instance can be handed over early and its targets
 * swapped later. Each event copies its target field into a local before testing it, so the null
 * check and the call use the same reference. When no target is set, the event is dropped without
 * any other effect.
 */
package app.audio;

import com.baijiayun.audio.JavaAudioDeviceModule;

public class AudioErrorDispatcher implements JavaAudioDeviceModule.AudioRecordErrorCallback, JavaAudioDeviceModule.AudioTrackErrorCallback {

    /**
     * Target for the three record error events; null means those events are ignored.
     */
    private JavaAudioDeviceModule.AudioRecordErrorCallback recordErrorCallback = null;
    /**
     * Target for the four playback events, including the run notice; null means those events are
     * ignored.
     */
    private JavaAudioDeviceModule.AudioTrackErrorCallback trackErrorCallback = null;

    public AudioErrorDispatcher() {
    }

    /**
     * The new target applies to events that read the field after this assignment. Passing null
     * stops record error forwarding.
     */
    public void setRecordErrorCallback(JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback) {
        this.recordErrorCallback = audioRecordErrorCallback;
    }

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        JavaAudioDeviceModule.AudioRecordErrorCallback callback = recordErrorCallback;
        if (callback != null){
            callback.onWebRtcAudioRecordError(errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        JavaAudioDeviceModule.AudioRecordErrorCallback callback = recordErrorCallback;
        if (callback != null){
            callback.onWebRtcAudioRecordInitError(errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String errorMessage) {
        JavaAudioDeviceModule.AudioRecordErrorCallback callback = recordErrorCallback;
        if (callback != null){
            callback.onWebRtcAudioRecordStartError(audioRecordStartErrorCode,errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        JavaAudioDeviceModule.AudioTrackErrorCallback callback = trackErrorCallback;
        if (callback != null) {
            callback.onWebRtcAudioTrackError(errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        JavaAudioDeviceModule.AudioTrackErrorCallback callback = trackErrorCallback;
        if (callback != null) {
            callback.onWebRtcAudioTrackInitError(errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioTrackRun() {
        JavaAudioDeviceModule.AudioTrackErrorCallback callback = trackErrorCallback;
        if (callback != null) {
            callback.onWebRtcAudioTrackRun();
        }
    }

    @Override
    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String errorMessage) {
        JavaAudioDeviceModule.AudioTrackErrorCallback callback = trackErrorCallback;
        if (callback != null) {
            callback.onWebRtcAudioTrackStartError(audioTrackStartErrorCode, errorMessage);
        }
    }

    /**
     * This is the playback-side counterpart of setRecordErrorCallback, and null stops forwarding
     * in the same way.
     */
    public void setTrackErrorCallback(JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback) {
        this.trackErrorCallback = audioTrackErrorCallback;
    }
}
