/*
 * Page state arrives through four calls: applyDisplayConfig, applySelection, setMonthData and
 * setShowIndicatorList. Each of them redraws the view. onDraw lays the cells out in list order on
 * a 7-column grid, with cell i at column i % 7 and row i / 7, below the header row when it is
 * shown. onTouchEvent reverses the same arithmetic to find the tapped cell. selectedDay holds only
 * a day of month, so it applies to in-month cells alone. A tap changes it directly and then
 * reports the tapped CalendarDay to the listener given in applySelection.
 */
package com.prisavan.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import listener.DateSelectListener;

/**
 * One month page of the calendar: an optional week header and six weeks of days. The selected
 * day is circled, today and marked days are coloured, and days with an indicator get a dot.
 */
public class MonthView extends View {

    /**
     * Sunday comes first, so the cell list should start on a Sunday for days to line up under
     * their names.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * One Paint is shared by text and circles, so its colour is set again before every draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setMonthData; while it is empty, onTouchEvent does not handle touches and onDraw
     * draws no days.
     */
    private List<CalendarDay> days = new ArrayList<>();
    /**
     * setShowIndicatorList replaces this list. Passing null there makes hasIndicator throw on the
     * next draw.
     */
    private ArrayList<Calendar> indicators = new ArrayList<>();
    /**
     * Null means no marked days; isMarked treats it as an empty set.
     */
    private int[] markedDays;
    private boolean showToday;
    private boolean showNonMonthDays;
    private boolean enableClick;
    private boolean repeatClick;
    private boolean showWeekHeader;
    /**
     * Taken as sp and converted to pixels in onDraw.
     */
    private int textSize;
    private int selectedColor;
    private int todayColor;
    private int holidayColor;
    private int dayColor;
    private int weekColor;
    /**
     * A day-of-month number only. A value matching no in-month cell, such as 0, draws no circle.
     */
    private int selectedDay;
    private DateSelectListener listener;

    public MonthView(Context context) {
        super(context);
    }

    public void applyDisplayConfig(int[] markedDays, boolean showToday, boolean showNonMonthDays,
                                   boolean enableClick, boolean repeatClick, boolean showWeekHeader,
                                   int textSize, int selectedColor, int todayColor, int holidayColor,
                                   int dayColor, int weekColor, int backgroundColor) {
        this.markedDays = markedDays;
        this.showToday = showToday;
        this.showNonMonthDays = showNonMonthDays;
        this.enableClick = enableClick;
        this.repeatClick = repeatClick;
        this.showWeekHeader = showWeekHeader;
        this.textSize = textSize;
        this.selectedColor = selectedColor;
        this.todayColor = todayColor;
        this.holidayColor = holidayColor;
        this.dayColor = dayColor;
        this.weekColor = weekColor;
        setBackgroundColor(backgroundColor);
        invalidate();
    }

    /** Day of this month to circle (0 for none), and who hears taps. */
    public void applySelection(int selectedDay, DateSelectListener listener) {
        this.selectedDay = selectedDay;
        this.listener = listener;
        invalidate();
    }

    public void setShowIndicatorList(ArrayList<Calendar> dates) {
        indicators = dates;
        invalidate();
    }

    /** The 42 cells of the page; the day count of the month keeps the selection inside it. */
    public void setMonthData(List<CalendarDay> days, int monthDays) {
        this.days = days;
        // Clamps a carried-over selection into this month: selected 31 with monthDays 30 becomes
        // 30. A selection of 0 stays 0.
        selectedDay = Math.min(selectedDay, monthDays);
        invalidate();
    }

    private int rows() {
        // The header takes one row; the other six hold the 42 day cells.
        return showWeekHeader ? 7 : 6;
    }

    /**
     * Matches by day of month only, so the same numbers are marked in every month shown.
     */
    private boolean isMarked(int day) {
        if (markedDays != null) {
            for (int marked : markedDays) {
                if (marked == day) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares year, month (with 1 added to zero-based Calendar.MONTH) and day, so an indicator
     * only lights up in its own month.
     */
    private boolean hasIndicator(int[] date) {
        for (Calendar c : indicators) {
            if (c.get(Calendar.YEAR) == date[0] && c.get(Calendar.MONTH) + 1 == date[1]
                    && c.get(Calendar.DAY_OF_MONTH) == date[2]) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 700 x 600 view gives cells of 100 x 600/7 ≈ 85.7 with the header, or 100
        // x 100 without it.
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) rows();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        // ascent is negative, so this centres text on cy. With ascent -30 and descent 8 the offset
        // is 11, and the baseline sits at cy + 11.
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        int top = 0;
        if (showWeekHeader) {
            paint.setColor(weekColor);
            for (int i = 0; i < 7; i++) {
                canvas.drawText(WEEK[i], cellW * i + cellW / 2, cellH / 2 + textOffset, paint);
            }
            // Shifts every day row down one cell to make room for the header.
            top = 1;
        }
        // Today is read once per draw, not once per cell.
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < days.size(); i++) {
            CalendarDay day = days.get(i);
            int[] date = day.getDateArray();
            // A skipped cell still keeps its index, so later cells do not shift out of their
            // columns.
            if (!day.isInMonth() && !showNonMonthDays) {
                continue;
            }
            float cx = cellW * (i % 7) + cellW / 2;
            // For example, i = 9 gives column 2 and row 1, which becomes row 2 when the header is
            // shown.
            float cy = cellH * (top + i / 7) + cellH / 2;
            // An adjacent-month cell with the same number, such as a trailing 1, is never circled.
            boolean selected = day.isInMonth() && date[2] == selectedDay;
            boolean isToday = date[0] == today.get(Calendar.YEAR) && date[1] == today.get(Calendar.MONTH) + 1
                    && date[2] == today.get(Calendar.DAY_OF_MONTH);
            if (selected) {
                paint.setColor(selectedColor);
                // The radius is 0.4 of the smaller cell side, so the circle fits inside the cell.
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, paint);
            }
            // Priority order: selected text is white on its circle, then today's colour, then the
            // marked colour, and the day colour otherwise.
            int color = dayColor;
            if (selected) {
                color = Color.WHITE;
            } else if (showToday && isToday) {
                color = todayColor;
            } else if (day.isInMonth() && isMarked(date[2])) {
                color = holidayColor;
            }
            // Out-of-month text is always light grey, whatever colour was picked above.
            paint.setColor(day.isInMonth() ? color : Color.LTGRAY);
            canvas.drawText(String.valueOf(date[2]), cx, cy + textOffset, paint);
            if (day.isInMonth() && hasIndicator(date)) {
                // The dot turns white on a selected circle to stay visible. It sits 0.3 cell
                // heights below centre with a radius of 0.05 cell heights.
                paint.setColor(selected ? Color.WHITE : selectedColor);
                canvas.drawCircle(cx, cy + cellH * 0.3f, cellH * 0.05f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unhandled while clicks are off or no days are loaded.
        if (!enableClick || days.isEmpty()) {
            return false;
        }
        // Only the release selects. Returning true for the down event keeps the rest of the
        // gesture coming here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() / (getWidth() / 7f));
            // Subtracts the header row, so a tap on the header gives row -1 and is rejected below.
            int row = (int) (event.getY() / (getHeight() / (float) rows())) - (showWeekHeader ? 1 : 0);
            int index = row * 7 + col;
            // col < 7 guards taps at or past the right edge. With width 700, x = 650 gives column
            // 6, while x = 700 would give 7. Out-of-month cells cannot be selected.
            if (row >= 0 && col >= 0 && col < 7 && index < days.size() && days.get(index).isInMonth()) {
                int day = days.get(index).getDateArray()[2];
                // Tapping the already selected day does nothing unless repeatClick is set.
                if (day != selectedDay || repeatClick) {
                    selectedDay = day;
                    invalidate();
                    if (listener != null) {
                        // The listener gets the whole CalendarDay, so it sees year and month as
                        // well as the day.
                        listener.onDateSelected(this, days.get(index));
                    }
                }
            }
        }
        return true;
    }
}
