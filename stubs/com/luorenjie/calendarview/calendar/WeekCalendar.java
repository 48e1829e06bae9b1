// Stand-in for the calendar view library's WeekCalendar: one week (Sunday to Saturday) per page.
package com.luorenjie.calendarview.calendar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

import calendarlistener.OnWeekDateClickListener;
import calendarlistener.OnWeekPageChangeListener;
import calendarmodel.CalendarDate;

public class WeekCalendar extends CalendarPager {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private OnWeekDateClickListener clickListener;
    private OnWeekPageChangeListener pageChangeListener;

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
    }

    public void setOnClickWeekCalendarListener(OnWeekDateClickListener listener) {
        clickListener = listener;
    }

    public void setOnWeekCalendarPageChangeListener(OnWeekPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    Calendar pageStart(int offset) {
        Calendar day = new CalendarDate().toCalendar();
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK) + offset * 7);
        return day;
    }

    @Override
    int offsetOf(CalendarDate date) {
        long from = pageStart(0).getTimeInMillis();
        // Rounded, so a daylight-saving hour does not move a day into the wrong week.
        long days = Math.round((date.getTimeInMillis() - from) / (double) DAY_MILLIS);
        return (int) Math.floor(days / 7.0);
    }

    @Override
    boolean inPage(Calendar pageStart, Calendar day) {
        return true;
    }

    @Override
    void onDateClick(CalendarDate date) {
        if (clickListener != null) {
            clickListener.onDateClick(date);
        }
    }

    @Override
    void onPageChange(CalendarDate firstDay) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageChange(firstDay);
        }
    }
}
