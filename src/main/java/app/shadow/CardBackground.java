package app.shadow;

import android.graphics.drawable.Drawable;

/**
 * Takes a background drawable plus four padding values.
 */
public interface CardBackground {
    void setPadding(int i, int i2, int i3, int i4);

    void setBackground(Drawable drawable);

    boolean hasPadding();
}
