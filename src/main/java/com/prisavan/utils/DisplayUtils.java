/*
 * Converts between dp, sp and px with the display density, rounding to the nearest pixel by adding
 * 0.5 before the int cast. It also builds input filters that check each typed character against a
 * one-character whitelist pattern and drop the ones that fail.
 */
package com.prisavan.utils;

import android.content.Context;
import android.text.InputFilter;

import java.util.regex.Pattern;

/**
 * dp / sp / px conversions and input filters for name and address fields.
 */
public class DisplayUtils {
    private static final Pattern CHINESE_ENGLISH = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z]");
    private static final Pattern NO_SYMBOL = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z0-9\\s]");

    public static int dpToPx(Context context, float dp) {
        // Worked example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // Uses scaledDensity, so the user's font-size setting also enlarges the result, unlike
        // dpToPx.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** Keeps only Chinese characters and English letters (names). */
    public static InputFilter[] getChineseEnglishNameFilters(Context context) {
        return new InputFilter[]{filter(CHINESE_ENGLISH)};
    }

    /** Keeps Chinese characters, English letters, digits and spaces (addresses). */
    public static InputFilter[] getChineseEnglishFilters(Context context) {
        return new InputFilter[]{filter(NO_SYMBOL)};
    }

    /** Drops symbols and emoji. */
    public static InputFilter[] getSymbolFilters(Context context) {
        return new InputFilter[]{filter(NO_SYMBOL)};
    }

    /**
     * Each char of the inserted range is tested on its own, so an emoji, stored as two surrogate
     * chars, fails the pattern and is dropped. Pasting "ab1" into a name field leaves "ab".
     */
    private static InputFilter filter(final Pattern allowed) {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                String ch = String.valueOf(source.charAt(i));
                if (allowed.matcher(ch).matches()) {
                    kept.append(ch);
                } else {
                    changed = true;
                }
            }
            // Returning null tells the framework to keep source as typed, spans included;
            // returning kept replaces the inserted range with it.
            return changed ? kept.toString() : null;
        };
    }
}
