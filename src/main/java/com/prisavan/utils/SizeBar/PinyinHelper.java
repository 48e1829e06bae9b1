/*
 * Turns Chinese text into lower-case ASCII pinyin through one shared instance, created on first
 * use, whose transliterator chains Han-Latin, Latin-ASCII and Lower.
 */
package com.prisavan.utils.SizeBar;

import android.icu.text.Transliterator;

/** Chinese text to toneless lower-case pinyin without spaces (ICU's Han-Latin transliteration). */
public class PinyinHelper {
    private static PinyinHelper instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public String toPinyin(String text) {
        // Null gives an empty string, and all whitespace in the result is removed, including any
        // between syllables.
        return text == null ? "" : transliterator.transliterate(text).replaceAll("\\s+", "");
    }
}
