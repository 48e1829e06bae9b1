// Stand-in for the calendar view library's OnMonthDateClickListener: a tap on a day.
package calendarlistener;

import calendarmodel.CalendarDate;

public interface OnMonthDateClickListener {
    void onDateClick(CalendarDate calendarDate);
}
