package com.prisavan.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the bottom of a full-screen layout above the soft keyboard: the content's first child
 * is shortened to the visible part of the window.
 */
public class SoftKeyboardResizer {

    public static void attach(View content) {
        // A non-group view or one with no children has nothing to resize.
        if (!(content instanceof ViewGroup) || ((ViewGroup) content).getChildCount() == 0) {
            return;
        }
        final View child = ((ViewGroup) content).getChildAt(0);
        // An array so the listener can update it. Starting at 0 makes the first layout set the
        // height.
        final int[] lastHeight = {0};
        child.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            child.getWindowVisibleDisplayFrame(visible);
            int height = visible.bottom - visible.top;
            // Resizing only on a change matters because requestLayout causes another global layout
            // pass.
            if (height != lastHeight[0]) {
                lastHeight[0] = height;
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                lp.height = height;
                child.requestLayout();
            }
        });
    }
}
