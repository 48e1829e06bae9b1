// Stand-in for the calendar view library's MonthCalendar: one month per page.
package com.luorenjie.calendarview.calendar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

import calendarlistener.OnMonthDateClickListener;
import calendarlistener.OnMonthPageChangeListener;
import calendarmodel.CalendarDate;

public class MonthCalendar extends CalendarPager {
    private OnMonthDateClickListener clickListener;
    private OnMonthPageChangeListener pageChangeListener;

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs, 6);
    }

    public void setOnClickMonthCalendarListener(OnMonthDateClickListener listener) {
        clickListener = listener;
    }

    public void setOnMonthCalendarPageChangeListener(OnMonthPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    Calendar pageStart(int offset) {
        Calendar day = new CalendarDate().toCalendar();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, offset);
        return day;
    }

    @Override
    int offsetOf(CalendarDate date) {
        CalendarDate today = new CalendarDate();
        return (date.getYear() - today.getYear()) * 12 + date.getMonth() - today.getMonth();
    }

    @Override
    boolean inPage(Calendar pageStart, Calendar day) {
        return pageStart.get(Calendar.MONTH) == day.get(Calendar.MONTH);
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
