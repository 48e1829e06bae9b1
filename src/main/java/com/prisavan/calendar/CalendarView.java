package com.prisavan.calendar;
public class CalendarView extends android.widget.LinearLayout {
    public CalendarView(android.content.Context c) { super(c); }
    public CalendarView(android.content.Context ctx, android.util.AttributeSet a) { super(ctx, a); }
}
