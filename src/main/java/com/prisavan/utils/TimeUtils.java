package com.prisavan.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Countdown and duration texts (milliseconds in), the current time, and the keyboard toggle
 * the answer and password fields use.
 */
public class TimeUtils {
    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** "HH:mm:ss" (hours may pass 24). */
    public static String formatClock(long millis) {
        // Negative input counts as zero, so a countdown past its end shows 00:00:00.
        long ms = Math.max(0, millis);
        // 3,723,000 ms gives "01:02:03", and 90,000,000 ms gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", ms / HOUR, ms % HOUR / MINUTE, ms % MINUTE / SECOND);
    }

    public static String formatHms(long millis) {
        return formatClock(millis);
    }

    /** "mm:ss" (minutes may pass 60). */
    public static String formatMinSec(long millis) {
        long ms = Math.max(0, millis);
        // 3,723,000 ms gives "62:03".
        return String.format(Locale.US, "%02d:%02d", ms / MINUTE, ms % MINUTE / SECOND);
    }

    /** "d天HH:mm:ss", or "HH:mm:ss" under a day. */
    public static String formatDaysHms(long millis) {
        long ms = Math.max(0, millis);
        // 90,061,000 ms gives "1天01:01:01".
        return ms >= DAY ? ms / DAY + "天" + formatClock(ms % DAY) : formatClock(ms);
    }

    public static String formatCountdown(long millis) {
        return formatDaysHms(millis);
    }

    public static String formatDuration(long millis) {
        return formatDaysHms(millis);
    }

    /** "d天h小时m分s秒", leaving out leading zero units. */
    public static String formatRemainingTime(long millis) {
        long ms = Math.max(0, millis);
        StringBuilder sb = new StringBuilder();
        // Only units above the largest non-zero one are left out. Inner zeros stay, so 3,601,000
        // ms gives "1小时0分1秒". Zero gives "0秒".
        if (ms >= DAY) {
            sb.append(ms / DAY).append("天");
        }
        if (ms >= HOUR) {
            sb.append(ms % DAY / HOUR).append("小时");
        }
        if (ms >= MINUTE) {
            sb.append(ms % HOUR / MINUTE).append("分");
        }
        return sb.append(ms % MINUTE / SECOND).append("秒").toString();
    }

    /** "hour", "minute" and "second" of a duration. */
    public static Map<String, Long> splitDuration(long millis) {
        long ms = Math.max(0, millis);
        Map<String, Long> map = new HashMap<>();
        // Hours are not wrapped at 24, so 25 hours gives 25.
        map.put("hour", ms / HOUR);
        map.put("minute", ms % HOUR / MINUTE);
        map.put("second", ms % MINUTE / SECOND);
        return map;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. The device time
        // zone is used, and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The title, or "" for none. */
    public static String getTitleOr(String title) {
        return title == null ? "" : title;
    }

    /** Shows ("open") or hides (anything else) the soft keyboard for view. */
    public static void toggleKeyboard(View view, String action) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if ("open".equals(action)) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes by the window token, so any view in the window works.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
