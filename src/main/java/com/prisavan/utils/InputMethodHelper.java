package com.prisavan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard: hide it for a screen, show it for a field, ask whether it is up for a field.
 */
public class InputMethodHelper {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard of the activity's focused view (context must be an Activity). */
    public static void hideKeyboard(Context context) {
        // Only an Activity has a focused view; any other context does nothing here.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            imm(context).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first, because showSoftInput acts on the view that holds input focus.
        view.requestFocus();
        imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isImeActive(Context context, View view) {
        // True when view is the input method's current target. This is not the same as the
        // keyboard being visible.
        return imm(context).isActive(view);
    }
}
