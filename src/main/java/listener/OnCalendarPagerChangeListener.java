package listener;
public interface OnCalendarPagerChangeListener {
}
