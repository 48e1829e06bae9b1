package org.jaltavia.webrtc.sdk.video;

/**
 * Told by VideoEffectSettings of every change of the shared video effect.
 */
public interface VideoEffectListener {
    void onEnabledChanged(boolean enabled);

    /**
     * A brightness of 0 leaves luma as it is; a saturation of 0 leaves chroma as it is.
     */
    void onBrightnessChanged(float brightness);

    void onSaturationChanged(float saturation);
}
