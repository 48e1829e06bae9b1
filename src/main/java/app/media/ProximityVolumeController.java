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
    private ProximityListener listener;

    private Sensor proximitySensor;
    public interface ProximityListener {
        void onProximityChanged(boolean z);
    }

    public ProximityVolumeController(Context context) {
        SensorEventListener sensorEventListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }

            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // A reading at or above maximum range means nothing is near, so sound goes to the
                // speaker; a closer reading routes it to the earpiece.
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
        sensorManager.registerListener(sensorEventListener, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // "audio" is Context.AUDIO_SERVICE.
        this.audioManager = (AudioManager) context.getSystemService("audio");
    }

    /**
     * True reads stream 3 (STREAM_MUSIC) and false reads stream 0 (STREAM_VOICE_CALL). Example:
     * max 15, volume 7 gives 6.67 × 7 = 46.7, truncated to 46.
     */
    public int getVolumePercent(boolean z) {
        float percentPerStep;
        int streamVolume;
        if (z) {
            int streamMaxVolume = this.audioManager.getStreamMaxVolume(3);
            // A zero maximum returns 0 rather than dividing by zero.
            if (streamMaxVolume == 0) {
                return 0;
            }
            percentPerStep = 100.0f / streamMaxVolume;
            streamVolume = this.audioManager.getStreamVolume(3);
        } else {
            int streamMaxVolume = this.audioManager.getStreamMaxVolume(0);
            if (streamMaxVolume == 0) {
                return 0;
            }
            percentPerStep = 100.0f / streamMaxVolume;
            streamVolume = this.audioManager.getStreamVolume(0);
        }
        return (int) (streamVolume * percentPerStep);
    }

    public void setSpeakerOn(boolean z) {
        if (z) {
            this.audioManager.setSpeakerphoneOn(true);
            this.audioManager.setMode(0);
            AudioManager audioManager = this.audioManager;
            // Reapplies the current music volume, with flags 0, so no volume UI is shown.
            audioManager.setStreamVolume(3, audioManager.getStreamVolume(3), 0);
            return;
        }
        this.audioManager.setSpeakerphoneOn(false);
        if (Build.VERSION.SDK_INT >= 21) {
            this.audioManager.setMode(3);
            AudioManager audioManager2 = this.audioManager;
            // Earpiece playback forces the voice-call stream to its maximum.
            audioManager2.setStreamVolume(0, audioManager2.getStreamMaxVolume(0), 0);
            return;
        }
        this.audioManager.setMode(2);
        AudioManager audioManager3 = this.audioManager;
        audioManager3.setStreamVolume(0, audioManager3.getStreamMaxVolume(0), 0);
    }

    public void setVolume(int i) {
        // Input outside 0..100 is clamped before it is applied to stream 3.
        if (i > 100) {
            i = 100;
        } else if (i < 0) {
            i = 0;
        }
        this.audioManager.setStreamVolume(3, i * this.audioManager.getStreamMaxVolume(3) / 100, 4);
    }
}
