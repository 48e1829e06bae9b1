// Stand-in for the calendar view library's OnWeekDateClickListener: a tap on a day.
package calendarlistener;

import calendarmodel.CalendarDate;

public interface OnWeekDateClickListener {
    void onDateClick(CalendarDate calendarDate);
}
