package listener;

import android.view.View;

import com.prisavan.calendar.CalendarDay;

/** A day of a month page was tapped. */
public interface DateSelectListener {
    /**
     * view is the tapped day's view; day is its date.
     */
    void onDateSelected(View view, CalendarDay day);
}
