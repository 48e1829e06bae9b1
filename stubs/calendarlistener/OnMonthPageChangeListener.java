// Stand-in for the calendar view library's OnMonthPageChangeListener: a swipe to another page; it gets the page's first day.
package calendarlistener;

import calendarmodel.CalendarDate;

public interface OnMonthPageChangeListener {
    void onPageChange(CalendarDate calendarDate);
}
