/*
 * Checks each typed or pasted char and drops those whose type is SURROGATE or OTHER_SYMBOL,
 * keeping the rest in order.
 */
package com.prisavan.emojiUtil;

import android.text.InputFilter;
import android.text.Spanned;

/** Drops emoji (surrogate pairs and other symbols) from typed or pasted text. */
public class EmojiInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean dropped = false;
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            // An emoji outside the basic plane is two surrogate chars, and both are dropped.
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                dropped = true;
            } else {
                kept.append(source.charAt(i));
            }
        }
        // Null tells Android to accept the input unchanged; for example, "a😀b" becomes "ab".
        return dropped ? kept : null;
    }
}
