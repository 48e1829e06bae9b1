package t8;

import android.content.Context;
import android.media.AudioManager;

/**
 * Speakerphone / earpiece switch and playout volume of the Vloud engine, through AudioManager.
 */
public class AudioRouteManager {
    private final AudioManager audioManager;
    private int playoutVolume = 100;

    public AudioRouteManager(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** 0 for the speakerphone, 1 for the earpiece (the values of brtc.api.AudioMode). */
    public int getAudioRoute(boolean speakerphoneOn) {
        return speakerphoneOn ? 0 : 1;
    }

    public void setSpeakerphoneOn(boolean on) {
        // The mode is set before the route on every call, so the audio mode stays in communication
        // after any switch.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(on);
    }

    /** volume 0..100 of the voice-call stream. */
    public void setPlayoutVolume(int volume) {
        playoutVolume = volume;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Clamped to 0..100, then scaled with integer division: with a max of 7, volume 50 gives
        // 50 * 7 / 100 = 3.
        int level = Math.max(0, Math.min(100, volume)) * max / 100;
        // Flags 0: no volume panel or sound accompanies the change.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, level, 0);
    }

    /** The volume last set, as given. */
    public int getPlayoutVolume() {
        return playoutVolume;
    }
}
