/*
 * Maps a locale to its layout direction via Android TextUtils; static only, never instantiated.
 */
package text.bidi;

import android.text.TextUtils;

import java.util.Locale;

final class LayoutDirectionUtils {
    private LayoutDirectionUtils() {
    }

    /** 0 for left-to-right, 1 for right-to-left (View.LAYOUT_DIRECTION_LTR/RTL). */
    static int layoutDirectionOf(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }
}
