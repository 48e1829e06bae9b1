/*
 * Contract for a view that takes padding and a background drawable.
 */
package app.shadow;

import android.graphics.drawable.Drawable;

public interface CardBackground {
    void setPadding(int left, int top, int right, int bottom);

    void setBackground(Drawable drawable);

    boolean hasPadding();
}
