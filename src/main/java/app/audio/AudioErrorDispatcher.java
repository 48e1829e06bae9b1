package app.audio;

import com.baijiayun.audio.JavaAudioDeviceModule;

/**
 * Forwards audio record and track error events to whichever delegate is set at the time. With no
 * delegate set, an event is dropped.
 */
public class AudioErrorDispatcher implements JavaAudioDeviceModule.AudioRecordErrorCallback, JavaAudioDeviceModule.AudioTrackErrorCallback {

    private JavaAudioDeviceModule.AudioRecordErrorCallback recordErrorCallback = null;
    private JavaAudioDeviceModule.AudioTrackErrorCallback trackErrorCallback = null;

    public AudioErrorDispatcher() {
    }

    public void setRecordErrorCallback(JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback) {
        this.recordErrorCallback = audioRecordErrorCallback;
    }

    @Override
    public void onWebRtcAudioRecordError(String s) {
        // The field is copied to a local once, so the null check and the call use the same
        // delegate even if a setter runs in between.
        JavaAudioDeviceModule.AudioRecordErrorCallback callback = recordErrorCallback;
        if (callback != null){
            callback.onWebRtcAudioRecordError(s);
        }
    }

    @Override
    public void onWebRtcAudioRecordInitError(String s) {
        JavaAudioDeviceModule.AudioRecordErrorCallback callback = recordErrorCallback;
        if (callback != null){
            callback.onWebRtcAudioRecordInitError(s);
        }
    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String s) {
        JavaAudioDeviceModule.AudioRecordErrorCallback callback = recordErrorCallback;
        if (callback != null){
            callback.onWebRtcAudioRecordStartError(audioRecordStartErrorCode,s);
        }
    }

    @Override
    public void onWebRtcAudioTrackError(String s) {
        JavaAudioDeviceModule.AudioTrackErrorCallback callback = trackErrorCallback;
        if (callback != null) {
            callback.onWebRtcAudioTrackError(s);
        }
    }

    @Override
    public void onWebRtcAudioTrackInitError(String s) {
        JavaAudioDeviceModule.AudioTrackErrorCallback callback = trackErrorCallback;
        if (callback != null) {
            callback.onWebRtcAudioTrackInitError(s);
        }
    }

    @Override
    public void onWebRtcAudioTrackRun() {
        // Run notifications go through the track error delegate as well, under the same null rule.
        JavaAudioDeviceModule.AudioTrackErrorCallback callback = trackErrorCallback;
        if (callback != null) {
            callback.onWebRtcAudioTrackRun();
        }
    }

    @Override
    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String s) {
        JavaAudioDeviceModule.AudioTrackErrorCallback callback = trackErrorCallback;
        if (callback != null) {
            callback.onWebRtcAudioTrackStartError(audioTrackStartErrorCode, s);
        }
    }

    /**
     * Takes effect for later events. Passing null silences track events.
     */
    public void setTrackErrorCallback(JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback) {
        this.trackErrorCallback = audioTrackErrorCallback;
    }
}
