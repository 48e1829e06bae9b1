/*
 * The int array current is the single record of the selected year, month and day. init, page
 * changes, taps and jumpToDate each replace it and then push its day into the adapter through
 * select. init must run before any other call that reaches the adapter or current: select,
 * jumpToDate and getCurrentDate all use fields that init creates, and they throw
 * NullPointerException otherwise. setShowIndicator may run before or after init: its dates are
 * kept and applied when the adapter is built, or passed to the adapter directly once it exists. A
 * tap reaches the adapter's callback, which updates current and calls select again, so each new
 * selection installs a fresh callback.
 */
package com.prisavan.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;

import listener.OnCalendarItemClickListener;
import listener.OnCalendarPagerChangeListener;
import utils.CalendarUtil;
import utils.DateUtil;

/**
 * Month calendar paged sideways from 1990-01 to 2030-12. It starts on today; paging keeps the
 * selected day of month (clamped to the new month), tapping a day selects it.
 */
public class CalendarView extends ViewPager {

    /**
     * Both bounds are inclusive, giving (2030 - 1990 + 1) * 12 = 492 month pages.
     */
    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2030;

    private MonthPagerAdapter adapter;
    private CalendarDay initDate;
    /**
     * Each update assigns a new array and never writes into the old one, and getCurrentDate hands
     * out a clone.
     */
    private int[] current;
    /**
     * Kept so that dates given before init can still reach the adapter when init builds it.
     */
    private ArrayList<Calendar> indicatorDates;
    private OnCalendarPagerChangeListener pagerListener;
    private OnCalendarItemClickListener itemListener;

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the months and shows today's. */
    public void init() {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to store months as 1-12.
        current = new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)};
        initDate = new CalendarDay(current[0], current[1], current[2], true);
        // 41 years times 12 gives 492 pages, one per month.
        adapter = new MonthPagerAdapter((END_YEAR - START_YEAR + 1) * 12);
        // The start {START_YEAR, 1} given here must agree with the START_YEAR, 1 used in every
        // position conversion in this class, or pages and dates drift apart.
        adapter.setDisplayConfig(null, new int[]{START_YEAR, 1}, true, false, true, false, true, 14,
                0xFF5E7AE4, 0xFFFE6B34, 0xFFE53F06, Color.DKGRAY, Color.GRAY, Color.WHITE);
        if (indicatorDates != null) {
            adapter.setIndicatorDates(indicatorDates);
        }
        // The selection reaches the adapter before it is attached to the pager.
        select(current[2]);
        setAdapter(adapter);
        // false jumps straight to today's page without animating through earlier months. The page
        // listener is added only afterwards, so this first jump does not fire it.
        setCurrentItem(CalendarUtil.dateToPosition(current[0], current[1], START_YEAR, 1), false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int[] ym = CalendarUtil.positionToDate(position, START_YEAR, 1);
                // jumpToDate sets current before moving the pager, so its own page change lands
                // here and returns. The jumped-to day is kept, and the pager listener is not
                // called for jumps.
                if (ym[0] == current[0] && ym[1] == current[1]) {
                    return;
                }
                // Keeps the day of month but clamps it to the new month's length: day 31 paged
                // into a 30-day month becomes 30, and into a 28-day month becomes 28.
                current = new int[]{ym[0], ym[1], Math.min(current[2], DateUtil.getMonthDays(ym[0], ym[1]))};
                select(current[2]);
                if (pagerListener != null) {
                    pagerListener.onPagerChanged(getCurrentDate());
                }
            }
        });
    }

    /**
     * Hands the adapter the day to select and a callback for taps. The callback takes the tapped
     * cell's full date, including its year and month, as current.
     */
    private void select(int day) {
        adapter.setSelection(day, (view, calendarDay) -> {
            current = calendarDay.getDateArray();
            // Reselecting installs a new callback and refreshes the pages before the outside
            // listener hears about the tap.
            select(current[2]);
            if (itemListener != null) {
                itemListener.onItemClick(view, calendarDay);
            }
        });
        // Asks the pager adapter to refresh its pages with the new selection.
        adapter.notifyDataSetChanged();
    }

    /** The date init() started on (today). */
    public CalendarDay getDateInit() {
        return initDate;
    }

    /** {year, month 1-12, day} now selected. */
    public int[] getCurrentDate() {
        // A copy, so callers changing the returned array cannot alter the selection.
        return current.clone();
    }

    /** Shows the date; false (and nothing changes) for a date that doesn't exist or is out of range. */
    public boolean jumpToDate(int year, int month, int day) {
        // Rejects out-of-range years, months outside 1-12 and days the month lacks. Day 31 in a
        // 30-day month returns false and leaves current and the page as they were.
        if (year < START_YEAR || year > END_YEAR || month < 1 || month > 12 || day < 1
                || day > DateUtil.getMonthDays(year, month)) {
            return false;
        }
        current = new int[]{year, month, day};
        select(day);
        // current was updated first, so the page-change callback sees the same month and returns
        // early.
        setCurrentItem(CalendarUtil.dateToPosition(year, month, START_YEAR, 1), false);
        return true;
    }

    /** Days that get a dot (e.g. days with lessons). */
    public void setShowIndicator(ArrayList<Calendar> dates) {
        indicatorDates = dates;
        // Before init the dates are only stored; init applies them when it builds the adapter.
        if (adapter != null) {
            adapter.setIndicatorDates(dates);
        }
    }

    /**
     * Null is allowed; the page callback checks for it before calling.
     */
    public void setOnPagerChangeListener(OnCalendarPagerChangeListener l) {
        pagerListener = l;
    }

    /**
     * Null is allowed; the tap callback checks for it before calling.
     */
    public void setOnItemClickListener(OnCalendarItemClickListener l) {
        itemListener = l;
    }
}
