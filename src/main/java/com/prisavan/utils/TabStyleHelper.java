/*
 * Restyles the text label of a tab's custom view with a background drawable and a color parsed
 * from a string such as "#FF0000"; tabs without a custom view are left unchanged.
 */
package com.prisavan.utils;

import android.graphics.Color;
import android.widget.TextView;

import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;

public class TabStyleHelper {

    public static void applyStyle(TabLayout.Tab tab, int drawableRes, String textColor) {
        if (tab.getCustomView() != null) {
            TextView textView = tab.getCustomView().findViewById(R.id.tab_item_text);
            textView.setBackgroundResource(drawableRes);
            textView.setTextColor(Color.parseColor(textColor));
        }
    }
}
