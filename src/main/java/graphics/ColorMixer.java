package graphics;

import androidx.core.graphics.ColorUtils;

/**
 * Colour arithmetic for ColorAttrs.
 */
public final class ColorMixer {
    private ColorMixer() {
    }

    /** color with its alpha replaced by alpha (0..255). */
    public static int withAlpha(int color, int alpha) {
        // The RGB part is kept. An alpha outside 0..255 throws IllegalArgumentException.
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /** overlay drawn over base (source-over compositing). */
    public static int layer(int overlay, int base) {
        // A fully opaque overlay returns the overlay unchanged.
        return ColorUtils.compositeColors(overlay, base);
    }
}
