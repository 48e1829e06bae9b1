package com.prisavan.utils;

import com.prisavan_health.R;

/** Picks the icons of bank rows (instalment banks) and of live-module rows. */
public class BankIconMapper {
    private static final int[] TITLE_ICONS = {
            R.mipmap.default_zx_one_icon, R.mipmap.default_zx_two_icon, R.mipmap.default_zx_three_icon};

    private BankIconMapper() {
    }

    /** The local icon of a bank code; the app ships one generic bank icon. */
    public static int getBankIcon(String bankCode) {
        // bankCode is not read; every code gets the same icon.
        return R.mipmap.default_icon;
    }

    /** The same title always gets the same icon. */
    public static int getTitleIcon(String title) {
        int h = title == null ? 0 : title.hashCode();
        // floorMod keeps the index in 0..2 even for a negative hash code; a null title maps to the
        // first icon.
        return TITLE_ICONS[Math.floorMod(h, TITLE_ICONS.length)];
    }
}
