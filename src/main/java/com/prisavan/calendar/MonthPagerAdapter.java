/*
 * Supplies one MonthView per ViewPager page, each showing the month reached from a base year and
 * month by the page position. Callers first store display settings and the selection through
 * setDisplayConfig and setSelection. instantiateItem then applies them to a reused or new view and
 * fills it with that month's dates. Pages removed by destroyItem go into a recycle queue for later
 * pages, while activeViews tracks the pages now attached, keyed by position.
 */
package com.prisavan.calendar;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

import listener.DateSelectListener;
import utils.CalendarUtil;
import utils.DateUtil;

/**
 * Description: The adapter of calendar months.
 * 日历View的Adapter
 */
public class MonthPagerAdapter extends PagerAdapter {

    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only views currently
     * attached to the container.
     */
    private SparseArray<MonthView> activeViews;
    private int pageCount;
    private int selectedDay;
    private int[] yearMonth;
    private boolean showToday;
    private boolean showNonMonthDays;
    private boolean enableClick;
    private boolean enableRange;
    private int[] markedDays;
    private boolean showWeekHeader;
    /**
     * Detached views waiting for reuse; destroyItem adds at the end and instantiateItem takes from
     * the front.
     */
    private LinkedList<MonthView> recycledViews = new LinkedList<MonthView>();
    private DateSelectListener selectionListener;
    private int textSize;
    private int selectedColor;
    private int todayColor;
    private int holidayColor;
    private int dayColor;
    private int weekColor;
    private int backgroundColor;
    // 显示指示符的日期列表
    private ArrayList<Calendar> indicatorDates;

    /**
     * 设置指示符日期列表
     */
    public void setIndicatorDates(ArrayList<Calendar> dates) {
        this.indicatorDates = dates;
        // Because getItemPosition returns POSITION_NONE, this rebuilds every attached page, so the
        // new dates reach visible months and not only later ones.
        notifyDataSetChanged();
    }

    public MonthPagerAdapter(int pageCount) {
        this.activeViews = new SparseArray<MonthView>();
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes each notifyDataSetChanged destroy and recreate all attached pages so
     * changed settings are reapplied; the default position would leave old views showing.
     */
    @Override
    public int getItemPosition(Object object) {
        // To support notifyDataSetChanged
        return POSITION_NONE;
    }
//当视图出现需要显示的地方
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MonthView monthView;
        if (!recycledViews.isEmpty()) {
            monthView = recycledViews.removeFirst();
        } else {
            monthView = new MonthView(container.getContext());
        }

        // yearMonth must be stored by setDisplayConfig before the first page is built, or this
        // read fails; ym[0] and ym[1] are then passed on as this page's year and month.
        int[] ym = CalendarUtil.positionToDate(position, yearMonth[0], yearMonth[1]);
        // Every setting is applied again here because a recycled view still carries the config of
        // the page it showed before.
        monthView.applyDisplayConfig(markedDays, showToday, showNonMonthDays,
                enableClick, enableRange, showWeekHeader,
                textSize, selectedColor, todayColor, holidayColor,
                dayColor, weekColor, backgroundColor);
        monthView.applySelection(selectedDay, selectionListener);
        if (indicatorDates != null) {
            monthView.setShowIndicatorList(indicatorDates);
        }
        // Fills the view with the grid dates and the day count of this page's month.
        monthView.setMonthData(
                CalendarUtil.getMonthDates(ym[0], ym[1]),
                DateUtil.getMonthDays(ym[0], ym[1])
        );

        activeViews.put(position, monthView);
        container.addView(monthView);
        return monthView;
    }
//不可见的时候移除
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        MonthView monthView = (MonthView) object;
        container.removeView(monthView);
        // Kept for the next instantiateItem instead of being discarded.
        recycledViews.addLast(monthView);
        activeViews.remove(position);
    }

    /**
     * Returns the live map, so callers see pages appear and vanish as the pager adds and removes
     * them.
     */
    public SparseArray<MonthView> getActiveViews() {
        return activeViews;
    }

    /**
     * Only stores values; pages already shown keep their old settings until rebuilt, for example
     * through setIndicatorDates. The enableRangeRepeat argument is stored as enableRange.
     */
    public void setDisplayConfig(int[] markedDays, int[] yearMonth, boolean showToday,
                                  boolean showNonMonthDays, boolean enableClick, boolean enableRangeRepeat,
                                  boolean showWeekHeader, int textSize,
                                  int selectedColor, int todayColor, int holidayColor,
                                  int dayColor, int weekColor, int backgroundColor) {
        this.markedDays = markedDays;
        this.yearMonth = yearMonth;
        this.showToday = showToday;
        this.showNonMonthDays = showNonMonthDays;
        this.enableClick = enableClick;
        this.enableRange = enableRangeRepeat;
        this.showWeekHeader = showWeekHeader;
        this.textSize = textSize;
        this.selectedColor = selectedColor;
        this.todayColor = todayColor;
        this.holidayColor = holidayColor;
        this.dayColor = dayColor;
        this.weekColor = weekColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Like setDisplayConfig, this does not notify, so it takes effect only on pages built
     * afterwards.
     */
    public void setSelection(int day, DateSelectListener listener) {
        this.selectedDay = day;
        this.selectionListener = listener;
    }
}
