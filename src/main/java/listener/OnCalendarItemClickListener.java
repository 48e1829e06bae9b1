package listener;

import android.view.View;

import com.prisavan.calendar.CalendarDay;

/** A day of the calendar was tapped. */
public interface OnCalendarItemClickListener {
    /**
     * view is the tapped item's view; item is its day.
     */
    void onItemClick(View view, CalendarDay item);
}
