package listener;
public interface OnCalendarItemClickListener {
}
