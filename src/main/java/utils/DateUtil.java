package utils;

import java.util.Calendar;

/** Day counts of months. */
public class DateUtil {

    /** Days in the month (month 1-12). */
    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear keeps leftover fields out. getActualMaximum follows leap years: February 2024
        // gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
