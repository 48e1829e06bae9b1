package utils;

import com.prisavan.calendar.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Month arithmetic of the month pager (months are 1-12). */
public class CalendarUtil {

    /** {year, month} of the page at position, counting from the start month. */
    public static int[] positionToDate(int position, int startYear, int startMonth) {
        // Counts in months since year 0. Example: start 2020/11, position 3: 24240 + 10 + 3 =
        // 24253, giving year 2021, month 2.
        int index = startYear * 12 + startMonth - 1 + position;
        return new int[]{index / 12, index % 12 + 1};
    }

    /** Page position of a month, counting from the start month. */
    public static int dateToPosition(int year, int month, int startYear, int startMonth) {
        // Inverse of positionToDate; months before the start month give negative positions.
        return (year * 12 + month - 1) - (startYear * 12 + startMonth - 1);
    }

    /** The 42 cells (six weeks from Sunday) of a month page, with the neighbouring months' days. */
    public static List<CalendarDay> getMonthDates(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields so only the set date counts.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Steps back to the Sunday on or before the 1st. A Wednesday 1st (DAY_OF_WEEK 4) steps
        // back 3 days.
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        List<CalendarDay> days = new ArrayList<>();
        // Six weeks always fit: at most 6 leading days plus 31 gives 37 of 42 cells.
        for (int i = 0; i < 42; i++) {
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            days.add(new CalendarDay(y, m, calendar.get(Calendar.DAY_OF_MONTH), y == year && m == month));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
