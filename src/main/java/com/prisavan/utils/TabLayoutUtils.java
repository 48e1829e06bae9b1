package com.prisavan.utils;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/** Spacing between the tabs of a TabLayout. */
public class TabLayoutUtils {
    private TabLayoutUtils() {
    }

    /** Puts {@code dp} of space between neighbouring tabs (half on each side of a tab). */
    public static void setTabSpacing(TabLayout tabLayout, int dp) {
        // With 16 dp at density 2, each side gets 16 px, so neighbouring tabs are 32 px (16 dp)
        // apart.
        int half = (int) (dp * tabLayout.getResources().getDisplayMetrics().density / 2);
        // The TabLayout's first child is taken to be the strip holding the tab views.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            lp.leftMargin = half;
            lp.rightMargin = half;
            tab.setLayoutParams(lp);
        }
    }
}
