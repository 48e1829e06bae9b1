package com.prisavan.calendar;

/** One cell of a month page: a date, and whether it belongs to the month shown. */
public class CalendarDay {

    /**
     * Immutable: all fields are final and are set once in the constructor.
     */
    private final int year;
    private final int month;
    private final int day;
    private final boolean inMonth;

    public CalendarDay(int year, int month, int day, boolean inMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.inMonth = inMonth;
    }

    /** {year, month 1-12, day}. */
    public int[] getDateArray() {
        // Returns a fresh array on each call, so callers may change it without affecting this day.
        return new int[]{year, month, day};
    }

    public boolean isInMonth() {
        return inMonth;
    }
}
