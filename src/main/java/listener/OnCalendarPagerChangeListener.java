package listener;

/** The calendar moved to another month; date is {year, month 1-12, day}. */
public interface OnCalendarPagerChangeListener {
    /**
     * date[1] runs from 1 to 12, not Calendar's 0 to 11.
     */
    void onPagerChanged(int[] date);
}
