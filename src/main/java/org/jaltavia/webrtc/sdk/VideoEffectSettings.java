/*
 * Holds an enabled flag plus brightness and saturation values, with both levels starting at 0.2.
 * Each setter stores its value and then synchronously notifies every registered listener on the
 * caller's thread, in the order they were registered. Listeners always receive the stored value,
 * so for brightness and saturation that is the value after clamping.
 */
package org.jaltavia.webrtc.sdk;

import android.os.Handler;

import com.baijiayun.YuvConverter;
import org.jaltavia.webrtc.sdk.video.VideoEffectListener;

import java.util.ArrayList;
import java.util.List;

public class VideoEffectSettings {
    /**
     * An ArrayList allows duplicates: adding a listener twice makes it notified twice, and remove
     * drops only the first match.
     */
    public void addListener(VideoEffectListener listener) {
        listeners.add(listener);
    }
    public void removeListener(VideoEffectListener listener) {
        listeners.remove(listener);
    }
    public void setConverter(YuvConverter converter) {

    }

    public void setCallbackHandler(Handler handler) {

    }
    public boolean isEnabled() {
        return enabled;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getSaturation() {
        return saturation;
    }

    /**
     * Notifies even when the value is unchanged. A listener that adds or removes listeners during
     * the loop triggers ConcurrentModificationException.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (VideoEffectListener listener : listeners) {
            listener.onEnabledChanged(enabled);
        }
    }

    public void setSaturation(float saturation) {
        // Clamps to the range 0 to 1: 1.5 is stored as 1 and -0.2 as 0.
        this.saturation = Math.min(1, Math.max(0, saturation));
        for (VideoEffectListener listener : listeners) {
            listener.onSaturationChanged(this.saturation);
        }
    }

    public void setBrightness(float brightness) {
        this.brightness = Math.min(1, Math.max(0, brightness));
        for (VideoEffectListener listener : listeners) {
            listener.onBrightnessChanged(this.brightness);
        }
    }

    private boolean enabled;
    private List<VideoEffectListener> listeners = new ArrayList<>();
    private float brightness = 0.2f;
    private float saturation = 0.2f;
}
