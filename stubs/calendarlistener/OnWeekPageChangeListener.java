// Stand-in for the calendar view library's OnWeekPageChangeListener: a swipe to another page; it gets the page's first day.
package calendarlistener;

import calendarmodel.CalendarDate;

public interface OnWeekPageChangeListener {
    void onPageChange(CalendarDate calendarDate);
}
