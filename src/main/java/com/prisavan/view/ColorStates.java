package com.prisavan.view;

import android.content.res.ColorStateList;

/**
 * Text colours for dialog buttons: one colour normally and another while pressed.
 */
final class ColorStates {

    private ColorStates() {
    }

    static ColorStateList pressed(int normalColor, int pressedColor) {
        // The first matching state set wins. The empty set matches every state, so it must stay
        // last.
        int[][] states = {{android.R.attr.state_pressed}, {}};
        return new ColorStateList(states, new int[]{pressedColor, normalColor});
    }
}
