/*
 * Switches audio between loudspeaker and earpiece from the proximity sensor and reports each
 * change to an optional ProximityListener. The constructor registers a sensor listener at normal
 * delay. A reading at or beyond the sensor's maximum range counts as far and turns the speaker on.
 * A closer reading turns the speaker off and raises the voice-call stream to full volume. The same
 * AudioManager also serves percent-based volume reads and writes for the music and voice-call
 * streams.
 */
package app.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;

public class ProximityVolumeController {
    private AudioManager audioManager;
    /**
     * Called after each speaker switch when it is non-null; true means far.
     */
    private ProximityListener listener;

    /**
     * Kept as a field because every reading is compared against this sensor's maximum range.
     */
    private Sensor proximitySensor;
    public interface ProximityListener {
        void onProximityChanged(boolean far);
    }

    public ProximityVolumeController(Context context) {
        SensorEventListener sensorEventListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // The speaker is switched before the listener is told, so a listener already sees
                // the new audio route.
                if (sensorEvent.values[0] >= ProximityVolumeController.this.proximitySensor.getMaximumRange()) {
                    ProximityVolumeController.this.setSpeakerOn(true);
                    if (ProximityVolumeController.this.listener != null) {
                        ProximityVolumeController.this.listener.onProximityChanged(true);
                        return;
                    }
                    return;
                }
                ProximityVolumeController.this.setSpeakerOn(false);
                if (ProximityVolumeController.this.listener != null) {
                    ProximityVolumeController.this.listener.onProximityChanged(false);
                }
            }
        };
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The sensor is fetched before registration because the callback reads proximitySensor's
        // range on every event.
        sensorManager.registerListener(sensorEventListener, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * True reads STREAM_MUSIC and false reads STREAM_VOICE_CALL. Example:
     * max 15, volume 7 gives 6.67 × 7 = 46.7, truncated to 46.
     */
    public int getVolumePercent(boolean music) {
        float percentPerStep;
        int streamVolume;
        if (music) {
            int streamMaxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // A zero maximum returns 0 instead of dividing by zero.
            if (streamMaxVolume == 0) {
                return 0;
            }
            percentPerStep = 100.0f / streamMaxVolume;
            streamVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            int streamMaxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            if (streamMaxVolume == 0) {
                return 0;
            }
            percentPerStep = 100.0f / streamMaxVolume;
            streamVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
        return (int) (streamVolume * percentPerStep);
    }

    /**
     * Turning the speaker on uses MODE_NORMAL and writes STREAM_MUSIC back at its current level.
     * Turning it off uses a call or communication mode and raises STREAM_VOICE_CALL to its
     * maximum.
     */
    public void setSpeakerOn(boolean on) {
        if (on) {
            this.audioManager.setSpeakerphoneOn(true);
            this.audioManager.setMode(AudioManager.MODE_NORMAL);
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
            return;
        }
        this.audioManager.setSpeakerphoneOn(false);
        // From Lollipop on, the earpiece route uses MODE_IN_COMMUNICATION; older releases use
        // MODE_IN_CALL. Both then set the same voice-call volume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            return;
        }
        this.audioManager.setMode(AudioManager.MODE_IN_CALL);
        this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
    }

    public void setVolume(int percent) {
        // Input outside 0..100 is clamped before it is applied to STREAM_MUSIC.
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        // The percent becomes a stream index by multiplying first and then doing integer division:
        // 50 with a maximum of 15 gives 750 / 100 = 7. FLAG_PLAY_SOUND asks the system to play a
        // sound for the change.
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percent * this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, AudioManager.FLAG_PLAY_SOUND);
    }
}
