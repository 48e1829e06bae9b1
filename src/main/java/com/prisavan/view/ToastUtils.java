package com.prisavan.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts of the app: a new toast replaces the one still on screen, so quick repeated messages
 * don't queue up.
 */
public class ToastUtils {

    private static Toast current;

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // Cancelling the previous toast lets the new one show at once instead of waiting in the
        // queue.
        if (current != null) {
            current.cancel();
        }
        // The application context keeps the static toast from holding an activity.
        current = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, duration);
        return current;
    }

    /** Same as makeText; a non-empty tag is put in front of the text. */
    public static Toast makeTextWithTag(Context context, CharSequence text, int duration, String tag) {
        // The tag is joined to the text with no separator.
        return makeText(context, TextUtils.isEmpty(tag) ? text : tag + text, duration);
    }

    /** Hides the toast now on screen. */
    public void cancel() {
        // The toast is static, so any instance cancels the toast shown through makeText.
        if (current != null) {
            current.cancel();
        }
    }
}
