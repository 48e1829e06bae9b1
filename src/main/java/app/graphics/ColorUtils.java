package app.graphics;

/**
 * Colour helper for ShadowRenderer.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** color with its alpha replaced by alpha (0..255). */
    public static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits. The androidx helper throws IllegalArgumentException for alpha
        // outside 0..255.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha);
    }
}
