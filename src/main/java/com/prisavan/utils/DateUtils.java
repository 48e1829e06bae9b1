package com.prisavan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the backend's "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd" texts.
 */
public class DateUtils {

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; IllegalArgumentException for anything else. */
    public static Date parseDateTime(String text) {
        // The longer pattern is tried first because parse ignores trailing text. "yyyy-MM-dd"
        // would also accept a full date-time and drop its time.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException | NullPointerException e) {
                AppLogger.logDebug("DateUtils", "not " + pattern + ": " + text);
            }
        }
        throw new IllegalArgumentException("not a date: " + text);
    }

    /** Whether the date text falls on today. */
    public static boolean isSameDay(String text) {
        Calendar day = Calendar.getInstance();
        day.setTime(parseDateTime(text));
        Calendar now = Calendar.getInstance();
        // Year and day of year must both match; the same date in another year is not today. Both
        // sides use the device's time zone.
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** Today plus days (negative: before) as "yyyy-MM-dd". */
    public static String getDateAfterDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }
}
